/*
 * Builds a form for adding a record to the customer held in MyApp and then submits it. onCreate
 * fetches one reply from T2BaseAddGet.aspx through WebGetBaseAdd, splits it into three tagged
 * sections, fills the type, hd and khbh spinners from them, and pre-fills the date field with
 * today. The date field opens a DatePickerDialog whose listener writes mYear, mMonth and mDay back
 * and redraws the text. The OK button reads the selections, calls WebSetAdd against
 * T2BaseAdd.aspx, and closes the screen on a reply of "2".
 */
package com.example.mutiltab;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Random;

public class T2baseadd extends AppCompatActivity {
    private TextView t2_pkhbh;
    private Spinner t2_type,t2_hd,t2_khbh;
    private String s_type[],s_hd[],s_khbh[];
	private EditText t2_date,t2_ms;
	private Button btn_ok;
	private ImageButton t2_back;
	private MyApp tmpApp;

    /**
     * Date currently shown in the field. mMonth is zero-based as Calendar gives it, so it is shown
     * plus one, and the picker is opened on these three values.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_DIALOG_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseadd);
		getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));

		tmpApp=(MyApp) getApplication();
		String t_khbh="",t_tmp="",str="";
		String TD="";
		String TDHD="";
		String TD_KHBH="";

		// Customer code and name come from the shared MyApp object, which the network helpers
		// below also read for the server address and credentials.
		t_khbh=tmpApp.PGetKHBH();
		t_tmp=tmpApp.PGetNAME();
		try{
            t_tmp=t_tmp+"("+t_khbh+")";
            t2_pkhbh= (TextView)findViewById(R.id.t2_ba_pkhbh);
            t2_pkhbh.setText(t_tmp);
            
            // the reply holds ';'-separated sections tagged "[0", "[1" and "[2"
            String T_TMP=WebGetBaseAdd(t_khbh);
            // Sections are picked by their first two characters, so their order in the reply does
            // not matter, and a later section with the same tag replaces an earlier one. An empty
            // reply splits into one empty string whose substring(0,2) throws, so the catch below
            // reports the error and closes the screen.
            String[] tmparray=T_TMP.split(";");
            for (int i=0;i<tmparray.length;i++){
                String t=tmparray[i].substring(0,2);
                if ( t.equals("[0")){
                    TD=tmparray[i];
                }
                if ( t.equals("[1")){
                    TDHD=tmparray[i];
                }
                if ( t.equals("[2")){
                    TD_KHBH=tmparray[i];
                }
            }

            // substring(3, length-1) drops the two-character tag, the character after it and the
            // last character, so a section written as "[0:a,b]" gives "a,b". The added first entry
            // makes spinner position 0 the none choice and position n the server's n-th item,
            // which matters because the save handler sends the position as ATYP.
            if ( TD.length()>2){
                str="无,"+TD.substring(3,TD.length()-1);
                s_type= str.split(",");
                t2_type= (Spinner)findViewById(R.id.t2_ba_type);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_type);
                t2_type.setAdapter(adapter);
            }

            // No none entry is added here, so the hd spinner holds only the server's items; the
            // save handler keeps the text before the first "_" of the chosen one.
            if ( TDHD.length()>2){
                str=TDHD.substring(3,TDHD.length()-1);
                s_hd= str.split(",");
                t2_hd= (Spinner)findViewById(R.id.t2_ba_hd);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_hd);
                t2_hd.setAdapter(adapter);
            }

            // The save handler sends the part after the first "_" of the chosen item as KID, so an
            // item "abc_12" is sent as "12".
            if ( TD_KHBH.length()>2){
                str=TD_KHBH.substring(3,TD_KHBH.length()-1);
                s_khbh= str.split(",");
                t2_khbh= (Spinner)findViewById(R.id.t2_ba_khbh);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner,s_khbh);
                t2_khbh.setAdapter(adapter);
            }

            final Calendar c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);

            // The month is stored zero-based, so one is added for display; there is no zero
            // padding, so the first month of a year appears as "1".
            str=Integer.toString(mYear)+"-"+Integer.toString(mMonth+1)+"-"+Integer.toString(mDay);
            t2_date =(EditText)findViewById(R.id.t2_ba_date);
            t2_date.setText(str);
		}catch(Exception ex){
		    str="页面初始化错误，请返回重试";
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

        t2_date.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The first call builds the dialog through onCreateDialog; the platform keeps that
                // managed dialog and reuses it on later calls.
                showDialog(DATE_DIALOG_ID);
            }
        });

        btn_ok = (Button) findViewById(R.id.t2_ba_ok);
        btn_ok.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
				String t_khbh="",t_kid="",t_atyp="",t_adat="",t_hid="",t_ams="";
				String u_khbh="",t="",str="",t_tmp="";

				t_khbh=tmpApp.PGetKHBH();
                u_khbh=t_khbh;

				// Views are looked up again on each click instead of relying on the fields set in
				// onCreate.
				t2_khbh= (Spinner)findViewById(R.id.t2_ba_khbh);
				str=t2_khbh.getSelectedItem().toString();
                if ( !str.equals("") ){
                    t=str.split("_")[1];
                    str=t;
                }
                t_kid=str;

				t2_type= (Spinner)findViewById(R.id.t2_ba_type);
                // The position is sent, not the label; with the none entry first, choosing the
                // third label sends "2".
                t_atyp=Integer.toString(t2_type.getSelectedItemPosition());

				t2_date =(EditText)findViewById(R.id.t2_ba_date);
                t_adat=t2_date.getText().toString();
				t2_hd= (Spinner)findViewById(R.id.t2_ba_hd);
				str=t2_hd.getSelectedItem().toString();
                if ( !str.equals("") ){
                    t=str.split("_")[0];
                    str=t;
                }
                t_hid=str;

				t2_ms =(EditText)findViewById(R.id.t2_ba_ms);
				t_ams=t2_ms.getText().toString();
				// The description passes through MyApp.CheckCom, and an empty result is replaced
				// by the default word so AMS is never sent empty.
				str=tmpApp.CheckCom(t_ams);
				if ( str.equals("") ){
					str="无";
				}
				t_ams=str;
                // The date is checked only for being empty, after the other values have been
                // collected.
                if ( t_adat.equals("") ){
                    str="日期不能为空";
                    Toast.makeText(T2baseadd.this, str, Toast.LENGTH_LONG).show();
                    return;
                }
				
				// WebSetAdd returns "" on a network failure or an unexpected body, so those cases
				// fall into the error branch below.
				t_tmp=WebSetAdd(u_khbh,t_kid,t_atyp,t_adat,t_hid,t_ams);
				// Only the exact reply "2" counts as saved and closes the screen; on anything else
				// the form stays open so the user can retry.
				if ( t_tmp.equals("2")){
				    str="保存成功";
					Toast.makeText(T2baseadd.this, str, Toast.LENGTH_LONG).show();
					finish();
				}else{
				    str="执行出错";
					Toast.makeText(T2baseadd.this, str, Toast.LENGTH_LONG).show();
				}
            }
        });
		
		t2_back = (ImageButton) findViewById(R.id.t2_ba_back);
        t2_back.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v) {
				finish();
            }
        }); 

    }

    /**
     * Uses the same year-month-day format as the initial text in onCreate, so a picked date and
     * the default look alike.
     */
    private void updateDisplay() {
        t2_date.setText(
                new StringBuilder()
                        .append(mYear).append("-")
                        .append(mMonth + 1).append("-")
                        .append(mDay));
    }

