/*
 * Shows customers for one of five reminder types picked by the "MALT" extra, lets the user check
 * rows and send their IDs to the server, and opens customer screens from row taps or a long-press
 * menu. onCreate sets the titles and MyApp's ALTM from that type and loads the list with filter
 * "0" through WebGetList. It splits the reply on commas into rows for a T1acAdapter, and the
 * refresh button reloads the list with the filter spinner's position. The two action buttons
 * collect field 0 of the checked rows and post them through WebAltSet; they differ only in RWPL,
 * "1" or "0". The chosen customer reaches later screens through MyApp setters, not intent extras.
 */
package com.example.mutiltab;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T1altcus extends AppCompatActivity {
    protected static final String TAG = "T1altcus";
    private MyApp tmpApp;

    private  T1acAdapter    sAdapter;
    private  ListView       cuslv;
    /**
     * Rows from the last fetch; the tap, long-press and button handlers all index into it by list
     * position.
     */
    private  String[]       list;
    /**
     * sitem holds the "MALT" type and is reused for every request on this screen. msgnum holds the
     * row count as text, and "0" marks the placeholder list.
     */
    private  String         msgnum,sitem;

    private TextView t1_altmsg, t1_ldate, t1_mnum;
    private CheckBox t1_lsel;

    private Button sel_PLAN,sel_OK,sel_refresh;
    private Spinner t1_dsel;
    private String[] s_dstr ;

    private ImageButton t1_back;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1altcus);

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp=(MyApp)getApplication();

        try
        {
            String smsgtitle,stmtitle;
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // The caller must pass "MALT". Any value other than "0" to "3" falls to the last
            // branch and is stored as "4".
            sitem = bundle.getString("MALT");

            // Titles depend on the reminder type passed in "MALT"
            if(sitem.equals("0"))
            {
                smsgtitle="\u4eca\u5929\u8fc7\u751f\u65e5\u7684\u987e\u5ba2";
                stmtitle ="\u5ba2\u6237\u751f\u65e5";
                // Besides the two titles, each branch records the type in MyApp with PSetALTM.
                tmpApp.PSetALTM("0");
            }
            else if (sitem.equals("1"))
            {
                smsgtitle="\u4ea7\u54c1\u5c06\u7528\u5b8c\u987e\u5ba2";
                stmtitle ="\u7ed3\u675f\u65e5\u671f";
                tmpApp.PSetALTM("1");
            }
            else if (sitem.equals("2"))
            {
                smsgtitle="\u4ea7\u54c1\u5df2\u7528\u5b8c\u987e\u5ba2";
                stmtitle ="\u7ed3\u675f\u65e5\u671f";
                tmpApp.PSetALTM("2");
            }
            else if (sitem.equals("3"))
            {
                smsgtitle="\u4f7f\u7528\u7ba1\u7406\u5c06\u5230\u671f\u987e\u5ba2";
                stmtitle ="\u7ed3\u675f\u65e5\u671f";
                tmpApp.PSetALTM("3");
            }
            else
            {
                smsgtitle="\u4f7f\u7528\u7ba1\u7406\u5df2\u5230\u671f\u987e\u5ba2";
                stmtitle ="\u7ed3\u675f\u65e5\u671f";
                tmpApp.PSetALTM("4");
            }
            t1_altmsg = (TextView)findViewById(R.id.t1_ac_msg);
            t1_altmsg.setText(smsgtitle);
            t1_ldate = (TextView)findViewById(R.id.t1_ac_ldate);
            t1_ldate.setText(stmtitle);

            String tmplst = "\u672a\u8fc7\u671f,\u5df2\u8fc7\u671f,\u5168\u90e8";
            // Three filter entries; the selected position 0 to 2 is sent as DSEL on refresh.
            s_dstr = tmplst.split(",");
            t1_dsel = (Spinner) findViewById(R.id.t1_ac_dsel);
            ArrayAdapter<String> ssDSTR = new ArrayAdapter<String>(this, R.layout.font_spinner,s_dstr);
            t1_dsel.setAdapter(ssDSTR);

            // An empty result is shown as a single placeholder row with a count of 0
            msgnum="";
            String smsg = WebGetList(sitem,"0");
            Log.i(TAG, "onCreate: "+smsg);
            // The placeholder splits into seven blank fields, enough for the field indexes 0 to 2
            // that the handlers read.
            if (smsg.equals("") ) { smsg=" $ $ $ $ $ $ ";msgnum="0";}
            list = smsg.split(",");
            // For example, a reply "r1,r2,r3" gives three rows and a total of "3".
            if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

            cuslv=(ListView) findViewById(R.id.t1_ac_cuslv);
            // false means the adapter starts with no rows checked.
            sAdapter = new T1acAdapter(T1altcus.this, list,false);
            cuslv.setAdapter(sAdapter);
            cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        catch(Exception ee)
        {
            Toast.makeText(T1altcus.this, "\u9875\u9762\u521d\u59cb\u5316\u9519\u8bef\uff0c\u8bf7\u8fd4\u56de\u91cd\u8bd5", Toast.LENGTH_LONG).show();
        }
        // Select all / none rebuilds the adapter with the new checked state
        t1_lsel=(CheckBox) findViewById(R.id.t1_ac_lsel);
        t1_lsel.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                cuslv=(ListView) findViewById(R.id.t1_ac_cuslv);
                // Building a new adapter with isChecked sets every row's checked state at once.
                // Any single checks held by the old adapter go away with it.
                sAdapter = new T1acAdapter(T1altcus.this, list,isChecked);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
                if(msgnum.equals("0")){return;}
                // Field 1 of the row is stored with PSetKHBH before T2basedis starts. The action
                // buttons below use field 0 instead.
                String khbh = list[position].split("\\$")[1];
                tmpApp.PSetKHBH(khbh);
                Intent btd=new Intent(T1altcus.this,T2basedis.class);
                startActivity(btd);
            }
        });
        // Long press stores the customer and opens a context menu filtered by permissions
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view ,int position, long id) {
                // Returning true consumes the long press, so no context menu appears for the
                // placeholder row.
                if(msgnum.equals("0")){return true;}
                String[] ss=list[position].split("\\$");
                String khbh= ss[1];
                String name= ss[2];

                // FUN and AID are reset to empty, and KHBH and NAME are set from fields 1 and 2 of
                // the pressed row, before any menu screen is started.
                tmpApp.PSetFUN("");
                tmpApp.PSetAID("");
                tmpApp.PSetKHBH(khbh);
                tmpApp.PSetNAME(name);

                // The menu builder is installed on each long press. Returning false below lets the
                // ListView go on to open the context menu this builder fills.
                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        // sCON is read as a string of flags: characters at indexes 3, 6, 8 and 28
                        // must be "1" to show menu items 1 to 4, so it needs at least 29
                        // characters. The item IDs match the cases in onContextItemSelected.
                        String sCON=tmpApp.PGetCON();
                        if(sCON.substring(3,4).equals("1")) menu.add(0,1,0,"\u65b0\u589e\u8ddf\u8e2a");
                        if(sCON.substring(6,7).equals("1")) menu.add(0,2,0,"\u65b0\u589e\u610f\u5411");
                        if(sCON.substring(8,9).equals("1")) menu.add(0,3,0,"\u5ba2\u6237\u4efb\u52a1");
                        if(sCON.substring(28,29).equals("1")) menu.add(0,4,0,"\u53d1\u9001\u77ed\u4fe1");
                    }
                });
                return false;
            }
        });
        sel_PLAN=(Button)findViewById(R.id.t1_ac_btnpl);
        sel_PLAN.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Join the IDs of the checked rows with "$"
                String klst="";
                // Every list position is checked against the adapter's getIsSelected map, using
                // the same index into list.
                for (int ii=0;ii<cuslv.getCount();ii++)
                {
                    if(sAdapter.getIsSelected().get(ii)==true)
                    {
                        String tmpa=list[ii].split("\\$")[0];

                        // A blank ID, such as the placeholder's " ", is skipped. Checked rows with
                        // IDs "11", " " and "15" give "11$15".
                        if (tmpa.equals(" ")) tmpa="";
                        if (tmpa.equals(""))  continue;

                        if (klst.equals(""))
                        {
                            klst=tmpa;
                        }
                        else
                        {
                            klst=klst+"$"+tmpa;
                        }
                    }
                }
                // This button sends RWPL "1". Only the reply "2" counts as success, so an empty
                // reply after a failure shows the error toast.
                String chk=WebAltSet(sitem,klst,"1");
                if(chk.equals("2"))
                {
                    Toast.makeText(T1altcus.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(T1altcus.this, "\u6267\u884c\u51fa\u9519", Toast.LENGTH_LONG).show();
                }
            }
        });
        sel_OK =   (Button)findViewById(R.id.t1_ac_btnok);
        sel_OK.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // Join the IDs of the checked rows with "$"
                String klst="";
                // Same collection of checked IDs as the plan button, joined with "$".
                for (int ii=0;ii<cuslv.getCount();ii++)
                {
                    if(sAdapter.getIsSelected().get(ii)==true)
                    {
                        String tmpa=list[ii].split("\\$")[0];

                        if (tmpa.equals(" ")) tmpa="";
                        if (tmpa.equals(""))  continue;

                        if (klst.equals(""))
                        {
                            klst=tmpa;
                        }
                        else
                        {
                            klst=klst+"$"+tmpa;
                        }
                    }
                }
                // This button sends RWPL "0" and otherwise matches the plan button.
                String chk=WebAltSet(sitem,klst,"0");
                if(chk.equals("2"))
                {
                    Toast.makeText(T1altcus.this, "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(T1altcus.this, "\u6267\u884c\u51fa\u9519", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reload the list for the selected expiry filter
        sel_refresh=(Button)findViewById(R.id.t1_ac_btnre);
        sel_refresh.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // The filter position is sent as text; for example, the third entry sends "2".
                String tt = Integer.toString(t1_dsel.getSelectedItemPosition());

                msgnum="";
                String smsg = WebGetList(sitem,tt);
                if (smsg.equals("") ) {msgnum="0";smsg=" $ $ $ $ $ $ ";}
                list = smsg.split(",");
                if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

                cuslv=(ListView) findViewById(R.id.t1_ac_cuslv);
                // The reloaded list starts with no rows checked.
                sAdapter = new T1acAdapter(T1altcus.this, list,false);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                String tmptitle="\u5408\u8ba1\uff1a"+ msgnum;
                t1_mnum = (TextView)findViewById(R.id.t1_ac_mnum);
                t1_mnum.setText(tmptitle);
            }
        });

        t1_back = (ImageButton)findViewById(R.id.t1_ac_back);
        t1_back.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                T1altcus.this.finish();
            }
        });
        // Shows the count from the onCreate load; afterwards only refresh updates this label.
        String tmptitle="\u5408\u8ba1\uff1a"+ msgnum;
        t1_mnum = (TextView)findViewById(R.id.t1_ac_mnum);
        t1_mnum.setText(tmptitle);
    }
    /* Fetches the reminder list via HTTP GET; returns "" on failure or an empty result */
    private String WebGetList(String altype,String data_sel)
    {
        String Rlist = "";
        String tDCODE  = tmpApp.PGetDCODE();
        String tcPcode = tmpApp.PGetPcode();
        String sUrl    = tmpApp.PGetUrl();
        String sKey   = tmpApp.PGetSecond();
        String tUTOK   = tmpApp.PGetDTOK();

        // Long codes carry the user ID from position 8 on
        String tUSER=tcPcode;
        // Codes longer than 9 characters are cut to their tail from index 8; for example
        // "ABCDEFGH123" gives "123".
        if (tUSER.length()>9) tUSER=tcPcode.substring(8);

        // Random parameter to avoid cached responses
        Random ran=new Random();
        // Gives a value from 0 to 9999.
        int rint=ran.nextInt(10000);
        String rintstr=Integer.toString(rint);

        // UALT carries the reminder type and DSEL the filter position.
        String path="http://"+sUrl+"/mp/T1AltCus.aspx?DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&UALT="+altype+"&DSEL="+data_sel+"&RndID="+rintstr;
        // The log line holds only the host, UALT and DSEL, not the other query values.
        Log.i(TAG, "WebGetList: "+sUrl+"/mp/T1AltCus.aspx?UALT="+altype+"&DSEL="+data_sel);
        try {
            URL url = new URL(path);
            HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();

            // Any status other than 200 leaves Rlist as "", which the callers turn into the
            // placeholder row.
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
                Log.i(TAG, "WebGetList: "+receiveData);
                int rend = receiveData.indexOf("]}");
                if (rend>0) {
                    // For example, "{[a,b]}" has "]}" at index 5, so this keeps "[a,b]" and the
                    // next line keeps "a,b". When "]}" is missing, Rlist stays "".
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T1altcus.this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }
    /* Sends the selected customers via HTTP GET; the server answers "2" on success */
    private String WebAltSet(String altype,String khlst,String rwpl)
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

        // HLST carries the "$"-joined IDs and is empty when no usable row was checked. ALTM
        // repeats the reminder type.
        String path="http://"+sUrl+"/mp/T1ACusRw.aspx?RndID="+rintstr+"&DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&ALTM="+altype+"&HLST="+khlst+"&RWPL="+rwpl;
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
                    // The reply is trimmed the same way, so "{[2]}" becomes "2", the value the
                    // buttons treat as success.
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            // On any exception the toast is shown and "" is returned, which the buttons report as
            // an error.
            Toast.makeText(T1altcus.this, "\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u540e\u7ee7\u7eed", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each menu ID starts its own screen. The customer picked on long press is already stored
        // in MyApp.
        switch (item.getItemId()) {
            case 1:
                Intent i1=new Intent(T1altcus.this,T2baselink.class);
                startActivity(i1);
                break;
            case 2:
                Intent i2=new Intent(T1altcus.this,T2baseadd.class);
                startActivity(i2);
                break;
            case 3:
                Intent i3=new Intent(T1altcus.this,T2basework.class);
                startActivity(i3);
                break;
            case 4:
                Intent i4=new Intent(T1altcus.this,T2basesms.class);
                startActivity(i4);
                break;
            default:
                break;
        }
        // Returns true for every item, including IDs not handled above.
        return true;
    }
}
