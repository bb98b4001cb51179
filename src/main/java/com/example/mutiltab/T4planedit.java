/*
 * Edits one plan entry identified by MyApp's AID and saves it to the server. onCreate fetches the
 * type list from T4ListGet.aspx into the spinner, then fetches the entry from T4PlanDis.aspx and
 * fills type, date and description from its comma-separated fields; an exception there shows one
 * toast and leaves the remaining widgets unfilled. Tapping the date box opens a DatePickerDialog
 * seeded from mYear, mMonth and mDay. The OK handler sends AID, spinner position, date text and
 * processed description to T4PlanEdit.aspx and finishes only on the reply "2". Each request is a
 * blocking GET unwrapped the same way.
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

//---------编辑计划任务
public class T4planedit extends AppCompatActivity {
    private TextView t4_khbh;
    private EditText t4_date;
    private Spinner t4_type;
    private EditText t4_ms;
    private Button btn_ok;
    private ImageButton t4_back;

    /**
     * Fields of the plan entry split on commas: index 4 is the type name, 5 the date text and 6
     * the description, so a reply with fewer than seven fields throws inside the onCreate try.
     */
    private String[] planDisFields;

    private MyApp tmpApp;
    private String[] typeNames;
    //日期时间
    private  int mYear;
    /**
     * mYear, mMonth and mDay hold the chosen date, with the month zero-based as Calendar gives it;
     * they seed the date dialog and are overwritten by mDateSetListener.
     */
    private  int mMonth;
    private  int mDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_t4planedit);
// 设置状态栏颜色
        Window window = this.getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        //读取登录信息
        tmpApp = (MyApp) this.getApplication();
        String PKHBH = tmpApp.PGetKHBH();
        String PNAME = tmpApp.PGetNAME();
        try {
            String pe = PNAME+"("+PKHBH+")";
            t4_khbh = (TextView)findViewById(R.id.t4_pe_khbh);
            t4_khbh.setText(pe);

            //读取计划种类
            String reStr = WebGetType();
            // Prefixing "无," puts that entry at position 0, so server types start at 1 and the
            // saved PTYP is the spinner position. For reStr "A,B", typeNames is [无, A, B] and
            // choosing B sends 2; an empty reStr still leaves the single entry 无.
            String sTemp = "无,";
            sTemp = sTemp.concat(reStr);
            //下拉列表
            typeNames = sTemp.split(",");
            t4_type = (Spinner) findViewById(R.id.t4_pe_type);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.font_spinner, typeNames);    //创建一个数组适配器
            t4_type.setAdapter(arrayAdapter);

            //获取计划明细
            reStr = WebGetPlanDis( tmpApp.PGetAID());
            // Replies of two characters or fewer are treated as no entry, leaving the type at 无
            // and the date and description boxes as the layout has them.
            if (reStr.length() > 2){
                planDisFields = reStr.split(",");
                //定位种类
                String typeRo_ = planDisFields[4];
                int typePo_ = 0;
                // The loop has no break, so if a name appears twice the later position wins; a
                // name not in the list leaves position 0.
                for (int i = 0; i < typeNames.length; i++) {
                    if (typeRo_.equals(typeNames[i])) {
                        typePo_ = i;
                    }
                }
                t4_type.setSelection(typePo_, true);

                //日期
                String dat_ = planDisFields[5];
                //定位编辑框
                t4_date = (EditText) findViewById(R.id.t4_pe_date);
                // An empty date seeds the picker with today; the box itself stays empty until the
                // user picks a date.
                if ( dat_.equals("") ) {
                    //获取当前日期
                    Calendar ca = Calendar.getInstance();
                    mYear = ca.get(Calendar.YEAR);
                    mMonth = ca.get(Calendar.MONTH);
                    mDay = ca.get(Calendar.DAY_OF_MONTH);
                }
                else
                {
                    //设置日期
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd");
                    try {
                        Date setDate = sdf.parse(dat_);
                        Calendar ca = Calendar.getInstance();
                        ca.setTime(setDate);
                        mYear = ca.get(Calendar.YEAR);
                        mMonth = ca.get(Calendar.MONTH);
                        mDay = ca.get(Calendar.DAY_OF_MONTH);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                t4_date.setText(dat_);

                //---显示描述
                String tmpms = planDisFields[6];
                t4_ms = (EditText) findViewById(R.id.t4_pe_ms);
                t4_ms.setText(tmpms);
            }
        }
        catch(Exception error)
        {
            Toast.makeText(T4planedit.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }
    //弹出日期选择框
        t4_date = (EditText)findViewById(R.id.t4_pe_date);
        t4_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 // showDialog calls onCreateDialog only the first time for this id and reuses that
                 // dialog afterwards, so its starting date is the one seeded at first use.
                 showDialog(DATE_DIALOG_ID);
            }
        });
