/*
 * Shows a list of devices fetched from a server and lets the user pick one to edit, or fetch the
 * list again. onCreate and the refresh button both call WebGetList, split its reply on commas into
 * the list field, wrap it in a new T3ssAdapter and show the row count held in msgnum. A long press
 * stores field 0 of the chosen record through tmpApp.PSetAID and installs a one-entry context
 * menu. onContextItemSelected then starts T3scansetedt, which reads that id back through PGetAID.
 * list and msgnum are shared by all the handlers, so a long press acts on the result of the latest
 * fetch.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

//主要有查看设备，修改设备参数
public class T3scanset extends AppCompatActivity {
////////////////界面控件定义/////////////////////
private ListView cuslv;
    private TextView t3_msg;
    private Button t3_fresh;
    private ImageButton t3_back;
    /**
     * One record per row, each a "$"-separated string; T3ssAdapter shows fields 0 to 2, and the
     * long-press handler reads field 0 as the device id.
     */
    private String[] list;
    private T3ssAdapter sAdapter;

    protected static final String TAG =null;
    /**
     * Row count as text; "0" marks that the server returned nothing and the list holds only a
     * blank placeholder row.
     */
    private String msgnum;

    /////////////公用变量定义//////////////////////////////////
    private MyApp tmpApp;
