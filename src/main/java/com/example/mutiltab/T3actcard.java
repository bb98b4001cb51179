/*
 * Collects card numbers for the activity held in MyApp (HDBH and HNAM) and submits them in one
 * request. The slist field holds the accepted cards as a comma-separated string, and the list view
 * is always rebuilt from it. Add checks a typed card with the server through WebActChk, appends it
 * if it is new and rebuilds the adapter. A long press remembers the pressed card through PSetSEL
 * and opens a one-item context menu, whose Delete is handled in onContextItemSelected and removes
 * the card from slist. OK sends slist, with commas turned into "$", and a score flag through
 * WebActSet; both requests share the same URL building and reply parsing.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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

public class T3actcard extends AppCompatActivity {
    private MyApp tmpApp;
    /**
     * Comma-separated accepted cards, "" when there are none; Add keeps duplicates out and Delete
     * removes entries.
     */
    private String slist;
    private TextView t3_hdbh;
    private TextView t3_name;
    private EditText t3_card;
    private CheckBox t3_zs;
    private ListView cuslv;

    private Button btn_add;
    private Button btn_ok;
    private ImageButton t3_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();          //隐藏标题栏
        setContentView(R.layout.activity_t3actcard);
        // 设置状态栏颜色
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));
        tmpApp  = (MyApp) getApplication();
        String t3_hdbhx = tmpApp.PGetHDBH();
        String t3_namex = tmpApp.PGetHNAM();
        t3_hdbh= (TextView) findViewById(R.id.t3_aca_khbh);
        t3_hdbh.setText(t3_hdbhx);
        t3_name= (TextView) findViewById(R.id.t3_aca_name);
        t3_name.setText(t3_namex);

        t3_card= (EditText) findViewById(R.id.t3_aca_card);
        cuslv = (ListView) findViewById(R.id.t3_aca_cuslv);
        slist = "";
        String x = "";
        // x is always empty here, so the list starts as " , ", which splits into two rows that
        // each hold a single space.
        if(x.equals("")){
            x=" , ";
        }
        String[] strArray = x.split(",");

        cuslv=(ListView)findViewById(R.id.t3_aca_cuslv);
        //创建一个ArrayAdapter对象,第二个参数是ListView每个选项对应布局和id
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(T3actcard.this,R.layout.ls_t1info,strArray);
        cuslv.setAdapter(arrayAdapter);
        //设置长按监听
        cuslv.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                String tmps = slist;
                String[] cusarr = tmps.split(",");
                // 空列表时显示的占位行比cusarr多
                String curcard = position < cusarr.length ? cusarr[position] : "";
                tmpApp.PSetSEL(curcard);
                // The menu listener is set on each long press; it adds a single item with id 0,
                // the id that onContextItemSelected handles.
                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        contextMenu.add(0,0,0,"删除");
                    }
                });
                // Returning false leaves the long press unconsumed, so the list goes on to open
                // the context menu built by the listener set above.
                return false;
            }
        });
        //ADD
        btn_add = (Button) findViewById(R.id.t3_aca_add);
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t3cardx="";
                t3_card = (EditText) findViewById(R.id.t3_aca_card);
                t3cardx = t3_card.getText().toString();
                //获取屏幕上面的值
                t3cardx = tmpApp.CheckCom(t3cardx);
                if(t3cardx.equals("")){
                    return ;
                }
                //检查值
                String cardret = WebActChk(t3cardx);
                // Only "2" accepts the card; any other reply, including "" after a network
                // failure, shows the wrong-number toast.
                if (cardret.equals("2")) {
                    if(slist.equals("")){
                        slist = t3cardx;
                    }else{
                        //检查重复
                        String[] carr = slist.split(",");
                        // A match blanks t3cardx, so adding "12" to "12,34" leaves slist
                        // unchanged.
                        for (int i = 0; i < carr.length; i++) {
                            if(t3cardx.equals(carr[i])){
                                t3cardx = "";
                            }
                        }
                        if(!t3cardx.equals(""))
                        {
                            slist = slist + "," + t3cardx;
                        }
                    }
                    String[] strArray = slist.split(",");
                    cuslv=(ListView)findViewById(R.id.t3_aca_cuslv);
                    //创建一个ArrayAdapter对象,第二个参数是ListView每个选项对应布局和id
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(T3actcard.this,R.layout.ls_t1info,strArray);
                    // A new adapter replaces the rows, including the two placeholder rows once the
                    // first card is accepted.
                    cuslv.setAdapter(arrayAdapter);
                }
                else {
                    Toast.makeText(T3actcard.this, "号码错误",Toast.LENGTH_LONG).show();
                }
            }
        });
        //OK
        btn_ok = (Button) findViewById(R.id.t3_aca_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String t3hdbhx = tmpApp.PGetHDBH();
                t3_zs = (CheckBox) findViewById(R.id.t3_aca_score);
                boolean t3scox = t3_zs.isChecked();
                String t3scor = "1";
                String cusstr = slist;
                if(!t3scox){
                    // The checkbox becomes the HJF flag: checked sends "1" and unchecked sends
                    // "0".
                    t3scor = "0";
                }
                // With no collected cards nothing is sent.
                if (cusstr.equals("")) {
                    Toast.makeText(T3actcard.this, "无采集会员卡",Toast.LENGTH_LONG).show();
                    return ;
                }
                // The cards are joined with "$" for HLST, so "12,34" is sent as "12$34"; slist
                // itself keeps its commas.
                cusstr = cusstr.replace(",","$");
                String webret=WebActSet(t3hdbhx,t3scor,cusstr);
                // Only "2" reports success; unlike the other screens, this one stays open after a
                // successful save.
                if (webret.equals("2")) {
                    Toast.makeText(T3actcard.this, "保存成功",Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(T3actcard.this, "执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });
        //BACK
        t3_back = (ImageButton) findViewById(R.id.t3_aca_back);
        t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Asks the server whether one card is acceptable, sending it as CID. Returns the status parsed
     * from the reply, or "" on a non-200 status, on a reply without "]}" or after an exception.
     */
    private String WebActChk(String t3cardx) {
        String retstr = "";
        // 登录组件
        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        String second = tmpApp.PGetSecond();
        String dtok = tmpApp.PGetDTOK();
// 长度超过9时去掉前8位
        int pn = pcode.length();
        // A 12-character pcode keeps its last 4 characters; 9 or fewer are sent unchanged.
        if (pn > 9) pcode = pcode.substring(8);
// 取0-9999的随机数
        Random random = new Random();
        int rdnum = random.nextInt(10000);
// URL构建
        String webUrl = "http://" + url + "/mp/T3ActCardChk.aspx?RndID=" + Integer.toString(rdnum)
                + "&DCODE=" + dcode
                + "&UID=" + pcode
                + "&UCHK=" + second
                + "&UTOK=" + dtok
                + "&CID=" + t3cardx;
        try {
            URL lurl = new URL(webUrl);
            HttpURLConnection conn = (HttpURLConnection) lurl.openConnection();
            // Connecting and reading may each wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {// 等于200 表示请求成功
                InputStream instream = conn.getInputStream();// 获取网络输入流
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(instream));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String resp = response.toString();
                // A body of {[2]} is cut to "[2]" and then to "2", the value the Add handler
                // compares against.
                int retint = resp.indexOf("]}", 0);
                if (retint > 0) {
                    retstr = resp.substring(1, retint + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        } catch (Exception e) {
            // After this toast the method returns "", so the caller also shows the wrong-number
            // toast.
            Toast.makeText(T3actcard.this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return retstr;
    }
    /**
     * Sends the activity's HDBH, the "$"-joined card list and the score flag in one GET request.
     * Returns the parsed status under the same rules as WebActChk.
     */
    private String WebActSet(String t3hdbhx, String t3scor, String cusstr) {
        String retstr = "";
        // 登录组件
        String dcode = tmpApp.PGetDCODE();
        String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        String second = tmpApp.PGetSecond();
        String dtok = tmpApp.PGetDTOK();
// 长度超过9时去掉前8位
        int pn = pcode.length();
        if (pn > 9) pcode = pcode.substring(8);
        // 取0-9999的随机数
        Random random = new Random();
        int rdnum = random.nextInt(10000);
        // URL构建
        String webUrl = "http://" + url + "/mp/T3ActCard.aspx?RndID=" + Integer.toString(rdnum)
                + "&DCODE=" + dcode
                + "&UID=" + pcode
                + "&UCHK=" + second
                + "&UTOK=" + dtok
                + "&HDBH=" + t3hdbhx
                + "&HLST=" + cusstr
                + "&HJF="+ t3scor;
        try {
            URL lurl = new URL(webUrl);
            HttpURLConnection conn = (HttpURLConnection) lurl
                    .openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            // A non-200 status leaves retstr as "", which the OK handler reports as an error.
            if (code == 200) {// 等于200 表示请求成功
                InputStream instream = conn.getInputStream();// 获取网络输入流
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(instream));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String resp = response.toString();
                int retint = resp.indexOf("]}", 0);
                if (retint > 0) {
                    retstr = resp.substring(1, retint + 1);
                    retstr = retstr.substring(1, retstr.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T3actcard.this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return retstr;
    }
    /**
     * Handles the Delete item from the long-press menu and returns true for every item id, marking
     * the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id=item.getItemId();
        switch (id){
            //这边就是点击某个item的时候会调用的方法，在这里就是删除
            case 0:
                // curcard is the card stored by the most recent long press.
                String curcard = tmpApp.PGetSEL();
                if (!slist.equals("")) {
                    String[] cusarr = slist.split(",");
                    slist = "";
                    // Rebuilds slist without any entry equal to curcard and keeps the order:
                    // deleting "34" from "12,34,56" gives "12,56".
                    for (int i = 0; i < cusarr.length; i++) {
                        if (!curcard.equals(cusarr[i])) {
                            if(slist.equals(""))
                                slist = cusarr[i];
                            else
                                slist = slist + "," + cusarr[i];
                        }
                    }
                    String x = slist;
                    // Removing the last card restores the two single-space placeholder rows shown
                    // at start-up.
                    if (x.equals("")) {
                        x = " , ";
                    }
                    String[] strArray = x.split(",");
                    cuslv = (ListView) findViewById(R.id.t3_aca_cuslv);
                    //创建一个ArrayAdapter对象,第二个参数是ListView每个选项对应布局和id
                    ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(T3actcard.this, R.layout.ls_t1info, strArray);
                    cuslv.setAdapter(arrayAdapter);

                }

                break;
                default:
        }
        return true;

    }
}
