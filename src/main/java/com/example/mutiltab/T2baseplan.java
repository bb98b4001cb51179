/*
 * Form for saving a plan entry for the current customer. onCreate shows the customer's name and
 * code, loads the plan types from the server into a spinner with a leading "无" entry, and
 * pre-fills today's date. Tapping the date field opens a DatePickerDialog through showDialog and
 * onCreateDialog, and the picker's listener writes the chosen date back through updateDisplay. The
 * OK button checks the fields and sends them through WebSetPlan, closing the form only when the
 * server answers "2". Every request takes its host and credential values from the MyApp instance
 * stored in tmpApp, which onCreate assigns before any request runs.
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
import java.util.Calendar;
import java.util.Random;

public class T2baseplan extends AppCompatActivity {
    private  Button        btn_ok;
    private  ImageButton   t2_back;
    private EditText t2_aid,t2_date,t2_ms;
    private TextView t2_khbh;
    private Spinner t2_type;
    /**
     * Dialog id used by showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID=0;
    /**
     * Date shown in t2_date and used to seed the picker. mMonth is zero-based, as in Calendar and
     * DatePicker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Spinner entries. Index 0 is always the added "无", so a server item's position is its server
     * index plus one.
     */
    private String[] s_type;
    private MyApp tmpApp;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseplan);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        tmpApp = (MyApp)this.getApplication();
        String pcode,pname;
        // pcode is reused below to hold the date text. The OK handler therefore reads the customer
        // code from tmpApp again instead of from this variable.
        pcode=tmpApp.PGetKHBH();
        pname=tmpApp.PGetNAME();
        try{
            pname=pname+"("+pcode+")";
            t2_khbh=(TextView) findViewById(R.id.t2_bp_khbh);
            t2_khbh.setText(pname);
            t2_ms =(EditText) findViewById(R.id.t2_bp_ms) ;
            t2_ms.setText("");
            t2_aid=(EditText) findViewById(R.id.t2_bp_aid) ;
            t2_aid.setText("");
            String ts=WebGetBasePlan(pcode);
            // WebGetBasePlan returns the list still wrapped in brackets, so a length of 2 or less
            // means "[]" or nothing. In that case the spinner gets no adapter.
            if(ts.length()>2){
                ts=ts.substring(1,ts.length()-1);
                // For example, "[a,b]" becomes "无,a,b". Choosing "b" then sends PTYP "2".
                ts="无"+","+ts;
                s_type=ts.split(",");
                // 建立Spinner
                t2_type = (Spinner) findViewById(R.id.t2_bp_type);
                // 建立Adapter并且绑定数据源
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_type);
                t2_type.setAdapter(adapter);
            }
            Calendar cal=Calendar.getInstance();
            //取系统年、月、日
            mYear=cal.get(Calendar.YEAR);
            mMonth=cal.get(Calendar.MONTH);
            mDay=cal.get(Calendar.DAY_OF_MONTH);
            // Adds 1 to the zero-based month. Parts are not zero-padded, so the third month's
            // fifth day shows its month and day as "3" and "5".
            pcode=Integer.toString(mYear)+"-"
                  +Integer.toString(mMonth+1)+"-"
                  +Integer.toString(mDay);
            // 选择日期
            t2_date =(EditText) findViewById(R.id.t2_bp_date) ;
            t2_date.setText(pcode);
        }
        catch(Exception e){
            Toast.makeText(this, "页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }
        //点击显示日期对话框
        t2_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Activity.showDialog calls onCreateDialog only the first time for this id and
                // reuses that dialog after that.
                showDialog(DATE_DIALOG_ID);
            }
        });
        //保存计划
        btn_ok=(Button) findViewById(R.id.t2_bp_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String Kid,Aid,Ptyp,Pdat,PMS;
                Kid=tmpApp.PGetKHBH();
                t2_aid=(EditText) findViewById(R.id.t2_bp_aid) ;
                Aid=t2_aid.getText().toString();
                // The goal and remark text both go through tmpApp.CheckCom before checking and
                // sending. Both are URL-encoded later in WebSetPlan.
                Aid=tmpApp.CheckCom(Aid);
                t2_type = (Spinner) findViewById(R.id.t2_bp_type);
                // Sends the spinner position, not the item text. Position 0 is "无". With no
                // adapter set, AdapterView reports INVALID_POSITION (-1).
                Ptyp=Integer.toString(t2_type.getSelectedItemPosition());
                t2_date=(EditText) findViewById(R.id.t2_bp_date) ;
                Pdat=t2_date.getText().toString();
                t2_ms =(EditText) findViewById(R.id.t2_bp_ms);
                PMS=t2_ms.getText().toString();
                PMS=tmpApp.CheckCom(PMS);
                // Only the goal and date are required; the remark may be empty.
                if(Pdat.equals("")||Aid.equals("")){
                    Toast.makeText(T2baseplan.this, "目标、日期不能为空",Toast.LENGTH_LONG).show();
                }else{
                    String Gobackstr=WebSetPlan(Kid,Aid,Ptyp,Pdat,PMS);
                   // Only the reply "2" counts as saved. An empty string from a network failure
                   // shows the error toast, and the form stays open.
                   if(Gobackstr.equals("2")){
                       Toast.makeText(T2baseplan.this, "保存成功",Toast.LENGTH_LONG).show();
                       T2baseplan.this.finish();
                   }else{
                       Toast.makeText(T2baseplan.this, "执行出错",Toast.LENGTH_LONG).show();
                   }
                }
            }
        });
        //返回按钮
        t2_back = (ImageButton) findViewById(R.id.t2_bp_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                T2baseplan.this.finish();
            }
        });
    }
    //日期对话框
    private  DatePickerDialog.OnDateSetListener mDateSetListener=new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                mYear=i;
                mMonth=i1;
                mDay=i2;
                updateDisplay();
        }
    };

    /**
     * Fetches the plan-type list for customer KHBH. It returns the text from the second character
     * through the first "]" (for example "{[a,b]}" gives "[a,b]"), or "" on a non-200 status or an
     * exception.
     */
    private String WebGetBasePlan(String KHBH){
        String backS="";
        String DCODE,UID,UTOK,UCHK;
        String HURL="";
        DCODE=tmpApp.PGetDCODE();
        UID=tmpApp.PGetPcode();
        HURL=tmpApp.PGetUrl();
        UCHK=tmpApp.PGetSecond();
        UTOK=tmpApp.PGetDTOK();
        Random random=new Random();
        String uid=UID;
        // As in the other requests, IDs longer than nine characters lose their first eight
        // characters.
        if(UID.length()>9)uid=UID.substring(8);
        String RndID=Integer.toString(random.nextInt(10000));
        String geturl="http://"+HURL+"/mp/T2BasePlanGet.aspx?"+"DCODE="+DCODE+"&UID="+uid+"&UCHK="+UCHK+"&UTOK="+UTOK+"&KHBH="+KHBH+"&RndID="+RndID;
        try {
            URL url = new URL(geturl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            //判断是否连接成功
            int a = conn.getResponseCode();
            if (a == 200) {
                //获取数据输入流
                InputStream ins = conn.getInputStream();
                BufferedReader return_data = new BufferedReader(new InputStreamReader(ins));
                StringBuilder return_result = new StringBuilder();
                String temp;
                while ((temp = return_data.readLine()) != null) {
                    return_result.append(temp);
                }
                String body=return_result.toString();
                int indx=body.indexOf("]}",0);
                if(indx>0){
                    backS=body.substring(1,indx+1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return  backS;
    }
    /**
     * URL-encodes str as UTF-8 so free text can go in a query parameter. It returns "" only if the
     * charset is rejected, and UTF-8 is always available on Java.
     */
    private  String GetURLCode(String str){
        String strS="";
        try
        {
            strS=URLEncoder.encode(str, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return strS;
    }
    /**
     * Sends one plan as GET query parameters and returns the server's bare status. For example,
     * the body "{[2]}" yields "2". It returns "" on a non-200 status or an exception.
     */
    private String WebSetPlan(String KID,String PAID,String PTYP,String PDAT,String PMS) {
        String backS = "";
        String DCODE, UID, UTOK, UCHK;
        String HURL = "";
        DCODE = tmpApp.PGetDCODE();
        UID = tmpApp.PGetPcode();
        HURL = tmpApp.PGetUrl();
        UCHK = tmpApp.PGetSecond();
        UTOK = tmpApp.PGetDTOK();
        String uid = UID;
        if (UID.length() > 9) uid = UID.substring(8);
        Random random = new Random();
        int randid = random.nextInt(10000);
        // Only the two free-text fields are encoded. The customer code, type position and date are
        // appended as they are.
        PMS=GetURLCode(PMS);
        PAID=GetURLCode(PAID);
        String geturl = "http://" + HURL + "/mp/T2BasePlan.aspx?" + "RndID=" + Integer.toString(randid) + "&DCODE=" + DCODE + "&UID=" + uid + "&UCHK=" + UCHK + "&UTOK=" + UTOK + "&KID=" + KID
                         + "&PAID=" + PAID + "&PTYP=" + PTYP + "&PDAT=" + PDAT + "&PMS=" + PMS;
        try {
            URL url = new URL(geturl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            //判断是否连接成功
            int a = conn.getResponseCode();
            if (a == 200) {
                //获取数据输入流
                InputStream ins = conn.getInputStream();
                BufferedReader return_data = new BufferedReader(new InputStreamReader(ins));
                StringBuilder return_result = new StringBuilder();
                String temp;
                while ((temp = return_data.readLine()) != null) {
                    return_result.append(temp);
                }
                String body = return_result.toString();
                int ix=body.indexOf("]}",0);
                if(ix>0){
                    // Two strips: the first keeps the text from the second character through "]",
                    // and the second removes the remaining brackets.
                    backS=body.substring(1,ix+1);
                    backS=backS.substring(1,backS.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return backS;
    }

    /**
     * Writes the stored date back into the field as year-month-day, adding 1 to the zero-based
     * month.
     */
    private  void updateDisplay(){
        t2_date.setText(new StringBuilder()
                .append(mYear).append("-")
                .append(mMonth+1).append("-")
                .append(mDay));
    }
    /**
     * Builds the date picker seeded from mYear, mMonth and mDay. Any other id yields no dialog.
     */
    protected  Dialog onCreateDialog(int id){
        Dialog dialog=null;
        switch (id){
            case DATE_DIALOG_ID:
                dialog=new DatePickerDialog(this,mDateSetListener,mYear,mMonth,mDay);
                break;
            default:
                return null;
        }
        return dialog;
    }
}
