/*
 * Shows a web page listing plan items for the current AID and sends the text typed in t4_pdu_cms
 * back to the server. onCreate reads the login values held by MyApp, builds a T4PlanDisLst.aspx
 * URL for init to load, and wires two buttons. The OK handler passes the text through
 * MyApp.CheckCom. WebPlanSet then sends it in a blocking GET to T4PlanDue.aspx and unwraps the
 * reply, and the Activity closes only when that reply is "2". GetURLCode encodes the text before
 * it goes into the query.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

//---------添加计划联系
public class T4plandis extends AppCompatActivity {

    private ImageButton t4_back;
    private Button btn_ok;
    private EditText t4_cms;
    private WebView myweb;
    private WebSettings webSettings;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        getSupportActionBar().hide();//隐藏标题栏
        setContentView(R.layout.activity_t4plandis);
        // 设置状态栏颜色
        Window window = this.getWindow();
        window.setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        //读取登录信息
        tmpApp = (MyApp) this.getApplication();
        String PAID = tmpApp.PGetAID();
        String PDCODE = tmpApp.PGetDCODE();
        String ID_ = tmpApp.PGetPcode();
        String Url_ = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String PTOK = tmpApp.PGetDTOK();

        // Keeps the code from index 8 on when it is longer than nine characters, so a 12-character
        // value yields its last 4 characters, while a value of nine or fewer goes in whole.
        // WebPlanSet repeats this rule, so both requests send the same UID.
        String pid_ = ID_.length()>9 ? ID_.substring(8): ID_;

        // RndID is a random number in 0–9999, so repeated loads of the same list produce different
        // URLs.
        String url = "http://" + Url_ + "/mp/T4PlanDisLst.aspx?DCODE=" + PDCODE
                + "&UID=" + pid_ + "&UCHK=" + UCHK + "&UTOK=" + PTOK + "&AID="+PAID+"&RndID=" + Integer.toString((new Random()).nextInt(10000));
        init(url);
//保存修改，返回主页
        btn_ok = (Button)findViewById(R.id.t4_pdu_bok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String PAID = tmpApp.PGetAID();
                t4_cms = (EditText)findViewById(R.id.t4_pdu_cms);
                String tcms = t4_cms.getText().toString();
                String ncms = tmpApp.CheckCom(tcms);
                // The request runs on the thread handling the click, so the handler waits until
                // WebPlanSet returns or a 50-second timeout expires.
                String iresult = WebPlanSet(PAID,ncms);
                // Only the unwrapped reply "2" counts as success; the empty string returned on a
                // network error, a non-200 status or a reply without "]}" falls to the error
                // toast.
                if ( iresult.equals("2"))
                {
                    Toast.makeText(T4plandis.this,"保存成功",Toast.LENGTH_LONG).show();
                    finish();
                }
                else
                {
                    Toast.makeText(T4plandis.this,"执行出错",Toast.LENGTH_LONG).show();
                }

            }
        });
//返回
        t4_back = (ImageButton)findViewById(R.id.t4_pd_back);
        t4_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    //-----初始化webView
    private void init(String urlstr) {
        //-----WebView部分--------
        myweb = (WebView) findViewById(R.id.t4_pd_webview);
        webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setBuiltInZoomControls(true);      //设置内置的缩放控件
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);  //支持插件
        webSettings.setJavaScriptEnabled(true);   //设置支持JavaScript
        webSettings.setDefaultTextEncodingName("utf-8");
        myweb.loadUrl(urlstr);
    } //end init()
// 设置计划任务 AID,CMS
    private String WebPlanSet(String PAID,String PCMS) {
        // Starts empty and is replaced only when the response holds "]}" after its first
        // character, so every failure path returns "".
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
        PCMS = GetURLCode(PCMS);
        // Only the text is URL-encoded; the other values are inserted as they are, so they must
        // not contain characters such as & or =.
        String mypath = "/mp/T4PlanDue.aspx?RndID="+ rnds + "&DCODE=" + PDCODE + "&UID=" + pid_
                + "&UCHK=" + UCHK + "&UTOK=" + PTOK+ "&AID="+PAID+"&CMS=" + PCMS;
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
                // Unwraps a reply framed by two leading characters and "]}". For the body {[2]}, i
                // is 3, substring(1,4) gives [2], and the second cut drops its first and last
                // characters to leave 2. Anything after "]}" is ignored.
                int i=result.indexOf("]}",0);
                if (i >0){
                    result = result.substring(1,i+1);
                    RResult = result.substring(1,result.length()-1);
                }
            }
        } catch(Exception e){
            Toast.makeText(T4plandis.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return RResult;

    } // end WebPlanSet

    //-----URL编码
    private String GetURLCode(String PVAL) {
        // Returns "" if UTF-8 is reported unsupported; otherwise a space becomes + and & becomes
        // %26, so the text cannot split the query.
        String result = "";
        try {
            result = URLEncoder.encode(PVAL,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }//end GetURLCode()

}//end Activity