////////////////////////////////////////////////////////
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            //////////无标题
            super.onCreate(savedInstanceState);
            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getSupportActionBar().hide();
            this.setContentView(R.layout.activity_t3scanset);
            getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
            //////////////////////////////////////////////////////////////////////////////
            //得到全局变量
            tmpApp = (MyApp) getApplication();
            try{
                //////////////初始化页面
                ///////////////////////////
                //////////////////得到列表/////////////////////
                msgnum="";
                // An empty reply becomes " $ $ " so split yields one row with three blank fields,
                // which T3ssAdapter needs because it reads indices 0 to 2; msgnum is forced to "0"
                // so the total reads 0, not 1.
                String vStr1 = WebGetList();
                if (vStr1.equals("")){
                    vStr1=" $ $ ";
                    msgnum="0";
                }
                // For example "A$1$x,B$2$y" gives two records and msgnum "2".
                list = vStr1.split(",");
                if(msgnum.equals("")){
                    msgnum = Integer.toString(list.length);
                }

                cuslv = (ListView) findViewById(R.id.t3_ss_cuslv);
                sAdapter = new T3ssAdapter(T3scanset.this, list);
                //将adapter添加到listview中
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);//单选

            }catch(Exception e){
                Toast.makeText(T3scanset.this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
            }
            //设置长按监听器，获取item id，修改其信息。
            cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The placeholder row is ignored; returning true consumes the press, so no
                    // context menu opens.
                    if(msgnum.equals("0")){
                        return true;
                    }
                    String tmpstr = list[position];
                    // "$" is escaped because split takes a regular expression, in which a bare "$"
                    // matches the end of input.
                    String[] strs = tmpstr.split("\\$");
                    String tmpAID = strs[0];//对应设备id
                    // Stored globally rather than in the Intent; T3scansetedt reads it with
                    // PGetAID.
                    tmpApp.PSetAID(tmpAID);//设定设备id
                    //////////取得当前点击的id
                    //////////////////////////////
                    cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                        @Override
                        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                            menu.add(0, 0, 0, "修改");
                        }
                    });
                    // Returning false lets the long click go on, so the ListView opens the context
                    // menu built above.
                    return false;

                }
            });
            //设置刷新按钮监听器
            t3_fresh = (Button)findViewById(R.id.t3_ss_fresh);
            t3_fresh.setOnClickListener(new View.OnClickListener() {
                @Override

                public void onClick(View v) {

                    // msgnum is cleared first so a "0" left from an earlier empty fetch does not
                    // stick after a fetch that returns rows.
                    msgnum = "";
                    String vStr1 = WebGetList();
                    if (vStr1.equals("")){
                        vStr1=" $ $ ";
                        msgnum ="0";
                    }
                    list = vStr1.split(",");
                    if(msgnum.equals("")){
                        msgnum = Integer.toString(list.length);
                    }

                    cuslv = (ListView) findViewById(R.id.t3_ss_cuslv);
                    // A new adapter is built for each fetch instead of updating the old one's
                    // array.
                    sAdapter = new T3ssAdapter(T3scanset.this, list);
                    //将adapter添加到listview中
                    cuslv.setAdapter(sAdapter);
                    cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    //总数显示
                    String s = "合计："+msgnum;
                    // The total is rewritten here because the text set in onCreate reflects only
                    // the first load.
                    t3_msg = (TextView) findViewById(R.id.t3_ss_msg);
                    t3_msg.setText(s);
                }

            });
            ////////////////////////退出///////////////////////
            //设置返回按钮的监听器
            t3_back = (ImageButton)findViewById(R.id.t3_ss_back);
            t3_back.setOnClickListener(new View.OnClickListener() {
                @Override
                //类似onClick事件
                public void onClick(View arg0) {
                    // Closes this screen and returns to the one that opened it.
                    finish();
                }
            });
            ////////////////总数显示
            String s = "合计："+msgnum;
            // Shows the count from the first load, or an empty count if the load threw before
            // msgnum was set.
            t3_msg = (TextView) findViewById(R.id.t3_ss_msg);
            t3_msg.setText(s);


            ///////////////////////////////////////////////////////////////////


        }
    /////////////得到除相关设备/////////////////
    private String WebGetList() {
        ////////////初始化全局变量/////////////////////////////
        String backStr = "";
        // WebGetList sends one GET built from tmpApp's session values and returns the text between
        // the outer brackets of the reply, or "" on a non-200 status, a body without "]}", or an
        // exception.
        String DCODE = tmpApp.PGetDCODE();
        String PCODE = tmpApp.PGetPcode();
        String IP = tmpApp.PGetUrl();
        String SEC = tmpApp.PGetSecond();
        String dTOK = tmpApp.PGetDTOK();
        ////////////初始化action变量////////////////////////////////
        String xaction = "T3scanset";
        // A code longer than 9 characters loses its first 8; a 12-character code keeps its last 4,
        // while a code of exactly 9 characters is sent whole.
        if (PCODE.length() > 9) {
            PCODE = PCODE.substring(8);
        }

        //////////////////////////////////
        String wbserverSite = "http://" + IP + "/mp/" + xaction + ".aspx?DCODE=" + DCODE + "&UID=" + PCODE + "&UCHK=" + SEC + "&UTOK=" + dTOK + "&RndID=" + Integer.toString((new Random()).nextInt(10000));
        //////////////////////////////////////////////////////////////////////
        URL url;
        // The URL built above puts the values into the query unencoded and appends a random RndID
        // from 0 to 9999.
        try {
            url = new URL(wbserverSite);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Both connect and read wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // Any status other than 200 leaves backStr as "", which the caller treats as an empty
            // list.
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder builder = new StringBuilder();
                String line = null;
                // readLine drops line breaks, so a multi-line body is joined into one string.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                backStr = builder.toString();
                // For the body {[x$y$z,p$q$r]}, "]}" is at index 14; substring(1,15) gives
                // [x$y$z,p$q$r] and the second substring strips the brackets to x$y$z,p$q$r.
                int d = backStr.indexOf("]}", 0);
                if (d > 0) {
                    backStr = backStr.substring(1, d + 1);
                    backStr = backStr.substring(1, backStr.length() - 1);
                } else {
                    backStr = "";
                }
            }
        } catch (Exception e) {
            // On failure the toast is shown and backStr keeps whatever it held before the
            // exception.
            Toast.makeText(T3scanset.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return backStr;
    }
    //////////选中某列时进一步操作///////////
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 0://载入设备修改页
                // No extras are added; the edit screen gets the device id from tmpApp.
                Intent t3sse = new Intent(T3scanset.this,T3scansetedt.class);
                startActivity(t3sse);
                break;
        }
        // Returns true for every item id, so the menu event always counts as handled.
        return true;
    }
    }
