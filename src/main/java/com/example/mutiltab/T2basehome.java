/*
 * Shows and edits one person's basic record. onCreate reads the identifier and name from the MyApp
 * application object and fetches the stored record with WebGetBaseHome. It then parses the text,
 * split on ';' and '$', into the relation spinner and the phone, mobile and address fields, and
 * seeds two date pickers. Each picker follows the same path: a click calls showDialog,
 * onCreateDialog builds a DatePickerDialog from the m* or y* fields, and the listener stores the
 * choice and calls updateDisplay_2. The two save buttons collect every field and send it through
 * WebSetHome, differing only in the HRCON value, and close the screen when the reply is "2".
 */
package com.example.mutiltab;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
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

/**
 * State lives in fields. The save handlers look up each view again on every click, and the date
 * fields carry picker values between onCreate, the dialogs and updateDisplay_2.
 */
public class T2basehome extends AppCompatActivity {

    /**
     * s_sex feeds the sex spinner, so a selected position of 0 or 1 follows the order of its split
     * literal.
     */
    private String []s_sex;
    /**
     * Holds the '$'-split personal record from the server; onCreate reads only indexes 1 to 3.
     */
    private String []s_bdis;
    /**
     * Relation spinner items; onCreate always puts its own entry at index 0, so server items start
     * at position 1.
     */
    private String []s_rela;
    private Spinner t2_sex;
    private Spinner t2_rela;
    private TextView t2_skhbh;
    private EditText t2_name,t2_year,t2_idc,t2_birth,t2_yinli,t2_phone,t2_mobile,t2_addr,t2_card;
    private Button btn_bhome,btn_brela;
    private ImageButton t2_back;
    private MyApp tmpApp;

    /**
     * Birth-date picker state; the month is zero-based as in Calendar, and updateDisplay_2 adds
     * one when showing it.
     */
    private int mYear, mMonth, mDay;
    /**
     * Second picker state, copied from the m* fields after setup so both pickers open on the same
     * initial day.
     */
    private int yYear, yMonth, yDay;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog; each id selects one listener
     * and its pair of date fields.
     */
    static final int DATE_DIALOG_ID = 0;
    static final int DATE_DIALOG_IDy = 1;
    protected static final String TAG = null;