//保存修改
        btn_ok=(Button)findViewById(R.id.t4_pe_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PAID = tmpApp.PGetAID();
                String PDATE = t4_date.getText().toString();
                // The spinner position is sent, not the type name; position 0 is the added 无
                // entry.
                String PTYPE = Integer.toString(t4_type.getSelectedItemPosition());
                t4_ms = (EditText)findViewById(R.id.t4_pe_ms);
                String tms = t4_ms.getText().toString();
                String nms=  tmpApp.CheckCom(tms);
                // An empty AID or date stops the save with a toast and sends no request; the
                // description may be empty.
                if ( PAID.equals("") || PDATE.equals(""))
                    Toast.makeText(T4planedit.this,"输入错误",Toast.LENGTH_LONG).show();
                else {
                    String iresult = WebPlanSet(PAID, PTYPE, PDATE, nms);
                    if ( iresult.equals("2"))
                    {
                        Toast.makeText(T4planedit.this,"保存成功",Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(T4planedit.this,"执行出错",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
//返回
        t4_back = (ImageButton)findViewById(R.id.t4_pe_back);
        t4_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }//end onCreate

    //---------获取计划类别列表
    private String WebGetType() {
        // Returns the comma-separated type names unwrapped from the reply, or "" on a non-200
        // status, on a reply without "]}" at index 1 or later, or on an exception, which also
        // shows a toast.
        String RResult = "";
        String PDCODE = tmpApp.PGetDCODE();
        String ID_ = tmpApp.PGetPcode();
        String Url_ = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String PTOK = tmpApp.PGetDTOK();
        // Same UID rule as the other requests: codes longer than nine characters are sent from
        // index 8 on.
        String pid_ = ID_.length()>9 ? ID_.substring(8): ID_;
        int r_int = (new Random()).nextInt(10000);
        String rnds = Integer.toString(r_int);
        String mypath = "/mp/T4ListGet.aspx?DCODE=" + PDCODE + "&UID=" + pid_
                + "&UCHK=" + UCHK + "&UTOK=" + PTOK + "&RndID=" + rnds;
        String url = "http://" + Url_ + mypath;
        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // 设置连接超时时间和读取超时时间
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            // 设置请求类型
            connection.setRequestMethod("GET");
            //连接通信
            connection.connect();
            int reCode = connection.getResponseCode();
            if(reCode == 200){
                //通过输入流获取HTML数据
                InputStream inputStream = connection.getInputStream();
                //通过BufferedReader 字符输入来读取HTML数据
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String sLine = null;
                //读一行HTML数据就存储到stringbuilder里以便后续处理
                while ((sLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(sLine);
                }
                //返回读取的结果
                String result = stringBuilder.toString();
                // For a body {[A,B]}, i is 5, the first cut gives [A,B] and the second gives A,B.
                int i=result.indexOf("]}",0);
                if (i >0){
                    result = result.substring(1,i+1);
                    result = result.substring(1,result.length()-1);
                    RResult = result;
                }
            }
        } catch(Exception e){
            Toast.makeText(T4planedit.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return RResult;
    } // end WebGetType

    //---------获取计划明细 AID
    private String WebGetPlanDis(String PAID) {
        // Same request and unwrapping as WebGetType, but for the entry named by PAID; the result
        // is the field list that onCreate splits on commas.
        String RResult = "";
        String PDCODE = tmpApp.PGetDCODE();
        String ID_ = tmpApp.PGetPcode();
        String Url_ = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String PTOK = tmpApp.PGetDTOK();
        String pid_ = ID_.length()>9 ? ID_.substring(8): ID_;
        int r_int = (new Random()).nextInt(10000);
        String rnds = Integer.toString(r_int);

        //生成接口链接
        String mypath = "/mp/T4PlanDis.aspx?DCODE=" + PDCODE
                + "&UID=" + pid_ + "&UCHK=" + UCHK + "&UTOK=" + PTOK + "&AID="+PAID+"&RndID=" + rnds;
        String url = "http://" + Url_ + mypath;

        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // 设置连接超时时间和读取超时时间
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            // 设置请求类型
            connection.setRequestMethod("GET");
            //连接通信
            connection.connect();
            int reCode = connection.getResponseCode();
            if(reCode == 200){
                //通过输入流获取HTML数据
                InputStream inputStream = connection.getInputStream();
                //通过BufferedReader 字符输入来读取HTML数据
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String sLine = null;
                //读一行HTML数据就存储到stringbuilder里以便后续处理
                while ((sLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(sLine);
                }
                //返回读取的结果
                String result = stringBuilder.toString();
                int i=result.indexOf("]}",0);
                if (i >0){
                    result = result.substring(1,i+1);
                    RResult = result.substring(1,result.length()-1);
                }
            }
        } catch(Exception e){
            Toast.makeText(T4planedit.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return RResult;

    } // end WebGetPlanDis

    //---------保存计划明细
    // 设置计划任务 AID,TYPE,DATE,MS
    private String WebPlanSet(String PAID,String PTYPE,String PDATE,String PMS) {
        // Returns the unwrapped reply, which the OK handler compares with "2", or "" on any
        // failure.
        String RResult = "";
        String PDCODE = tmpApp.PGetDCODE();
        String ID_ = tmpApp.PGetPcode();
        String Url_ = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String PTOK = tmpApp.PGetDTOK();
        String pid_ = ID_.length()>9 ? ID_.substring(8): ID_;
        int r_int = (new Random()).nextInt(10000);
        String rnds = Integer.toString(r_int);

        //生成接口链接
        PMS = GetURLCode(PMS);
        String mypath = "/mp/T4PlanEdit.aspx?RndID="+ rnds + "&DCODE=" + PDCODE + "&UID=" + pid_
                + "&UCHK=" + UCHK + "&UTOK=" + PTOK+ "&AID="+PAID+"&PTYP="+PTYPE+"&PDAT="+PDATE+"&PMS=" + PMS;
        String url = "http://" + Url_ + mypath;

        try {
            URL realUrl = new URL(url);
            // 打开和URL之间的连接
            HttpURLConnection connection = (HttpURLConnection) realUrl.openConnection();
            // 设置连接超时时间和读取超时时间
            connection.setConnectTimeout(50000);
            // Connect and read each allow 50 seconds, and the call runs on the clicking thread, so
            // the handler can wait up to that long for each phase.
            connection.setReadTimeout(50000);
            // 设置请求类型
            connection.setRequestMethod("GET");
            //连接通信
            connection.connect();
            int reCode = connection.getResponseCode();
            if(reCode == 200){
                //通过输入流获取HTML数据
                InputStream inputStream = connection.getInputStream();
                //通过BufferedReader 字符输入来读取HTML数据
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String sLine = null;
                //读一行HTML数据就存储到stringbuilder里以便后续处理
                while ((sLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(sLine);
                }
                //返回读取的结果
                String result = stringBuilder.toString();
                int i=result.indexOf("]}",0);
                if (i >0){
                    result = result.substring(1,i+1);
                    RResult = result.substring(1,result.length()-1);
                }
            }
        } catch(Exception e){
            Toast.makeText(T4planedit.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return RResult;

    } // end WebPlanSet

    //---------日期处理
    private void updateDisplay() {
        // Adds 1 because mMonth is zero-based: year Y, month 2, day 5 is shown as Y-3-5, without
        // zero padding.
        t4_date.setText(new StringBuilder()
                .append(mYear).append("-")
                .append(mMonth + 1).append("-")
                .append(mDay));
    }
    //  DatePickerDialog.OnDateSetListener 监听器
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Stores the pick in the shared fields and rewrites the box; the save handler reads
            // only the box text.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };
    @Override
    protected Dialog onCreateDialog(int id) {
        // Any id other than DATE_DIALOG_ID yields null, so no dialog is shown.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
                        mDay);
        }
        return null;
    }
    //-----URL编码
    private String GetURLCode(String PVAL) {
        // Returns "" if UTF-8 is reported unsupported; otherwise a space becomes + and & becomes
        // %26.
        String result = "";
        try {
            result = URLEncoder.encode(PVAL,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }//end GetURLCode()

}//end Activity
