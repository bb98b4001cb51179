/*
 * Lists the gifts one customer received in the current activity. onCreate sets a header from
 * MyApp's customer and activity names, fills a date-range spinner and calls ShowList with "0". The
 * refresh button calls ShowList again, passing the spinner position as a string. ShowList fetches
 * a comma-separated reply through WebGetCusZproList, using the activity and customer codes MyApp
 * holds, and hands the rows to T3azlAdapter.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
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

//顾客在本活动的赠品记录
public class T3cuszprolist extends AppCompatActivity {
    private MyApp tmpApp;
    private Button t3_fresh;
    private ImageButton t3_back;
    private TextView t3_khbh;
    private Spinner t3_date;

    private ListView cuslv;

    private String[] s_date;
    private String[] plist;

    private T3azlAdapter sAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t3cuszprolist);
        Window window= getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp)getApplication();
        // If building the header, the spinner or the first list throws, a toast is shown and the
        // screen stays open.
        try {
            String khbh = tmpApp.PGetNAME() + "(" + tmpApp.PGetKHBH() + ")_" + tmpApp.PGetHNAM();
            this.t3_khbh = (TextView) findViewById(R.id.t3_czl_khbh);
            this.t3_khbh.setText(khbh);

            String s = "全部,本日,昨日,本周,上周,本月,上月";
            // The split gives 7 options, and their positions 0 to 6 are the DSEL values the
            // refresh button sends.
            this.s_date = s.split(",");
            this.t3_date = (Spinner) this.findViewById(R.id.t3_czl_date);
            ArrayAdapter<String> d_adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, this.s_date);
            this.t3_date.setAdapter(d_adapter);

            this.cuslv = (ListView) this.findViewById(R.id.t3_czl_cuslv);
            // The first load uses "0", the same value the refresh button sends while the spinner
            // still shows its first option.
            this.ShowList("0");
        }catch(Exception e){
            Toast.makeText(T3cuszprolist.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }

        this.t3_fresh = (Button)this.findViewById(R.id.t3_czl_fresh);
        this.t3_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T3cuszprolist.this.ShowList(Integer.toString(T3cuszprolist.this.t3_date.getSelectedItemPosition()));
            }
        });

        this.t3_back = (ImageButton)this.findViewById(R.id.t3_czl_back);
        this.t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T3cuszprolist.this.finish();
            }
        });
    }

    private void ShowList(String dsel){
        String strt = this.WebGetCusZproList(tmpApp.PGetHDBH(), tmpApp.PGetKHBH(), dsel);
        // An empty reply (a failed request or a body that could not be cut) becomes one
        // placeholder row of 7 blank "$"-separated fields, so the list shows one empty line.
        if (strt.equals("")) {
            strt = " $ $ $ $ $ $ ";
        }
        // Each comma-separated piece becomes one list row.
        this.plist = strt.split(",");
        this.sAdapter = new T3azlAdapter(this, this.plist,false);
        this.cuslv.setAdapter(sAdapter);
    }

    private String WebGetCusZproList(String hdbh,String khbh,String dsel){
        String DCODE=tmpApp.PGetDCODE();
        String pcode=tmpApp.PGetPcode();
        String url=tmpApp.PGetUrl();
        String second=tmpApp.PGetSecond();
        String DTOK=tmpApp.PGetDTOK();

        // UID rule: a code longer than 9 characters keeps its text from index 8 on; shorter codes
        // are sent whole.
        String pUID = ( pcode.length() > 9 ? pcode.substring( 8 ) : pcode );
        int rndint=(new Random()).nextInt(10000);  //随机数
        String strURL="http://"+url+"/mp/T3CusZPListGet.aspx?DCODE="+DCODE+"&UID="+pUID+"&UCHK="+second+
                "&UTOK="+DTOK+"&HDBH="+hdbh+"&KHBH="+khbh+"&DSEL="+dsel+"&RndID="+Integer.toString(rndint);
        String retstr="";
        try {
            URL url1 = new URL(strURL);
            HttpURLConnection conn=(HttpURLConnection) url1.openConnection();
            // Connecting and reading each wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode()==200){
                InputStream is = conn.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                StringBuilder sb = new StringBuilder();
                String line = null;
                // readLine strips line breaks, so a multi-line body is joined into one string.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }

                String strt = sb.toString();
                // The body is used only if it contains "]}" after index 0. The first substring
                // drops the first character and keeps everything up to the "]"; the second drops
                // one character from each end. For example, "{[a$b,c$d]}" has "]}" at index 9,
                // which gives "[a$b,c$d]" and then "a$b,c$d".
                int k = strt.indexOf("]}", 0);
                if (k > 0) {
                    retstr = strt.substring(1, k + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        }catch (Exception e){
            // On any exception a toast is shown and whatever retstr holds, at that point still "",
            // is returned.
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }

        return retstr;
    }
}
