/*
 * Form for adding a card to the customer held in MyApp. onCreate shows the customer, fills a fixed
 * term spinner of five entries, and fills a card-type spinner from the T2Para.aspx reply that
 * WebGetType returns. The OK button checks that the card id is given and both password entries
 * agree, then sends the values through WebSetCard to T2BaseCard.aspx. It tells success ("2") apart
 * from a duplicate ("9") and from any other reply.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class T2basecard extends AppCompatActivity {
    private TextView t2_khbh;
    private EditText t2_id,t2_pwd,t2_epwd;
    private Spinner t2_type,t2_num;
    private String[]s_type,s_num;
    private Button btn_ok;
	private ImageButton t2_back;
	private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basecard);
		getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));

		tmpApp=(MyApp) getApplication();
		String t_khbh="",t_tmp="",str="";

		t_khbh=tmpApp.PGetKHBH();
		t_tmp=tmpApp.PGetNAME();
		try{
            t_tmp=t_tmp+"("+t_khbh+")";
            t2_khbh= (TextView)findViewById(R.id.t2_bc_khbh);
            t2_khbh.setText(t_tmp);

            t2_pwd = (EditText) findViewById(R.id.t2_bc_pwd);
            t2_pwd.setText("");
            t2_epwd = (EditText) findViewById(R.id.t2_bc_pwd2);
            t2_epwd.setText("");

            // The term is sent by position, not by label, so this order fixes the codes: entry n
            // of the list is sent as n-1, and the fifth entry sends "4".
            str="1年,2年,3年,5年,10年";
            s_num= str.split(",");
            t2_num= (Spinner)findViewById(R.id.t2_bc_num);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_num);
            t2_num.setAdapter(adapter);

            // An empty reply splits into a single empty string, so the type spinner then holds one
            // blank entry instead of throwing.
            str=WebGetType();
            s_type= str.split(",");
            t2_type= (Spinner)findViewById(R.id.t2_bc_type);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.font_spinner,s_type);
            t2_type.setAdapter(adapter1);
		}catch(Exception ex){
		    str="页面初始化错误，请返回重试";
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}

        btn_ok = (Button) findViewById(R.id.t2_bc_ok);
        btn_ok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
				String t_khbh="",t_cid="",t_cty="",t_cyx="",t_cmm="";
				String u_khbh="",t_pwd2="",str="";

				t_khbh=tmpApp.PGetKHBH();
                u_khbh=t_khbh;

				// The id and both password fields pass through MyApp.CheckCom before use, so the
				// comparison below is made on those results.
				t2_id =(EditText)findViewById(R.id.t2_bc_id);
				str=t2_id.getText().toString();
				str=tmpApp.CheckCom(str);
				t_cid=str;
                // Both spinners are sent as position indexes, starting at 0.
                t_cty=Integer.toString(t2_type.getSelectedItemPosition());
                t_cyx=Integer.toString(t2_num.getSelectedItemPosition());

                t_cmm="";
                t2_pwd = (EditText) findViewById(R.id.t2_bc_pwd);
                str=t2_pwd.getText().toString();
				str=tmpApp.CheckCom(str);
                t_cmm=str;
				
                t_pwd2="";
                t2_epwd = (EditText) findViewById(R.id.t2_bc_pwd2);
                str=t2_epwd.getText().toString();
				str=tmpApp.CheckCom(str);
                t_pwd2=str;
				// both password entries must match and the card id must be given
				if ( !t_cmm.equals(t_pwd2) || t_cid.equals("") ){
                    str="输入错误";
                    Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
                    return;
				}
				
				// The customer code goes into WebSetCard's first parameter, which is sent as KID.
				str=WebSetCard(u_khbh,t_cid,t_cty,t_cyx,t_cmm);
				// "2" closes the screen; "9" keeps the form open with a duplicate message; "" from
				// a failed request and any other reply show the general error.
				if ( str.equals("2")){
				    str="保存成功";
					Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
					finish();
				}else if ( str.equals("9")){
				    str="数据重复";
					Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
				}else{
				    str="执行出错";
					Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
				}
            }
        });
		
		t2_back = (ImageButton) findViewById(R.id.t2_bc_back);
        t2_back.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
				finish();
            }
        }); 

    }

	/**
	 * Requests the card-type list with UTYPE=2. The body is read whole, cut after the "]" of the
	 * first "]}", stripped of its first character, then stripped of one more character at each
	 * end, so a body "{[a,b]}" gives "a,b". Any failure returns "", and an exception also shows a
	 * network toast.
	 */
	private String WebGetType() {
		String t_tmp="",str_ret="",str="";
		String tDCODE,tPcode,tUrl,tSecond,tDTOK;
		String tUID;

		tDCODE=tmpApp.PGetDCODE();
		tPcode=tmpApp.PGetPcode();
		tUrl=tmpApp.PGetUrl();
		tSecond=tmpApp.PGetSecond();
		tDTOK=tmpApp.PGetDTOK();
		
		// long codes are sent without their first 8 characters
		if (tPcode.length()>9){
			tUID=tPcode.substring(8);
		}else{
			tUID=tPcode;
		}
		// random id keeps the request from being served from a cache
		Random rnd = new Random();
        int tSeed=rnd.nextInt(10000);

		final String path ="http://"+tUrl+"/mp/T2Para.aspx?DCODE="+tDCODE+"&UID="+tUID+"&UCHK="+tSecond+"&UTOK="+tDTOK+
		"&UTYPE=2&RndID="+Integer.toString(tSeed);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 50000 ms, so while onCreate waits on this call a stalled connect or
            // read can each take up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int response = conn.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                t_tmp=sb.toString();
                int t_int=t_tmp.indexOf("]}",0);
                if ( t_int>0){
                    str_ret=t_tmp.substring(1,t_int+1);
                    str_ret=str_ret.substring(1,str_ret.length()-1);
                }
            }
        }catch (Exception e) {
            str="网络故障，请检查后继续";
            Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
        }
		return str_ret;
    }

	/**
	 * Returns the UTF-8 URL encoding of the value, or "" if that charset is refused; WebSetCard
	 * applies it to the password before placing it in the query.
	 */
	private String GetURLCode(String in_str){
		String code = "UTF-8";
		String t_str = "";
		try {
			t_str = URLEncoder.encode(in_str, code);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		return t_str;
	}

	/**
	 * Saves the card and returns the server's status text, parsed the same way as in WebGetType,
	 * so a body "{[9]}" yields "9". The arguments become the KID, CID, CTY, CYX and CMM query
	 * parameters, with CMM URL-encoded.
	 */
	private String WebSetCard(String KID,String CID,String CTY,String CYX
	,String CMM) {
		String t_tmp="",str_ret="",str="";
		String tDCODE,tPcode,tUrl,tSecond,tDTOK;
		String tUID;

		tDCODE=tmpApp.PGetDCODE();
		tPcode=tmpApp.PGetPcode();
		tUrl=tmpApp.PGetUrl();
		tSecond=tmpApp.PGetSecond();
		tDTOK=tmpApp.PGetDTOK();
		
		// Same code shortening as in WebGetType: a code of more than 9 characters loses its first
		// 8, so a 10-character code is sent as its last 2.
		if (tPcode.length()>9){
			tUID=tPcode.substring(8);
		}else{
			tUID=tPcode;
		}
		Random rnd = new Random();
        int tSeed=rnd.nextInt(10000);
		String tcmm=GetURLCode(CMM);
		final String path ="http://"+tUrl+"/mp/T2BaseCard.aspx?DCODE="+tDCODE+"&UID="+tUID+"&UCHK="+tSecond+"&UTOK="+tDTOK+
		"&KID="+KID+"&CID="+CID+"&CTY="+CTY+"&CYX="+CYX+"&CMM="+tcmm+"&RndID="+Integer.toString(tSeed);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int response = conn.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                t_tmp=sb.toString();
                int t_int=t_tmp.indexOf("]}",0);
                if ( t_int>0){
                    str_ret=t_tmp.substring(1,t_int+1);
                    str_ret=str_ret.substring(1,str_ret.length()-1);
                }
            }
        }catch (Exception e) {
            str="网络故障，请检查后继续";
            Toast.makeText(T2basecard.this, str, Toast.LENGTH_LONG).show();
        }
		return str_ret;
    }

}
