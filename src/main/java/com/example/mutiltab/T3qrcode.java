/*
 * Opens a server page for the current HDBH in a WebView. onCreate builds the same credential query
 * string as the list screen and loads it once; the back button finishes the activity.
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

public class T3qrcode extends AppCompatActivity {
    private MyApp tmpApp;

    private WebView myweb;
    private WebSettings webSettings;

    private ImageButton t3_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t3qrcode);
        Window window= getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        String dcode=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String strtok=tmpApp.PGetDTOK();

        // A pcode longer than 9 characters is sent from index 8 on; a shorter one is sent whole.
        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        int rndint=(new Random()).nextInt(10000);

        String hdbh=tmpApp.PGetHDBH();
        String strurl="http://"+url+"/mp/T3ActQrcode.aspx?DCODE="+dcode+"&UID="+pUID+
                "&UCHK="+second+"&UTOK="+strtok+"&HDBH="+hdbh+"&RndID="+Integer.toString(rndint);

        init(strurl);

        this.t3_back = (ImageButton)this.findViewById(R.id.t3_qc_back);
        this.t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T3qrcode.this.finish();
            }
        });
    }

    private void init(String loadurl){
        // Must run after setContentView, since it looks up R.id.webview. JavaScript and zoom are
        // turned on before the single loadUrl call.
        myweb=(WebView)this.findViewById(R.id.webview);
        webSettings=myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        myweb.loadUrl(loadurl);
    }
}
