/*
 * Shows a form for adding a follow-up record to the customer whose number and name are held in the
 * shared MyApp object, with a WebView below listing that customer's existing records. On create it
 * resets the shared selection to "0". It then fetches a dictionary string from the server to fill
 * the type spinner and three field labels, and sets the date field to today. Save checks the date
 * and the required text, posts every field to the server, and stores the returned id as the shared
 * selection. A later save then sends that id as FID, and the photo button opens T2photoadd only
 * while a selection other than "0" is held. Every server address is built from the same MyApp
 * values, with a random RndID appended.
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class T2baselink extends AppCompatActivity {
	protected static final String TAG = "T2baselink";
	private ImageButton t2_back;
	private TextView t2_khbh;
	private TextView t2_lc_fsour;
	private TextView t2_lc_cyy;
	private TextView t2_lc_khpj;
	private EditText t2_date;
	private Spinner t2_type;
	private EditText t2_ms;
	private EditText t2_fsour;
	private EditText t2_cyy;
	private EditText t2_khpj;
	private Button btn_save;
	private Button btn_photo;
	private String[] s_type;
	private String[] bdis;
	private WebView myweb;
	private WebSettings webSettings;
	/**
	 * Id passed to showDialog by the date field and matched in onCreateDialog to build the date
	 * picker.
	 */
	static final int DATE_DIALOG_ID = 0;
	/**
	 * mYear, mMonth and mDay hold the date the picker opens on; mMonth is zero-based as Calendar
	 * gives it, so every display adds one.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private MyApp tmpApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_t2baselink);
		//改变状态栏背景色
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

		tmpApp = ((MyApp)getApplication());
		// Resetting the selection to "0" marks the record as unsaved, so the first save sends
		// FID=0 and the photo button stays blocked until a save returns an id.
		tmpApp.PSetSEL("0");
		String tkhbh = tmpApp.PGetKHBH();
		String kname = tmpApp.PGetNAME();

		try {
			kname=kname+"("+tkhbh+")";
			t2_khbh =(TextView) findViewById(R.id.t2_bl_khbh);
			t2_khbh.setText(kname);

			//初始化输入框
			t2_ms = (EditText)findViewById(R.id.t2_bl_ms);
			t2_ms.setText("");
			t2_fsour = (EditText)findViewById(R.id.t2_bl_fsour);
			t2_fsour.setText("");
			t2_cyy = (EditText)findViewById(R.id.t2_bl_cyy);
			t2_cyy.setText("");

			String tmb0 = "";
			String tmb4 = "";
			//获取数据字典里的字段明细
			String tmpjson = WebGetBaseLink();
			// The reply is split on semicolons, and each segment's first two characters choose its
			// role: "[0" for the type list and "[4" for the labels; a later segment with the same
			// prefix replaces an earlier one.
			String[] atmb = tmpjson.split(";");
			for(int i=0;i<atmb.length;i++){
				String btmb = atmb[i].substring(0,2);
				if(btmb.equals("[0")){
					tmb0 = atmb[i];
				}
				if(btmb.equals("[4")){
					tmb4 = atmb[i];
				}
			}
			//把字典写到下拉框中
			if(tmb0.length()>2){
				// Keeps the characters from index 3 to the second-last and puts a fixed entry in
				// front, so a segment such as "[0xA,B]" yields the fixed entry, "A", "B", and
				// spinner position 0 means the fixed entry.
				String stmp = "\u65e0,"+tmb0.substring(3,tmb0.length()-1);
				s_type = stmp.split(",");
				t2_type = (Spinner)findViewById(R.id.t2_bl_type);
				ArrayAdapter<String> numAdapter = new ArrayAdapter<String>(this,R.layout.font_spinner,s_type);
				t2_type.setAdapter(numAdapter);
			}
			//字段标签文字
			if(tmb4.length()>2){
				// Same trimming as the type list; the first three comma-separated values become
				// the labels above the fsour, cyy and khpj inputs, in that order.
				tmb4 = tmb4.substring(3,tmb4.length()-1);
				bdis = tmb4.split(",");
				t2_lc_fsour=(TextView) findViewById(R.id.t2_bc_fsour);
				t2_lc_fsour.setText(bdis[0]);
				t2_lc_cyy=(TextView) findViewById(R.id.t2_bc_cyy);
				t2_lc_cyy.setText(bdis[1]);
				t2_lc_khpj=(TextView) findViewById(R.id.t2_bc_khpj);
				t2_lc_khpj.setText(bdis[2]);
			}

			//初始化时间框
			Calendar now = Calendar.getInstance();
			mYear = now.get(Calendar.YEAR);
			mMonth = now.get(Calendar.MONTH);
			mDay = now.get(Calendar.DAY_OF_MONTH);
			String fyy = Integer.toString(mYear);
			String fmm = Integer.toString(mMonth+1);
			String fdd = Integer.toString(mDay);
			// Month and day are not zero-padded, e.g. month 3 and day 5 end in "-3-5", which the
			// yyyy-MM-dd parser used at save still reads.
			String kdat = fyy + "-"+fmm + "-"+fdd;
			t2_date = (EditText)findViewById(R.id.t2_bl_date);
			t2_date.setText(kdat);
		} catch (Exception e){
			Toast.makeText(T2baselink.this, "\u9875\u9762\u521d\u59cb\u5316\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5",
					Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		t2_date.setOnClickListener(new EditText.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});

		//加载客户记录列表
		BaseList(tkhbh);

		//保存按钮单击事件
		btn_save = (Button) findViewById(R.id.t2_bl_ok);
		btn_save.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取客户编号
				String kid = tmpApp.PGetKHBH();
				t2_date = (EditText) findViewById(R.id.t2_bl_date);
				String fdat = t2_date.getText().toString();
				// A date that fails to parse, or that lies after the current moment, blocks the
				// save; today's date parses to midnight and so passes.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date tdat1 = null;
				try {
					tdat1 = sdf.parse(fdat);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Date current = new Date();
				if (tdat1 == null || current.before(tdat1)) {
					Toast.makeText(T2baselink.this, "\u8ddf\u8e2a\u65e5\u671f\u9519\u8bef",
							Toast.LENGTH_LONG).show();
					return;
				}
				t2_type = (Spinner) findViewById(R.id.t2_bl_type);
				int p = t2_type.getSelectedItemPosition();
				// The type is sent as the spinner position, not as its text, so position 0 sends
				// "0".
				String ftyp = Integer.toString(p);
				t2_ms = (EditText) findViewById(R.id.t2_bl_ms);
				String fms = t2_ms.getText().toString();
				// Each free-text value passes through CheckCom before it is sent, and the
				// emptiness check below tests the processed description.
				fms = tmpApp.CheckCom(fms);
				t2_fsour = (EditText) findViewById(R.id.t2_bl_fsour);
				String fuse = t2_fsour.getText().toString();
				fuse = tmpApp.CheckCom(fuse);
				t2_cyy = (EditText) findViewById(R.id.t2_bl_cyy);
				String fcpro = t2_cyy.getText().toString();
				fcpro = tmpApp.CheckCom(fcpro);
				t2_khpj = (EditText) findViewById(R.id.t2_bl_khpj);
				String khpj = t2_khpj.getText().toString();
				khpj = tmpApp.CheckCom(khpj);
				// Only the date and the description are required; the other three fields may be
				// empty.
				if (fdat.equals("") || fms.equals("")) {
					Toast.makeText(T2baselink.this, "\u8f93\u5165\u9519\u8bef",
							Toast.LENGTH_LONG).show();
					return;
				}

				String fid = tmpApp.PGetSEL();
				// An empty selection is treated as "0", the unsaved marker.
				if(fid.equals("")){fid = "0";}

				//保存连接记录
				String tmpM = WebSetLink(kid,fdat,ftyp,fms,fuse,fcpro,khpj,fid);
				// WebSetLink returns "" after a network error, a non-200 reply or a reply without
				// "]}" past its first character, so the empty string is its only failure signal.
				if (tmpM.equals("")) {
					Toast.makeText(T2baselink.this, "\u6267\u884c\u51fa\u9519", Toast.LENGTH_LONG).show();
				} else {
					// Storing the returned id means repeated saves send it as FID, and the photo
					// screen is allowed to open.
					tmpApp.PSetSEL(tmpM);
					Toast.makeText(T2baselink.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG).show();
				}
			}
		});

		//上传照片按钮，记录未保存时提示
		btn_photo = (Button) findViewById(R.id.t2_bl_photo);
		btn_photo.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				String curndx = tmpApp.PGetSEL();
				if(curndx.equals("")){curndx="0";}
				if(curndx.equals("0")){
					Toast.makeText(T2baselink.this, "\u670d\u52a1\u8bb0\u5f55\u4fdd\u5b58\u540e\u4e0a\u4f20\u7167\u7247", Toast.LENGTH_LONG).show();
					return;
				} else {
					startActivity(new Intent(T2baselink.this, T2photoadd.class));
				}
			}
		});

		//返回箭头按钮
		t2_back = (ImageButton) findViewById(R.id.t2_bl_back);
		t2_back.setOnClickListener(new ImageButton.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	//在网页中显示特定客户的记录列表
	private void BaseList(String tkhbh) {
		String mdc = tmpApp.PGetDCODE();
		String mcd = tmpApp.PGetPcode();
		String murl = tmpApp.PGetUrl();
		String mtk = tmpApp.PGetSecond();
		String mat = tmpApp.PGetDTOK();
		// A code longer than nine characters is cut to its text from index 8, e.g. 12 characters
		// keep the last 4; codes of nine or fewer are sent whole.
		if (mcd.length() > 9) {
			mcd = mcd.substring(8);
		}

		// RndID, a value from 0 to 9999, varies the address on each load.
		String mdurl = "http://" + murl + "/mp/LinkDisLst.aspx?DCODE=" + mdc + "&UID=" + mcd + "&UCHK="
				+ mtk + "&UTOK=" + mat +"&KHBH="+tkhbh + "&RndID=" + Integer.toString(new Random().nextInt(10000));

		init(mdurl);

	}

	/**
	 * Turns on JavaScript, zoom and automatic images with default caching, then loads the given
	 * address into the shared WebView.
	 */
	private void init(String str) {
		myweb = (WebView) findViewById(R.id.webview);
		webSettings = myweb.getSettings();
		webSettings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		myweb.loadUrl(str);
	}

	//读取数据字典内容
	private String WebGetBaseLink(){
		String ret = "";
		//获取当前用户序列号用于访问数据
		String mdc = tmpApp.PGetDCODE();
		String mcd = tmpApp.PGetPcode();
		String murl = tmpApp.PGetUrl();
		String mtk = tmpApp.PGetSecond();
		String mat = tmpApp.PGetDTOK();
		if (mcd.length() > 9) {
			mcd = mcd.substring(8);
		}
		String mdurl = "http://" + murl + "/mp/T2BaseLinkGet.aspx?DCODE=" + mdc + "&UID=" + mcd + "&UCHK="
				+ mtk + "&UTOK=" + mat + "&RndID=" + Integer.toString(new Random().nextInt(10000));

		try {
			URL mUrl = new URL(mdurl);
			try {
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				// 5 * 10000 is 50000 ms, i.e. 50 seconds, for both the connect and the read
				// timeout.
				conn.setConnectTimeout(5 * 10000);
				conn.setReadTimeout(5 * 10000);
				conn.setRequestMethod("GET");
				conn.connect();

				if (conn.getResponseCode() == 200) {
					InputStream instream = conn.getInputStream();
					BufferedReader resd = new BufferedReader(new InputStreamReader(
							instream));
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;
					while ((line = resd.readLine()) != null) {
						stringBuilder.append(line);
					}

					String tmpRet = stringBuilder.toString();
					// Keeps the text from the second character up to and including the "]" of the
					// first "]}", dropping the first character and the final brace, e.g. "{a;b]}"
					// gives "a;b]"; with no such match, ret stays "".
					int fposa = tmpRet.indexOf("]}", 0);
					if(fposa>0){ret = tmpRet.substring(1, fposa + 1);}
					return ret;
				}
			} catch (Exception e) {
				Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
		}
		return ret;
	}

	private String WebSetLink(String kid, String fdat,String ftyp,String fms,String fuse,String fcpro,String khpj,String fid) {
		String ret = "";

		String mdc = tmpApp.PGetDCODE();
		String mcd = tmpApp.PGetPcode();
		String murl = tmpApp.PGetUrl();
		String mtk = tmpApp.PGetSecond();
		String mat = tmpApp.PGetDTOK();
		if (mcd.length() > 9) {
			mcd = mcd.substring(8);
		}
		String mfun = tmpApp.PGetFUN();
		String maltm = tmpApp.PGetALTM();
		String maid = tmpApp.PGetAID();
		String mrid = "0";

		if(maid.equals("")){maid="0";}
		//RW 权限时编号作为 RID 提交
		if(mfun.equals("RW")){
			mrid = maid;
			maid = "0";
		}

		String baseurl = "http://" + murl + "/mp/T2BaseLinkB.aspx";
		Log.i(TAG, "WebSetLink: " + baseurl);
		try {
			//把数据信息包装
			String param = "DCODE=" + URLEncoder.encode(mdc, "UTF-8");
			param += "&UID=" + URLEncoder.encode(mcd, "UTF-8");
			param += "&UCHK=" + URLEncoder.encode(mtk, "UTF-8");
			param += "&UTOK=" + URLEncoder.encode(mat, "UTF-8");
			param += "&KID=" + URLEncoder.encode(kid, "UTF-8");
			param += "&FDAT=" + URLEncoder.encode(fdat, "UTF-8");
			param += "&FTYP=" + URLEncoder.encode(ftyp, "UTF-8");
			param += "&AID=" + URLEncoder.encode(maid, "UTF-8");
			param += "&RID=" + URLEncoder.encode(mrid, "UTF-8");
			param += "&ALTM=" + URLEncoder.encode(maltm,"UTF-8");
			param += "&FID=" + URLEncoder.encode(fid,"UTF-8");
			param += "&FMS=" + URLEncoder.encode(fms, "UTF-8");
			param += "&FUSE=" + URLEncoder.encode(fuse, "UTF-8");
			param += "&FCPRO=" + URLEncoder.encode(fcpro, "UTF-8");
			param += "&KHPJ=" + URLEncoder.encode(khpj, "UTF-8");
			//开始连接方式
			URL url = new URL(baseurl);
			try {
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setConnectTimeout(5 * 10000);
				con.setReadTimeout(5 * 10000);
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setUseCaches(false);
				con.connect();
				DataOutputStream out = new DataOutputStream(con.getOutputStream());
				// Because the body is URL-encoded it is plain ASCII, so the default charset used
				// by getBytes does not change it.
				out.write(param.getBytes());
				out.flush();
				if (con.getResponseCode() == 200) {
					InputStream instream = con.getInputStream();
					BufferedReader resd = new BufferedReader(new InputStreamReader(
							instream));
					StringBuilder stringBuilder = new StringBuilder();
					String line = null;
					while ((line = resd.readLine()) != null) {
						stringBuilder.append(line);
					}

					String tmpRet = stringBuilder.toString();
					int fposa = tmpRet.indexOf("]}", 0);
					if(fposa>0){
						ret = tmpRet.substring(1, fposa + 1);
						// After the first trim, one more character is removed from each end, e.g.
						// "{[12]}" gives "[12]" and then "12"; a reply "{[]}" gives "", which the
						// caller treats as failure.
						ret =  ret.substring(1, ret.length()-1);
					}
					return ret;
				}

			} catch (Exception e) {
				Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
		}
		return ret;

	}

	/**
	 * Stores the picked date as the next starting date for the picker and rewrites the date field.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDisplay();
		}
	};

	private void updateDisplay() {
		// Uses the same unpadded year-month-day form as the default set in onCreate.
		t2_date.setText(new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1).append("-").append(mDay));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog, seeded with the current mYear, mMonth and mDay; any
		// other id returns null.
		switch (id) {
			case DATE_DIALOG_ID:
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
		}
		return null;

	}
}
