/*
 * Shows server records for the current HDBH, filtered by a date range and a ZPRO value, and lets
 * the user select rows and send a delete request for them. onCreate fills both spinners and the
 * first list from WebGetZpro and WebGetZproListGet, then wires up the select-all checkbox and the
 * refresh, delete and back controls. Each list load replaces plist and builds a new T3azlAdapter,
 * whose static selection map the delete handler reads by position, so the adapter and plist must
 * come from the same array. The three Web methods share one set of URL parameters and one way of
 * parsing the reply, and they run synchronously on the thread that calls them.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class T3actzprolist extends AppCompatActivity {
    protected final static String TAG=null;
    private MyApp tmpApp;
    private Button t3_OK;
    private Button t3_fresh;
    private ImageButton t3_back;
    private TextView t3_khbh;
    private Spinner t3_date,t3_zpro;
    private CheckBox t3_lsel;

    private ListView cuslv;

    private String[] s_date;
    private String[] s_zpro;
    private String[] plist;
    /**
     * Is set to "" before each load so the check after splitting can tell the cases apart: "0"
     * when the server returned nothing, otherwise the number of comma-separated entries in plist.
     */
    private String msgnum;  //数据个数代码;

    private T3azlAdapter sAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t3actzprolist);
        Window window= getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        String hdbh = tmpApp.PGetHDBH();
        String hnam = tmpApp.PGetHNAM();
        try {
            String khbh = hnam + "_" + hdbh;
            this.t3_khbh = (TextView) findViewById(R.id.t3_azl_khbh);
            this.t3_khbh.setText(khbh);

            // The position of the selected option (0 to 6) is sent as DSEL on refresh, so
            // reordering these options changes what the server receives.
            String s = "全部,本日,昨日,本周,上周,本月,上月";
            this.s_date = s.split(",");
            this.t3_date = (Spinner) this.findViewById(R.id.t3_azl_date);
            ArrayAdapter<String> d_adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, this.s_date);
            this.t3_date.setAdapter(d_adapter);

            // "无" becomes position 0, the default selection, which matches the ZPRO value used for
            // the first load below. If WebGetZpro returns "", split drops the trailing empty piece
            // and only "无" remains.
            s = "无," + this.WebGetZpro(hdbh);
            this.s_zpro = s.split(",");
            this.t3_zpro = (Spinner) this.findViewById(R.id.t3_azl_zpro);
            ArrayAdapter<String> z_adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, this.s_zpro);
            this.t3_zpro.setAdapter(z_adapter);

            //获取资料信息
            this.msgnum = "";
            // The first load uses "无" and date position "0", the defaults both spinners start on.
            String strt = this.WebGetZproListGet(hdbh, "无", "0");
            if (strt.equals("")) {
                this.msgnum = "0";
                // Placeholder: one entry that splits on "$" into seven single-space fields, so the
                // adapter can index fields 1 to 5 and shows a blank row. Its field 5 is not "无",
                // so it is never picked for deletion.
                strt = " $ $ $ $ $ $ ";
            }
            // Records are separated by commas and fields by "$"; a record that contains a comma
            // would be split into two entries.
            this.plist = strt.split(",");
            if (this.msgnum.equals("")) {
                this.msgnum = Integer.toString(this.plist.length);
            }
            this.cuslv = (ListView) this.findViewById(R.id.t3_azl_cuslv);
            this.sAdapter = new T3azlAdapter(this, this.plist,false);
            this.cuslv.setAdapter(sAdapter);
            this.cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }catch(Exception e){
            // Any failure above only shows this toast, and the rest of onCreate still runs.
            Toast.makeText(T3actzprolist.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }

        this.t3_lsel = (CheckBox)this.findViewById(R.id.t3_azl_lsel);
        this.t3_lsel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                T3actzprolist.this.cuslv = (ListView) T3actzprolist.this.findViewById(R.id.t3_azl_cuslv);
                T3actzprolist.this.sAdapter = new T3azlAdapter(T3actzprolist.this, plist,b);
                T3actzprolist.this.cuslv.setAdapter(sAdapter);
                T3actzprolist.this.cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });

        this.t3_fresh = (Button)this.findViewById(R.id.t3_azl_fresh);
        this.t3_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current spinner state: the ZPRO text and the date position as a string
                // (the fourth date option sends "3"). It then reloads the same way onCreate does,
                // with all rows unselected.
                String hdbh = tmpApp.PGetHDBH();
                String s = T3actzprolist.this.t3_zpro.getSelectedItem().toString();
                String dsel = Integer.toString(T3actzprolist.this.t3_date.getSelectedItemPosition());
                T3actzprolist.this.msgnum = "";
                String strt = T3actzprolist.this.WebGetZproListGet(hdbh,s,dsel);
                if (strt.equals("")) {
                    T3actzprolist.this.msgnum = "0";
                    strt = " $ $ $ $ $ $ ";
                }
                T3actzprolist.this.plist = strt.split(",");
                if (T3actzprolist.this.msgnum.equals("")) {
                    T3actzprolist.this.msgnum = Integer.toString(T3actzprolist.this.plist.length);
                }

                T3actzprolist.this.cuslv = (ListView) T3actzprolist.this.findViewById(R.id.t3_azl_cuslv);
                T3actzprolist.this.sAdapter = new T3azlAdapter(T3actzprolist.this, plist,false);
                T3actzprolist.this.cuslv.setAdapter(sAdapter);
                T3actzprolist.this.cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });

        this.t3_OK = (Button)this.findViewById(R.id.t3_azl_ok);
        this.t3_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String CON = tmpApp.PGetCON();
                // A "0" at index 16 of the PGetCON string stops the delete with a toast; the
                // string must be at least 17 characters long or substring throws.
                if (CON.substring(16,17).equals("0")){
                    Toast.makeText(T3actzprolist.this,"没有赠品记录删除权限",Toast.LENGTH_LONG).show();
                    return;
                }

                String ret = "";
                // Walks rows by position and assumes the static selection map belongs to the
                // adapter now on cuslv, so its positions line up with plist.
                for(int i=0;i<T3actzprolist.this.cuslv.getCount();i++){
                    if(T3azlAdapter.getIsSelected().get(i) ==true){
                        String s = T3actzprolist.this.plist[i];
                        String[] stmp = s.split("\\$");
                        //只删除未提交赠品
                        if (stmp[5].equals("无")) {
                            if (ret.equals("")) ret = stmp[6] + "_" + stmp[3];
                            else ret = ret + "$" + stmp[6] + "_" + stmp[3];
                        }
                    }
                }
                String hdbh = tmpApp.PGetHDBH();
                // An empty ret also covers rows that were selected but none of them eligible.
                if (ret.equals("")) {
                    Toast.makeText(T3actzprolist.this, "未选择客户",Toast.LENGTH_LONG).show();
                    return;
                }

                // Only the parsed reply "2" counts as success; anything else, including "" after a
                // network error, shows the error toast. The list is not reloaded after a delete.
                ret = T3actzprolist.this.WebSetZproDel(hdbh,ret);
                if (ret.equals("2")){
                    Toast.makeText(T3actzprolist.this, "删除完成",Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(T3actzprolist.this, "执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });


        this.t3_back = (ImageButton)this.findViewById(R.id.t3_azl_back);
        this.t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T3actzprolist.this.finish();
            }
        });
    }
    /**
     * Requests the ZPRO options for hdbh and returns the server's comma-separated list. Returns ""
     * on a non-200 status, on a reply without "]}", or on any exception, which also shows a toast.
     */
    private String WebGetZpro(String hdbh){
        String DCODE=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String DTOK=tmpApp.PGetDTOK();

        // A pcode longer than 9 characters is sent from index 8 on, so a 12-character pcode yields
        // its last 4; a pcode of 9 or fewer characters is sent whole.
        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        int rndint=(new Random()).nextInt(10000);  //随机数
        // These values go into the URL unencoded; only ZPRO and HLST pass through GetURLCode.
        String strURL="http://"+url+"/mp/T3ActZpro.aspx?DCODE="+DCODE+"&UID="+pUID+"&UCHK="+second+
                "&UTOK="+DTOK+"&HDBH="+hdbh+"&RndID="+Integer.toString(rndint);
        String retstr="";
        try {
            URL url1 = new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode()==200){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine strips line breaks, so a multi-line reply is joined into one string.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String strt = sb.toString();
                // For the body "{[a,b]}", k is 5, substring(1,6) gives "[a,b]", and trimming one
                // character from each end gives "a,b". The first character of the body is always
                // dropped, and a "]}" at index 0 is rejected by k > 0.
                int k = strt.indexOf("]}", 0);
                if (k > 0) {
                    retstr = strt.substring(1, k + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }

        return retstr;
    }

    /**
     * Makes the same request and parses it the same way as WebGetZpro, against the list endpoint,
     * adding the URL-encoded ZPRO and the date position DSEL.
     */
    private String WebGetZproListGet(String hdbh,String zpro,String dsel){
        String DCODE=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String DTOK=tmpApp.PGetDTOK();

        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        int rndint=(new Random()).nextInt(10000);  //随机数
        String strURL="http://"+url+"/mp/T3ActZPListGet.aspx?DCODE="+DCODE+"&UID="+pUID+"&UCHK="+second+
                "&UTOK="+DTOK+"&HDBH="+hdbh+"&ZPRO="+GetURLCode(zpro)+"&DSEL="+dsel+"&RndID="+Integer.toString(rndint);
        String retstr="";
        // credentials (UCHK, UTOK) are kept out of the log
        Log.i(TAG,"T3ActZPListGet.aspx?HDBH="+hdbh+"&DSEL="+dsel);
        try {
            URL url1 = new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode()==200){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String strt = sb.toString();
                // The whole reply body is logged here, unlike the URL above.
                Log.i(TAG,strt);
                int k = strt.indexOf("]}", 0);
                if (k > 0) {
                    retstr = strt.substring(1, k + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }

        return retstr;
    }

    /**
     * URL-encodes as UTF-8, so spaces become "+" and "$" becomes "%24". The "" fallback is only
     * returned if UTF-8 is unsupported, and Java requires UTF-8 support.
     */
    private String GetURLCode(String strs){
        String retstr="";
        try {
            retstr = URLEncoder.encode(strs, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return retstr;
    }

    /**
     * Sends the "$"-joined delete keys, URL-encoded, as HLST and returns the reply parsed the same
     * way as the other requests.
     */
    private String WebSetZproDel(String hdbh, String sclstr){
        String DCODE=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String DTOK=tmpApp.PGetDTOK();

        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        int rndint=(new Random()).nextInt(10000);  //随机数
        sclstr=GetURLCode(sclstr);

        String strURL="http://"+url+"/mp/T3ActZproDel.aspx?RndID="+Integer.toString(rndint)+
                "&DCODE="+DCODE+"&UID="+pUID+"&UCHK="+second+"&UTOK="+DTOK+"&HDBH="+hdbh+"&HLST="+sclstr;
        String retstr="";
        try {
            URL url1 = new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection) url1.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode()==200){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String strt = sb.toString();
                int k = strt.indexOf("]}", 0);
                if (k > 0) {
                    retstr = strt.substring(1, k + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        }catch (Exception e){
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }

        return retstr;
    }
}
