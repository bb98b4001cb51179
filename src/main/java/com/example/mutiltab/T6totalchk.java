/*
 * Runs a filtered query over customer work records and lists the results. Spinners pick a period,
 * a person role, a record kind, a department and a person; the search button sends their positions
 * and codes to one server endpoint, then shows the returned description and rows. Department and
 * person lists come from a helper that calls a second endpoint: with UCON 0 at creation, then with
 * UCON 1 and a department code each time the department changes. Tapping a row stores its customer
 * number, name and archive id on the shared MyApp object, then opens the screen matching the
 * selected record kind.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

public class T6totalchk extends AppCompatActivity {
	private String[] s_date;
	private Spinner t1_date;
	private String[] s_pitem;
	private Spinner t1_pitem;
	private String[] s_citem;
	private Spinner t1_citem;
	private String[] s_depart;
	private Spinner t1_depart;
	/**
	 * Person items are replaced each time a department is chosen, so they always match the adapter
	 * on the person spinner.
	 */
	private String[] s_player;
	private Spinner t1_player;
	
	private CheckBox t1_px;
	private Button btn_ok;

	private TextView t_ms;
	private String[] plist;

	private TextView t_lname;
	private TextView t_lplayer;
	private TextView t_ldate;
	private TextView t_ltype;
	private TextView t_lvip;
	private TextView t_lphoto;

	private ListView tollv;
	private T6tkAdapter toladapter;
	/**
	 * Rows currently shown, kept so the click handler can read the row at the tapped position;
	 * each entry is one '$'-separated record.
	 */
	private String[] tollist;
	
	private MyApp tmpApp; //系统设置值
	private ImageButton t1_back;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		// The window feature request comes before setContentView because Android only accepts
		// feature requests before content is set.
		setContentView(R.layout.activity_t6totalchk);
		//修改状态栏为自定义颜色
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
		tmpApp=((MyApp)getApplication());
		try{
			//日期
			String re="今天,昨日,本周,上周,本月,上月,本季度,上季度";
			s_date=re.split(",");
			t1_date=(Spinner) findViewById(R.id.t1_tk_date);
			ArrayAdapter<String> adapter_notif=new ArrayAdapter<String>(this,R.layout.font_spinner, s_date);
			t1_date.setAdapter(adapter_notif);
			//人员类型
			re="负责人,服务人,销售人";
			s_pitem=re.split(",");
			t1_pitem=(Spinner) findViewById(R.id.t1_tk_pitem);
			ArrayAdapter<String> adapter_code=new ArrayAdapter<String>(this,R.layout.font_spinner, s_pitem);
			t1_pitem.setAdapter(adapter_code);
			//明细
			re="新增基本资料,新增购买记录,新增服务记录,服务计划,客户意向,资源分配转移";
			s_citem=re.split(",");
			t1_citem=(Spinner) findViewById(R.id.t1_tk_citem);
			ArrayAdapter<String> adapter_unit=new ArrayAdapter<String>(this,R.layout.font_spinner, s_citem);
			t1_citem.setAdapter(adapter_unit);
			//部门
			re="无";
			// The helper returns a comma-joined list, so putting '无' first makes index 0 mean no
			// department; an empty reply gives '无,', and split drops the trailing empty piece,
			// leaving only '无'.
			re=re+","+WebGetDep("0","0");
			s_depart=re.split(",");
			t1_depart=(Spinner) findViewById(R.id.t1_tk_depart);
			ArrayAdapter<String> adapter_dis=new ArrayAdapter<String>(this,R.layout.font_spinner, s_depart);
			t1_depart.setAdapter(adapter_dis);
			//人员
			re="全部";
			s_player=re.split(",");
			t1_player=(Spinner) findViewById(R.id.t1_tk_player);
			ArrayAdapter<String> adapter_player=new ArrayAdapter<String>(this,R.layout.font_spinner, s_player);
			t1_player.setAdapter(adapter_player);
			//明细列表
			re=" $ $ $ $ $ $ $ ";
			tollist=re.split(",");
			tollv =(ListView)findViewById(R.id.t1_tk_tollv);
			toladapter=new T6tkAdapter(this, tollist);
			tollv.setAdapter(toladapter);
		}catch (Exception e) {
			Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
		}
		//信息列表的点击事件
		tollv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//获取操作项目对应值
				int citempos=t1_citem.getSelectedItemPosition();
				//跳转各自模块
				String re=tollist[position];
				// Field 0 is the customer number, 1 the name and 7 the archive id, so each row
				// needs at least eight '$'-separated fields.
				String[] chkm=re.split("\\$");
				String khbh=chkm[0];
				String com=chkm[1];
				String aid=chkm[7];
				if (!khbh.equals(" ")){
					//保存客户表编号到全局变量
					tmpApp.PSetKHBH(khbh);
					//保存客户名称到全局变量
					tmpApp.PSetNAME(com);
					//保存档案ID到全局变量
					tmpApp.PSetAID(aid);
					// Case numbers follow the order of the detail spinner's items; cases 0 and 5
					// both open T2basedis, and any other position stores the values but starts
					// nothing.
					switch (citempos){
						case 0://新增基本资料
							Intent intent0 = new Intent(T6totalchk.this, T2basedis.class);
							T6totalchk.this.startActivity(intent0);
							break;
						case 1://新增购买记录
							Intent intent1 = new Intent(T6totalchk.this, T2consdis.class);
							T6totalchk.this.startActivity(intent1);
							break;
						case 2://新增服务记录
							Intent intent2 = new Intent(T6totalchk.this, T2linkdis.class);
							T6totalchk.this.startActivity(intent2);
							break;
						case 3://服务计划
							Intent intent3 = new Intent(T6totalchk.this, T4plandis.class);
							T6totalchk.this.startActivity(intent3);
							break;
						case 4://客户意向
							Intent intent4 = new Intent(T6totalchk.this, T1adddis.class);
							T6totalchk.this.startActivity(intent4);
							break;
						case 5://资源分配转移
							Intent intent5 = new Intent(T6totalchk.this, T2basedis.class);
							T6totalchk.this.startActivity(intent5);
							break;
					}
				}
			}
		});
		//选中部门后，改变相应人员
		t1_depart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Items have the form name_code; the second '_'-separated piece is sent with UCON
				// 1 to fetch that department's people.
				String dep=s_depart[position];
				String wcode;
				if(!dep.equals("无")){
					String[] dep1=dep.split("_");
					wcode=dep1[1];
					wcode=WebGetDep("1",wcode);
				}else{
					wcode="";
				}
				// An empty reply leaves just '全部', since split drops the trailing empty piece of
				// '全部,'.
				String re="全部";
				re=re+","+wcode;
				s_player=re.split(",");
				t1_player=(Spinner) findViewById(R.id.t1_tk_player);
				ArrayAdapter<String> adapter_player=new ArrayAdapter<String>(T6totalchk.this,R.layout.font_spinner, s_player);
				t1_player.setAdapter(adapter_player);
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		//检索点击事件
		btn_ok=(Button) findViewById(R.id.t1_tk_btnok);
		btn_ok.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				String t1,t2,t3,t4,t5,t6;
				//获取操作项目对应值
				int citempos=t1_citem.getSelectedItemPosition();
				switch (citempos){
					case 0://新增基本资料
						// In every case t1 to t6 fill the type, photo, person, member, date and
						// name headers respectively, whatever the label text.
						t1="类型";t2="照片";t3="负责人";t4="会员";t5="日期";t6="姓名";
						break;
					case 1://新增购买记录
						t1="产品";t2="金额";t3="销售人";t4="数量";t5="日期";t6="姓名";
						break;
					case 2://新增服务记录
						t1="方式";t2="照片";t3="负责人";t4="跟踪人";t5="日期";t6="姓名";
						break;
					case 3://服务计划
						t1="分类";t2="类型";t3="负责人";t4="执行";t5="日期";t6="姓名";
						break;
					case 4://客户意向
						t1="分类";t2="参与";t3="负责人";t4="处理";t5="日期";t6="姓名";
						break;
					case 5://资源分配转移
						t1="类型";t2="会员";t3="负责人";t4="操作人";t5="日期";t6="姓名";
						break;
					default://
						t1="";t2="";t3="";t4="";t5="";t6="";
						break;
				}
				//显示列标题
				t_lname=(TextView)findViewById(R.id.t1_tk_lname);
				t_lname.setText(t6);
				t_lplayer=(TextView)findViewById(R.id.t1_tk_lplayer);
				t_lplayer.setText(t3);
				t_ldate=(TextView)findViewById(R.id.t1_tk_ldate);
				t_ldate.setText(t5);
				t_ltype=(TextView)findViewById(R.id.t1_tk_ltype);
				t_ltype.setText(t1);
				t_lvip=(TextView)findViewById(R.id.t1_tk_lvip);
				t_lvip.setText(t4);
				t_lphoto=(TextView)findViewById(R.id.t1_tk_lphoto);
				t_lphoto.setText(t2);
				//获取选中日期值
				String re1=t1_date.getSelectedItemPosition()+"";
				String re2=t1_pitem.getSelectedItemPosition()+"";
				String re3=t1_citem.getSelectedItemPosition()+"";
				//获取选中值(部门)
				String re41=t1_depart.getSelectedItem().toString();
				// '无' sends an empty department code; otherwise the second '_' piece is sent, so
				// 'Sales_12' becomes '12'.
				if(!re41.equals("无")){
					String[] re4=re41.split("_");
					re41=re4[1];
				}else{
					re41="";
				}
				//获取选中值
				String re51=t1_player.getSelectedItem().toString();
				// '全部' becomes person code 0; any other item sends its second '_' piece.
				if(re51.equals("全部")){
					re51="0";
				}else{
					String[] re5=re51.split("_");
					re51=re5[1];
				}
				//获取判断值
				t1_px=(CheckBox)findViewById(R.id.t1_tk_cpx);
				String re6="";
				if (t1_px.isChecked()) {
					re6="1";
				}else{
					re6="0";
				}
				//联网查询
				String retmp="";
				// Arguments go in the order period, department, person, role, detail, checkbox,
				// which the helper sends as UDAT, UDEP, UPLY, UITM, USEL and UPX.
				retmp=WebGetList(re1,re41,re51,re2,re3,re6);
				// t2 and t3 held column titles above and are reused from here for the description
				// and the row text; an empty reply shows a fixed label and the blank row.
				if(retmp.equals("")){
					t2="说明";
					t3=" $ $ $ $ $ $ $ ";
				}else{
					// The reply needs a ';' between a description part and a rows part.
					plist=retmp.split(";");
					t2=plist[0];
					t3=plist[1];
					
					//去掉前后[{}];
					t2=t2.substring(3,t2.length()-1);
					t3=t3.substring(3,t3.length()-1);
				}
				//显示说明
				t_ms=(TextView)findViewById(R.id.t1_tk_ms);
				t_ms.setText(t2);
				//显示信息列表
				if(t3.equals("")){
					t3=" $ $ $ $ $ $ $ ";
                }
				// Rows are split on commas, so no field of a row can contain a comma.
				tollist=t3.split(",");
				tollv =(ListView)findViewById(R.id.t1_tk_tollv);
				toladapter=new T6tkAdapter(T6totalchk.this, tollist);
				tollv.setAdapter(toladapter);
			}
		});
		//返回按钮
		t1_back=(ImageButton)findViewById(R.id.t1_tk_back);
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
		// UID is the user code without its first 8 characters when it is longer than 9: a
		// 12-character code sends its last 4, while a 9-character code is sent whole.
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
		// RndID is a random number from 0 to 9999, so successive request URLs differ.
		String ufrm=Integer.toString(new Random().nextInt(10000));
		String ufrm1="http://"+url+"/mp/T1TolWorkGet.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UCON="+ucon+"&USEL="+select1+"&RndID="+ufrm;
		//联网读取
		try {
			URL url1 = new URL(ufrm1);
			//使用HttpURLConnection打开连接
			HttpURLConnection urlConnection = (HttpURLConnection)url1.openConnection();
			// Connect and read each wait up to 50000 ms, and the request runs on the calling
			// thread, so the caller waits for the reply.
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
				while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
				//删除搜寻内容后数据
				String strAll=sb.toString();
				// Only text before the first ']}' is used; a body with no such marker, or one
				// starting with it, leaves the result empty.
				int ltm=strAll.indexOf("]}",0);
				if (ltm>0){
					//截取数据
					strResult = strAll.substring(1, ltm + 1);
					// For a body '{[a_1,b_2]}' the marker is at index 9, the first cut gives
					// '[a_1,b_2]' and this one gives 'a_1,b_2'.
					strResult = strResult.substring(1, strResult.length() - 1);
				}
			}
		}catch (Exception e) {
			// Any exception shows this toast and returns strResult as it stands; a status other
			// than 200 returns an empty string with no toast.
			Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
		}
		//将字符返回
		return strResult;
	}

	//显示信息数据
	private String WebGetList(String tk1,String tk2,String tk3,String tk4,String tk5,String tk6){
        //定义返回字符集
        String strResult="";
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
        //生成随机数
        String ufrm=Integer.toString(new Random().nextInt(10000));
        // Same credentials and RndID as the department helper, sent to T1TolCheck with the six
        // filter values.
        String ufrm1="http://"+url+"/mp/T1TolCheck.aspx?DCODE="+dcode+"&UID="+upos+"&UCHK="+uchk+"&UTOK="+utok+"&UDAT="+tk1+"&UDEP="+tk2+"&UPLY="+tk3+"&UITM="+tk4+"&USEL="+tk5+"&UPX="+tk6+"&RndID="+ufrm;
        //联网读取
        try {
            URL url1 = new URL(ufrm1);
            //使用HttpURLConnection打开连接
            HttpURLConnection urlConnection = (HttpURLConnection)url1.openConnection();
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
                while ((line=br.readLine())!=null ) {
                    sb.append(line);
                }
                String strAll=sb.toString();
                int ltm=strAll.indexOf("]}",0);
                if (ltm>0){
                    //截取数据
                    strResult = strAll.substring(1, ltm + 1);
                }
            }
        }catch (Exception e) {
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        //将字符返回
        return strResult;
    }
}