    // 显示日期选择对话框
    @Override
    protected Dialog onCreateDialog(int id) {
        // The framework calls this only the first time showDialog is used with a given id and then
        // reuses that dialog, so later changes to the date fields do not reset its initial date.
        // An unknown id returns null.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                        mDay);
            case DATE_DIALOG_IDy:
                return new DatePickerDialog(this, yDateSetListener, yYear, yMonth,
                        yDay);
        }
        return null;
    }

    //日期选择后的处理
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Stores the chosen date before updateDisplay_2(0) reads the m* fields, so these
            // assignments must come before the call.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay_2(0);
        }
    };
    //日期选择后的处理
    private DatePickerDialog.OnDateSetListener yDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Same as the birth listener, but writes the y* fields and refreshes the second date
            // field with index 1.
            yYear = year;
            yMonth = monthOfYear;
            yDay = dayOfMonth;
            updateDisplay_2(1);
        }
    };

    @SuppressLint({"WrongViewCast", "DefaultLocale"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView; the support action bar
        // is hidden as well.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basehome);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        // The application object supplies session values to onCreate and to both web methods, so
        // it must be set before any of them run.
        tmpApp=(MyApp)getApplication();
        String tmpkhbh=tmpApp.PGetKHBH(); //病人编号
        String tmpname=tmpApp.PGetNAME();  //姓名
        String rec;
        String tmpbri,tmplst;
        String str1,str2,str3;
        try {
            // The header joins name and identifier with an underscore, e.g. name "A" and
            // identifier "7" give "A_7".
            str1=tmpname+"_"+tmpkhbh;
            t2_skhbh = (TextView)findViewById(R.id.t2_bh_skhbh);
            t2_skhbh.setText(str1);
            s_sex="男,女".split(",");  //对字符串分割成字符数组
            t2_sex = (Spinner)findViewById(R.id.t2_bh_sex);
            // 将可选内容与ArrayAdapter连接起来
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_sex);
            // 将adapter 添加到spinner中
            t2_sex.setAdapter(adapter);
            // Blocks until a reply or a timeout, and returns an empty string on any exception or
            // non-200 status.
            rec=WebGetBaseHome(tmpkhbh);
            // A reply of two characters or fewer skips all field population, leaving the relation
            // spinner with no adapter and the contact fields empty.
            if (rec.length()>2) {          //得到的值是否合理
                // Expected reply shape is the relation list, then ';', then the personal record,
                // e.g. "A$B;x$123$456$road" gives tmplst "A$B" and tmpbri "x$123$456$road".
                String[] fieldset = rec.split(";");     //通过“;”来把一条语句分为关系列表和个体信息（两类）
                if (fieldset.length > 0) {
                    tmplst = fieldset[0];  //取监护关系列表
                    tmpbri = fieldset[1];  //取个人基本信息
                } else {
                    tmplst = "";
                    tmpbri = "";
                }
                str1 = "无" + "$" + tmplst;   //在关系列表前增加关系为“无”这项
                // The '$' is escaped because split takes a regular expression. For example, tmplst
                // "A$B" gives three items, the prepended one followed by "A" and "B", so selecting
                // "B" later sends position 2.
                s_rela = str1.split("\\$");    //对字符串分割成字符数组
                t2_rela = (Spinner) findViewById(R.id.t2_bh_rela);
                // 将可选内容与ArrayAdapter连接起来
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.font_spinner, s_rela);
                // 将adapter 添加到spinner中
                t2_rela.setAdapter(adapter1);

                // Fields are positional: index 0 is skipped, and indexes 1, 2 and 3 fill phone,
                // mobile and address.
                s_bdis=tmpbri.split("\\$");
                if (s_bdis.length > 0) {
                    str1=s_bdis[1];     //电话
                    str2=s_bdis[2];     //移动电话
                    str3=s_bdis[3];     //地址
                    // "无" is blanked for mobile and address but not for phone, so a phone of "无"
                    // stays visible and still passes the non-empty check on save.
                    if (str2.equals("无")) //当移动电话为“无”时
                        str2="";
                    if (str3.equals("无")) //当地址为“无”时
                        str3="";
                    t2_phone = (EditText) findViewById(R.id.t2_bh_phone);
                    t2_phone.setText(str1);
                    t2_mobile = (EditText) findViewById(R.id.t2_bh_mobile);
                    t2_mobile.setText(str2);
                    t2_addr = (EditText) findViewById(R.id.t2_bh_addr);
                    t2_addr.setText(str3);

                }
            }
            // 获取当前的年、月、日
            final Calendar c = Calendar.getInstance();
            // Today's date becomes the starting value of both pickers; this runs only if nothing
            // earlier in the try block threw.
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }catch (Exception e){
            // Any exception during setup ends the try block early and is reported only by this
            // toast; the listeners below are still attached.
            Toast.makeText(T2basehome.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        //日历
        t2_birth=(EditText)findViewById(R.id.t2_bh_birth);
        // Tapping the birth field opens the picker, and mDateSetListener writes the chosen date
        // back into this field.
        t2_birth.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_ID);

            }} );

        // Must run after the try block sets mYear, mMonth and mDay; placed earlier, the second
        // picker would start from zero values.
        yYear = mYear;  //阴历日期默认与出生日期选择器的初始日期相同
        yMonth = mMonth;
        yDay = mDay;
        t2_yinli = (EditText)findViewById(R.id.t2_bh_yinli);
        t2_yinli.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                showDialog(DATE_DIALOG_IDy);
            }} );
        //****************************************************************************************************************
        //保存基本信息
        btn_bhome=(Button) findViewById(R.id.t2_bh_bhome);
        // Save handler that sends HRCON "1". It reads the current text of every view and passes
        // name, address and card through tmpApp.CheckCom before sending.
        btn_bhome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ipkhbh=tmpApp.PGetKHBH(); //病人编号
                t2_name=(EditText) findViewById(R.id.t2_bh_name);
                String ipname=t2_name.getText().toString();
                ipname=tmpApp.CheckCom(ipname);
                 t2_sex = (Spinner)findViewById(R.id.t2_bh_sex);
                // The position index is sent, not the label, so the first item of s_sex sends "0"
                // and the second sends "1".
                String ipsex=Integer.toString(t2_sex.getSelectedItemPosition()); //spinner的选择项下标（0到数组长度）
                t2_year=(EditText) findViewById(R.id.t2_bh_year);
                String ipyear=t2_year.getText().toString();
                t2_idc=(EditText) findViewById(R.id.t2_bh_idc);
                String ipidc=t2_idc.getText().toString();
                t2_birth=(EditText) findViewById(R.id.t2_bh_birth);
                String ipbirth=t2_birth.getText().toString();
                t2_yinli=(EditText) findViewById(R.id.t2_bh_yinli);
                String ipyinli=t2_yinli.getText().toString();
                t2_phone=(EditText) findViewById(R.id.t2_bh_phone);
                String ipphone=t2_phone.getText().toString();
                t2_mobile=(EditText) findViewById(R.id.t2_bh_mobile);
                String ipmobile=t2_mobile.getText().toString();
                t2_addr=(EditText) findViewById(R.id.t2_bh_addr);
                String ipaddr=t2_addr.getText().toString();
                ipaddr=tmpApp.CheckCom(ipaddr);
                t2_rela = (Spinner)findViewById(R.id.t2_bh_rela);
                String iprela=Integer.toString(t2_rela.getSelectedItemPosition()); //spinner的选择项下标（0到数组长度）
                t2_card=(EditText) findViewById(R.id.t2_bh_card);
                String ipcard=t2_card.getText().toString();
                ipcard=tmpApp.CheckCom(ipcard);
                String stmp="";
                // Name (after CheckCom) and phone must both be non-empty; otherwise nothing is
                // sent and a toast asks for them.
                if ((!ipname.equals("")) && (!ipphone.equals(""))) {
                    // The request runs inside the click handler and waits for the reply; the last
                    // argument is the only value that differs from the other save button.
                    stmp=WebSetHome(ipkhbh,ipname,ipsex,ipyear,ipidc,ipbirth,ipyinli,
                            ipphone,ipmobile,ipaddr,iprela,ipcard,"1"); //HRCON=1
                    // Only the exact reply "2" counts as success and closes the screen. An empty
                    // reply from a network failure or non-200 status falls through to the error
                    // toast.
                    if (stmp.equals("2")) {
                        Toast.makeText(T2basehome.this, "保存成功", Toast.LENGTH_LONG).show();
                        T2basehome.this.finish();
                    }
                    else
                        Toast.makeText(T2basehome.this, "执行出错", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(T2basehome.this, "姓名、电话为空", Toast.LENGTH_LONG).show();
            }
        });
        //****************************************************************************************************************
        //保存基本信息
        btn_brela=(Button) findViewById(R.id.t2_bh_brela);
        // Second save handler, identical to the first except that it sends HRCON "0".
        btn_brela.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ipkhbh=tmpApp.PGetKHBH(); //病人编号
                t2_name=(EditText) findViewById(R.id.t2_bh_name);
                String ipname=t2_name.getText().toString();
                ipname=tmpApp.CheckCom(ipname);
                t2_sex = (Spinner)findViewById(R.id.t2_bh_sex);
                String ipsex=Integer.toString(t2_sex.getSelectedItemPosition()); //spinner的选择项下标（0到数组长度）
                t2_year=(EditText) findViewById(R.id.t2_bh_year);
                String ipyear=t2_year.getText().toString();
                t2_idc=(EditText) findViewById(R.id.t2_bh_idc);
                String ipidc=t2_idc.getText().toString();
                t2_birth=(EditText) findViewById(R.id.t2_bh_birth);
                String ipbirth=t2_birth.getText().toString();
                t2_yinli=(EditText) findViewById(R.id.t2_bh_yinli);
                String ipyinli=t2_yinli.getText().toString();
                t2_phone=(EditText) findViewById(R.id.t2_bh_phone);
                String ipphone=t2_phone.getText().toString();
                t2_mobile=(EditText) findViewById(R.id.t2_bh_mobile);
                String ipmobile=t2_mobile.getText().toString();
                t2_addr=(EditText) findViewById(R.id.t2_bh_addr);
                String ipaddr=t2_addr.getText().toString();
                ipaddr=tmpApp.CheckCom(ipaddr);
                t2_rela = (Spinner)findViewById(R.id.t2_bh_rela);
                String iprela=Integer.toString(t2_rela.getSelectedItemPosition()); //spinner的选择项下标（0到数组长度）
                t2_card=(EditText) findViewById(R.id.t2_bh_card);
                String ipcard=t2_card.getText().toString();
                ipcard=tmpApp.CheckCom(ipcard);
                String stmp="";
                if ((!ipname.equals("")) && (!ipphone.equals(""))) {
                    stmp=WebSetHome(ipkhbh,ipname,ipsex,ipyear,ipidc,ipbirth,ipyinli,
                            ipphone,ipmobile,ipaddr,iprela,ipcard,"0"); //HRCON=0
                    if (stmp.equals("2")) {
                        Toast.makeText(T2basehome.this, "保存成功", Toast.LENGTH_LONG).show();
                        T2basehome.this.finish();
                    }
                    else
                        Toast.makeText(T2basehome.this, "执行出错", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(T2basehome.this, "姓名、电话为空", Toast.LENGTH_LONG).show();
            }
        });
        //****************************************************************************************************************
        t2_back=(ImageButton) findViewById(R.id.t2_bh_back);
        // Closes the screen without saving, so any edits in the fields are discarded.
        t2_back.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View v) {
                T2basehome.this.finish();
            }} );

    }

    /**
     * Percent-encodes a value as UTF-8 for a query string; on UnsupportedEncodingException it
     * returns an empty string.
     */
    private String GetURLCode(String Str){
        String result="";
        try {
            result= URLEncoder.encode(Str,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Builds a GET URL from the tmpApp session values plus khbh and reads the whole body. It
     * returns the text inside the outer wrapper characters, or an empty string on failure.
     */
    private String WebGetBaseHome(String khbh){
        String result="";
        String dc=tmpApp.PGetDCODE();
        String pc=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String chk=tmpApp.PGetSecond();
        String tok=tmpApp.PGetDTOK();
        // Values of 10 or more characters lose their first eight, e.g. a 12-character value keeps
        // its last 4; a 9-character value is sent whole.
        if (pc.length()>9) {
            pc = pc.substring(8);    //取第8位之后的部分
        }
        Random rd=new Random();
        // nextInt(10000) yields 0 to 9999, appended as RndID so successive requests differ in
        // their URL.
        int itmp=rd.nextInt(10000);
        String stmp="";
        String strURL="http://"+url+"/mp/T2BaseHomeGet.aspx?DCODE="+dc+"&UID="+pc+"&UCHK="+chk
                +"&UTOK="+tok+"&KHBH="+khbh+"&RndID="+Integer.toString(itmp);
        Log.i(TAG, "http://"+url+"/mp/T2BaseHomeGet.aspx");
        try {
            URL url1 = new URL(strURL);
            // 打开URL连接
            HttpURLConnection connection = (HttpURLConnection) url1
                    .openConnection();
            // 设置运行参数
            connection.setConnectTimeout(50000);  //设置连接超时
            // Both timeouts are in milliseconds, so the connect and read steps may each wait up to
            // 50 seconds.
            connection.setReadTimeout(50000);    //设置读取超时
            connection.setRequestMethod("GET");  //设置以GET方式提交数据
            connection.connect();   //连接
            //判断响应码是否为200，即是否连接成功
            if (connection.getResponseCode() == 200) {
                //获取返回的数据
                InputStream inputStream = connection.getInputStream();
                BufferedReader buffReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                // readLine drops line breaks, so a multi-line body is joined into one string with
                // no separators.
                while ((line = buffReader.readLine()) != null) {
                    strBuilder.append(line);
                }
                stmp=strBuilder.toString();
                Log.i(TAG, stmp);
                // A result is produced only when "]}" appears after the first character; otherwise
                // result stays empty.
                itmp=stmp.indexOf("]}",0);
                if (itmp>0)
                {
                    // Trims the first character and everything after "]", then the bracket pair.
                    // For example, "{[abc]}" has "]}" at 5, substring(1,6) gives "[abc]", and
                    // substring(1,4) gives "abc".
                    stmp=stmp.substring(1,itmp+1);
                    result=stmp.substring(1,stmp.length()-1);
                }
            }
        } catch (Exception e) {
            // The failure is reported by toast and the method still returns the empty result,
            // which onCreate's length check then skips.
            Toast.makeText(T2basehome.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();//提示用户网络错误
        }
        return result;
    }
    /**
     * Sends every field as a GET query to the save page and unwraps the reply the same way
     * WebGetBaseHome does; the callers treat "2" as success.
     */
    private String WebSetHome(String khbh,String ipname,String ipsex,String ipyear,String ipidc,String ipbirth,String ipyinli,
                              String ipphone,String ipmobile,String ipaddr,String iprela,String ipcard,String hrcon){
        String result="";
        String dc=tmpApp.PGetDCODE();
        String pc=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String chk=tmpApp.PGetSecond();
        String tok=tmpApp.PGetDTOK();
        if (pc.length()>9) {
            pc = pc.substring(8);    //取第8位之后的部分
        }
        Random rd=new Random();
        int itmp=rd.nextInt(10000);
        String stmp="";
        // Only the name and address go through GetURLCode; the other values are concatenated as
        // read, and khbh is sent as PBH.
        stmp="http://" + url+"/mp/T2basehome.aspx?DCODE="+dc+"&UID="+pc+"&UCHK="+chk+"&UTOK="+tok
                +"&PBH="+khbh+"&PNAM="+GetURLCode(ipname)+"&PSEX="+ipsex+"&PYEAR="+ipyear+"&PIDC="+ipidc
                +"&PBIRTH="+ipbirth+"&PYL="+ipyinli+"&PPHO="+ipphone+"&PMOB="+ipmobile+"&PRELA="+iprela
                +"&PCARD="+ipcard+"&PADDR="+GetURLCode(ipaddr)+"&HRCON="+hrcon+"&RndID="+Integer.toString(itmp);
        Log.i(TAG, "http://" + url+"/mp/T2basehome.aspx");
        try {
            URL url1 = new URL(stmp);
            // 打开URL连接
            HttpURLConnection connection = (HttpURLConnection) url1
                    .openConnection();
            // 设置运行参数
            connection.setConnectTimeout(50000);  //设置连接超时
            connection.setReadTimeout(50000);    //设置读取超时
            connection.setRequestMethod("GET");  //设置以GET方式提交数据
            connection.connect();   //连接
            //判断响应码是否为200，即是否连接成功
            if (connection.getResponseCode() == 200) {
                //获取返回的数据
                InputStream inputStream = connection.getInputStream();
                BufferedReader buffReader = new BufferedReader(
                        new InputStreamReader(inputStream));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = buffReader.readLine()) != null) {
                    strBuilder.append(line);
                }
                stmp=strBuilder.toString();
                Log.i(TAG, stmp);
                // Same unwrapping as in WebGetBaseHome, e.g. a body of "{[2]}" has "]}" at 3,
                // substring(1,4) gives "[2]", and the result is "2".
                itmp=stmp.indexOf("]}",0);
                if (itmp>0)
                {
                    stmp=stmp.substring(1,itmp+1);
                    result=stmp.substring(1,stmp.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T2basehome.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();//提示用户网络错误
        }
        return result;
    }

    //更新日期显示
    private void updateDisplay_2(int ind) {
        // Index 0 writes the birth field from the m* values, and any other index writes the second
        // field from the y* values. The month is shifted from Calendar's zero-based form and
        // nothing is zero-padded, so month 0, day 5 shows as "-1-5" after the year.
        if (ind==0)
            t2_birth.setText(
                    new StringBuilder().append(mYear).append("-")
                            .append(mMonth + 1).append("-").append(mDay));
        else
            t2_yinli.setText(
                    new StringBuilder().append(yYear).append("-")
                            .append(yMonth + 1).append("-").append(yDay));
    }
}
