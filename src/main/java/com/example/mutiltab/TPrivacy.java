/*
 * Full-screen page that shows one of two web documents in a WebView under a matching title. The
 * launching intent picks which: an extra "MYSP" equal to "0" selects the service agreement, and
 * any other value selects the privacy policy. The back button only finishes the activity.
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

public class TPrivacy  extends AppCompatActivity {

	//定义按钮
	private ImageButton tp_back;
	private TextView tp_title;
	private MyApp tmpApp;
	// 网页控件
	private WebView myweb;
	// 设置
	private WebSettings webSettings;

	protected static final String TAG = "TPrivacy";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_tprivacy);
		Window window = getWindow();
		window.setStatusBarColor(getResources().getColor(R.color.col_btitle));
		// 设置子画面链接
		Bundle myb=getIntent().getExtras();
		// The intent must carry extras with a non-null "MYSP"; otherwise these lines throw before
		// anything is shown.
		String mys=myb.getString("MYSP");
		String wgurl;

		tp_title = (TextView) findViewById(R.id.tp_title);
		if (mys.equals("0")) {
			tp_title.setText("用户服务协议");
			wgurl="http://www.app-vendor.example/service_agreement.html";
		}else{
			tp_title.setText("隐私政策");
			wgurl="http://www.app-vendor.example/privacy_policy.html";
		}
		init(wgurl);

		// 退出键
		tp_back = (ImageButton) findViewById(R.id.tp_back);
		tp_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 初始化网页
	private void init(String wgurl) {
		// webview控件
		myweb = (WebView) findViewById(R.id.tp_webview);
		// 设置
		webSettings = myweb.getSettings();
		// 设置缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 设置加载图片
		webSettings.setLoadsImagesAutomatically(true);
		//支持内置缩放页面功能
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// 设置JavaScript可用
		webSettings.setJavaScriptEnabled(true);
		// 设置编码
		webSettings.setDefaultTextEncodingName("utf-8");
		// Settings are applied before loadUrl so the first load already uses default caching,
		// automatic images, zoom controls, JavaScript and UTF-8 as the fallback text encoding.
		myweb.loadUrl(wgurl);
	}



}
