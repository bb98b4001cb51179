/*
 * Shows a filterable list of rows fetched from a server and lets the user open one for editing or
 * for a context-menu action. onCreate fills three spinners, loads the product entries through
 * WebGetType and the unfiltered list through WebGetList, then wires the list and the buttons. The
 * refresh button repeats the list request with the spinner positions and the search text as
 * filters. A tap or long press splits the chosen row on "$" and stores its first three fields in
 * the shared MyApp object, so the screens opened afterwards read the selection from there. The
 * fields list and msgnum are shared by every handler and are replaced together on each load.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T5use extends AppCompatActivity {
    private T5usAdapter sAdapter;

    private String[] s_date, s_item, s_pro;
    private String[] list;
    /**
     * Row count shown in the total label, or "0" when the reply was empty; the click handlers
     * treat "0" as meaning only the placeholder row is shown.
     */
    private String msgnum;
    private Spinner  t5_date, t5_item, t5_pro;
    private ListView  cus_listview;
    private EditText t5_inval;
    private TextView t5_msg;
    private Button btn_fresh;
    private ImageButton t5_back;

    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t5use);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));  //设置标题栏左侧时钟和电量的颜色
        tmpApp = (MyApp) getApplication();
        try {
            t5_inval = (EditText) findViewById(R.id.t5_inval);
            // Only the selected position of this spinner is sent by the refresh button, so the
            // placeholder at position 0 goes out as "0" and reordering entries changes the
            // request.
            s_date = "选择结束,今天结束,7天结束,15天结束,30天结束".split(",");
            t5_date =(Spinner) findViewById(R.id.t5_date);
            ArrayAdapter<String> spinner_date = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
            t5_date.setAdapter(spinner_date);

            // As with the date spinner, only the selected index is sent (as UIZE), never the entry
            // text.
            s_item = "姓名,电话,卡号,快捷码,会员级别".split(",");
            t5_item = (Spinner) findViewById(R.id.t5_item);
            ArrayAdapter<String> spinner_item = new ArrayAdapter<String>(this, R.layout.font_spinner, s_item);
            t5_item.setAdapter(spinner_item);

            // The placeholder is prepended to the server's comma-separated product entries; every
            // other entry needs an "_" because the refresh handler sends the text after the first
            // "_".
            s_pro = ("选择产品," + this.WebGetType()).split(",");
            t5_pro = (Spinner) findViewById(R.id.t5_pro);
            ArrayAdapter<String> spinner_pro = new ArrayAdapter<String>(this, R.layout.font_spinner, s_pro);
            t5_pro.setAdapter(spinner_pro);

            // msgnum is cleared first so the check after the split can tell whether the
            // empty-reply branch already set it.
            msgnum="";
            // "0" for product, date and field with empty search text requests the unfiltered list.
            String tmpa = WebGetList("0", "0", "0", "");
            if (tmpa.equals("")) {
                // An empty reply becomes one row of six blank "$"-separated fields so the adapter
                // still has a row to draw; msgnum "0" marks it as the placeholder.
                tmpa = " $ $ $ $ $ ";
                msgnum="0";
            }
            list = tmpa.split(",");
            // Otherwise the count is the number of comma-separated rows, e.g. a reply of
            // "r1,r2,r3" gives "3".
            if (msgnum.equals("")) {msgnum = Integer.toString(list.length);}
            cus_listview = (ListView) findViewById(R.id.t5_listview);
            sAdapter = new T5usAdapter(this, list);
            cus_listview.setAdapter(sAdapter);

        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        cus_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the placeholder row do nothing.
                if (msgnum.equals("0")) {return;}
                // Rows are "$"-separated: field 0 is stored as KHBH, field 1 as AID and field 2 as
                // NAME; T5useedit reads these three values back from tmpApp.
                String[] gd=list[position].split("\\$");
                String s_khbh=gd[0];
                String s_name=gd[2];
                String s_aid=gd[1];
                tmpApp.PSetKHBH(s_khbh); tmpApp.PSetNAME(s_name); tmpApp.PSetAID(s_aid);
                String con = tmpApp.PGetCON();
                // The string from PGetCON is read as one flag per character; a "1" at index 14
                // allows opening the edit screen, anything else shows a toast instead.
                if (con.substring(14, 15).equals("1")) {
                    Intent goto1 = new Intent(T5use.this, T5useedit.class);
                    startActivity(goto1);
                }else{
                    Toast.makeText(T5use.this, "没有修改使用信息权限", Toast.LENGTH_LONG).show();
                }
            }
        });
        cus_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press on the placeholder row, so no context
                // menu opens.
                if (msgnum.equals("0")) {return true;}
                String[] gd=list[position].split("\\$");
                String s_khbh=gd[0];
                String s_name=gd[2];
                String s_aid=gd[1];
                tmpApp.PSetFUN("");
                tmpApp.PSetKHBH(s_khbh); tmpApp.PSetNAME(s_name); tmpApp.PSetAID(s_aid);

                // The menu listener is installed again on every long press. Item 0 is always
                // added; items 1 to 5 only when the permission character at index 3, 6, 2, 8 or 28
                // is "1". These ids are the ones handled in onContextItemSelected.
                cus_listview.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        String con = tmpApp.PGetCON();
                        menu.add(0, 0, 0, "客户信息");
                        if (con.substring(3, 4).equals("1")) {menu.add(0, 1, 0, "新增跟踪");}
                        if (con.substring(6, 7).equals("1")) {menu.add(0, 2, 0, "新增意向");}
                        if (con.substring(2, 3).equals("1")) {menu.add(0, 3, 0, "新增购买");}
                        if (con.substring(8, 9).equals("1")) {menu.add(0, 4, 0, "客户任务");}
                        if (con.substring(28, 29).equals("1")) {menu.add(0, 5, 0, "发送短信");}
                    }
                });
                // Returning false leaves the long press unconsumed, so the list goes on to open
                // the context menu built by the listener just installed.
                return false;
            }
        });
        btn_fresh = (Button) findViewById(R.id.t5_fresh);
        btn_fresh.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sel_pro = t5_pro.getSelectedItem().toString();
                // The placeholder becomes "0"; any other entry is cut to the text after its first
                // "_", e.g. "Name_12" gives "12".
                if (sel_pro.equals("选择产品")) {sel_pro = "0"; }
                if (!sel_pro.equals("0")) {sel_pro = sel_pro.split("_")[1];}
                // Date and field filters are sent as spinner positions, not as text.
                String sel_date = Integer.toString(t5_date.getSelectedItemPosition());
                String sel_item = Integer.toString(t5_item.getSelectedItemPosition());
                String sel_inval = t5_inval.getText().toString();

                // Same steps as in onCreate: reset the count, fetch, substitute the placeholder
                // row on an empty reply, and count rows otherwise.
                msgnum="";
                String tmpa = WebGetList(sel_pro, sel_date, sel_item, sel_inval);
                if (tmpa.equals("")) {
                    tmpa = " $ $ $ $ $ ";
                    msgnum="0";
                }
                list = tmpa.split(",");
                if (msgnum.equals("")) {msgnum = Integer.toString(list.length);}

                cus_listview = (ListView) findViewById(R.id.t5_listview);
                // A new adapter is built over the new array rather than updating the previous one.
                sAdapter = new T5usAdapter(T5use.this, list);
                cus_listview.setAdapter(sAdapter);

                String msg = "合计：" + msgnum;
                t5_msg = (TextView) findViewById(R.id.t5_msg);
                t5_msg.setText(msg);
            }
        });
        t5_back = (ImageButton) findViewById(R.id.t5_back);
        t5_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                T5use.this.finish();
            }
        });
        // Shows the count from the initial load; the refresh handler rewrites this label after
        // each reload.
        String msg = "合计：" + msgnum;
        t5_msg = (TextView) findViewById(R.id.t5_msg);
        t5_msg.setText(msg);

    }

    /**
     * Asks T5ListGet.aspx for the product entries using the credentials held in tmpApp. It returns
     * the text inside the reply's outer brackets, or "" on a non-200 status, a reply without "]}",
     * or any exception (which also shows a toast). The caller splits the result on ",".
     */
    private String WebGetType(){
        String res = "";
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        // A code longer than 9 characters loses its first 8, e.g. 12 characters become the last 4;
        // codes of 9 or fewer characters are sent whole.
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码
        // Random value from 0 to 9999, sent as RndID so that consecutive request URLs differ.
        int rndID = new Random().nextInt(10000);     //生成随机数
        String semDate = "DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&RndID=" + Integer.toString(rndID);
        String wweb = "http://" + uport + "/mp/T5ListGet.aspx?" + semDate;
        try{
            HttpURLConnection htc = (HttpURLConnection) new URL(wweb).openConnection();
            // Connect and read limits of 50 seconds each.
            htc.setConnectTimeout(50000);
            htc.setReadTimeout(50000);
            htc.setRequestMethod("GET");
            htc.connect();
            if( htc.getResponseCode() == 200) {
                InputStream is = htc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line reply is joined into one string.
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String limsg = sb.toString();
                res = "";
                // For "{[a,b]}", iloc is 5; the first substring keeps "[a,b]" and the second
                // strips the brackets to "a,b". The first character of the reply is always
                // dropped.
                int iloc = limsg.indexOf("]}", 0);
                if (iloc > 0) {
                    limsg = limsg.substring(1, iloc + 1);
                    res = limsg.substring(1, limsg.length() - 1);
                }
            }

        } catch(Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return res;
    }

    /**
     * Same request, timeouts and bracket stripping as WebGetType, against T5List.aspx, with the
     * filters added as UION (product code), UITW (date position), UIZE (field position) and ZEVA
     * (search text).
     */
    private String WebGetList(String pcode,String idate,String iitem, String ival){
        String res = "";
        String dcode = tmpApp.PGetDCODE();
        String upid = tmpApp.PGetPcode();
        String uport = tmpApp.PGetUrl();
        String ucheck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (upid.length() > 9) {upid = upid.substring(8);}     //减短pcode为关键码

        int rndID = new Random().nextInt(10000);     //生成随机数
        // Only the search text is URL-encoded; the credentials and filter values go into the URL
        // as given.
        String semDate = "DCODE=" + dcode + "&UID=" + upid + "&UCHK=" + ucheck + "&UTOK=" + utok + "&UION=" + pcode + "&UITW=" + idate + "&UIZE=" +iitem + "&ZEVA=" + java.net.URLEncoder.encode(ival);
        semDate = semDate + "&RndID=" + Integer.toString(rndID);
        String wweb = "http://" + uport + "/mp/T5List.aspx?" + semDate;
        try{
            HttpURLConnection htc = (HttpURLConnection) new URL(wweb).openConnection();
            htc.setConnectTimeout(50000);
            htc.setReadTimeout(50000);
            htc.setRequestMethod("GET");
            htc.connect();
            if( htc.getResponseCode() == 200) {
                InputStream is = htc.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String limsg = sb.toString();
                res = "";
                int iloc = limsg.indexOf("]}", 0);
                if (iloc > 0) {
                    limsg = limsg.substring(1, iloc + 1);
                    res = limsg.substring(1, limsg.length() - 1);
                }
            }

        } catch(Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return res;
    }

    /**
     * Dispatches the context-menu ids added in the long-press listener; each target screen reads
     * the row stored in tmpApp. Returns true for every id, including ids it does not handle.
     */
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                startActivity(new Intent(this, T2basedis.class));
                break;
            case 1:
                // AID and ALTM are cleared before T2baselink opens, so that screen does not see
                // the AID of the selected row.
                tmpApp.PSetAID(""); tmpApp.PSetALTM("");
                startActivity(new Intent(this, T2baselink.class));
                break;
            case 2:
                startActivity(new Intent(this, T2baseadd.class));
                break;
            case 3:
                startActivity(new Intent(this, T2basecons.class));
                break;
            case 4:
                startActivity(new Intent(this, T2basework.class));
                break;
            case 5:
                startActivity(new Intent(this, T2basesms.class));
                break;
        }
        return true;
    }
}
