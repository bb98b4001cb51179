/*
 * Shows a translucent, dialog-sized window whose WebView loads a page from the server address held
 * in the shared MyApp object. onCreate sizes the window and reads the login values from MyApp. It
 * then builds the query URL and hands it to init, which configures the WebView and starts the
 * load; the back button finishes the activity.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

public class T2qrcode extends AppCompatActivity {
    private MyApp        tmpApp;

    private ImageButton t2_back;
    private WebView myweb;
    private WebSettings webSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();          //隐藏标题栏
        setContentView(R.layout.activity_t2qrcode);

        //定义全局的设置
        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Sizes are fractions of the display: on a 1080×2000 display this gives a width of 972
        // and, with the next line's 60%, a height of 1200.
        lp.width = (int) (display.getWidth() * 0.90);
        lp.height = (int) (display.getHeight() * 0.60);

        lp.alpha = 0.8f; //透明度
        lp.dimAmount = 0.8f; //黑暗度
        // The edited attributes take effect only once they are written back with setAttributes.
        this.getWindow().setAttributes(lp);
        // With false, touches outside the window do not close this screen.
        this.setFinishOnTouchOutside(false);//默认为true，false为点击回退时或者activity以外的地方，activity不销毁
        tmpApp = (MyApp) getApplication();
        // 登录组件
        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        String second = tmpApp.PGetSecond();
        String dtok = tmpApp.PGetDTOK();
// 长度超过9时去掉前8位
        int pn = pcode.length();
        // Example: a 12-character pcode keeps its last 4 characters (indices 8 to 11), while one
        // of 9 characters or fewer is sent unchanged.
        if (pn > 9) pcode = pcode.substring(8);
// 取0-9999的随机数
        Random random = new Random();
        // RndID makes the query string vary between requests.
        int rdnum = random.nextInt(10000);
// URL构建
        String qrcurl="http://"+url + "/mp/T2CusQrcode.aspx?"
                + "DCODE=" + dcode
                + "&UID=" + pcode
                + "&UCHK=" + second
                + "&UTOK=" + dtok
                + "&KHBH=" + tmpApp.PGetKHBH()
                + "&RndID=" + Integer.toString(rdnum);
        //加载URL
        init(qrcurl);

        //返回
        t2_back = (ImageButton) findViewById(R.id.t2_qc_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Must run after setContentView, since it looks up the WebView in that layout; the settings
     * are applied before loadUrl so the first page load already uses them.
     */
    private void init(String urlstr) {
        // 获取WebView控件
        myweb = (WebView) findViewById(R.id.t2_qc_webview);
        // 获取WebSettings设置对象
        webSettings = myweb.getSettings();
        // 设置WebSettings对象的属性
        // 以下表示的是缓存的一些处理办法
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);//加载缓存否则网络
        // 自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 是否显示缩放控件
        webSettings.setBuiltInZoomControls(true); //启用内置的变焦控制
        webSettings.setSupportZoom(true);  //启用对变焦的支持
        //启用WebView的插件支持
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 支持js脚本
        webSettings.setJavaScriptEnabled(true);// 设置WebView可以使用JavaScript
        // 编码
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        //加载URL
        myweb.loadUrl(urlstr);
    }

}
