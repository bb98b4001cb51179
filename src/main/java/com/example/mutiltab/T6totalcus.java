/*
 * Shows a customer statistics report chosen with four spinners for period, department, grouping
 * and measure. onCreate fills the spinners and calls WebGetDep once to fetch the department labels
 * from the server. On each OK tap, the click handler reads the selections and the session values
 * kept in MyApp, builds a CusTol.aspx query and passes it to init, which loads it into the WebView
 * with JavaScript and zoom turned on. Period, grouping and measure are sent as spinner positions
 * and the department as text. MyApp must already hold the session values, which the sign-in screen
 * stores.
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

public class T6totalcus extends AppCompatActivity {
	/**
	 * Period labels; only their positions 0 to 8 are sent, as UDAT.
	 */
	private String[] s_date;
	private Spinner t1_date;

	private String[] s_unit;
	private Spinner t1_unit;

	/**
	 * Grouping labels, sent by position as UITM.
	 */
	private String[] s_item;
	private Spinner t1_item;

	private String[] s_dis;
	private Spinner t1_dis;

	private Button btn_ok;

	//显示统计网页
	private WebView myweb;
	//网页配置
	private WebSettings webSettings;

	private MyApp tmpApp; //系统设置值
	private ImageButton t1_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_t6totalcus);
		//修改状态栏为自定义颜色
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
		tmpApp=((MyApp)getApplication());
		// Any exception while filling the spinners ends this block with a toast; the button
		// listeners below are still attached.
		try{
			//日期
			String re="今天,本周,上周,本月,上月,本季度,上季度,本年度,上年度";
			s_date=re.split(",");
			t1_date=(Spinner) findViewById(R.id.t1_tcu_date);
			ArrayAdapter<String> adapter_notif=new ArrayAdapter<String>(this,R.layout.font_spinner, s_date);
			t1_date.setAdapter(adapter_notif);
			//部门信息
			re="全部";
			// WebGetDep returns "" on any failure, which makes re "全部,"; split drops the trailing
			// empty string, so the spinner then holds only 全部.
			re=re+","+WebGetDep("0","0");
			s_unit=re.split(",");
			t1_unit=(Spinner) findViewById(R.id.t1_tcu_unit);
			ArrayAdapter<String> adapter_code=new ArrayAdapter<String>(this,R.layout.font_spinner, s_unit);
			t1_unit.setAdapter(adapter_code);
			//分组
			re="地区,负责人,客户类型,会员级别,月份,季度,年份";
			s_item=re.split(",");
			t1_item=(Spinner) findViewById(R.id.t1_tcu_item);
			ArrayAdapter<String> adapter_item=new ArrayAdapter<String>(this,R.layout.font_spinner, s_item);
			t1_item.setAdapter(adapter_item);
			//分类
			re="全部,客户数量,会员数量,购买金额,客户数量占比,会员数量占比,购买金额占比";
			s_dis=re.split(",");
			t1_dis=(Spinner) findViewById(R.id.t1_tcu_dis);
			ArrayAdapter<String> adapter_unit=new ArrayAdapter<String>(this,R.layout.font_spinner, s_dis);
			t1_dis.setAdapter(adapter_unit);
		}catch (Exception e) {
			Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
		}
		//检索点击事件
		btn_ok=(Button) findViewById(R.id.t1_tcu_btnok);
		btn_ok.setOnClickListener(new Button.OnClickListener(){
			// Builds a fresh URL on every tap from the period, grouping and measure positions, the
			// department text, the MyApp session values and a RndID of 0 to 9999 from a new
			// Random, so two identical queries still give different URLs.
			public void onClick(View v) {
				//获取选中日期值
				String re1=t1_date.getSelectedItemPosition()+"";
				//获取选中值
				String re2=t1_unit.getSelectedItem().toString();
				//获取分组值
				String re4=t1_item.getSelectedItemPosition()+"";
				//获取维度选择值
				String re3=t1_dis.getSelectedItemPosition()+"";
				//取值
				if(re2.equals("全部")){
					// 全部 is sent as an empty UUNT.
					re2="";
				}else{
					// For a label like "01_Sales", only the text after the first underscore is
					// sent, giving "Sales"; because the test is pos>0, a label with no underscore
					// or with one at index 0 is sent unchanged.
					int pos=re2.indexOf("_");
					if(pos>0){
						re2=re2.substring(pos+1);
					}
				}

				//取出地址DCODE
				String dcode=tmpApp.PGetDCODE();
				//取出用户
				String pcode=tmpApp.PGetPcode();
				// UID is the part of the stored pcode from index 8 on, e.g. the 12-character
				// "000000001001" gives "1001"; a pcode of 9 characters or fewer is sent whole.
				String upos=pcode;
				if(pcode.length()>9){
					upos=(pcode.substring(8));
				}
				//取出URL
				String url=tmpApp.PGetUrl();
				//取出随机数
				String uchk=tmpApp.PGetSecond();
				//取出密钥
				String utok=tmpApp.PGetDTOK();
				//生成随机数
				String ufrm=Integer.toString(new Random().nextInt(10000));
				//取得链接
				String tmpone="http://"+url+"/mp/CusTol.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UDAT="+re1+"&UUNT="+re2+"&UITM="+re4+"&UDIS="+re3+"&RndID="+ufrm;
				//在线展示
				init(tmpone);
			}
		});
		//返回按钮
		t1_back=(ImageButton)findViewById(R.id.t1_tcu_back);
		t1_back.setOnClickListener(new ImageButton.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}

	//获取选中部门下属人员
	private String WebGetDep(String tk1,String select1){
		//定义返回字符集
		String strResult="";
		//取出地址DCODE
		String dcode=tmpApp.PGetDCODE();
		//取出用户
		String pcode=tmpApp.PGetPcode();
		// Requests T1TolWorkGet.aspx with UCON and USEL taken from the two arguments plus the
		// session values, and waits for the reply on the calling thread. It returns the trimmed
		// body, or "" when the status isn't 200, the body has no "]}", or anything throws. UID
		// follows the same index-8 rule as the click handler.
		String upos=pcode;
		if(pcode.length()>9){
			upos=(pcode.substring(8));
		}
		//取出URL
		String url=tmpApp.PGetUrl();
		//取出随机数
		String uchk=tmpApp.PGetSecond();
		//取出密钥
		String utok=tmpApp.PGetDTOK();
		//定义查询类型
		String ucon=tk1;
		String ufrm=Integer.toString(new Random().nextInt(10000));
		String ufrm1="http://"+url+"/mp/T1TolWorkGet.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UCON="+ucon+"&USEL="+select1+"&RndID="+ufrm;
		//联网读取
		try {
			URL url1 = new URL(ufrm1);
			//使用HttpURLConnection打开连接
			HttpURLConnection urlConnection = (HttpURLConnection)url1.openConnection();
			// The connect wait and the read wait may each take up to 50 seconds.
			urlConnection.setConnectTimeout(50*1000);
			urlConnection.setReadTimeout(50*1000);
			//得到读取的内容(流)
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			//判断错误
			if (urlConnection.getResponseCode()==200) {
				//以流的方式读取数据
				InputStream in = urlConnection.getInputStream();
				// 为字符输入流添加缓冲
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				// 读取br中的数据
				StringBuilder sb = new StringBuilder();//存放全部的联系数据
				String line;
				// readLine strips line breaks, so a multi-line reply is joined with nothing
				// between the lines.
				while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
				//删除搜寻内容后数据
				String strAll=sb.toString();
				int ltm=strAll.indexOf("]}",0);
				// ltm>0 also rejects a "]}" at index 0, which leaves the result "".
				if (ltm>0){
					//截取数据
					strResult = strAll.substring(1, ltm + 1);
					// Trace for "{[01_A,02_B]}": ltm is 11, the first substring gives
					// "[01_A,02_B]", and this one drops the first and last characters to give
					// "01_A,02_B".
					strResult = strResult.substring(1, strResult.length() - 1);
				}
			}
		}catch (Exception e) {
			// Only a thrown exception shows this toast; a non-200 status returns "" silently.
			Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		}
		//将字符返回
		return strResult;
	}

	//初始化，显示网络执行结果
	private void init(String spath) {
		//获取webview组件
		myweb = (WebView)findViewById(R.id.webview);
		//获取配置并设置
		webSettings = myweb.getSettings();
		//设置模式
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置 缓存模式
		//自动加载图片
		webSettings.setLoadsImagesAutomatically(true);
		//支持放大、缩小按钮
		webSettings.setBuiltInZoomControls(true);
		//支持放大缩小
		webSettings.setSupportZoom(true);
		//启用插件
		webSettings.setPluginState(WebSettings.PluginState.ON);
		//支持运行javascript脚本代码
		webSettings.setJavaScriptEnabled(true);
		//设置默认编码
		webSettings.setDefaultTextEncodingName("utf-8");// 设置 默认的 文本编码集
		//加载网页
		myweb.loadUrl(spath);
	}
}
