/*
 * Opens the server page T2IcQrcode.aspx for the KHBH held in MyApp inside a WebView, adding the
 * same session parameters the other pages send. The URL is built once in onCreate and loaded by
 * init; the back button only closes the page.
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

public class T2iccode extends AppCompatActivity {
    private MyApp tmpApp;
    private ImageButton t2_back;
    private WebSettings webSettings;
    private WebView myweb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2iccode);
        Window window=getWindow();
        //设置状态栏颜色
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();

        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String uTok = tmpApp.PGetDTOK();
        // A Pcode longer than nine characters is sent from its ninth character on, e.g.
        // "ABCDEFGHIJ" becomes "IJ".
        if (pcode.length() > 9)
            pcode = pcode.substring(8);
        Random rand = new Random();
        // A random value from 0 to 9999 makes each opening load a distinct URL.
        int cnt = rand.nextInt(10000);
        String rid = Integer.toString(cnt);
        String iccurl = "http://" + ip + "/mp/T2IcQrcode.aspx?DCODE="+dcode+"&UID=" + pcode + "&UCHK=" +
                uchk + "&UTOK="+uTok+"&KHBH="+tmpApp.PGetKHBH()+"&RndID=" + rid;
        init(iccurl);

        //设置返回
        t2_back = findViewById(R.id.t2_icc_back);
        t2_back.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up the WebView in that layout; the settings
     * are applied before loadUrl so the first load already uses them.
     */
    private void init(String s_url) {
        myweb = findViewById(R.id.t2_icc_webview);
        webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        //设置支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置支持javascript
        webSettings.setJavaScriptEnabled(true);
        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //加载url
        myweb.loadUrl(s_url);
    }
}
