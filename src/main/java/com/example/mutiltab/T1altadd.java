/*
 * Lists records fetched from the server for a chosen date range and opens T1adddis for the one
 * tapped. The refresh handler sends the spinner position to T1AltAdd.aspx through WebGetList,
 * splits the reply into comma-separated rows for T1aaAdapter and shows the total. onCreate
 * triggers the handler once, so the list loads on entry. A tap stores the first three $-fields of
 * the row in MyApp before starting T1adddis, which reads AID from there.
 */
package com.example.mutiltab;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class T1altadd extends AppCompatActivity {
    protected static final String TAG = "T1altadd";
    private MyApp tmpApp;

    private String[] s_date;
    private Spinner t1_date;

    private Button btn_fresh;

    private  T1aaAdapter    sAdapter;
    private  ListView       cuslv;
    private  String[]       list;
    /**
     * The row count as text; "0" marks the placeholder row shown for an empty reply.
     */
    private  String         msgnum;

    private TextView t1_msg;
    private ImageButton t1_back;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1altadd);

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp=(MyApp)getApplication();

        try
        {
            // Date range choices for the spinner
            String tmplst = "全部,本日,本周,本月";
            // The position in this order, 0 to 3, is the value sent as UION.
            s_date = tmplst.split(",");
            t1_date = (Spinner) findViewById(R.id.t1_aa_date);
            ArrayAdapter<String> ssDate = new ArrayAdapter<String>(this, R.layout.font_spinner,s_date);
            t1_date.setAdapter(ssDate);

            // Starts at "0", so the tap handler ignores clicks until a load has filled list.
            msgnum="0";
            cuslv=(ListView) findViewById(R.id.t1_aa_cuslv);
        }
        catch(Exception ee)
        {
            Toast.makeText(T1altadd.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        // A tap opens the intention to handle it
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
                // The placeholder row carries no record, so a tap on it does nothing.
                if(msgnum.equals("0")){return;}
                String[] ss=list[position].split("\\$");
                tmpApp.PSetAID(ss[0]);
                // Field 0 goes to AID, which T1adddis uses for both its page and its save request;
                // fields 1 and 2 go to KHBH and NAME.
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);
                Intent btd=new Intent(T1altadd.this,T1adddis.class);
                startActivity(btd);
            }
        });

        // Reload the list for the selected date range
        btn_fresh=(Button)findViewById(R.id.t1_aa_refresh);
        btn_fresh.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                String tt = Integer.toString(t1_date.getSelectedItemPosition());

                // Cleared so the count is recomputed; only an empty reply pins it to "0".
                msgnum="";
                String smsg = WebGetList(tt);
                // An empty reply becomes one row of six blank $-separated fields, so the list
                // still shows a row while msgnum "0" disables taps on it.
                if (smsg.equals("") ) {msgnum="0";smsg=" $ $ $ $ $ ";}
                list = smsg.split(",");
                // Otherwise the total is the number of comma-separated rows, so "1$x$y,2$x$y"
                // counts 2.
                if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

                cuslv=(ListView) findViewById(R.id.t1_aa_cuslv);
                // Each refresh builds a new adapter, which replaces the previous rows.
                sAdapter=new T1aaAdapter(T1altadd.this,list);
                cuslv.setAdapter(sAdapter);

                String tmptitle="合计："+ msgnum;
                t1_msg = (TextView)findViewById(R.id.t1_aa_msg);
                t1_msg.setText(tmptitle);
            }
        });

        t1_back = (ImageButton)findViewById(R.id.t1_aa_back);
        t1_back.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                T1altadd.this.finish();
            }
        });

        // The first load is the refresh button's
        btn_fresh.performClick();
    }
    /* Fetches the pending intentions via HTTP GET; returns "" on failure or an empty result */
    private String WebGetList(String datesel)
    {
        // Stays "" unless a 200 reply contains "]}" after index 0. The refresh handler turns that
        // empty value into the placeholder row.
        String Rlist = "";
        String tDCODE  = tmpApp.PGetDCODE();
        String tcPcode = tmpApp.PGetPcode();
        String sUrl    = tmpApp.PGetUrl();
        String sKey   = tmpApp.PGetSecond();
        String tUTOK   = tmpApp.PGetDTOK();

        String tUSER=tcPcode;
        // Codes longer than 9 characters are sent from index 8 on, as in the other screens, so a
        // 10-character code sends its last 2 characters.
        if (tUSER.length()>9) tUSER=tcPcode.substring(8);

        Random ran=new Random();
        int rint=ran.nextInt(10000);
        String rintstr=Integer.toString(rint);

        // datesel is the spinner position, 0 to 3. RndID, 0 to 9999, varies the URL between
        // otherwise identical requests.
        String path="http://"+sUrl+"/mp/T1AltAdd.aspx?DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&UION="+datesel+"&RndID="+rintstr;

        try {
            URL url = new URL(path);
            HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
            // The connect and read limits are 50 seconds each.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader  in = new BufferedReader( new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String readLine;
                while ((readLine = in.readLine()) != null) {
                    response.append(readLine);
                }

                String receiveData = response.toString();
                int rend = receiveData.indexOf("]}");
                if (rend>0) {
                    // Drops the first two characters and everything from "]}" on, so "{[a,b]}"
                    // yields "a,b".
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            // A failure shows this toast and returns "", so the refresh handler shows the
            // placeholder row with a total of 0.
            Toast.makeText(T1altadd.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }

}
