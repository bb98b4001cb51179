/*
 * Edits a customer's contact details, with a web page shown alongside the edit fields. onCreate
 * first fetches default label text from a server page through WebGetBaseLink and shows two of its
 * values as labels. It then loads a session page into the WebView and wires the save button to
 * WebSetLink, which posts the three text fields. Every request builds its session parameters from
 * the MyApp application object, and both network calls run synchronously inside onCreate or the
 * click handler. After a successful save the server's reply is stored through PSetSEL and the
 * activity finishes.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T2linkdis extends AppCompatActivity {
	private WebView myweb;
	private WebSettings webSettings;
	private MyApp tmpApp;
	private Button btn_ok;
	private TextView t2_lc_fsour, t2_lc_cyy;
	private EditText t2_ms, t2_fsour, t2_cyy;
	private ImageButton t2_back;
	/**
	 * Comma-split default values taken from the "[4" segment; index 0 labels the source field and
	 * index 1 labels the other field.
	 */
	private String[] bdis;
	protected static final String TAG = "T2linkdis";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_t2linkdis);
		Window window = this.getWindow();
		window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

		tmpApp = ((MyApp) this.getApplication());
		// The AID value is passed as FID to the page loaded in the WebView.
		String tmpv = tmpApp.PGetAID();

		t2_ms = (EditText) findViewById(R.id.t2_eld_cms);
		t2_ms.setText("");
		t2_fsour = (EditText) findViewById(R.id.t2_eld_cfsour);
		t2_fsour.setText("");
		t2_cyy = (EditText) findViewById(R.id.t2_eld_ccyy);
		t2_cyy.setText("");

		//取得程序默认值
		String res = WebGetBaseLink();
		// Example: the reply "[4:a,b];x]" splits into "[4:a,b]" and "x]". Only the first starts
		// with "[4", and substring(3, len-1) turns it into "a,b". If several segments match, the
		// last one wins.
		String[] tmps = res.split(";");
		String res_txt = "";
		for (int i = 0; i < tmps.length; i++) {
			// Segments shorter than two characters are skipped so the two-character prefix check
			// below cannot throw.
			if (tmps[i].length() < 2) {
				continue;
			}
			String t_txt = tmps[i].substring(0, 2);
			if (t_txt.equals("[4")) {
				res_txt = tmps[i].substring(3, tmps[i].length() - 1);
			}
		}

		//默认值赋予
		if (res_txt.length() > 2) {
			// This step expects at least two comma-separated parts, because both bdis[0] and
			// bdis[1] are read.
			bdis = res_txt.split(",");
			t2_lc_fsour = (TextView) findViewById(R.id.t2_eld_fsour);
			t2_lc_fsour.setText(bdis[0]);
			t2_lc_cyy = (TextView) findViewById(R.id.t2_eld_cyy);
			t2_lc_cyy.setText(bdis[1]);
		}

		//初始化WEB会话
		String str_d = tmpApp.PGetDCODE();
		String str_u = tmpApp.PGetPcode();
		String str_url = tmpApp.PGetUrl();
		String str_se = tmpApp.PGetSecond();
		String str_tk = tmpApp.PGetDTOK();
		// A Pcode longer than nine characters loses its first eight, so a 12-character code keeps
		// its last 4. A code of nine characters or fewer is sent whole.
		if (str_u.length() > 9) {
			str_u = str_u.substring(8);
		}
		Random rand = new Random();
		// Draws a random value from 0 to 9999 and sends it as RndID, so repeated loads get
		// different URLs.
		int tmpk = rand.nextInt(10000);
		String tmpurl = "http://" + str_url + "/mp/Linkdis.aspx?DCODE=" + str_d
				+ "&UID=" + str_u
				+ "&UCHK=" + str_se
				+ "&UTOK=" + str_tk
				+ "&FID=" + tmpv
				+ "&RndID=" + Integer.toString(tmpk);

		init(tmpurl);

		//修改按钮
		btn_ok = (Button) findViewById(R.id.t2_eld_btnok);
		btn_ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The KHBH value is sent as KID in the save request.
				String f_id = tmpApp.PGetKHBH();

				t2_ms = (EditText) findViewById(R.id.t2_eld_cms);
				String f_ms = t2_ms.getText().toString();
				// Only the cleaned description is checked for emptiness below; the other two
				// cleaned fields may be empty and are still sent.
				String c_ms = tmpApp.CheckCom(f_ms);

				t2_fsour = (EditText) findViewById(R.id.t2_eld_cfsour);
				String f_use = t2_fsour.getText().toString();
				String c_use = tmpApp.CheckCom(f_use);

				t2_cyy = (EditText) findViewById(R.id.t2_eld_ccyy);
				String f_cpro = t2_cyy.getText().toString();
				String c_pro = tmpApp.CheckCom(f_cpro);

				//检查信息是否完整
				if (c_ms.equals("")) {
					Toast.makeText(T2linkdis.this, "输入错误", Toast.LENGTH_LONG).show();
				} else {
					String f_aid = tmpApp.PGetAID();
					// Argument order matters: c_pro, taken from the cyy field, goes to FCPRO, and
					// c_use, taken from the fsour field, goes to FUSE.
					String res = WebSetLink(f_id, c_ms, c_pro, c_use, f_aid);
					// An empty reply covers a network exception, a non-200 status, and a body
					// without "]}".
					if (res.equals("")) {
						Toast.makeText(T2linkdis.this, "执行出错", Toast.LENGTH_LONG).show();
					} else {
						tmpApp.PSetSEL(res);
						Toast.makeText(T2linkdis.this, "保存成功", Toast.LENGTH_LONG).show();
						//退栈
						T2linkdis.this.finish();
					}
				}
			}
		});

		//返回按钮
		t2_back = (ImageButton) findViewById(R.id.t2_eld_back);
		t2_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//退栈
				T2linkdis.this.finish();
			}
		});
	}

	//取得基本联系方式
	private String WebGetBaseLink() {
		// Sends a GET with the session parameters and returns the body from its second character
		// through the "]" of the first "]}". For example, "{[4:a,b];x]}" gives "[4:a,b];x]". On
		// any failure it returns "".
		String WebResult = "";

		String str_d = tmpApp.PGetDCODE();
		String str_u = tmpApp.PGetPcode();
		String str_url = tmpApp.PGetUrl();
		String str_se = tmpApp.PGetSecond();
		String str_tk = tmpApp.PGetDTOK();
		if (str_u.length() > 9) {
			str_u = str_u.substring(8);
		}
		Random rand = new Random();
		int tmpk = rand.nextInt(10000);
		String tmpurl = "http://" + str_url + "/mp/T2BaseLinkGet.aspx?DCODE=" + str_d
				+ "&UID=" + str_u
				+ "&UCHK=" + str_se
				+ "&UTOK=" + str_tk
				+ "&RndID=" + Integer.toString(tmpk);

		try {
			//建立连接
			URL wurl = new URL(tmpurl);
			//打开连接
			HttpURLConnection urlConnection = (HttpURLConnection) wurl.openConnection();
			//设置连接超时
			urlConnection.setConnectTimeout(50000);
			//设置从主机读取数据超时
			urlConnection.setReadTimeout(50000);
			//设置请求方法
			urlConnection.setRequestMethod("GET");

			//开始连接
			urlConnection.connect();

			// Any status other than 200 leaves the result empty without a message.
			if (urlConnection.getResponseCode() == 200) {
				//得到输入流
				InputStream is = urlConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

 				StringBuilder response = new StringBuilder();
 				String line;
 				//用来保存响应的每一行数据
 				while ((line = bufferedReader.readLine()) != null) {
 					//循环将数据保存到response中
 					response.append(line);
 				}
				// readLine drops line breaks, so a multi-line body is joined into one string
				// before searching.
				String body = response.toString();

				//分割有效部分
				int idx = body.indexOf("]}", 0);
				// The check is idx > 0, so a "]}" at position 0 counts the same as not found.
				if (idx > 0) {
					WebResult = body.substring(1, idx+1);
				}
			}
		} catch (Exception ex) {
			// Any exception, including timeouts and a malformed URL, shows this toast and returns
			// the empty result.
			Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
		}
		return WebResult;
	}

	//提交信息到服务器
	private String WebSetLink(String f_id, String f_ms, String f_cpro, String f_use, String f_aid) {
		// Posts the form to the edit page and returns the text between the outer brackets. Returns
		// "" on failure, which onCreate treats as a failed save.
		String WebResult = "";
		String str_d = tmpApp.PGetDCODE();
		String str_u = tmpApp.PGetPcode();
		String str_url = tmpApp.PGetUrl();
		String str_se = tmpApp.PGetSecond();
		String str_tk = tmpApp.PGetDTOK();
		if (str_u.length() > 9) {
			str_u = str_u.substring(8);
		}

		String tmpurl = "http://" + str_url + "/mp/T2BaseLinkE.aspx";

		Log.i(TAG, "WebSetLink: " + tmpurl);

		try {
			// Every value is URL-encoded as UTF-8, so the finished body is ASCII and
			// content.getBytes() writes it unchanged.
			String content = "DCODE=" + URLEncoder.encode(str_d, "UTF-8");
			content += "&UID=" + URLEncoder.encode(str_u, "UTF-8");
			content += "&UCHK=" + URLEncoder.encode(str_se, "UTF-8");
			content += "&UTOK=" + URLEncoder.encode(str_tk, "UTF-8");
			//尾缀
			content += "&FID=" + URLEncoder.encode(f_aid, "UTF-8");
			content += "&KID=" + URLEncoder.encode(f_id, "UTF-8");
			content += "&FMS=" + URLEncoder.encode(f_ms, "UTF-8");
			content += "&FUSE=" + URLEncoder.encode(f_use, "UTF-8");
			content += "&FCPRO=" + URLEncoder.encode(f_cpro, "UTF-8");

			//建立连接
			URL wurl = new URL(tmpurl);
			//打开连接
			HttpURLConnection urlConnection = (HttpURLConnection) wurl.openConnection();
			//设置连接超时
			urlConnection.setConnectTimeout(50000);
			//设置从主机读取数据超时
			urlConnection.setReadTimeout(50000);
			//设置请求方法
			urlConnection.setRequestMethod("POST");
			//设置是否使用缓存
			urlConnection.setUseCaches(false);
			// setDoOutput(true) is needed before getOutputStream can send the form body.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);

			//开始连接
			urlConnection.connect();

			DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
			dos.write(content.getBytes());
			dos.flush();

			// The response code is read only after the body has been flushed, which completes the
			// request.
			if (urlConnection.getResponseCode() == 200) {
				//得到输入流
				InputStream is = urlConnection.getInputStream();
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

				StringBuilder response = new StringBuilder();
				String line;
				//用来保存响应的每一行数据
				while ((line = bufferedReader.readLine()) != null) {
					//循环将数据保存到response中
					response.append(line);
				}
				String body = response.toString();

				//分割有效部分
				int idx = body.indexOf("]}", 0);
				if (idx > 0) {
					// Two trims are applied. For example, the body "{[123]}" gives idx 5, then
					// "[123]", then "123" after the second substring removes one character from
					// each end.
					WebResult = body.substring(1, idx+1);
					WebResult = WebResult.substring(1, WebResult.length()-1);
				}
			}
		} catch (Exception ex) {
			Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
		}
		return WebResult;
	}

	//页面显示准备
	private void init(String url) {
		// Sets up the WebView with JavaScript, zoom and UTF-8 default text encoding, then starts
		// loading the given session URL.
		myweb = (WebView) findViewById(R.id.t2_eld_webview);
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