    /**
     * The picker reports a zero-based month, which is stored as is and shifted by one only in
     * updateDisplay.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
            };

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID is handled; any other id returns null and no dialog is shown.
        switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth, mDay);
        }
        return null;
    }

	/**
	 * Fetches the lists for the form. The body is read whole with line breaks dropped, and
	 * everything from its second character through the "]" of the first "]}" is returned, so a
	 * body "{[0:a];[1:b]}" gives "[0:a];[1:b]". A non-200 status, a body without "]}" past index
	 * 0, or any exception gives "", and an exception also shows a network error toast.
	 */
	private String WebGetBaseAdd(String KHBH) {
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
			// For example a 12-character code is sent as its last 4 characters, while a
			// 9-character code is sent whole.
			tUID=tPcode.substring(8);
		}else{
			tUID=tPcode;
		}
		// random id keeps the request from being served from a cache
		Random rnd = new Random();
        int tSeed=rnd.nextInt(10000);

		final String path ="http://"+tUrl+"/mp/T2BaseAddGet.aspx?DCODE="+tDCODE+"&UID="+tUID+"&UCHK="+tSecond+"&UTOK="+tDTOK+
		"&KHBH="+KHBH+"&RndID="+Integer.toString(tSeed);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both timeouts are 50000 ms, so a stalled connect or read can each take up to 50
            // seconds before the catch runs.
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
                }
            }
        }catch (Exception e) {
            str="网络故障，请检查后继续";
            Toast.makeText(T2baseadd.this, str, Toast.LENGTH_LONG).show();
        }
		return str_ret;
    }

	/**
	 * Returns the UTF-8 URL encoding of the value, or "" if that charset is refused; WebSetAdd
	 * applies it to the description before putting it into the query.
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
	 * Sends the new record and returns the server's status text. The six arguments become the
	 * PKHBH, KID, ATYP, ADAT, HID and AMS query parameters, with AMS URL-encoded.
	 */
	private String WebSetAdd(String PKHBH,String KID,String ATYP,String ADAT
	,String HID,String AMS) {
		String t_tmp="",str_ret="",str="";
		String tDCODE,tPcode,tUrl,tSecond,tDTOK;
		String tUID;

		tDCODE=tmpApp.PGetDCODE();
		tPcode=tmpApp.PGetPcode();
		tUrl=tmpApp.PGetUrl();
		tSecond=tmpApp.PGetSecond();
		tDTOK=tmpApp.PGetDTOK();
		
		if (tPcode.length()>9){
			tUID=tPcode.substring(8);
		}else{
			tUID=tPcode;
		}
		Random rnd = new Random();
        int tSeed=rnd.nextInt(10000);
		String tams=GetURLCode(AMS);
		final String path ="http://"+tUrl+"/mp/T2BaseAdd.aspx?RndID="+Integer.toString(tSeed)+"&DCODE="+tDCODE+"&UID="+tUID+"&UCHK="+tSecond+"&UTOK="+tDTOK+
		"&PKHBH="+PKHBH+"&KID="+KID+"&ATYP="+ATYP+"&ADAT="+ADAT
		+"&HID="+HID+"&AMS="+tams;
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
                // Compared with WebGetBaseAdd, one more outer pair is stripped: a body "{[2]}"
                // gives "[2]" and then "2", the value onCreate treats as success.
                int t_int=t_tmp.indexOf("]}",0);
                if ( t_int>0){
                    str_ret=t_tmp.substring(1,t_int+1);
                    str_ret=str_ret.substring(1,str_ret.length()-1);
                }
            }
        }catch (Exception e) {
            str="网络故障，请检查后继续";
            Toast.makeText(T2baseadd.this, str, Toast.LENGTH_LONG).show();
        }
		return str_ret;
    }

}
