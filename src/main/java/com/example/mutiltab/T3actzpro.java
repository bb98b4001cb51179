/*
 * Lets the user pick customers of the current activity and save a gift item and quantity for all
 * of them at once. onCreate fills three filter spinners with fixed choices and a gift spinner from
 * one server call, then loads the customer rows with a second call. Refresh re-queries using the
 * spinner positions, and a row tap opens that customer's detail screen. OK sends the checked rows'
 * keys, the gift name and the quantity in a third call. All three calls share plist and msgnum,
 * which must stay in step with the adapter's row order.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T3actzpro extends AppCompatActivity {
    protected static final String TAG = null;
    private String[] s_cl;			//状态
    private String[] s_pg;			//参与类别
    private String[] s_ds;			//跟踪天数
    /**
     * Gift names from the server, with "无" (none) always placed first so the default selection
     * means no gift.
     */
    private String[] s_zpro;
	/**
	 * Current customer rows, one string per row with fields separated by "$"; its order matches
	 * the list adapter's positions.
	 */
	private String[] plist;
	private ImageButton t3_back;
	private Button t3_fresh;
	private Button t3_OK;
	private Spinner t3_cl;			//状态
	private Spinner t3_pg;			//参与类别
	private Spinner t3_ds;			//跟踪天数
    private Spinner t3_zpro;
	private TextView t3_khbh;
    private EditText t3_num;        //数量
    private CheckBox t3_lsel;       //全选标志
    private MyApp tmpApp;
	/**
	 * Row count as a string, or "0" when the server returned nothing and plist holds a single
	 * placeholder row.
	 */
	private String msgnum;
    private ListView cuslv;
    private T3acAdapter sAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_t3actzpro);

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

		tmpApp = (MyApp) getApplication();
		String HDBH = tmpApp.PGetHDBH();
		String HNAM = tmpApp.PGetHNAM();
		try {
			String skdh=HNAM+"_"+HDBH;
			t3_khbh = (TextView) findViewById(R.id.t3_az_khbh);
			t3_khbh.setText(skdh);

			s_cl = "全部,已处理,未处理".split(",");
			t3_cl = (Spinner) findViewById(R.id.t3_az_cl);
			ArrayAdapter<String> aAdapter;
			aAdapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_cl);
			t3_cl.setAdapter(aAdapter);

			s_pg = "全部,意向参与,实际参与,实际购买,购买退货".split(",");
			t3_pg = (Spinner) findViewById(R.id.t3_az_pg);
			ArrayAdapter<String> dAdapter;
			dAdapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_pg);
			t3_pg.setAdapter(dAdapter);

			s_ds = "全部,连续2天参与,连续3天参与,连续4天参与,连续5天参与,连续6天参与,连续7天参与,连续14天参与,连续21天参与,连续28天参与".split(",");
			t3_ds = (Spinner) findViewById(R.id.t3_az_ds);
			ArrayAdapter<String> eAdapter;
			eAdapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_ds);
			t3_ds.setAdapter(eAdapter);

            // The gift list is fetched only here, so Refresh does not reload it.
            String zpro = "无," + WebGetZpro(HDBH);
            s_zpro = zpro.split(",");
            t3_zpro = (Spinner) findViewById(R.id.t3_az_zpro);
            ArrayAdapter<String> zAdapter;
            zAdapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_zpro);
            t3_zpro.setAdapter(zAdapter);

			msgnum="";
			// Positions "0","0","0" match the first spinner entries ("全部"), the same codes Refresh
			// would send with the default selections.
			String tmp = WebGetActCusGet(HDBH,"0","0","0");
			if (tmp.equals("")) {
				// Six "$" give seven blank fields, so code reading up to infos[6] still finds a
				// value in the placeholder row.
				tmp=" $ $ $ $ $ $ ";
				msgnum="0";
			}
			plist = tmp.split(",");
			// For example, a reply "A$..,B$..,C$.." splits into three rows and msgnum becomes "3".
			if (msgnum.equals("")) msgnum = Integer.toString(plist.length);
			cuslv = (ListView) findViewById(R.id.t3_az_cuslv);
			sAdapter = new T3acAdapter(T3actzpro.this, plist,false);
			cuslv.setAdapter(sAdapter);
			cuslv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}catch (Exception e) {
			Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
		}
        t3_lsel = (CheckBox) findViewById(R.id.t3_az_lsel);
        // Rebuilds the adapter over the current plist with the box state as its third argument, in
        // the slot that is false everywhere else, so any per-row selection made before is
        // replaced.
        t3_lsel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                cuslv = (ListView) findViewById(R.id.t3_az_cuslv);
                sAdapter = new T3acAdapter(T3actzpro.this, plist,isChecked);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            }
        });

		t3_fresh = (Button) findViewById(R.id.t3_az_fresh);
		t3_fresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String HDBH = tmpApp.PGetHDBH();
				// Spinner positions are sent as the filter codes, so the order of the fixed choice
				// strings in onCreate is what the server sees.
				String HCL =Integer.toString(t3_cl.getSelectedItemPosition());
				String HPG =Integer.toString(t3_pg.getSelectedItemPosition());
				String DSEL=Integer.toString(t3_ds.getSelectedItemPosition());
				msgnum="";
				String tmp = WebGetActCusGet(HDBH,HCL,HPG,DSEL);
				if (tmp.equals("")) {
					msgnum="0";
					tmp=" $ $ $ $ $ $ ";
				}
				plist = tmp.split(",");
				if (msgnum.equals("")) msgnum = Integer.toString(plist.length);
                cuslv = (ListView) findViewById(R.id.t3_az_cuslv);
                sAdapter = new T3acAdapter(T3actzpro.this, plist,false);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			}
		});

		cuslv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				// Ignores taps on the placeholder row shown when the list is empty.
				if(msgnum.equals("0")) return;

				String[] infos = plist[position].split("\\$");
				// Field 0 of the row is stored in the application object before T2basedis starts,
				// which is how the next screen knows the customer.
				String lsbh = infos[0];
				tmpApp.PSetKHBH(lsbh);
				Intent it1 = new Intent(T3actzpro.this, T2basedis.class);
				startActivity(it1);
			}
		});
		

		t3_OK = (Button) findViewById(R.id.t3_az_ok);
		t3_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                int i;
                String[] infos;
                String lsbhs="";
                // Walks every list position and reads the adapter's selection flag for it, so
                // plist and the adapter must come from the same load.
                for (i= 0; i <cuslv.getCount(); i++) {
                    boolean ck = sAdapter.getIsSelected().get(i);
                    if(ck) {
                        infos = plist[i].split("\\$");
                        if (lsbhs.equals("")) {
                            // Field 6 of each checked row is the key sent to the server. For
                            // example, checked rows with field 6 "K01" and "K03" give "K01$K03".
                            lsbhs = infos[6];
                        } else {
                            lsbhs = lsbhs + "$" + infos[6];
                        }
                    }
                }

                String HDBH = tmpApp.PGetHDBH();
                if (lsbhs.equals("")) {
                    Toast.makeText(T3actzpro.this, "未选择客户", Toast.LENGTH_LONG).show();
                    return;
                }

                t3_zpro = (Spinner) findViewById(R.id.t3_az_zpro);
                String ZPRO = t3_zpro.getSelectedItem().toString();

                t3_num = (EditText) findViewById(R.id.t3_az_num);
                String jsNum = t3_num.getText().toString();
                // The quantity is passed through MyApp.CheckCom, and an empty result is treated as
                // invalid input below.
                jsNum = tmpApp.CheckCom(jsNum);
                if (ZPRO.equals("无") || jsNum.equals("")) {
                    Toast.makeText(T3actzpro.this, "赠品输入错误", Toast.LENGTH_LONG).show();
                    return;
                }

                String ret, msg;
                ret = WebSetActZpro(HDBH, lsbhs, ZPRO, jsNum);
                // Only the reply body "2" counts as success, and every other reply, including an
                // empty one, shows the error toast.
                if (ret.equals("2")) {
                    msg = "保存成功";
                    Toast.makeText(T3actzpro.this, msg, Toast.LENGTH_LONG).show();
                } else {
                    msg = "执行出错";
                    Toast.makeText(T3actzpro.this, msg, Toast.LENGTH_LONG).show();
                    return;
                }
			}
		});

		t3_back= (ImageButton) findViewById(R.id.t3_az_back);
		t3_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}//end of onCreate

    //取赠品信息
    private String WebGetZpro(String HDBH){
        String urlpath;
        String retStr, msgstr="";
        int i;

        String DCODE = tmpApp.PGetDCODE();
        String YY_ID = tmpApp.PGetPcode();
        String HOST= tmpApp.PGetUrl();
        String UCHK  = tmpApp.PGetSecond();
        String UTOK  = tmpApp.PGetDTOK();
        // Only codes longer than nine characters are cut, keeping everything from index 8. A
        // 12-character code keeps its last four characters, and a 9-character code is sent
        // unchanged.
        if (YY_ID.length() >9) {
            YY_ID=YY_ID.substring(8);
        }

        // A random number from 0 to 9999 is appended so repeated otherwise-identical GET URLs
        // differ.
        int RndID = new Random().nextInt(10000);
        String RndStr= Integer.toString(RndID);

        String ServerIP="http://"+HOST+"/mp/T3ActZpro.aspx";
        urlpath = ServerIP+"?"+"DCODE="+DCODE+
                "&UID="+YY_ID+"&UCHK="+UCHK+"&UTOK="+UTOK+
                "&HDBH="+HDBH+"&RndID="+RndStr;
                // The connection is blocking and is made on the calling thread, with 50-second
                // connect and read limits.
                HttpURLConnection con;
        try {
            URL url = new URL(urlpath); //新建1个URL对象
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(50000);
            con.setReadTimeout(50000);
            con.setRequestMethod("GET");
            con.connect();
            if (con.getResponseCode() == 200) {
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, so line breaks in the reply are dropped
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }
                retStr=strBuilder.toString();
                // Parsing expects a reply shaped like "{[…]}". For "{[a,b]}", "]}" is at 5,
                // substring(1,6) gives "[a,b]", and trimming both ends leaves "a,b". A reply
                // without "]}" past index 0, or a non-200 status, yields "".
                i=retStr.indexOf("]}",0);
                if (i>0) {
                    msgstr=retStr.substring(1,i+1);
                    msgstr=msgstr.substring(1,msgstr.length()-1);
                }
            }
            return msgstr;
        } catch (Exception e) {
            // On any exception the user sees a network toast and the caller gets msgstr, normally
            // the empty string, so callers treat "" as no data.
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
            return msgstr;
        }
    }

	//取客户信息
	private String WebGetActCusGet(String HDBH,String HCL,String HPG,String DSEL){
		String urlpath;
		String retStr, msgstr="";
		int i;

		String DCODE = tmpApp.PGetDCODE();
		String YY_ID = tmpApp.PGetPcode();
		String HOST= tmpApp.PGetUrl();
		String UCHK  = tmpApp.PGetSecond();
		String UTOK  = tmpApp.PGetDTOK();
		if (YY_ID.length() >9) {
			YY_ID=YY_ID.substring(8);
		}

		int RndID = new Random().nextInt(10000);
		String RndStr= Integer.toString(RndID);

		// Returns the comma-separated customer rows for the given activity and filter codes,
		// parsed the same way as the gift list.
		String ServerIP="http://"+HOST+"/mp/T3ActCusGet.aspx";
		urlpath = ServerIP+"?"+"DCODE="+DCODE+
				"&UID="+YY_ID+"&UCHK="+UCHK+"&UTOK="+UTOK+
				"&HDBH="+HDBH+"&HCL="+HCL+
				"&HPG="+HPG+"&DSEL="+DSEL+"&RndID="+RndStr;

		HttpURLConnection con;
		try {
			URL url = new URL(urlpath); //新建1个URL对象
			con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(50000);
			con.setReadTimeout(50000);
			con.setRequestMethod("GET");
			con.connect();
			if (con.getResponseCode() == 200) {
				InputStream is = con.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder strBuilder = new StringBuilder();
				String line;
				while ((line = reader.readLine()) != null) {
					strBuilder.append(line);
				}
				retStr=strBuilder.toString();
				i=retStr.indexOf("]}",0);
				if (i>0) {
					msgstr=retStr.substring(1,i+1);
					msgstr=msgstr.substring(1,msgstr.length()-1);
				}
			}
			return msgstr;
		} catch (Exception e) {
			Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
			return msgstr;
		}
	}

    /**
     * Only the gift name goes through this. UTF-8 URL encoding turns "a b" into "a+b", and "" is
     * returned if the encoding is refused.
     */
    private String GetURLCode(String zpro){
        String enName = "";
        try {
            enName = URLEncoder.encode(zpro, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return enName;
    }

    //保存所选客户的赠品
    private String WebSetActZpro(String HDBH,String HLST,String ZPRO,String NUM){
        String urlpath;
        String retStr, msgstr="";
        int i;

        String DCODE = tmpApp.PGetDCODE();
        String YY_ID = tmpApp.PGetPcode();
        String HOST= tmpApp.PGetUrl();
        String UCHK  = tmpApp.PGetSecond();
        String UTOK  = tmpApp.PGetDTOK();
        if (YY_ID.length() >9) {
            YY_ID=YY_ID.substring(8);
        }

        int RndID = new Random().nextInt(10000);
        String RndStr= Integer.toString(RndID);
        String enname=GetURLCode(ZPRO);

        String ServerIP="http://"+HOST+"/mp/T3ActSetZpro.aspx";
        // The other values are inserted as they are. HLST carries the "$"-joined keys built by the
        // OK handler.
        urlpath = ServerIP+"?"+"RndID="+RndStr+
                "&DCODE="+DCODE+"&UID="+YY_ID+
                "&UCHK="+UCHK+"&UTOK="+UTOK+
                "&HDBH="+HDBH+"&HLST="+HLST+
                "&ZPRO="+enname+"&NUM="+NUM;

        HttpURLConnection con;
        try {
            URL url = new URL(urlpath); //新建1个URL对象
            con = (HttpURLConnection)url.openConnection();
            con.setConnectTimeout(50000);
            con.setReadTimeout(50000);
            con.setRequestMethod("GET");
            con.connect();
            if (con.getResponseCode() == 200) {
                InputStream is = con.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder strBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                }
                retStr=strBuilder.toString();
                // The reply is parsed as in the other two requests, and the caller compares the
                // extracted text with "2".
                i=retStr.indexOf("]}",0);
                if (i>0) {
                    msgstr=retStr.substring(1,i+1);
                    msgstr=msgstr.substring(1,msgstr.length()-1);
                }
            }
            return msgstr;
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
            return msgstr;
        }
    }

}
