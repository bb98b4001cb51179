/*
 * Queries sign-in records as either a summary list or a per-person detail list. onCreate fills
 * four spinners: date range, department, person and summary/detail, with departments fetched
 * through WebGetDep. Picking a department fetches that department's people into the person
 * spinner. The search button passes spinner positions, plus codes taken from "name_code" items, to
 * ShowList, which calls WebGetList, swaps the ListView adapter and sets the count label. tollist
 * and issum hold the last list and its mode, and the row click handler reads them to open a
 * person's detail from a summary row.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T6mon extends AppCompatActivity {
	private String[] s_date;
	private Spinner t1_date;
	private String[] s_depart;
	private Spinner t1_depart;
	private String[] s_player;
	private Spinner t1_player;
	private String[] s_sel;
	private Spinner t1_sel;

	private Button btn_ok;
	private TextView t_msg;

	private ListView tollv;
	/**
	 * Rows of the list currently shown, each a "$"-separated record; ShowList replaces it and the
	 * row click handler indexes it by position.
	 */
	private String[] tollist;
	//当前列表是否为汇总
	private boolean issum=true;

	private MyApp tmpApp; //系统设置值
	private ImageButton t1_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_t6mon);
		//修改状态栏为自定义颜色
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
		tmpApp=((MyApp)getApplication());
		try{
			//日期
			String re="今天,昨日,本周,上周,本月,上月";
			s_date=re.split(",");
			t1_date=(Spinner) findViewById(R.id.t1_ts_date);
			ArrayAdapter<String> adapter_notif=new ArrayAdapter<String>(this,R.layout.font_spinner, s_date);
			t1_date.setAdapter(adapter_notif);
			//部门
			re="无";
			// The department options are "无" followed by the comma list the server returns for
			// UCON "0" and USEL "0". split drops the trailing empty item, so a failed request
			// leaves only "无".
			re=re+","+WebGetDep("0","0");
			s_depart=re.split(",");
			t1_depart=(Spinner) findViewById(R.id.t1_ts_depart);
			ArrayAdapter<String> adapter_dis=new ArrayAdapter<String>(this,R.layout.font_spinner, s_depart);
			t1_depart.setAdapter(adapter_dis);
			//人员
			re="全部";
			s_player=re.split(",");
			t1_player=(Spinner) findViewById(R.id.t1_ts_player);
			ArrayAdapter<String> adapter_player=new ArrayAdapter<String>(this,R.layout.font_spinner, s_player);
			t1_player.setAdapter(adapter_player);
			//汇总或明细
			re="汇总,明细";
			s_sel=re.split(",");
			t1_sel=(Spinner) findViewById(R.id.t1_ts_sel);
			ArrayAdapter<String> adapter_sel=new ArrayAdapter<String>(this,R.layout.font_spinner, s_sel);
			t1_sel.setAdapter(adapter_sel);
			//汇总列表
			re=" $ $ $ $ ";
			tollist=re.split(",");
			tollv =(ListView)findViewById(R.id.t1_ts_tollv);
			tollv.setAdapter(new T6tsAdapter(this, tollist));
			t_msg=(TextView)findViewById(R.id.t1_ts_msg);
		}catch (Exception e) {
			Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
		}
		//点击汇总行，显示此人的签到明细
		tollv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Placeholder rows split into fields of a single space, so the chkm[0] check
				// ignores clicks on them. Clicks on detail rows are ignored through issum.
				String[] chkm=tollist[position].split("\\$");
				if (issum && !chkm[0].equals(" ")){
					// Moves the mode spinner to detail so that later searches stay in detail mode,
					// then loads the detail rows for the clicked person, whose code is the row's
					// first field.
					t1_sel.setSelection(1);
					ShowList(t1_date.getSelectedItemPosition()+"",GetDep(),chkm[0],"1");
				}
			}
		});
		//选中部门后，改变相应人员
		t1_depart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Items look like "name_code". The part after the first underscore (up to any
				// second one) is sent as USEL with UCON "1" to get that department's people;
				// choosing "无", or getting an empty reply, leaves only "全部".
				String dep=s_depart[position];
				String wcode;
				if(!dep.equals("无")){
					String[] dep1=dep.split("_");
					wcode=dep1[1];
					wcode=WebGetDep("1",wcode);
				}else{
					wcode="";
				}
				String re="全部";
				re=re+","+wcode;
				s_player=re.split(",");
				t1_player=(Spinner) findViewById(R.id.t1_ts_player);
				ArrayAdapter<String> adapter_player=new ArrayAdapter<String>(T6mon.this,R.layout.font_spinner, s_player);
				t1_player.setAdapter(adapter_player);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//检索点击事件
		btn_ok=(Button) findViewById(R.id.t1_ts_btnok);
		btn_ok.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				//获取选中人员
				String re3=t1_player.getSelectedItem().toString();
				// "全部" maps to person code "0"; otherwise the part after the first underscore is
				// used, so "A_1024" gives "1024".
				if(re3.equals("全部")){
					re3="0";
				}else{
					String[] re5=re3.split("_");
					re3=re5[1];
				}
				// The arguments are the date position, the department code ("" for "无"), the
				// person code, and the mode position, where "0" means summary and "1" means
				// detail.
				ShowList(t1_date.getSelectedItemPosition()+"",GetDep(),re3,t1_sel.getSelectedItemPosition()+"");
			}
		});
		//返回按钮
		t1_back=(ImageButton)findViewById(R.id.t1_ts_back);
		t1_back.setOnClickListener(new ImageButton.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
	}
	//选中部门编码
	private String GetDep(){
		// Returns the text after the first underscore of the selected department, or "" when "无"
		// is selected.
		String re=t1_depart.getSelectedItem().toString();
		if(!re.equals("无")){
			re=re.split("_")[1];
		}else{
			re="";
		}
		return re;
	}
	//查询并显示汇总或明细列表
	private void ShowList(String udat,String udep,String uply,String usel){
		String re=WebGetList(udat,udep,uply,usel);
		// The mode comes from the request argument and is set before the reply is checked, so an
		// empty reply still switches the list type.
		issum=usel.equals("0");
		String msgnum;
		if(re.equals("")){
			// An empty reply becomes one placeholder row: 5 fields for summary and 6 for detail,
			// one for each adapter.
			re=issum?" $ $ $ $ ":" $ $ $ $ $ ";
		}
		tollist=re.split(",");
		// A placeholder starts with " $" and counts as 0 rows; otherwise the count is the number
		// of comma-separated rows, so "a$1,b$2" gives 2.
		if(re.startsWith(" $")){
			msgnum="0";
		}else{
			msgnum=tollist.length+"";
		}
		t_msg.setText("合计："+msgnum);
		if(issum){
			tollv.setAdapter(new T6tsAdapter(T6mon.this, tollist));
		}else{
			tollv.setAdapter(new T6tsmAdapter(T6mon.this, tollist));
		}
	}
	//获取选中部门下属人员
	private String WebGetDep(String tk1,String select1){
		//取出地址DCODE
		String dcode=tmpApp.PGetDCODE();
		//取出用户
		String pcode=tmpApp.PGetPcode();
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
		String ufrm=Integer.toString(new Random().nextInt(10000));
		// UCON "0" with USEL "0" asks for departments, and UCON "1" with a department code asks
		// for that department's people; both go to the same endpoint through WebGet.
		String ufrm1="http://"+url+"/mp/T1TolWorkGet.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UCON="+tk1+"&USEL="+select1+"&RndID="+ufrm;
		return WebGet(ufrm1);
	}
	//签到汇总或明细
	private String WebGetList(String tk1,String tk2,String tk3,String tk4){
		String dcode=tmpApp.PGetDCODE();
		String pcode=tmpApp.PGetPcode();
		String upos=pcode;
		if(pcode.length()>9){
			upos=(pcode.substring(8));
		}
		String url=tmpApp.PGetUrl();
		String uchk=tmpApp.PGetSecond();
		String utok=tmpApp.PGetDTOK();
		String ufrm=Integer.toString(new Random().nextInt(10000));
		// tk1 to tk4 become UDAT, UDEP, UPLY and USEL, in that order.
		String ufrm1="http://"+url+"/mp/T1TolSign.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UDAT="+tk1+"&UDEP="+tk2+"&UPLY="+tk3+"&USEL="+tk4+"&RndID="+ufrm;
		return WebGet(ufrm1);
	}
	//联网读取，去掉{[]}
	private String WebGet(String ufrm1){
		// Returns "" for a non-200 reply, for a body without "]}" after index 0, or on any
		// exception, which also shows a toast.
		String strResult="";
		try {
			URL url1 = new URL(ufrm1);
			//使用HttpURLConnection打开连接
			HttpURLConnection urlConnection = (HttpURLConnection)url1.openConnection();
			urlConnection.setConnectTimeout(50*1000);
			urlConnection.setReadTimeout(50*1000);
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();
			//判断错误
			if (urlConnection.getResponseCode()==200) {
				InputStream in = urlConnection.getInputStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				String strAll=sb.toString();
				// For example, "{[x,y]}" has "]}" at index 5; the first substring gives "[x,y]"
				// and the second gives "x,y".
				int ltm=strAll.indexOf("]}",0);
				if (ltm>0){
					//截取数据
					strResult = strAll.substring(1, ltm + 1);
					strResult = strResult.substring(1, strResult.length() - 1);
				}
			}
		}catch (Exception e) {
			Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		}
		return strResult;
	}
}
