package com.example.mutiltab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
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
            String tmplst = "\u5168\u90e8,\u672c\u65e5,\u672c\u5468,\u672c\u6708";
            s_date = tmplst.split(",");
            t1_date = (Spinner) findViewById(R.id.t1_aa_date);
            ArrayAdapter<String> ssDate = new ArrayAdapter<String>(this, R.layout.font_spinner,s_date);
            t1_date.setAdapter(ssDate);

            // An empty result is shown as a single placeholder row with a count of 0
            msgnum="";
            String smsg = WebGetList("0");
            if (smsg.equals("") ) { smsg=" $ $ $ $ $ ";msgnum="0";}
            list = smsg.split(",");
            if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

            cuslv=(ListView) findViewById(R.id.t1_aa_cuslv);
            sAdapter=new T1aaAdapter(T1altadd.this,list);
            cuslv.setAdapter(sAdapter);
        }
        catch(Exception ee)
        {
            Toast.makeText(T1altadd.this, "\u9875\u9762\u521d\u59cb\u5316\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_LONG).show();
        }
        // A tap opens the intention to handle it
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
                if(msgnum.equals("0")){return;}
                String[] ss=list[position].split("\\$");
                tmpApp.PSetAID(ss[0]);
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);
                Intent btd=new Intent(T1altadd.this,T1adddis.class);
                startActivity(btd);
            }
        });
        // Long press stores the customer and opens a context menu filtered by permissions
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view ,int position, long id) {
                if(msgnum.equals("0")){return true;}
                String[] ss=list[position].split("\\$");

                tmpApp.PSetFUN("");
                tmpApp.PSetAID("");
                tmpApp.PSetALTM("");
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);

                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        String sCON=tmpApp.PGetCON();
                        menu.add(0,0,0,"\u5ba2\u6237\u4fe1\u606f");
                        if(sCON.substring(3,4).equals("1")) menu.add(0,1,0,"\u65b0\u589e\u8ddf\u8e2a");
                        if(sCON.substring(8,9).equals("1")) menu.add(0,3,0,"\u5ba2\u6237\u4efb\u52a1");
                        if(sCON.substring(28,29).equals("1")) menu.add(0,4,0,"\u53d1\u9001\u77ed\u4fe1");
                    }
                });
                return false;
            }
        });

        // Reload the list for the selected date range
        btn_fresh=(Button)findViewById(R.id.t1_aa_refresh);
        btn_fresh.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                String tt = Integer.toString(t1_date.getSelectedItemPosition());

                msgnum="";
                String smsg = WebGetList(tt);
                if (smsg.equals("") ) {msgnum="0";smsg=" $ $ $ $ $ ";}
                list = smsg.split(",");
                if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

                cuslv=(ListView) findViewById(R.id.t1_aa_cuslv);
                sAdapter=new T1aaAdapter(T1altadd.this,list);
                cuslv.setAdapter(sAdapter);

                String tmptitle="\u5408\u8ba1\uff1a"+ msgnum;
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

        String tmptitle="\u5408\u8ba1\uff1a"+ msgnum;
        t1_msg = (TextView)findViewById(R.id.t1_aa_msg);
        t1_msg.setText(tmptitle);
    }
    /* Fetches the pending intentions via HTTP GET; returns "" on failure or an empty result */
    private String WebGetList(String bdcsel)
    {
        String Rlist = "";
        String tDCODE  = tmpApp.PGetDCODE();
        String tcPcode = tmpApp.PGetPcode();
        String sUrl    = tmpApp.PGetUrl();
        String sKey   = tmpApp.PGetSecond();
        String tUTOK   = tmpApp.PGetDTOK();

        // Long codes carry the user ID from position 8 on
        String tUSER=tcPcode;
        if (tUSER.length()>9) tUSER=tcPcode.substring(8);

        // Random parameter to avoid cached responses
        Random ran=new Random();
        int rint=ran.nextInt(10000);
        String rintstr=Integer.toString(rint);

        String path="http://"+sUrl+"/mp/T1AltAdd.aspx?DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&UION="+bdcsel+"&RndID="+rintstr;

        try {
            URL url = new URL(path);
            HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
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

                // Strip the surrounding wrapper characters up to the closing "]}"
                String receiveData = response.toString();
                int rend = receiveData.indexOf("]}");
                if (rend>0) {
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T1altadd.this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                Intent i0=new Intent(T1altadd.this,T2basedis.class);
                startActivity(i0);
                break;
            case 1:
                Intent i1=new Intent(T1altadd.this,T2baselink.class);
                startActivity(i1);
                break;
            case 3:
                Intent i3=new Intent(T1altadd.this,T2basework.class);
                startActivity(i3);
                break;
            case 4:
                Intent i4=new Intent(T1altadd.this,T2basesms.class);
                startActivity(i4);
                break;
            default:
                break;
        }
        return true;
    }
}
