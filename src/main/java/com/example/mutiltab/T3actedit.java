/*
 * Edits one record identified by the HDBH held in MyApp. onCreate fills two fixed spinners,
 * fetches the stored fields through WebGetActDis, loads them into the form and seeds the
 * per-dialog date arrays with setDate. Tapping either date field opens a DatePickerDialog built by
 * onCreateDialog, whose choice is written back by showDate. OK checks the required fields, sends
 * them with WebActSet and, on a reply of 2, stores the new name in MyApp with PSetHNAM and closes
 * the page; all three requests share WebGet, which strips the wrapping around the reply.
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
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

//---------修改活动
public class T3actedit extends AppCompatActivity {
    private TextView t3_khbh;
    private EditText t3_name;
    private EditText t3_start;
    private EditText t3_end;
    private Spinner t3_type;
    private Spinner t3_hsta;
    private EditText t3_ms;
    private Button btn_ok;
    private ImageButton t3_back;

    private MyApp tmpApp;
    private String[] typeNames;
    private String[] hstaNames;
    //日期 0开始 1结束
    private int[] mYear = new int[2];
    private int[] mMonth = new int[2];
    private int[] mDay = new int[2];
    static final int START_DIALOG_ID = 0;
    static final int END_DIALOG_ID = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_t3actedit);
// 设置状态栏颜色
        Window window = this.getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        //读取登录信息
        tmpApp = (MyApp) this.getApplication();
        String PHDBH = tmpApp.PGetHDBH();
        String PHNAM = tmpApp.PGetHNAM();
        t3_start = (EditText) findViewById(R.id.t3_ae_start);
        t3_end = (EditText) findViewById(R.id.t3_ae_end);
        try {
            t3_khbh = (TextView)findViewById(R.id.t3_ae_khbh);
            t3_khbh.setText(PHNAM+"_"+PHDBH);

            //活动类型、状态下拉列表
            typeNames = "会销,体验,促销,其他".split(",");
            t3_type = (Spinner) findViewById(R.id.t3_ae_type);
            t3_type.setAdapter(new ArrayAdapter<String>(this,R.layout.font_spinner, typeNames));
            hstaNames = "准备中,进行中,已结束".split(",");
            t3_hsta = (Spinner) findViewById(R.id.t3_ae_hsta);
            t3_hsta.setAdapter(new ArrayAdapter<String>(this,R.layout.font_spinner, hstaNames));

            //获取活动明细 名称,开始,结束,类型,状态,描述
            String reStr = WebGetActDis(PHDBH);
            // Replies of two characters or fewer count as no record, leaving the form blank apart
            // from the spinners.
            if (reStr.length() > 2){
                // The limit -1 keeps empty trailing fields, so "N,,,,," still gives six entries
                // and index 5 exists; without it that text would split into one entry.
                String[] actFields = reStr.split(",", -1);
                t3_name = (EditText) findViewById(R.id.t3_ae_name);
                t3_name.setText(actFields[0]);
                // Seeds the picker slots from the stored text; the text fields below show the
                // server strings unchanged.
                setDate(START_DIALOG_ID, actFields[1]);
                setDate(END_DIALOG_ID, actFields[2]);
                t3_start.setText(actFields[1]);
                t3_end.setText(actFields[2]);
                for (int i = 0; i < typeNames.length; i++) {
                    if (actFields[3].equals(typeNames[i])) t3_type.setSelection(i, true);
                }
                for (int i = 0; i < hstaNames.length; i++) {
                    if (actFields[4].equals(hstaNames[i])) t3_hsta.setSelection(i, true);
                }
                t3_ms = (EditText) findViewById(R.id.t3_ae_ms);
                t3_ms.setText(actFields[5]);
            }
        }
        catch(Exception error)
        {
            Toast.makeText(T3actedit.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }
    //弹出日期选择框
        t3_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showDialog(START_DIALOG_ID);
            }
        });
        t3_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 showDialog(END_DIALOG_ID);
            }
        });
//保存修改
        btn_ok=(Button)findViewById(R.id.t3_ae_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PHDBH = tmpApp.PGetHDBH();
                // Looked up again because these views are only assigned in onCreate when the
                // record loaded.
                t3_name = (EditText)findViewById(R.id.t3_ae_name);
                String nname = tmpApp.CheckCom(t3_name.getText().toString());
                String PSTART = t3_start.getText().toString();
                String PEND = t3_end.getText().toString();
                String PTYPE = t3_type.getSelectedItem().toString();
                String PHSTA = t3_hsta.getSelectedItem().toString();
                t3_ms = (EditText)findViewById(R.id.t3_ae_ms);
                String nms = tmpApp.CheckCom(t3_ms.getText().toString());
                // Type and status always have a selection from the fixed lists, so only the id,
                // the name and both dates are checked for emptiness.
                if ( PHDBH.equals("") || nname.equals("") || PSTART.equals("") || PEND.equals(""))
                    Toast.makeText(T3actedit.this,"输入错误",Toast.LENGTH_LONG).show();
                else {
                    String iresult = WebActSet(PHDBH, nname, PSTART, PEND, PTYPE, PHSTA, nms);
                    if ( iresult.equals("2"))
                    {
                        // Keeps MyApp's name in step with the saved value for pages that read
                        // PGetHNAM.
                        tmpApp.PSetHNAM(nname);
                        Toast.makeText(T3actedit.this,"保存成功",Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        Toast.makeText(T3actedit.this,"执行出错",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
//返回
        t3_back = (ImageButton)findViewById(R.id.t3_ae_back);
        t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }//end onCreate

    //---------获取活动明细 HDBH
    private String WebGetActDis(String PHDBH) {
        // Sends the session values and HDBH; the reply holds name, start, end, type, status and
        // description separated by commas.
        String mypath = "/mp/T3ActGet.aspx?DCODE=" + tmpApp.PGetDCODE() + "&UID=" + GetUID()
                + "&UCHK=" + tmpApp.PGetSecond() + "&UTOK=" + tmpApp.PGetDTOK() + "&HDBH="+PHDBH
                + "&RndID=" + Integer.toString((new Random()).nextInt(10000));
        return WebGet(mypath);
    } // end WebGetActDis

    //---------保存活动明细
    private String WebActSet(String PHDBH,String PNAME,String PSTART,String PEND,String PTYPE,String PHSTA,String PMS) {
        // Name, type, status and description go through GetURLCode; HDBH and both dates are placed
        // in the URL as they are.
        String mypath = "/mp/T3ActEdit.aspx?RndID="+ Integer.toString((new Random()).nextInt(10000))
                + "&DCODE=" + tmpApp.PGetDCODE() + "&UID=" + GetUID()
                + "&UCHK=" + tmpApp.PGetSecond() + "&UTOK=" + tmpApp.PGetDTOK()+ "&HDBH="+PHDBH
                + "&HNAM="+GetURLCode(PNAME)+"&HBEG="+PSTART+"&HEND="+PEND
                + "&HMOD="+GetURLCode(PTYPE)+"&HZT="+GetURLCode(PHSTA)+"&HMS=" + GetURLCode(PMS);
        return WebGet(mypath);
    } // end WebActSet

    /**
     * A Pcode longer than nine characters is sent from its ninth character on, e.g. "ABCDEFGHIJ"
     * gives "IJ"; nine or fewer are sent whole.
     */
    private String GetUID() {
        String pcode = tmpApp.PGetPcode();
        return pcode.length()>9 ? pcode.substring(8): pcode;
    }

    /**
     * mypath must start with / and carry its own query. Returns "" on a non-200 status, a network
     * error, or a body with no "]}" after its first character.
     */
    private String WebGet(String mypath) {
        String retstr = "";
        String url = "http://" + tmpApp.PGetUrl() + mypath;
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
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder stringBuilder = new StringBuilder();
                String sLine = null;
                while ((sLine = bufferedReader.readLine()) != null) {
                    stringBuilder.append(sLine);
                }
                //返回读取的结果
                String result = stringBuilder.toString();
                int i=result.indexOf("]}",0);
                if (i >0){
                    // Example: a body "{[a,b]}" becomes "[a,b]" and then "a,b".
                    result = result.substring(1,i+1);
                    retstr = result.substring(1,result.length()-1);
                }
            }
        } catch(Exception e){
            Toast.makeText(T3actedit.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return retstr;
    } // end WebGet

    //---------日期处理
    private void setDate(int id, String sdate) {
        Calendar ca = Calendar.getInstance();
        try {
            if (!sdate.equals("")) ca.setTime(new SimpleDateFormat("yyyy-M-d").parse(sdate));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mYear[id] = ca.get(Calendar.YEAR);
        // MONTH is zero-based here and in the picker; showDate adds 1 when writing the text.
        mMonth[id] = ca.get(Calendar.MONTH);
        mDay[id] = ca.get(Calendar.DAY_OF_MONTH);
    }
    /**
     * Writes the slot as year-month-day without padding, so a picked March fifth shows the month
     * as 3 and the day as 5.
     */
    private void showDate(int id) {
        EditText t3_date = (id == START_DIALOG_ID) ? t3_start : t3_end;
        t3_date.setText(new StringBuilder()
                .append(mYear[id]).append("-")
                .append(mMonth[id] + 1).append("-")
                .append(mDay[id]));
    }
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Activity-managed dialogs are created once per id, so this runs on the first showDialog
        // for each id; later opens reuse that dialog and the date last chosen in it.
        if (id != START_DIALOG_ID && id != END_DIALOG_ID) return null;
        // A slot never seeded (year 0, e.g. when the record failed to load) starts at today's
        // date.
        if (mYear[id] == 0) setDate(id, "");
        return new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mYear[id] = year;
                mMonth[id] = monthOfYear;
                mDay[id] = dayOfMonth;
                showDate(id);
            }
        }, mYear[id], mMonth[id], mDay[id]);
    }
    //-----URL编码
    private String GetURLCode(String PVAL) {
        String result = "";
        try {
            result = URLEncoder.encode(PVAL,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }//end GetURLCode()

}//end Activity
