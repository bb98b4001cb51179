/*
 * Builds a report screen with period and department spinners and shows the chosen report in a
 * WebView. During onCreate, the department list is fetched from the server with a blocking HTTP
 * GET that carries the session values stored in MyApp, and a comma-separated list is cut from the
 * response. Pressing OK sends the period position and department code as query parameters to the
 * report page and loads the result. Because the click handler reads both spinners, it depends on
 * onCreate having set their adapters.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T6totalactadd extends AppCompatActivity {

	private MyApp tmpApp;
	private WebView myweb;
	private WebSettings webSettings;
	protected static final String TAG = null;
	private Spinner t6_date;
	private Spinner t6_dep;
	private Button btn_ok;
	private ImageButton t6_back;

	//全局字符串，时间数组+部门数组
	private String[] s_date;
	/**
	 * The first entry is the local placeholder "全部". Server entries are expected as "name_code",
	 * and only the code is sent.
	 */
	private String[] s_dep;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //隐藏头部TITLE
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_t6totalactadd);

		this.getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
		//获取tmpApp值
		tmpApp = ((MyApp) this.getApplication());

        //初始化时间
		try {
			//字符串数组
			String stra = "今天,本周,上周,本月,上月";
			// The list has five period entries. The selected position (0 to 4) is sent as UDAT.
			s_date = stra.split(",");
			t6_date = (Spinner) findViewById(R.id.t6_aa_date);
			//适配器
			ArrayAdapter<String> arr_adapter= new ArrayAdapter<String>(T6totalactadd.this,R.layout.font_spinner, s_date);
			//加载适配器
			t6_date.setAdapter(arr_adapter);

			//初始化部门
			String strb = "全部," + WebGetDep("0","0");
			// An empty fetch gives "全部,", and split drops the trailing empty part, leaving only
			// the placeholder.
			s_dep = strb.split(",");
			t6_dep = (Spinner) findViewById(R.id.t6_aa_dep);
			ArrayAdapter<String> arr_deps = new ArrayAdapter<String>(T6totalactadd.this,R.layout.font_spinner, s_dep);
			t6_dep.setAdapter(arr_deps);

		}catch (Exception ex)
		{
			// Any exception during setup only shows a toast. The button listeners below are still
			// attached.
			Toast.makeText(T6totalactadd.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
		}

		//确定按钮
		btn_ok = (Button) findViewById(R.id.t6_aa_btnok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int rec = t6_date.getSelectedItemPosition();
				//选定部门
				String sel = t6_dep.getSelectedItem().toString();
				if (!sel.equals("全部"))
				{
					// "A_12" becomes "12". An entry without an underscore throws
					// ArrayIndexOutOfBoundsException. The placeholder sends an empty UDEP.
					sel = sel.split("_")[1];
				}else{
					sel = "";
				}

				String hcode = tmpApp.PGetDCODE();
				String huid = tmpApp.PGetPcode();
				String hurl = tmpApp.PGetUrl();
				String hsecond = tmpApp.PGetSecond();
				String hftoken = tmpApp.PGetDTOK();

				Random ran = new Random();
				// rdm is a value from 0 to 9999 sent as RndID, so repeated requests get different
				// URLs.
				int rdm = ran.nextInt(10000);

				String t2 = hcode + "&UID=";
				// An ID longer than nine characters keeps only its characters from index 8 on:
				// "ABCDEFGHIJKL" becomes "IJKL".
				if (huid.length() > 9)
				{
					huid = huid.substring(8);
				}
				String t3 = t2 + huid + "&UCHK=" ;
				String t4 = t3 + hsecond + "&UTOK=" + hftoken;
				// This screen sends no activity parameter, so every click loads a page.
				String t5 = t4 + "&UDAT=" + rec +  "&UDEP=" + sel;
				String t51 = t5 + "&RndID=";

				String url = "http://" + hurl + "/mp/ActRep.aspx?DCODE=" + t51 + Integer.toString(rdm) ;

				// Each click reloads the WebView with the newly built URL.
				init(url);

			}
		});

		//返回按钮
		t6_back = (ImageButton) findViewById(R.id.t6_aa_back);
		t6_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				T6totalactadd.this.finish();
			}
		});

	}

	//查询部门或权限
	private String WebGetDep(String scon,String usel)
	{

		// Stays "" on a non-200 response, on a missing "]}" marker or on any exception.
		String rst = "";

		String hcode = tmpApp.PGetDCODE();
		String huid = tmpApp.PGetPcode();
		String hurl = tmpApp.PGetUrl();
		String hsecond = tmpApp.PGetSecond();
		String hftoken = tmpApp.PGetDTOK();

		Random ran = new Random();
		int rdm = ran.nextInt(10000);

		String t2 = hcode + "&UID=";
		if (huid.length() > 9)
		{
			huid = huid.substring(8);
		}
		String t3 = t2 + huid + "&UCHK=" ;
		String t4 = t3 + hsecond + "&UTOK=" + hftoken;
		String t5 = t4 + "&UCON=" + scon +  "&USEL=" + usel;
		String t51 = t5 + "&RndID=";

		String url = "http://" + hurl + "/mp/T1TolWorkGet.aspx?DCODE=" + t51 + Integer.toString(rdm) ;

		HttpURLConnection conn = null;
		StringBuilder content = new StringBuilder ();

		try {
			URL surl = new URL(url);
			conn = (HttpURLConnection) surl.openConnection();
			//设置超时
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);

			conn.setRequestMethod("GET");
			conn.connect();

			if (conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				String line;
				while ((line = reader.readLine()) != null) {
					content.append(line);
				}
				String strr = content.toString();
				//获取答复值，截取最前面的有用值
				int fstr = strr.indexOf("]}", 0);
				// For "X[a_1,b_2]}tail", fstr is 9, so rst becomes "[a_1,b_2]" and then "a_1,b_2".
				// A marker at index 0 counts as not found.
				if (fstr > 0)
				{
					rst = strr.substring(1,fstr + 1);
					//去除头尾
					rst = rst.substring(1,rst.length() - 1) ;

				}

			}

		}catch (Exception ecp)
		{
			// After the toast, the method returns rst, normally "".
			Toast.makeText(T6totalactadd.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
		}

		return rst;
	}

	/**
	 * Looks up the WebView and reapplies its settings on every call, then loads the given URL.
	 */
	private void init(String surl) {
		//绑定WEBVIEW
		myweb = (WebView) findViewById(R.id.webview) ;
		webSettings = myweb.getSettings();
		//缓存
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		//支持自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		//支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		//开启插件
		webSettings.setPluginState(WebSettings.PluginState.ON);

		//执行javascript
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		//载入指定的网址
		myweb.loadUrl(surl);
	}

}
