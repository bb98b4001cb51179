/*
 * Screen that creates a work item for the record whose code MyApp.PGetKHBH returns. onCreate first
 * asks the server for a list of possible assignees and loads them into a spinner. The OK handler
 * then sends the task text, the chosen assignee and two checkbox flags. Both server calls are
 * blocking HTTP GETs built from the same MyApp session values, and both parse their reply the same
 * way. The activity finishes only when the save reply is "2".
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import java.util.Random;

public class T2basework extends AppCompatActivity {

    //定义按钮
    private ImageButton t2_back;
    private Button btn_ok;

    //定义窗体控件
    private TextView t2_khbh;
    private EditText t2_wms;
    /**
     * Filled from WebGetType; items are expected as text_code, and only the part after the
     * underscore is submitted.
     */
    private Spinner t2_play;
    private CheckBox t2_sms,t2_msg;

    private String[] s_play;

    //窗体变量
    private MyApp tmpApp=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏表头和老的标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_t2basework);

        //颜色定义
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        //读取全局变量信息
        tmpApp = ((MyApp) getApplication());
        String khbh=tmpApp.PGetKHBH();
        String name=tmpApp.PGetNAME();

        // Errors while building the title or the assignee spinner only show a toast, and the
        // activity stays open.
        try {
            String Title=name+"("+khbh+")";
            t2_khbh = (TextView) findViewById(R.id.t2_bw_khbh);
            t2_khbh.setText(Title);

            //赋值内容
            t2_wms=(EditText)findViewById(R.id.t2_bw_wms);          //信息内容
            t2_wms.setText("");

            //发送标示
            String ptyp;
            ptyp=WebGetType(khbh);
            // WebGetType returns "" on failure, and splitting "" yields one empty item, so the
            // spinner then holds a single blank entry.
            s_play = ptyp.split(",");
            t2_play =(Spinner)findViewById(R.id.t2_bw_wplay);            //发送人员
            ArrayAdapter<String> t2_play_adapter = new ArrayAdapter<String>(T2basework.this, R.layout.font_spinner, s_play);
            t2_play.setAdapter(t2_play_adapter);
        } catch (Exception e) {
            Toast.makeText(T2basework.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }


        //确定按钮
        btn_ok = (Button) findViewById(R.id.t2_bw_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String t2_KHID = tmpApp.PGetKHBH();                           //提交参数

                String t2_CITM,t2_TMES;
                String t2_CPLY;
                String t2_TPLY;
                String t2_PSMS,t2_TSMS;
                String t2_PMSG,t2_TMSG;
                String t2_ttmp;
                String t2_tstr;

                //获取参数
                t2_wms=(EditText)findViewById(R.id.t2_bw_wms);          //信息内容
                t2_ttmp=t2_wms.getText().toString();
                // The text goes through CheckCom, and an empty result blocks the save further
                // down.
                t2_TMES = tmpApp.CheckCom(t2_ttmp);                     //判断正常
                t2_CITM=t2_TMES;

                t2_ttmp="";
                // Choosing "abc_12" yields "12". An item without an underscore, such as the blank
                // entry left by a failed lookup, yields "", which WebSetWork replaces with the
                // user's own code.
                if(t2_play.getCount()>0){
                    t2_ttmp=t2_play.getSelectedItem().toString();
                    String[] t2_ttps=t2_ttmp.split("_");
                    t2_ttmp=t2_ttps.length>1 ? t2_ttps[1] : "";
                }
                t2_TPLY=t2_ttmp;
                t2_CPLY=t2_TPLY;

                // The SMS checkbox is sent as "1" or "0".
                t2_sms=(CheckBox)findViewById(R.id.t2_bw_wsms);
                if(t2_sms.isChecked()){
                    t2_TSMS="1";
                }else {
                    t2_TSMS="0";
                }
                t2_PSMS=t2_TSMS;

                // The MSG checkbox is sent as "1" or "0".
                t2_msg=(CheckBox)findViewById(R.id.t2_bw_wmsg);
                if(t2_msg.isChecked()){
                    t2_TMSG="1";
                }else {
                    t2_TMSG="0";
                }
                t2_PMSG=t2_TMSG;

                if(!t2_TMES.equals("")){
                    t2_tstr=WebSetWork(t2_KHID,t2_CITM,t2_CPLY,t2_PSMS,t2_PMSG);
                    // Only the reply "2" counts as saved; anything else, including "" after a
                    // network error, keeps the screen open.
                    if(t2_tstr.equals("2")){
                        Toast.makeText(T2basework.this, "保存成功", Toast.LENGTH_LONG).show();
                        T2basework.this.finish();
                    }else {
                        Toast.makeText(T2basework.this, "执行出错", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(T2basework.this, "任务说明不能为空", Toast.LENGTH_LONG).show();
                }
            }
        });

        //退出按钮
        t2_back = (ImageButton) findViewById(R.id.t2_bw_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //返回上一页面
                T2basework.this.finish();
            }
        });


    }


    /**
     * Requests the comma-separated assignee list for ObjectId, sent as KHBH, and returns it. It
     * returns "" on a non-200 status, on a body without "]}", or on any exception. Unlike the save
     * call, RndID goes last in the query.
     */
    private String WebGetType(String ObjectId){

        //定义参数
        String tmpURL;
        String tmpStr="";

        //WebService参数
        String tmpPge="T2BaseworkGet.aspx";


        String IPAdd=tmpApp.PGetUrl();
        String DbCode=tmpApp.PGetDCODE();
        String UserID=tmpApp.PGetPcode();
        String UserChk=tmpApp.PGetSecond();
        String UserTok=tmpApp.PGetDTOK();
        String App_UID=UserID;
        // IDs longer than nine characters lose their first eight; shorter ones are sent unchanged.
        if(UserID.length()>9){
            App_UID=UserID.substring(8);
        }

        int tmpRndID;
        String App_RndID;                           //生成随机数
        Random  rm = new Random();
        // RndID is a value from 0 to 9999.
        tmpRndID=rm.nextInt(10000);
        App_RndID = Integer.toString(tmpRndID);



        //拼接S参数
        tmpURL="http://" + IPAdd + "/mp/" + tmpPge + "?DCODE=" + DbCode + "&UID=" + App_UID + "&UCHK=" + UserChk +"&UTOK=" + UserTok + "&KHBH=" + ObjectId + "&RndID=" + App_RndID;

        // Both timeouts are 50 seconds, and the call blocks until a response, a timeout or a
        // failure.
        try {
            URL url = new URL(tmpURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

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
                // Worked example: the body "{[x_1,y_2]}" has "]}" at index 9, so substring(1,10)
                // gives "[x_1,y_2]", and stripping the ends leaves "x_1,y_2".
                t2_indx=t2_tmpstr.indexOf("]}",0);        //判断代码位置
                if(t2_indx>0){
                    tmpStr=t2_tmpstr.substring(1,t2_indx+1);
                    tmpStr=tmpStr.substring(1,tmpStr.length()-1);                //删除左右括号
                }
            }

        } catch(Exception e){
            // Any failure inside the try ends here as a toast and an empty return, which onCreate
            // turns into one blank spinner item.
            Toast.makeText(T2basework.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }

        return tmpStr;
    }

    //get提交到Net
    private String GetURLCode(String StrIn){              //Url编码
        // Percent-encodes StrIn as UTF-8, e.g. a space becomes "+", and returns "" only if the
        // charset were unsupported.
        String RCode="";
        try{
            RCode= URLEncoder.encode(StrIn,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return RCode;
    }


    /**
     * Sends the work item. CITM is percent-encoded, CPLY falls back to the trimmed user code when
     * empty, and SMS and MSG are the "1"/"0" flags. It returns the parsed reply code, or "" on a
     * non-200 status, an unmatched body or an exception.
     */
    private String WebSetWork(String ObjectId,String CITM,String CPLY,String SMS,String MSG){



        //定义参数
        String tmpURL;
        String tmpStr="";
        String tmpPge="T2Basework.aspx";


        String IPAdd=tmpApp.PGetUrl();
        String App_DCODE=tmpApp.PGetDCODE();
        String App_Secd=tmpApp.PGetSecond();
        String App_Token=tmpApp.PGetDTOK();
        String App_PCODE=tmpApp.PGetPcode();
        // The trimmed code is used both as UID and as the default assignee below.
        if(App_PCODE.length()>9){
            App_PCODE=App_PCODE.substring(8);
        }

        int tmpRndID;
        String App_RndID;                           //生成随机数
        Random  rm = new Random();
        tmpRndID=rm.nextInt(10000);
        App_RndID = Integer.toString(tmpRndID);


        //参数转换
        CITM=GetURLCode(CITM);
        // An empty assignee, from a blank or underscore-less item, is replaced by the current
        // user's trimmed code.
        if(CPLY.equals("")){                //负责人
            CPLY =App_PCODE;
        }

        //拼接S参数
        tmpURL="http://" + IPAdd + "/mp/" + tmpPge + "?RndID=" + App_RndID + "&DCODE=" + App_DCODE + "&UID=" + App_PCODE + "&UCHK=" + App_Secd +"&UTOK=" + App_Token + "&KID=" + ObjectId + "&CITM=" + CITM + "&CPLY=" + CPLY + "&SMS=" + SMS + "&MSG=" + MSG;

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
                // As in WebGetType, the body "{[2]}" reduces to "2"; if "]}" is missing or sits at
                // index 0, the result stays "".
                t2_indx=t2_tmpstr.indexOf("]}",0);        //判断代码位置
                if(t2_indx>0){
                    tmpStr=t2_tmpstr.substring(1,t2_indx+1);
                    tmpStr=tmpStr.substring(1,tmpStr.length()-1);                //删除左右括号
                }
            }

        } catch(Exception e){
            // Failures only show a toast, and the empty return makes the caller report an error.
            Toast.makeText(T2basework.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }

        return tmpStr;

    }

}
