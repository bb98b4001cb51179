/*
 * Shows one record, chosen by MyApp.PGetAID, and edits it. onCreate builds a query URL from the
 * session values in MyApp and loads that server page into a WebView. The OK button sends a
 * required text and two checkbox flags to an edit endpoint through WebWorkSet. A reply of "2"
 * closes the screen, and any other reply shows an error toast, including the "" returned after a
 * network error or a non-200 status. The back button only finishes the activity.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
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

public class T1workdis extends AppCompatActivity {
    private WebView myweb;
    private WebSettings webSettings;
    private MyApp tmpApp;
    private Button btn_ok;
    private CheckBox t1_sms,t1_msg;
    private ImageButton t1_back;
    private EditText t1_zms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1workdis);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        tmpApp = (MyApp) this.getApplication();
        String tsid=tmpApp.PGetAID();
        String Dcode=tmpApp.PGetDCODE();
        String Pcoe=tmpApp.PGetPcode();
        String Url=tmpApp.PGetUrl();
        String Second=tmpApp.PGetSecond();
        String myTok=tmpApp.PGetDTOK();
        String MyUrl;
        // A code longer than nine characters drops its first eight, the same rule WebWorkSet
        // applies before its request.
        if(Pcoe.length()>9) { Pcoe = Pcoe.substring(8); }
        int tRnd;
        Random random = new Random();
        tRnd = random.nextInt(10000);
        // RID is the record id read when the screen was created, and RndID is a random number from
        // 0 to 9999 that gives each load a different URL.
        MyUrl="http://"+Url+"/mp/T1AWorkDis.aspx?DCODE="+Dcode+"&UID="+Pcoe+"&UCHK="+Second+"&UTOK="+myTok+"&RID="+tsid+"&RndID="+Integer.toString(tRnd);
        init(MyUrl);
        //提交信息
        btn_ok = (Button) findViewById(R.id.t1_awe_btnok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read again at click time rather than reusing tsid, so the edit goes to
                // whatever record id MyApp holds now.
                String my_rid = tmpApp.PGetAID();
                t1_zms = (EditText) findViewById(R.id.t1_awe_zms);
                String my_zms = t1_zms.getText().toString();
                my_zms=tmpApp.CheckCom(my_zms);
                String my_sms="0";
                t1_sms = (CheckBox) findViewById(R.id.t1_awe_sms);
                // Each checkbox is sent as "1" when ticked and "0" otherwise.
                if(t1_sms.isChecked()) { my_sms = "1"; }
                String my_msg="0";
                t1_msg = (CheckBox) findViewById(R.id.t1_awe_msg);
                if(t1_msg.isChecked()) { my_msg = "1"; }
                // Only the text is required, and it is checked after CheckCom, so input that
                // CheckCom reduces to empty is rejected before any request.
                if(my_zms.equals("")){
                    Toast.makeText(T1workdis.this, "输入错误", Toast.LENGTH_LONG).show();
                    return;
                }
                String isok=WebWorkSet(my_rid,my_zms,my_sms,my_msg);
                if(isok.equals("2")){
                    Toast.makeText(T1workdis.this, "保存成功", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                Toast.makeText(T1workdis.this, "执行出错", Toast.LENGTH_LONG).show();
            }
        });
        //返回
        t1_back = (ImageButton) findViewById(R.id.t1_awd_back);
        t1_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets up the WebView and loads the page. JavaScript is enabled so page scripts run, and
     * "utf-8" is used only when the page declares no encoding of its own.
     */
    private void init(String strurl){
        myweb=(WebView)findViewById(R.id.t1_awd_webview);
        //获取WebSettings
        webSettings=myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);  //设置允许Js脚本
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码
        //读取网络
        myweb.loadUrl(strurl);
    }

    /**
     * Percent-encodes in UTF-8 using form encoding, so a space becomes "+". Every Java platform
     * supports UTF-8, but if the exception were thrown the method would return "".
     */
    private String GetURLCode(String strSrc){
        String strGet="";
        try{
            strGet=URLEncoder.encode(strSrc,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return strGet;
    }

    private String WebWorkSet(String my_rid,String my_zms,String my_sms,String my_msg){
        String isok="";
        String Dcode;
        String Pcoe;
        String Url;
        String Second;
        String myTok,MyUrl;
        int tRnd;
        Dcode=tmpApp.PGetDCODE();
        Pcoe=tmpApp.PGetPcode();
        Url=tmpApp.PGetUrl();
        Second=tmpApp.PGetSecond();
        myTok=tmpApp.PGetDTOK();
        if(Pcoe.length()>9) { Pcoe = Pcoe.substring(8); }
        Random random = new Random();
        tRnd = random.nextInt(10000);
        // Only the free text is encoded. The other parameters are session values or the flags "0"
        // and "1".
        my_zms=GetURLCode(my_zms);
        MyUrl="http://"+Url+"/mp/T1AWorkEdit.aspx?RndID="+Integer.toString(tRnd)+"&DCODE="+Dcode+"&UID="+Pcoe+"&UCHK="+Second+"&UTOK="+myTok+"&RID="+my_rid+"&HMS="+my_zms+"&SMS="+my_sms+"&MSG="+my_msg;
        try {
            URL url = new URL(MyUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String response = sb.toString();
                // Reads the reply code the same way as the password screen: a body "{[2]}" yields
                // "2", and a body without "]}" after index 0 leaves "".
                int mid= response.indexOf("]}",0);
                if (mid>0){
                    isok=response.substring(1,mid+1);
                    isok=isok.substring(1,isok.length()-1);

                }
                // Any status other than 200 skips this block and returns "", which the caller
                // reports as an error.
                return isok;
            }
        } catch (Exception e) {
            Toast.makeText(T1workdis.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return isok;
    }
}
