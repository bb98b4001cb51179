/*
 * Screen that composes a notification for the record whose code MyApp.PGetKHBH returns and sends
 * it to the server with one HTTP GET. onCreate fills three spinners with fixed values and defaults
 * the date field to today. Tapping the date field opens a DatePickerDialog through showDialog and
 * onCreateDialog, and its listener writes the chosen date into mYear, mMonth, mDay and the field.
 * The OK handler collects the target type, schedule flag, date and text and calls WebSetSms. The
 * activity closes only when the server's reply reduces to "2".
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

public class T2basesms extends AppCompatActivity {

    //定义按钮
    private ImageButton t2_back;
    private Button btn_ok;

    //定义窗体控件
    private TextView t2_khbh;
    private EditText t2_ms;
    private Spinner t2_type,t2_hour,t2_minute;
    /**
     * Backing arrays for the three spinners; the type spinner submits its selected index, while
     * hour and minute submit their selected text.
     */
    private String[] s_type,s_hour,s_minute;
    private EditText t2_date;
    private CheckBox t2_chk;
    private ImageButton t2_speech;

    //窗体变量
    private MyApp tmpApp=null;


    // 定义日历控件变量
    static final int DATE_DIALOG_ID = 0;
    /**
     * Runs when the user confirms a date in the picker. monthOfYear is zero-based like
     * Calendar.MONTH, so it is stored unchanged and only updateDisplay adds one.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
    /**
     * The currently chosen date with a zero-based month, seeded with today in onCreate and used as
     * the picker's starting date.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏表头和老的标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        // requestWindowFeature above has to run before setContentView, because window features
        // cannot be requested once content is set.
        setContentView(R.layout.activity_t2basesms);

        //颜色定义
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        //读取全局变量信息
        tmpApp = ((MyApp) getApplication());
        // The title shows name(code), and the same code is sent as KID on submit.
        String khbh=tmpApp.PGetKHBH();
        String name=tmpApp.PGetNAME();
        String Title=name+"("+khbh+")";
        t2_khbh = (TextView) findViewById(R.id.t2_bs_khbh);
        t2_khbh.setText(Title);

        t2_ms=(EditText)findViewById(R.id.t2_bs_ms);    //通知信息
        t2_ms.setText("");

        // 发送对象
        String sttp="无,负责人,地区";
        // There are three fixed choices, and their positions 0, 1 and 2 are what the server
        // receives as PTYP.
        s_type = sttp.split(",");                                   //spinner
        t2_type =(Spinner)findViewById(R.id.t2_bs_type);
        ArrayAdapter<String> t2_type_adapter = new ArrayAdapter<String>(T2basesms.this, R.layout.font_spinner, s_type);
        t2_type.setAdapter(t2_type_adapter);

        // 发送小时
        String shou="1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24";
        // Hours 1 to 24 as text; the chosen string goes into the scheduled time unchanged, e.g.
        // "13".
        s_hour = shou.split(",");                                  //spinner
        t2_hour =(Spinner)findViewById(R.id.t2_bs_hour);
        ArrayAdapter<String> t2_hour_adapter = new ArrayAdapter<String>(T2basesms.this, R.layout.font_spinner, s_hour);
        t2_hour.setAdapter(t2_hour_adapter);

        // 发送分钟
        String minu="5,10,15,20,25,30,35,40,45,50,55,59";
        // Minutes are not zero-padded, so choosing 5 sends "5".
        s_minute = minu.split(",");                                 //spinner
        t2_minute =(Spinner)findViewById(R.id.t2_bs_minute);
        ArrayAdapter<String> t2_minute_adapter = new ArrayAdapter<String>(T2basesms.this, R.layout.font_spinner, s_minute);
        t2_minute.setAdapter(t2_minute_adapter);

        //定时发送日期，默认当天
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1. Nothing is padded, so single-digit months
        // and days show one digit.
        String mdate=Integer.toString(mYear)+"-"+Integer.toString(mMonth+1)+"-"+Integer.toString(mDay);
        t2_date=(EditText)findViewById(R.id.t2_bs_date);                   //日期
        t2_date.setText(mdate);
        t2_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id routes to onCreateDialog below, which builds the date picker.
                showDialog(DATE_DIALOG_ID);
            }
        });


        // 确定点击按钮
        btn_ok = (Button) findViewById(R.id.t2_bs_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String t2_KHID = tmpApp.PGetKHBH();                           //提交参数
                String t2_PTYP;
                String t2_TSET;
                String t2_PDAT;
                String t2_PMS,t2_CMES;
                String t2_ttmp;
                String t2_tstr;


                // When checked, the message is scheduled: TSET becomes "1" and the hour and minute
                // are appended to the date.
                t2_chk=(CheckBox) findViewById(R.id.t2_bs_tset);                //判断定时是否存在
                if(t2_chk.isChecked()){
                    t2_TSET="1";
                }else{
                    t2_TSET="0";
                }

                t2_type=(Spinner) findViewById(R.id.t2_bs_type);                 //对象类型
                // PTYP is the position of the selected item, not its label.
                t2_ttmp = Integer.toString(t2_type.getSelectedItemPosition());
                t2_PTYP=t2_ttmp;

                t2_date=(EditText) findViewById(R.id.t2_bs_date);                //定时时间
                t2_ttmp = t2_date.getText().toString();
                // The time suffix is added only when scheduling is on and a date is present; e.g.
                // hour 13 and minute 5 give the date text followed by "$13:5:00". Otherwise PDAT
                // is the bare date text, which may be empty.
                if(t2_TSET.equals("1") && !t2_ttmp.equals("")){
                    t2_ttmp = t2_ttmp + "$" + t2_hour.getSelectedItem().toString() + ":" + t2_minute.getSelectedItem().toString() + ":00";
                }
                t2_PDAT=t2_ttmp;

                t2_ms=(EditText) findViewById(R.id.t2_bs_ms);                    //通知内容
                t2_ttmp = t2_ms.getText().toString();
                // Only CheckCom's result is used, and an empty result stops the request and shows
                // the empty-input warning.
                t2_CMES=tmpApp.CheckCom(t2_ttmp);
                t2_PMS=t2_CMES;

                //判断内容是否为空
                if(!t2_CMES.equals("")){
                    t2_tstr=WebSetSms(t2_KHID,t2_PTYP,t2_TSET,t2_PDAT,t2_PMS);
                    // Only the reply "2" counts as saved. An empty string, returned after a
                    // network error or an unexpected body, shows the error toast and keeps the
                    // screen open.
                    if(t2_tstr.equals("2")){
                        Toast.makeText(T2basesms.this, "保存成功", Toast.LENGTH_LONG).show();
                        T2basesms.this.finish();
                    }else{
                        Toast.makeText(T2basesms.this, "执行出错", Toast.LENGTH_LONG).show();
                    }
                }else {
                    Toast.makeText(T2basesms.this, "目标、内容、日期不能为空", Toast.LENGTH_LONG).show();
                }
            }
        });

        //退出按钮
        t2_back = (ImageButton) findViewById(R.id.t2_bs_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //返回上一页面
                T2basesms.this.finish();
            }
        });

    }

    //get提交到Net
    private String GetURLCode(String StrIn){              //Url编码
        // Returns StrIn percent-encoded as UTF-8, e.g. a space becomes "+". It falls back to ""
        // only if the charset were unsupported, which UTF-8 never is in Java.
        String RCode="";
        try{
            RCode=URLEncoder.encode(StrIn,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return RCode;
    }


    /**
     * Builds the GET URL from MyApp's server address and session values plus the five arguments,
     * sends it, and returns the code parsed from the body. It returns "" on a non-200 status, on a
     * body without "]}", or on any exception.
     */
    private String WebSetSms(String ObjectId,String PTYP,String TSET,String PDAT,String PMS){

        //定义参数
        String tmpURL;
        String tmpStr="";
        String tmpPge="T2BaseSms.aspx";


        //http://host/servicepath[/PageName]?RndID=序名&DCODE=公司&UID=用户&UCHK=二次码&UTOK=临时码&KID=对象库号&PTYP=0/1/2&TSET=0/1&PDAT=时间&PMS=内容【增加或编辑】


        String IPAdd=tmpApp.PGetUrl();
        String DbCode=tmpApp.PGetDCODE();
        String UserID=tmpApp.PGetPcode();
        String UserChk=tmpApp.PGetSecond();
        String UserTok=tmpApp.PGetDTOK();
        String App_UID=UserID;
        // IDs longer than nine characters are sent without their first eight, e.g. a 12-character
        // ID becomes its last 4. Shorter IDs go as they are.
        if(UserID.length()>9){
            App_UID=UserID.substring(8);
        }

        int tmpRndID;
        String App_RndID;                           //生成随机数
        Random  rm = new Random();
        // RndID is a value from 0 to 9999 placed first in the query.
        tmpRndID=rm.nextInt(10000);
        App_RndID = Integer.toString(tmpRndID);

        //参数转换
        PMS=GetURLCode(PMS);

        //拼接S参数
        tmpURL="http://" + IPAdd + "/mp/" + tmpPge + "?RndID=" + App_RndID + "&DCODE=" + DbCode + "&UID=" + App_UID + "&UCHK=" + UserChk +"&UTOK=" + UserTok + "&KID=" + ObjectId + "&PTYP=" + PTYP + "&TSET=" + TSET + "&PDAT=" + PDAT + "&PMS=" + PMS;  ;


        // Only PMS was percent-encoded before joining, so free text can sit in the query. Both
        // timeouts are 50 seconds, and the call blocks until a response, a timeout or a failure.
        try {
            URL url = new URL(tmpURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            // Any status other than 200 leaves tmpStr empty.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuilder builder = new StringBuilder();
                int t2_indx=0;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                //取得内容
                String t2_tmpstr = builder.toString();
                // Worked example: the body "{[2]}" has "]}" at index 3, so substring(1,4) gives
                // "[2]", and dropping its first and last characters leaves "2".
                t2_indx=t2_tmpstr.indexOf("]}",0);        //判断代码位置
                // indexOf returns -1 when "]}" is absent and 0 when the body starts with it, so
                // both cases leave the result empty.
                if(t2_indx>0){
                    tmpStr=t2_tmpstr.substring(1,t2_indx+1);
                    tmpStr=tmpStr.substring(1,tmpStr.length()-1);                //删除左右括号
                }
            }

        } catch(Exception e){
            // Every failure inside the try, from URL building to reading, ends here as a toast and
            // an empty return.
            Toast.makeText(T2basesms.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }

        return tmpStr;

    }

    //刷新日期
    private void updateDisplay() {
        // Uses the same unpadded year-month-day format as onCreate, adding one to the zero-based
        // month.
        t2_date.setText(new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay));
    }



    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker opens at the stored date. Activity.showDialog creates the dialog once
                // per id and reuses it on later calls.
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
        }
        // Any other id yields no dialog.
        return null;
    }


}
