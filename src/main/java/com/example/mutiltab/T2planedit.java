/*
 * Lets the user edit one follow-up plan. onCreate shows the name and code taken from MyApp, fills
 * the spinner with types fetched by WebGetType, then loads the current plan with WebGetPlanDis and
 * preselects its type, date and memo. mYear, mMonth and mDay are shared by onCreate, the date
 * listener, updateDisplay and onCreateDialog, so the picker opens on the last known date and
 * writes its choice back to the date field. The OK button sends the fields through WebPlanSet and
 * closes the activity only when the reply is "2". All three Web methods build a GET URL from MyApp
 * values and trim the reply the same way.
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class T2planedit extends AppCompatActivity {

    private EditText t4_date,t4_ms;
    private TextView t4_khbh;
    private Spinner t4_type;
    private Button btn_ok;
    private ImageButton t4_back;

    private MyApp tmpApp ;

    /**
     * Passed to showDialog by the date field's click listener and matched in onCreateDialog to
     * build the picker.
     */
    static final int DATE_DIALOG_ID = 0;
    /**
     * s_type holds the spinner entries, with the prepended "无" at index 0; bdis holds the plan
     * fields split from the WebGetPlanDis reply, of which only indices 4, 5 and 6 are read.
     */
    private String[] s_type,bdis;

    /**
     * mMonth is 0-based, as Calendar returns it, which is why updateDisplay adds 1 before showing
     * it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2planedit);
        //状态栏颜色
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp) getApplication();

        String akhbh = tmpApp.PGetKHBH();
        String aname = tmpApp.PGetNAME();

        try {
            //显示用户信息
            akhbh = aname + "(" + akhbh + ")";
            t4_khbh = (TextView) findViewById(R.id.t4_pe_khbh);
            t4_khbh.setText(akhbh);

            String GetTypes = WebGetType();
            // Prepending makes spinner position 0 always the "无" entry; with an empty reply,
            // "无,".split(",") drops the trailing empty string and leaves that single entry.
            GetTypes = "无," + GetTypes;

            //装载回访类型
            s_type = GetTypes.split(",");
            t4_type = (Spinner) findViewById(R.id.t4_pe_type);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.font_spinner, s_type);
            t4_type.setAdapter(adapter);

            //读取回访计划属性
            String PlanDis = WebGetPlanDis(tmpApp.PGetAID());
            // A reply of two characters or fewer counts as no plan: the views keep their layout
            // text and mYear, mMonth and mDay stay at 0.
            if (PlanDis.length() > 2) {
                bdis = PlanDis.split(",");
                // bdis[4] is the plan's type text; the loop keeps the last matching index and
                // leaves 0 ("无") when nothing matches.
                String s_ptyp = bdis[4];
                int n_tmp=0;
                for (int i = 0; i < s_type.length; i++) {
                    if (s_ptyp.equals(s_type[i]))
                        n_tmp = i;
                }
                //选中回访类型
                t4_type.setSelection(n_tmp, true);

                //日期
                String s_dtp = bdis[5];

                t4_date = (EditText) findViewById(R.id.t4_pe_date);

                // An empty date falls back to today, so the picker still opens on a real date.
                if (s_dtp.equals("")) {
                    //设置默认日期
                    final Calendar c = Calendar.getInstance();
                    mYear = c.get(Calendar.YEAR);
                    mMonth = c.get(Calendar.MONTH);
                    mDay = c.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The single "M" and the lenient default parsing accept the unpadded text that
                    // updateDisplay writes, for example a month of 3 and a day of 5.
                    SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-M-dd");
                    Date date= null;
                    try {
                        date = simpleDateFormat.parse(s_dtp);
                        Calendar c = Calendar.getInstance();
                        c.setTime(date);
                        mYear = c.get(Calendar.YEAR);
                        mMonth = c.get(Calendar.MONTH);
                        mDay = c.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                         e.printStackTrace();
                    }
                }
                t4_date.setText(s_dtp);
                String s_memo = bdis[6];
                t4_ms = (EditText) findViewById(R.id.t4_pe_ms);
                t4_ms.setText(s_memo);
            }
        }catch (Exception e) {
            Toast toast = Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG);
            toast.show();
        }

        // Looked up again because the try block may have exited before t4_date was assigned.
        t4_date = (EditText) findViewById(R.id.t4_pe_date);
        //设置记录编辑监听
        t4_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //弹出日期选择框
                showDialog(DATE_DIALOG_ID);
            }
        });

        //确定按钮
        btn_ok = (Button) findViewById(R.id.t4_pe_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s_aid = tmpApp.PGetAID();
                String s_pdat = t4_date.getText().toString();
                // Sends the spinner position rather than the text, so "无" goes as 0 and fetched
                // types as 1 and up.
                String s_ptyp = Integer.toString(t4_type.getSelectedItemPosition());

                t4_ms =(EditText) findViewById(R.id.t4_pe_ms);
                String s_pms = t4_ms.getText().toString();
                // The memo passes through MyApp.CheckCom here and is URL-encoded later inside
                // WebPlanSet.
                s_pms=tmpApp.CheckCom(s_pms);

                // Only the AID and the date are required; the memo may be empty and the type may
                // be 0.
                if (s_aid.equals("")||s_pdat.equals("") )
                {
                    Toast toast = Toast.makeText(T2planedit.this, "输入错误", Toast.LENGTH_LONG);
                    toast.show();
                }else {
                    String s_Return = WebPlanSet(s_aid, s_ptyp, s_pdat, s_pms);
                    // "2" is the only reply treated as success; the empty string returned after a
                    // network error or a non-200 status lands in the else branch.
                    if (s_Return.equals("2")) {
                        Toast toast = Toast.makeText(T2planedit.this, "保存成功", Toast.LENGTH_LONG);
                        toast.show();

                        finish();
                    } else {
                        Toast toast = Toast.makeText(T2planedit.this, "执行出错", Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            }
        });

        //返回
        t4_back = (ImageButton) findViewById(R.id.t4_pe_back);
        t4_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Given to DatePickerDialog in onCreateDialog; stores the picked values and rewrites the date
     * field through updateDisplay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    /**
     * Fetches the type list and returns the comma-separated text found between the reply's
     * brackets; it returns "" on a non-200 status or a reply without "]}", and also after an
     * exception, once a toast has been shown.
     */
    private String WebGetType(){
        String s_result="";
        String s_DCODE=tmpApp.PGetDCODE();
        String s_pcode=tmpApp.PGetPcode();
        String s_url=tmpApp.PGetUrl();
        String s_second=tmpApp.PGetSecond();
        String s_dtok=tmpApp.PGetDTOK();

        // Adds a number from 0 to 9999 so consecutive request URLs differ.
        Random random=new Random();
        int n_tmp=random.nextInt(10000);

        // A code longer than nine characters is sent from index 8 on, so a 12-character code sends
        // its last 4; codes of nine characters or fewer are sent whole.
        String s_uid=s_pcode.length()>9?s_pcode.substring(8):s_pcode;

        String urlpath="http://"+s_url+"/mp/T4ListGet.aspx?DCODE="+s_DCODE+"&UID="+s_uid+"&UCHK="+s_second+"&UTOK="+s_dtok+"&RndID="+ Integer.toString(n_tmp);
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            connection.setConnectTimeout(50000);
            //设置读取超时
            connection.setReadTimeout(50000);
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.connect();

            int n_state = connection.getResponseCode();
            if(n_state == 200){
                InputStream inputStream = connection.getInputStream();
                //对inputStream进行操作
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder=new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line reply is joined with no separator.
                while ((line=reader.readLine())!=null){
                    builder.append(line);
                }
                String tmpStr=builder.toString();
                // For the reply {[a,b,c]}, aPos is 7; substring(1,8) gives [a,b,c], and the second
                // substring strips the brackets to leave a,b,c. The check aPos>0 also rejects a
                // reply that starts with "]}".
                int aPos= tmpStr.indexOf("]}",0);
                if (aPos>0) {
                    s_result = tmpStr.substring(1,aPos+1);
                    s_result = s_result.substring(1,s_result.length()-1);
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toast.show();
        }

        return s_result ;
    }

    /**
     * Works like WebGetType but also sends the given AID; onCreate splits the result on commas and
     * reads fields 4 to 6.
     */
    private String WebGetPlanDis(String aid){
        String s_result="";
        String s_DCODE=tmpApp.PGetDCODE();
        String s_pcode=tmpApp.PGetPcode();
        String s_url=tmpApp.PGetUrl();
        String s_second=tmpApp.PGetSecond();
        String s_dtok=tmpApp.PGetDTOK();

        String s_uid=s_pcode.length()>9?s_pcode.substring(8):s_pcode;
        Random random=new Random();
        int n_tmp=random.nextInt(10000);

        String urlpath="http://"+s_url+"/mp/T4PlanDis.aspx?DCODE="+s_DCODE+"&UID="+s_uid+"&UCHK="+s_second+"&UTOK="+s_dtok+"&AID="+ aid +"&RndID="+ Integer.toString(n_tmp);
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            connection.setConnectTimeout(50000);
            //设置读取超时
            connection.setReadTimeout(50000);
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.connect();

            int n_state = connection.getResponseCode();
            if(n_state == 200){
                InputStream inputStream = connection.getInputStream();
                //对inputStream进行操作
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder=new StringBuilder();
                String line;
                while ((line=reader.readLine())!=null){
                    builder.append(line);
                }
                String tmpStr=builder.toString();
                int aPos= tmpStr.indexOf("]}",0);
                if (aPos>0) {
                    s_result = tmpStr.substring(1,aPos+1);
                    s_result = s_result.substring(1,s_result.length()-1);
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toast.show();
        }

        return s_result ;
    }

    /**
     * Sends the edited plan and returns the trimmed reply, which the OK listener compares with
     * "2". Only the memo is encoded through GetURLCode; the other values are placed into the URL
     * as they are.
     */
    private String WebPlanSet(String aaid,String aptyp,String adtp,String ams){
        String s_result="";
        String s_DCODE=tmpApp.PGetDCODE();
        String s_pcode=tmpApp.PGetPcode();
        String s_url=tmpApp.PGetUrl();
        String s_second=tmpApp.PGetSecond();
        String s_dtok=tmpApp.PGetDTOK();

        String s_uid=s_pcode.length()>9?s_pcode.substring(8):s_pcode;
        Random random=new Random();
        int n_tmp=random.nextInt(10000);

        String s_pms =GetURLCode(ams);

        String urlpath="http://"+s_url+"/mp/T4PlanEdit.aspx?RndID="+ Integer.toString(n_tmp) +"&DCODE="+s_DCODE+"&UID="+s_uid+"&UCHK="+s_second+
                "&UTOK="+s_dtok+"&AID="+ aaid +"&PTYP="+aptyp+"&PDAT="+adtp+"&PMS="+s_pms;
        try {
            URL url = new URL(urlpath);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            //设置连接超时
            connection.setConnectTimeout(50000);
            //设置读取超时
            connection.setReadTimeout(50000);
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.connect();

            int n_state = connection.getResponseCode();
            if(n_state == 200){
                InputStream inputStream = connection.getInputStream();
                //对inputStream进行操作
                BufferedReader reader=new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder=new StringBuilder();
                String line;
                while ((line=reader.readLine())!=null){
                    builder.append(line);
                }
                String tmpStr=builder.toString();
                int aPos= tmpStr.indexOf("]}",0);
                if (aPos>0) {
                    s_result = tmpStr.substring(1,aPos+1);
                    s_result = s_result.substring(1,s_result.length()-1);
                }
            }
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG);
            toast.show();
        }

        return s_result ;
    }

    /**
     * Encodes the text as UTF-8 form data, so a space becomes "+" and non-ASCII characters become
     * %XX bytes; returns "" if the charset is reported as unsupported.
     */
    private String GetURLCode(String aStr){
        String bStr;
        try {
            bStr = URLEncoder.encode(aStr,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            bStr ="";
        }
        return bStr ;
    }

    /**
     * Writes year-month-day without zero padding and with the month shifted from 0-based; mMonth 2
     * and mDay 5 give a month of 3 and a day of 5.
     */
    private void updateDisplay() {
        t4_date.setText(
                new StringBuilder()
                        .append(mYear).append("-")
                        .append(mMonth + 1).append("-")
                        .append(mDay));
    }

    /**
     * Builds the picker for DATE_DIALOG_ID, seeded from the shared date fields; any other id gets
     * null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }
}
