/*
 * Lists the customers added, made members or buying this month, chosen by the "MALT" extra, and
 * lets the user tick rows and submit them. onCreate loads the list once directly, and the refresh
 * button repeats that load. Both split the comma-separated reply from WebGet into records for a
 * T1acAdapter and set msgnum, whose value "0" marks the blank placeholder row. The select-all box
 * and every reload build a new adapter, and that is what sets or clears all the ticks. The two
 * submit buttons send the ticked ids from SelList, together with the MALT value, to the same
 * server page and differ only in RWPL. Row values reach later screens through setters on MyApp.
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.mutiltab.databinding.ActivityT1monthcusBinding;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T1monthcus extends AppCompatActivity {
    protected static final String TAG = "T1monthcus";
    private MyApp tmpApp;

    private  T1acAdapter    sAdapter;
    private  ListView       cuslv;
    private  String[]       list;
    private  String         msgnum,sitem;

    private ActivityT1monthcusBinding binding;
    private TextView t1_mnum;
    private CheckBox t1_lsel;

    private Button sel_PLAN,sel_OK,sel_refresh;

    private ImageButton t1_back;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        binding = ActivityT1monthcusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp=(MyApp)getApplication();
        // A follow-up saved from this list answers no reminder
        tmpApp.PSetALTM("");

        try
        {
            String smsgtitle,stmtitle;
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            // Without this extra, the lookup or the equals below throws and the catch shows the
            // initialisation toast.
            sitem = bundle.getString("MALT");

            // Titles depend on the month figure passed in "MALT"
            if(sitem.equals("0"))
            {
                smsgtitle="本月新增客户";
                stmtitle ="建档日期";
            }
            else if (sitem.equals("1"))
            {
                smsgtitle="本月新增会员";
                stmtitle ="入会日期";
            }
            else
            {
                // Any MALT value other than "0" and "1" selects the purchase titles.
                smsgtitle="本月购买客户";
                stmtitle ="购买日期";
            }
            binding.t1MocMsg.setText(smsgtitle);
            binding.t1MocLdate.setText(stmtitle);

            // An empty result is shown as a single placeholder row with a count of 0
            msgnum="";
            // The page name carries its own "?", because WebGet appends the session values with
            // "&".
            String smsg = WebGet("T1MonthCus.aspx?UALT="+sitem);
            if (smsg.equals("") ) { smsg=" $ $ $ $ $ $ ";msgnum="0";}
            list = smsg.split(",");
            if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

            cuslv=binding.t1MocCuslv;
            // Passing false starts with every row unticked.
            sAdapter = new T1acAdapter(T1monthcus.this, list,false);
            cuslv.setAdapter(sAdapter);
            cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        catch(Exception ee)
        {
            Toast.makeText(T1monthcus.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        // Select all / none rebuilds the adapter with the new checked state
        t1_lsel=binding.t1MocLsel;
        t1_lsel.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                cuslv=binding.t1MocCuslv;
                // The new adapter gives every row the value isChecked, so ticks set by hand are
                // replaced in both directions.
                sAdapter = new T1acAdapter(T1monthcus.this, list,isChecked);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view ,int position, long id) {
                // No action on the placeholder row.
                if(msgnum.equals("0")){return;}
                String[] ss=list[position].split("\\$");
                // Only the customer number and name are stored; a tap leaves AID untouched.
                tmpApp.PSetKHBH(ss[1]);
                tmpApp.PSetNAME(ss[2]);
                Intent btd=new Intent(T1monthcus.this,T2basedis.class);
                startActivity(btd);
            }
        });
        // Long press stores the customer and opens a context menu filtered by permissions
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view ,int position, long id) {
                if(msgnum.equals("0")){return true;}
                String[] ss=list[position].split("\\$");
                String khbh= ss[1];
                String name= ss[2];

                tmpApp.PSetFUN("");
                // FUN and AID are emptied so that no value set by another screen stays in MyApp
                // while this customer is handled.
                tmpApp.PSetAID("");
                tmpApp.PSetKHBH(khbh);
                tmpApp.PSetNAME(name);

                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        String sCON=tmpApp.PGetCON();
                        // Permission flags by index: 3 is follow-up (id 1), 6 is intention (id 2),
                        // 8 is customer task (id 3) and 28 is SMS (id 4). PGetCON must therefore
                        // be at least 29 characters long, or substring throws.
                        if(sCON.substring(3,4).equals("1")) menu.add(0,1,0,"新增跟踪");
                        if(sCON.substring(6,7).equals("1")) menu.add(0,2,0,"新增意向");
                        if(sCON.substring(8,9).equals("1")) menu.add(0,3,0,"客户任务");
                        if(sCON.substring(28,29).equals("1")) menu.add(0,4,0,"发送短信");
                    }
                });
                // Returning false lets the list go on to show the menu built above.
                return false;
            }
        });
        sel_PLAN=binding.t1MocBtnpl;
        sel_PLAN.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                // RWPL is 1 here and 0 on the OK button. If nothing is ticked, an empty HLST is
                // still sent.
                String chk=WebGet("T1MCusRw.aspx?ALTM="+sitem+"&HLST="+SelList()+"&RWPL=1");
                // Only a reply of exactly "2" counts as saved. An empty reply after a network
                // failure shows this error toast after the network one.
                if(chk.equals("2"))
                {
                    Toast.makeText(T1monthcus.this, "保存成功", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(T1monthcus.this, "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });
        sel_OK =   binding.t1MocBtnok;
        sel_OK.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                String chk=WebGet("T1MCusRw.aspx?ALTM="+sitem+"&HLST="+SelList()+"&RWPL=0");
                if(chk.equals("2"))
                {
                    Toast.makeText(T1monthcus.this, "保存成功", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(T1monthcus.this, "执行出错", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Reload the list
        sel_refresh=binding.t1MocBtnre;
        sel_refresh.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                msgnum="";
                String smsg = WebGet("T1MonthCus.aspx?UALT="+sitem);
                // Same placeholder rule as the first load in onCreate.
                if (smsg.equals("") ) {msgnum="0";smsg=" $ $ $ $ $ $ ";}
                list = smsg.split(",");
                if (msgnum.equals("")) {msgnum=Integer.toString(list.length);}

                cuslv=binding.t1MocCuslv;
                // Rebuilding the adapter with false clears all ticks.
                sAdapter = new T1acAdapter(T1monthcus.this, list,false);
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                String tmptitle="合计："+ msgnum;
                t1_mnum = binding.t1MocMnum;
                t1_mnum.setText(tmptitle);
            }
        });

        t1_back = binding.t1MocBack;
        t1_back.setOnClickListener(new ImageButton.OnClickListener(){
            @Override
            public void onClick(View v){
                T1monthcus.this.finish();
            }
        });
        // The total is set here for the first load; after that the refresh handler updates it.
        String tmptitle="合计："+ msgnum;
        t1_mnum = binding.t1MocMnum;
        t1_mnum.setText(tmptitle);
    }
    /* The ids of the checked rows joined with "$" */
    private String SelList()
    {
        // Example: for ids 101, 102 and 103 with the first and third ticked, the result is
        // "101$103".
        String klst="";
        for (int ii=0;ii<cuslv.getCount();ii++)
        {
            String tmpa=list[ii].split("\\$")[0];
            // Unticked rows are skipped, and so is the placeholder, whose id is a single space.
            if (!sAdapter.getIsSelected().get(ii) || tmpa.equals(" ")) continue;
            klst=klst.equals("") ? tmpa : klst+"$"+tmpa;
        }
        return klst;
    }

    /* Calls a page of the server (its own parameters given) via HTTP GET with the session; returns "" on failure or an empty result */
    private String WebGet(String page)
    {
        String Rlist = "";
        String tDCODE  = tmpApp.PGetDCODE();
        String tcPcode = tmpApp.PGetPcode();
        String sUrl    = tmpApp.PGetUrl();
        String sKey   = tmpApp.PGetSecond();
        String tUTOK   = tmpApp.PGetDTOK();

        String tUSER=tcPcode;
        // Over nine characters, the first eight are dropped.
        if (tUSER.length()>9) tUSER=tcPcode.substring(8);

        Random ran=new Random();
        int rint=ran.nextInt(10000);
        String rintstr=Integer.toString(rint);

        // page must include its own "?"; RndID gets a value from 0 to 9999.
        String path="http://"+sUrl+"/mp/"+page+"&DCODE="+tDCODE+"&UID="+tUSER+"&UCHK="+sKey+"&UTOK="+tUTOK+"&RndID="+rintstr;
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
                // A reply of {[a,b]} becomes a,b; anything without "]}" past the first character
                // leaves "".
                int rend = receiveData.indexOf("]}");
                if (rend>0) {
                    Rlist = receiveData.substring(1,rend+1);
                    Rlist = Rlist.substring(1,Rlist.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T1monthcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return Rlist;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Ids 1 to 4 match the entries added in the long-press menu. The chosen customer is
        // already stored in MyApp, and the intents carry nothing.
        switch (item.getItemId()) {
            case 1:
                Intent i1=new Intent(T1monthcus.this,T2baselink.class);
                startActivity(i1);
                break;
            case 2:
                Intent i2=new Intent(T1monthcus.this,T2baseadd.class);
                startActivity(i2);
                break;
            case 3:
                Intent i3=new Intent(T1monthcus.this,T2basework.class);
                startActivity(i3);
                break;
            case 4:
                Intent i4=new Intent(T1monthcus.this,T2basesms.class);
                startActivity(i4);
                break;
            default:
                break;
        }
        return true;
    }
}
