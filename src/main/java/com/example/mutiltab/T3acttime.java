/*
 * Shows one activity's time page in a WebView. onCreate reads the session values that MyApp holds
 * and labels the header with the activity name and code. It then builds one GET URL, and init
 * loads that URL with JavaScript and zoom turned on. The back button only closes the screen.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

//---------活动扫描状态
public class T3acttime extends AppCompatActivity {
    private MyApp tmpApp;

    private WebView myweb;
    private WebSettings webSettings;

    private TextView t3_khbh;
    private ImageButton t3_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t3acttime);
        Window window= getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        String dcode=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String strtok=tmpApp.PGetDTOK();

        // A code longer than 9 characters is cut to everything from index 8 on, so a 12-character
        // code sends its last 4 characters; a code of 9 or fewer characters is sent whole.
        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        // nextInt(10000) gives a value from 0 to 9999, sent as RndID, so repeated loads usually
        // have different URLs.
        int rndint=(new Random()).nextInt(10000);

        String hdbh=tmpApp.PGetHDBH();
        this.t3_khbh = (TextView)this.findViewById(R.id.t3_at_khbh);
        this.t3_khbh.setText(tmpApp.PGetHNAM()+"_"+hdbh);

        // The query values are joined without URL encoding, so they are sent exactly as MyApp
        // returns them.
        String strurl="http://"+url+"/mp/T3ActTime.aspx?DCODE="+dcode+"&UID="+pUID+
                "&UCHK="+second+"&UTOK="+strtok+"&HDBH="+hdbh+"&RndID="+Integer.toString(rndint);
        init(strurl);

        this.t3_back = (ImageButton)this.findViewById(R.id.t3_at_back);
        this.t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T3acttime.this.finish();
            }
        });
    }

    /**
     * Must run after setContentView, because it looks up the WebView in the inflated layout.
     */
    private void init(String loadurl){
        myweb=(WebView)this.findViewById(R.id.webview);
        webSettings=myweb.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        myweb.loadUrl(loadurl);
    }
}
