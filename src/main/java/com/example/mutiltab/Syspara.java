/*
 * Settings screen for the server address and the three account codes. On open, WebSet splits the
 * saved address at its first dot into two fields, and ReadSet fills the account fields from a
 * ";"-joined record. Save cleans each field with tmpApp.CheckCom and joins the two address halves
 * with a dot. It writes the address as record "0" and the account codes as record "1" through
 * MyFile, then opens Userlogin and closes.
 */
package com.example.mutiltab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class Syspara extends AppCompatActivity {
	protected static final String TAG=null;
	private MyApp tmpApp;
	private Button 	btn_save;      	
	private Button 	btn_back;      	
	private EditText wsite;
	private EditText wsite2;
	private EditText wdcode;
	private EditText wpcode;
	private EditText wuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
		setContentView(R.layout.activity_syspara);
		getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));//设置状态栏颜色
		tmpApp = (MyApp) getApplication();
        wdcode= (EditText) findViewById(R.id.sp_dcode);
        wsite = (EditText) findViewById(R.id.sp_ser);
        wpcode= (EditText) findViewById(R.id.sp_pcode);
        wuid  = (EditText) findViewById(R.id.sp_uid);
        wsite2 = (EditText) findViewById(R.id.sp_ser2);
        // Both loaders only fill fields, so the buttons wired below always start from the saved
        // values or the built-in defaults.
        WebSet();
        ReadSet();
        btn_save=(Button) findViewById(R.id.sp_btn_save);
    	btn_save.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			hideKeyboard(v);
    			String Txtwsite=wsite.getText().toString();
     			String Txtwsite2=wsite2.getText().toString();
    			String Txtwdcode=wdcode.getText().toString();
    			String Txtwpcode=wpcode.getText().toString();
    			String Txtwuid=wuid.getText().toString();
    			
    			Txtwsite=tmpApp.CheckCom(Txtwsite);
    			Txtwsite2=tmpApp.CheckCom(Txtwsite2);
    			Txtwdcode=tmpApp.CheckCom(Txtwdcode);
    			Txtwpcode=tmpApp.CheckCom(Txtwpcode);
    			Txtwuid=tmpApp.CheckCom(Txtwuid);
    			
    			//转入不能包涵.域名
    			int m=Txtwsite.indexOf(".", 0);
    			// The first half must contain neither "." nor ":". For example, "shop" plus
    			// "host.example" joins to "shop.host.example", which WebSet later splits back at
    			// the first dot. The second half may contain dots.
    			int m2=Txtwsite.indexOf(":", 0);
    			if (m==-1 && m2==-1) {
    			    // If either half is empty the joined value is "", which the next check then
    			    // rejects.
    			    Txtwsite=(Txtwsite.equals("") || Txtwsite2.equals("")) ? "" : Txtwsite+"."+Txtwsite2;
    			} else {
    			    Toast.makeText(Syspara.this,"主域名不能包含.或者http://",Toast.LENGTH_LONG).show();
    			    return;
    			}
    			if (Txtwsite.equals("") || Txtwdcode.equals("") || Txtwpcode.equals("") || Txtwuid.equals("")) {
        			Toast.makeText(Syspara.this,"输入错误，请重新输入",Toast.LENGTH_LONG).show();
    			} else {
    				MyFile ms = new MyFile(getApplicationContext());
    				try {
    					ms.save(Txtwsite, "0");
    				} catch (Exception e)  {
    					Toast.makeText(Syspara.this, "读写错误", Toast.LENGTH_LONG).show();
    					return;
    				}
    				
    				// The field order dcode;pcode;uid matches the order ReadSet reads back by
    				// index.
    				String Msg = Txtwdcode + ";" + Txtwpcode+ ";" +Txtwuid;
    				try {
    					ms.save(Msg, "1");
    				} catch (Exception e) {
    					// If writing record "1" fails, the handler returns with no toast, leaving
    					// the user on this screen with record "0" already saved.
    					return;
    				}
    				Intent intent = new Intent(Syspara.this,Userlogin.class);
    			    startActivity(intent);
    		    	finish();
    			}
    	    }	
    	});
    	
    	btn_back=(Button) findViewById(R.id.sp_btn_back);
    	btn_back.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    	     	finish();
    	    } 
    	});

	}
	
	//隐藏键盘
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    
    private void ReadSet()  {
    	 //读取保存的账号配置
    	 MyFile fs = new MyFile(getApplicationContext());
         String DATA ="";
         try {
         	// A read failure is treated the same as having no saved record.
         	DATA = fs.read("1");
         } catch (Throwable e) {
        	e.printStackTrace();
        	DATA ="";
		 }
         if (!DATA.equals("")) {
        	String Dcode;
        	String Pcode;
        	String UID;
         	String[] TSK = DATA.split(";");
         	// A record with fewer than 3 parts leaves the fields empty. Any parts after the third
         	// are ignored.
         	if (TSK.length<3) {
         		return;
         	} else {
         	    Dcode = TSK[0];
         	    Pcode = TSK[1];
         	    UID   = TSK[2];
         		wdcode.setText(Dcode);
         		wpcode.setText(Pcode);
         		wuid.setText(UID);
         		 		
         	}
         }
    }
	
    private void WebSet()  {
    	 //读取保存的服务器地址
    	 MyFile fs = new MyFile(getApplicationContext());
         String URL = "";
         try {
        	 URL = fs.read("0");
         } catch (Throwable e) {
        	e.printStackTrace();
        	URL = "";
		 }
         String URL2 = "sampleapp";
         String URL3 = "vendor.example";
         int k=0;
         // A failed read gives "", which does not equal "0", so the split still runs: with k at -1
         // the default pair is shown.
         if (!URL.equals("0")) {
       	    k=URL.indexOf(".",0);
       	    // A value with no dot (k = -1) or a leading dot (k = 0) keeps the default pair.
       	    // Otherwise the text before the first dot goes in the first field and the rest goes in
       	    // the second.
       	    if (k>0) {
       	    	URL2=URL.substring(0, k);
     	    	URL3=URL.substring(k+1);
       	    }
      		wsite.setText(URL2);
    		wsite2.setText(URL3);
         } else {
      	    wsite.setText("sampleapp");
    	    wsite2.setText("vendor.example");
         }
       
    }	
    

}
