/*
 * Lists the plans whose due state matches a spinner choice, opens a plan on tap and offers edit or
 * follow-up actions on long press. Loading is done by the refresh button's handler, which onResume
 * triggers. The list is therefore fetched on first display and again whenever the activity comes
 * back to the front. The handler calls WebGetList, turns the comma-separated reply into records
 * for a T4plAdapter and sets msgnum. msgnum feeds the total label and, when it is "0", tells the
 * list handlers that only a placeholder row exists. Row values are handed on through setters on
 * the shared MyApp object, not through intent extras.
 */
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

public class T1altplan extends AppCompatActivity {
    protected static final String TAG = "T1altplan";
    private MyApp tmpApp;

    private String[] s_dstr;
    private Spinner t1_dsel;

    private Button btn_fresh;

    private  T4plAdapter    sAdapter;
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
        setContentView(R.layout.activity_t1altplan);

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp=(MyApp)getApplication();

        try
        {
            // Due choices for the spinner
            String tmplst = "未过期,已过期,全部";
            s_dstr = tmplst.split(",");
            t1_dsel = (Spinner) findViewById(R.id.t1_ap_dsel);
            ArrayAdapter<String> ssDSTR = new ArrayAdapter<String>(this, R.layout.font_spinner,s_dstr);
            t1_dsel.setAdapter(ssDSTR);

            // The list is loaded in onResume, so that edited plans show when coming back
            msgnum="0";
            cuslv=(ListView) findViewById(R.id.t1_ap_cuslv);
        }
        catch(Exception ee)
        {
            Toast.makeText(T1altplan.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        // A tap opens the plan to carry it out
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
                // Skips the placeholder row that is shown when nothing was found.
                if(msgnum.equals("0")){return;}
                String[] ss=list[position].split("\\$");
                // Fields 0, 1 and 2 of the "$"-separated record go into MyApp before T4plandis
                // starts; the intent itself carries nothing.
                tmpApp.PSetAID(ss[0]);
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);
                Intent btd=new Intent(T1altplan.this,T4plandis.class);
                startActivity(btd);
            }
        });
        // Long press stores the plan and offers to edit it or to add a follow-up against it
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view ,int position, long id) {
                // Returning true on the placeholder consumes the long press, so no context menu
                // appears.
                if(msgnum.equals("0")){return true;}
                String[] ss=list[position].split("\\$");

                // FUN and ALTM are cleared so that values left by another screen do not stay in
                // MyApp alongside this plan.
                tmpApp.PSetFUN("");
                tmpApp.PSetAID(ss[0]);
                tmpApp.PSetALTM("");
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);

                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        String sCON=tmpApp.PGetCON();
                        // PGetCON is read as a string of "1"/"0" flags by position. Index 4 allows
                        // editing (menu id 0) and index 3 allows a follow-up (menu id 1), so the
                        // string must be at least five characters long.
                        if(sCON.substring(4,5).equals("1")) menu.add(0,0,0,"修改计划");
                        if(sCON.substring(3,4).equals("1")) menu.add(0,1,0,"新增跟踪");
                    }
                });
                // Returning false lets the ListView go on to show the context menu built by the
                // listener set just above.
                return false;
            }
        });

        // Reload the list for the selected due choice
        btn_fresh=(Button)findViewById(R.id.t1_ap_refresh);
        btn_fresh.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Positions 0 to 2 follow the order of the three due labels and are sent as DSEL.
                String tt = Integer.toString(t1_dsel.getSelectedItemPosition());

                msgnum="";
                String smsg = WebGetList(tt);
                // The placeholder has seven blank fields. msgnum "0" keeps the total at 0 and
                // makes the row handlers return early.
                if (smsg.equals("") ) {msgnum="0";smsg=" $ $ $ $ $ $ ";}
                list = smsg.split(",");
                // Otherwise the total is the number of comma-separated records, for example 3 for
                // "a,b,c".
                if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

                cuslv=(ListView) findViewById(R.id.t1_ap_cuslv);
                sAdapter=new T4plAdapter(T1altplan.this,list);
                cuslv.setAdapter(sAdapter);

                String tmptitle="合计："+ msgnum;
                t1_msg = (TextView)findViewById(R.id.t1_ap_msg);
                t1_msg.setText(tmptitle);
            }
        });

        t1_back = (ImageButton)findViewById(R.id.t1_ap_back);
        t1_back.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                T1altplan.this.finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including the first one after onCreate, so btn_fresh must
        // already be set up in onCreate before this runs.
        btn_fresh.performClick();
    }

    /* Fetches the plans due via HTTP GET; returns "" on failure or an empty result */
    private String WebGetList(String dsel)
    {
        String Rlist = "";
        String tDCODE  = tmpApp.PGetDCODE();
        String tcPcode = tmpApp.PGetPcode();
        String sUrl    = tmpApp.PGetUrl();
        String sKey   = tmpApp.PGetSecond();
        String tUTOK   = tmpApp.PGetDTOK();

        String tUSER=tcPcode;
        // Codes longer than nine characters lose their first eight.
        if (tUSER.length()>9) tUSER=tcPcode.substring(8);

        Random ran=new Random();
        int rint=ran.nextInt(10000);
        String rintstr=Integer.toString(rint);

        // All values are joined into the query as they are, and RndID varies from 0 to 9999 on
        // each call.
        String path="http://"+sUrl+"/mp/T1AltPlan.aspx?DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&DSEL="+dsel+"&RndID="+rintstr;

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

                String receiveData = response.toString();
                // Expects a bracketed list wrapped in one outer character, so {[a,b]} becomes a,b.
                // A reply without "]}" after index 0 leaves the result empty.
                int rend = receiveData.indexOf("]}");
                if (rend>0) {
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T1altplan.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids match the menu.add calls in the long-press listener. Nothing is passed in the
        // intent; the row values were stored in MyApp by the long press.
        switch (item.getItemId()) {
            case 0:
                Intent i0=new Intent(T1altplan.this,T4planedit.class);
                startActivity(i0);
                break;
            case 1:
                Intent i1=new Intent(T1altplan.this,T2baselink.class);
                startActivity(i1);
                break;
            default:
                break;
        }
        return true;
    }
}
