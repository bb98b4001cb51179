/*
 * Shows the current customer's photo page as a floating window. onCreate resizes the window to 80%
 * of the display width and 60% of its height, makes it translucent with a dimmed background, and
 * stops it closing on outside touches. It then builds a URL from the MyApp session values and the
 * KHBH value, and loads it into the WebView through init. The back button only finishes the
 * activity.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class T2photo extends AppCompatActivity {
    private WebView myweb;
    private WebSettings webSettings;
    private MyApp tmpApp;
    private ImageButton t2_back;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_t2photo);

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Example: a 1080 by 1920 display gives a window of 864 by 1152, with the fractions
        // truncated by the int cast.
        params.width = (int) (display.getWidth() * 0.8);
        params.height = (int) (display.getHeight() * 0.6);
        // alpha makes the window itself 80% opaque, and dimAmount darkens whatever lies behind it.
        params.alpha = 0.8f;
        params.dimAmount = 0.8f;
        this.getWindow().setAttributes(params);
        //点击空白处不消失
        this.setFinishOnTouchOutside(false);

        tmpApp = ((MyApp) this.getApplication());
        String str_d = tmpApp.PGetDCODE();
        String str_u = tmpApp.PGetPcode();
        String str_url = tmpApp.PGetUrl();
        String str_se = tmpApp.PGetSecond();
        String str_tk = tmpApp.PGetDTOK();
        //去掉前8位
        if (str_u.length() > 9) {
            str_u = str_u.substring(8);
        }
        Random rand = new Random();
        // A random RndID from 0 to 9999 makes each load's URL differ.
        int tmpk = rand.nextInt(10000);
        String tmpurl = "http://" + str_url + "/mp/T2Photodis.aspx?DCODE=" + str_d
                + "&UID=" + str_u
                + "&UCHK=" + str_se
                + "&UTOK=" + str_tk
                + "&KHBH=" + tmpApp.PGetKHBH()
                + "&RndID=" + Integer.toString(tmpk);
        init(tmpurl);

        t2_back = (ImageButton) findViewById(R.id.t2_pd_back);
        t2_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // 返回
                T2photo.this.finish();
            }
        });
    }

    /**
     * Turns on JavaScript, zoom and UTF-8 default text encoding before loading the URL, so the
     * page is rendered with these settings.
     */
    private void init(String url) {
        myweb = (WebView) findViewById(R.id.t2_pd_webview);
        webSettings = myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 启用js
        webSettings.setJavaScriptEnabled(true);

        // 增加编码格式
        webSettings.setDefaultTextEncodingName("utf-8");

        // 载入URL
        myweb.loadUrl(url);
    }
}
