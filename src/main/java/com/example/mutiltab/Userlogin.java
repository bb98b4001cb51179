/*
 * Launch screen that signs the user in. onCreate reads the server site (entry "0") and a
 * "dcode;pcode;uid" triple (entry "1") through MyFile; if either is missing it hands over to
 * Syspara, otherwise it shows the dcode and uid and wires the buttons. On a login tap, the
 * password is cleaned with CheckCom, transformed with GetPwd and sent to T1Login.aspx through
 * WebLogin. If the reply's first "$" field is "2" and it has at least four fields, the session is
 * stored in MyApp, Mymain opens and this screen closes.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

//登录画面(启动画面)
public class Userlogin extends AppCompatActivity {
	protected static final String TAG="Userlogin";
	private MyApp tmpApp;
	private Button btn_login;
	private Button btn_set;
	private TextView ul_agree;
	private TextView ul_privacy;
	private EditText wpwd;
	private String Site="";
	private String Dcode="";
	private String Pcode="";
	private String UID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_userlogin);
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));//设置状态栏颜色
		tmpApp = (MyApp) getApplication();

		//读取服务器地址及账号配置，没有时先设置
		MyFile fs = new MyFile(getApplicationContext());
		Site = fs.read("0");
		// Needs at least three ";" parts: dcode, pcode and uid, in that order; any extra parts are
		// ignored.
		String[] TSK = fs.read("1").split(";");
		// The return skips wiring the views, since OpenSet has already finished this activity.
		if (Site.equals("") || TSK.length<3) {
			OpenSet();
			return;
		}
		Dcode = TSK[0];
		Pcode = TSK[1];
		UID   = TSK[2];
		((TextView) findViewById(R.id.ul_dcode)).setText(Dcode);
		((TextView) findViewById(R.id.ul_uid)).setText(UID);
		wpwd = (EditText) findViewById(R.id.ul_pwd);

		btn_login = (Button) findViewById(R.id.ul_login);
		btn_login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty result from CheckCom counts as invalid input, and nothing is sent.
				String my_pwd = tmpApp.CheckCom(wpwd.getText().toString());
				if (my_pwd.equals("")) {
					Toast.makeText(Userlogin.this, "输入错误", Toast.LENGTH_LONG).show();
					return;
				}
				String ret = WebLogin(GetPwd(my_pwd));
				// "$" is escaped because split takes a regex; "2$a$b$c" gives four parts. split
				// always yields at least one element, so strs[0] can always be read.
				String[] strs = ret.split("\\$");
				if (strs[0].equals("2") && strs.length>3) {
					//公共参数：UID为Pcode第8位以后
					String pc = (Pcode + "00000000").substring(0, 8);
					// The stored pcode is the saved pcode, cut or zero-padded to 8 characters,
					// followed by the uid. For example, "12" and "1001" give "120000001001", which
					// other screens turn back into "1001" with substring(8).
					tmpApp.PSetUrl(Site);
					tmpApp.PSetDCODE(Dcode);
					tmpApp.PSetPcode(pc + UID);
					tmpApp.PSetSecond(strs[1]);
					tmpApp.PSetDTOK(strs[2]);
					tmpApp.PSetCON(strs[3]);
					// Clears the message flag that the main window raises while a message popup is
					// open.
					tmpApp.PSetMMeg(0);
					startActivity(new Intent(Userlogin.this, Mymain.class));
					finish();
				} else if (strs[0].equals("9")) {
					Toast.makeText(Userlogin.this, "用户或密码错误", Toast.LENGTH_LONG).show();
				} else if (!ret.equals("")) {
					// An empty reply means WebLogin already showed the network toast, so no second
					// one is added; any other reply, such as "0", gets 执行出错.
					Toast.makeText(Userlogin.this, "执行出错", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_set = (Button) findViewById(R.id.ul_set);
		btn_set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenSet();
			}
		});

		//用户服务协议、隐私政策
		ul_agree = (TextView) findViewById(R.id.ul_agree);
		ul_agree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenPrivacy("0");
			}
		});
		ul_privacy = (TextView) findViewById(R.id.ul_privacy);
		ul_privacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenPrivacy("1");
			}
		});
	}

	//系统设置，保存后重新进入登录画面
	private void OpenSet() {
		startActivity(new Intent(Userlogin.this, Syspara.class));
		finish();
	}

	private void OpenPrivacy(String mysp) {
		Intent intent = new Intent(Userlogin.this, TPrivacy.class);
		// The agreement link sends "0" and the privacy link sends "1".
		intent.putExtra("MYSP", mysp);
		startActivity(intent);
	}

	/**
	 * Replaces each character with the one at the same index in a2, finding that index by scanning
	 * a1. Both tables have 62 characters, so every match has a counterpart. Characters not in a1
	 * are dropped, so the output is never longer than the input.
	 */
	private String GetPwd(String mypwd){
		String a1="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
		String a2="AzByCxDwEvFuGtHsIrJqKpLoMn13579NmOlPkQjRiShTgUfVeWdXcYbZa02468";
		String tmp1,a,b,tmpwd=mypwd;
		int i;
		tmp1="";
		a="";
		while(!tmpwd.equals("")){
			tmp1=tmpwd.substring(0,1);
			tmpwd=tmpwd.substring(1);
			for(i=0;i<a1.length();i++){
				b=a1.substring(i,i+1);
				if(tmp1.equals(b)){
					a=a+a2.substring(i,i+1);
				}
			}
		}
		return a;
	}

	//登录验证
	private String WebLogin(String pwd) {
		// The random RndID comes first, then the dcode, the uid and the transformed password.
		String HttpURL ="http://"+ Site+"/mp/T1Login.aspx?RndID="+Integer.toString(new Random().nextInt(10000))
			+ "&DCODE="+ Dcode
			+ "&UID=" + UID
			+ "&PWD=" + pwd;
		String valueToJSONObject = "";
		try {
			URL url = new URL(HttpURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(50000);
			conn.setReadTimeout(50000);
			conn.setRequestMethod("GET");
			conn.connect();
			if (conn.getResponseCode()==200) {
				InputStream is = conn.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String str;
				while((str=br.readLine())!=null){
					sb.append(str);
				}
				valueToJSONObject=sb.toString();
				// Trims the reply the same way the report screens do: drop one leading character,
				// cut at the first "]}", then strip the outer brackets; "{[2$x$y$z]}" yields
				// "2$x$y$z".
				int hh = valueToJSONObject.indexOf("]}", 0);
				if (hh>0) {
					String Msg2 = valueToJSONObject.substring(1,hh+1);
					return Msg2.substring(1, Msg2.length()-1);
				}
			}
			// "0" covers both a non-200 status and a body without "]}".
			return "0";
		} catch (Exception e) {
			Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
			// "" marks an exception, and the caller uses it to skip its own error toast.
			return "";
		}
	}
}
