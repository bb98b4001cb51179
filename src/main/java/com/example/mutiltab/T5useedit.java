/*
 * Edits the usage record of the row chosen in T5use. It reads that row's KHBH, NAME and AID from
 * the shared MyApp object, shows the customer, and shows the product entry whose code matches AID.
 * WebGetType loads this customer's product entries. The date field opens a picker; the chosen date
 * is kept in mYear, mMonth and mDay and written back to the field by updateDisplay. The OK button
 * checks the inputs and sends them through WebUseSet, closing the screen only when the server
 * answers "2".
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

public class T5useedit extends AppCompatActivity {
    private String[] s_pro;
    private EditText t5_syl,t5_ms;
    private TextView t5_khbh,t5_pro;
    private Button btn_ok;
    private ImageButton t5_back;

    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 0;       //日期选择对话框的标识符
    /**
     * mMonth is zero-based like Calendar.MONTH; updateDisplay adds 1 when writing it.
     */
    private int mYear, mMonth, mDay;           //定义一些变量，用于日期选择的处理
    private EditText t5_zdate;

    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t5useedit);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));  //设置标题栏左侧时钟和电量的颜色
        tmpApp = (MyApp) getApplication();
        // These were stored by the list screen when its row was tapped.
        String s_khbh = tmpApp.PGetKHBH();
        String s_name = tmpApp.PGetNAME();
        String aid=tmpApp.PGetAID();
        try {
            String tmp = s_name+"("+s_khbh+")";
            t5_khbh = (TextView) findViewById(R.id.t5_ue_khbh);
            t5_khbh.setText(tmp);

            // "无" is prepended as entry 0 and is shown when no entry matches. An empty reply
            // leaves only this entry, because split drops the trailing empty string.
            tmp = "无,"+this.WebGetType(s_khbh);
            s_pro = (tmp).split(",");
            int j=0;
            // Keeps the last entry whose text after the first "_" equals aid. For example, aid
            // "12" with entries "无","A_7","B_12" picks index 2; if nothing matches, j stays 0.
            for (int i = 1; i < s_pro.length; i++) {
                tmp=s_pro[i];
                // A "无" entry has no "_", so split("_")[1] on it would throw.
                if (tmp.equals("无")) {continue;}
                if (aid.equals(tmp.split("_")[1])) { j= i; }
            }

            tmp=s_pro[j];
            t5_pro = (TextView) findViewById(R.id.t5_ue_pro);
            t5_pro.setText(tmp);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        // The field starts with today's date and is changed through the picker.
        t5_zdate=(EditText)findViewById(R.id.t5_ue_zdate);      //服务到期日期
        t5_zdate.setOnClickListener(new View.OnClickListener() {        //单击后弹出日期选择对话框
            @Override
            public void onClick(View view) {
                showDialog(DATE_DIALOG_ID);
            }
        });
        // Seeds the picker state with today before the first display.
        final Calendar c = Calendar.getInstance();              //得到当前日期并显示在输入框中
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDisplay();
        btn_ok= (Button) findViewById(R.id.t5_ue_ok);
        btn_ok.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_khbh = tmpApp.PGetKHBH();
                // The product is read back from the label: "无" means none and fails the check
                // below; otherwise the code after the first "_" is sent.
                String sel_pro = t5_pro.getText().toString();
                if (sel_pro.equals("无")) {sel_pro = "";}
                if (!sel_pro.equals("")) {sel_pro = sel_pro.split("_")[1];}
                t5_syl= (EditText) findViewById(R.id.t5_ue_sysl);
                String sel_syl = t5_syl.getText().toString();
                String sel_date = t5_zdate.getText().toString();
                t5_ms=(EditText) findViewById(R.id.t5_ue_ms);
                String sel_ms = t5_ms.getText().toString();
                    sel_ms=tmpApp.CheckCom(sel_ms);
                // Product, quantity and date must be non-empty; the note may be empty.
                if (sel_pro.equals("") || sel_syl.equals("") || sel_date.equals("") ) {
                    Toast.makeText(T5useedit.this, "输入错误", Toast.LENGTH_LONG).show();
                    return;
                }
                String tmpa = WebUseSet(s_khbh, sel_pro, sel_syl, sel_date, sel_ms);
                // Only a stripped reply of exactly "2" counts as saved. Anything else, including
                // "" after a network failure, keeps the screen open.
                if (tmpa.equals("2")) {
                    Toast.makeText(T5useedit.this, "保存成功", Toast.LENGTH_LONG).show();
                    T5useedit.this.finish();
                } else {
                    Toast.makeText(T5useedit.this, "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });
        t5_back = (ImageButton) findViewById(R.id.t5_ue_back);
        t5_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T5useedit.this.finish();
            }
        });

    }

    /**
     * Requests T5UseEditGet.aspx for the given customer code. It returns the text inside the
     * reply's outer brackets, or "" on a non-200 status, a reply without "]}", or an exception.
     */
    private String WebGetType(String khbh){
        String res = "";
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        // As in the list screen, a code longer than 9 characters keeps only the part from index 8
        // on.
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码
        int rndID = new Random().nextInt(10000);     //生成随机数
        String semDate = "DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&KHBH=" + khbh + "&RndID=" + Integer.toString(rndID);
        String wweb = "http://" + uport + "/mp/T5UseEditGet.aspx?" + semDate;
        try{
            HttpURLConnection htc = (HttpURLConnection) new URL(wweb).openConnection();
            htc.setConnectTimeout(50000);
            htc.setReadTimeout(50000);
            htc.setRequestMethod("GET");
            htc.connect();
            if( htc.getResponseCode() == 200) {
                InputStream is = htc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String limsg = sb.toString();
                res = "";
                int iloc = limsg.indexOf("]}", 0);
                // Same bracket stripping as in the list screen: "{[x]}" yields "x".
                if (iloc > 0) {
                    limsg = limsg.substring(1, iloc + 1);
                    res = limsg.substring(1, limsg.length() - 1);
                }
            }

        } catch(Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return res;
    }

    /**
     * URL-encodes the text as UTF-8; returns "" if that charset is not supported.
     */
    private String GetURLCode(String smsg) {
        String rmsg = "";
        try {
            rmsg = URLEncoder.encode(smsg, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rmsg;
    }

    /**
     * Sends the edit to T5UseEdit.aspx as GET parameters and returns the reply stripped the same
     * way as WebGetType. Only the note is URL-encoded, so quantity and date go into the URL as
     * typed.
     */
    private String WebUseSet(String khbh,String proid,String isyl,String dtime,String dmsg){
        String res = "";
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码
        int rndID = new Random().nextInt(10000);     //生成随机数
        String msg=GetURLCode(dmsg);
        // RndID comes first here, unlike the other requests; it is still a value from 0 to 9999.
        String semdate="RndID=" + Integer.toString(rndID) + "&DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&KHBH=" + khbh  + "&PCODE=" + proid + "&SYL=" + isyl + "&PDAT=" + dtime + "&PMS=" + msg;
        String wweb = "http://" + uport + "/mp/T5UseEdit.aspx?" + semdate;
        try{
            HttpURLConnection htc = (HttpURLConnection) new URL(wweb).openConnection();
            htc.setConnectTimeout(50000);
            htc.setReadTimeout(50000);
            htc.setRequestMethod("GET");
            htc.connect();
            if( htc.getResponseCode() == 200) {
                InputStream is = htc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String limsg = sb.toString();
                res = "";
                int iloc = limsg.indexOf("]}", 0);
                if (iloc > 0) {
                    limsg = limsg.substring(1, iloc + 1);
                    res = limsg.substring(1, limsg.length() - 1);
                }
            }

        } catch(Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }

        return res;
    }

    /**
     * Called when the picker is confirmed; it stores the chosen date so the next picker opens on
     * it.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dialog, int year, int month, int day) {     //用户选择日期后重写对应的文本框
            mYear = year; mMonth = month;mDay = day;
            updateDisplay();
        }
    };

    /**
     * No zero padding is added: with month 0 and day 5, the text after the year is "-1-5".
     */
    private void updateDisplay() {      //更新日期在activity对应输入框中
        t5_zdate.setText(
                new StringBuilder()
                .append(mYear).append("-")
                .append(mMonth + 1).append("-")
                .append(mDay));
    }

    /**
     * Builds the picker for DATE_DIALOG_ID starting at the kept date; other ids get null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {    //创建日期选择对话框
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
        }
        return null;
    }
}
