/*
 * Shows a server page for the item whose id is stored as AID in MyApp, inside a WebView. onCreate
 * builds the page address from the session values kept in MyApp and passes it to init, which
 * configures the WebView and loads the page. The back button only closes the activity.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class T1bdcdis extends AppCompatActivity {
    private WebView myweb;
    private WebSettings webSettings;
    private MyApp tmpApp;
    private ImageButton t1_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1bdcdis);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp) this.getApplication();
        String tsid=tmpApp.PGetAID();
        String Dcode=tmpApp.PGetDCODE();
        String Pcoe=tmpApp.PGetPcode();
        String Url=tmpApp.PGetUrl();
        String Second=tmpApp.PGetSecond();
        String myTok=tmpApp.PGetDTOK();
        String MyUrl;

        // A code longer than nine characters keeps only what follows its first eight.
        if(Pcoe.length()>9) { Pcoe = Pcoe.substring(8); }

        int tRnd;
        Random random = new Random();
        tRnd = random.nextInt(10000);

        // RndID takes a new value from 0 to 9999 each time the screen opens.
        MyUrl="http://"+Url+"/mp/T1BdcDis.aspx?DCODE="+Dcode+"&UID="+Pcoe+"&UCHK="+Second+"&UTOK="+myTok+"&AID="+tsid+"&RndID="+Integer.toString(tRnd);
        init(MyUrl);

        //返回
        t1_back = (ImageButton) findViewById(R.id.t1_bdd_back);
        t1_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Must be called after setContentView, because it looks up the WebView by id. The settings are
     * applied before loadUrl so that they already hold for the first page.
     */
    private void init(String strurl){
        myweb=(WebView)findViewById(R.id.t1_bdd_webview);
        //获取WebSettings
        webSettings=myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); //默认缓存模式
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载图片
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setJavaScriptEnabled(true);  //设置允许Js脚本
        webSettings.setDefaultTextEncodingName("utf-8"); //设置编码
        //读取网络
        myweb.loadUrl(strurl);
    }
}
