/*
 * Shows a filterable list of scan records fetched over HTTP and lets the user open, delete or pass
 * on selected rows. onCreate fills five filter spinners and the list from server GET requests,
 * then wires up the buttons. The refresh button, and delete from the context menu, rebuild the
 * list from the current spinner choices. Every web helper follows one pattern: build a query from
 * session values held in the MyApp object, read the body, and cut out the text inside the first
 * bracket pair. Rows are comma-separated and the fields within a row are '$'-separated; the row
 * array list and the count text msgnum are shared by every handler.
 */
package com.example.mutiltab;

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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T6totalscanlist extends AppCompatActivity {
    /**
     * Application object that supplies the server address, the session values and the permission
     * string. It also carries the long-pressed row to onContextItemSelected.
     */
    private MyApp tmpApp;
    protected static final String TAG=null;
    private T6tslAdapter sAdapter;
    private ImageButton t3_back;
    private Button t3_fresh,t3_update,t3_zpro;

    private CheckBox t3_lsel;

    private TextView t3_msg;
    private ListView cuslv;
    /**
     * Text entries behind each spinner, index-aligned with its adapter. In every array except
     * s_date, entry 0 is the literal 全部, which the handlers turn into an empty filter.
     */
    private String[] s_date,s_time,s_devid,s_hdbh,s_depart;
    private  Spinner t3_date,t3_time,t3_devid,t3_hdbh,t3_depart;

    /**
     * list holds the current rows as raw '$'-separated strings, index-aligned with the ListView.
     * msgnum is the row count as text, or "0" when the server sent nothing and list holds one
     * blank placeholder row.
     */
    private String msgnum,list[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t6totalscanlist);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = (MyApp) getApplication();

        try {
            {
                // The date filter is sent by position (0 to 5), not by text, so reordering these
                // six entries changes the DSEL value sent for each.
                s_date = "今天,昨天,本周,上周,本月,上月".split(",");
                t3_date = findViewById(R.id.t3_sl_date);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_date);
                t3_date.setAdapter(adapter);
            }

            {
                // Each server-backed spinner prepends 全部 to the comma list it receives. An empty
                // reply splits to just {全部}, because split drops the trailing empty string.
                String sp_x = WebGetType();
                s_time = ("全部,"+sp_x).split(",");
                t3_time = findViewById(R.id.t3_sl_time);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_time);
                t3_time.setAdapter(adapter);
            }

            {
                String sp_x = WebGetDevid(); //移动设备
                s_devid = ("全部,"+sp_x).split(",");
                t3_devid = findViewById(R.id.t3_sl_devid);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_devid);
                t3_devid.setAdapter(adapter);
            }

            {
                String sp_x = WebGetAction();   //活动编号
                s_hdbh = ("全部,"+sp_x).split(",");
                t3_hdbh = findViewById(R.id.t3_sl_hdbh);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_hdbh);
                t3_hdbh.setAdapter(adapter);
            }

            {
                // The department request passes 0 for both UCON and USEL.
                String uCon = "0";
                String uSel = "0";
                String sp_x = WebGetDep(uCon,uSel);   //所属分公司
                s_depart = ("全部,"+sp_x).split(",");
                t3_depart = findViewById(R.id.t3_sl_depart);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_depart);
                t3_depart.setAdapter(adapter);
            }

            // The initial load uses date position 0, type 全部 and empty activity, device and
            // department filters, the same values a refresh sends when nothing is chosen.
            msgnum ="";
            String tdLs = WebGetList("0","全部","","","");
            // An empty reply is replaced by one row of nine single-space fields so the adapter
            // still has a row to draw. msgnum is set to 0 so the count label and the long-press
            // handler treat the list as empty.
            if(tdLs.equals("")){
                tdLs = " $ $ $ $ $ $ $ $ ";
                msgnum="0";
            }
            list = tdLs.split(",");
            // Otherwise the count is the number of comma-separated rows; for example "a$..,b$.."
            // gives 2.
            if(msgnum.equals("")){
                msgnum = Integer.toString(list.length);
            }
            //取得ListViewCus对象
            cuslv = (ListView) findViewById(R.id.t3_sl_cuslv);
            // Passes false as the third argument, the same flag the checkbox handler forwards when
            // unchecked.
            sAdapter = new T6tslAdapter(T6totalscanlist.this, list,false);
            //绑定Adapter
            cuslv.setAdapter(sAdapter);
            //设置单选模式
            cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }catch (Exception e){
            // Any exception during setup ends up here. The toast asks the user to go back and
            // retry, and the listener wiring below still runs.
            Toast toast =  Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG);
            toast.show();
        }
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // While the placeholder row is showing, returning true consumes the long press so
                // no context menu opens.
                if(msgnum.equals("0")){
                    return true;
                }
                // The whole raw row is stored in the app object, because onContextItemSelected
                // receives only the menu item and reads the row back from there.
                final String rowsid = list[position];
                tmpApp.PSetAID(rowsid);

                // The menu listener is set anew on each long press, just before the list builds
                // its context menu.
                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        String uCon = tmpApp.PGetCON();
                        menu.add(0, 0, 0, "客户信息");
                        // Item 0 is always offered. Item 1, delete, appears only when the
                        // character at index 31 of the permission string from PGetCON is "1".
                        String cu_x = uCon.substring(31,32);
                        if(cu_x.equals("1")){
                            menu.add(0, 1, 0, "删除");
                        }
                    }
                });
                // Returning false leaves the long press unconsumed, so the ListView goes on to
                // show its context menu through the listener set above.
                return false;
            }
        });

        //多选控制
        t3_lsel = (CheckBox) findViewById(R.id.t3_sl_lsel);
        // Toggling the checkbox rebuilds the adapter over the same rows with the new checked
        // state, replacing the old adapter; no new request is made.
        t3_lsel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                //取得ListViewCus对象
                cuslv = (ListView) findViewById(R.id.t3_sl_cuslv);
                //初始化自定义适配器
                sAdapter = new T6tslAdapter(T6totalscanlist.this, list,b);
                //绑定Adapter
                cuslv.setAdapter(sAdapter);
                //设置单选模式
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            }
        });

        //刷新
        t3_fresh = (Button) findViewById(R.id.t3_sl_fresh);
        t3_fresh.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The date filter is the spinner position. The type filter is the entry text,
                // which WebGetList URL-encodes.
                String dSel = Integer.toString(t3_date.getSelectedItemPosition());
                String tSel = t3_time.getSelectedItem().toString();
                Log.i(TAG,tSel);
                String hdBh,Devid,uDep,tmpDevid;
                // Device, activity and department entries other than 全部 must contain an
                // underscore, and the second underscore-separated part is sent; for example
                // "Scanner_D12" gives "D12".
                tmpDevid = s_devid[t3_devid.getSelectedItemPosition()];
                if(tmpDevid.equals("全部")){
                    Devid = "";
                }else{
                    Devid = tmpDevid.split("_")[1];
                }

                String tmpHdbh = s_hdbh[t3_hdbh.getSelectedItemPosition()];
                if(tmpHdbh.equals("全部")){
                    hdBh = "";
                }else{
                    hdBh = tmpHdbh.split("_")[1];
                }
                // The department text is read from the spinner itself rather than from s_depart;
                // both give the same entry, since the adapter is built from that array.
                tmpDevid = t3_depart.getSelectedItem().toString();
                if(tmpDevid.equals("全部")){
                    uDep = "";
                }else{
                    uDep = tmpDevid.split("_")[1];
                }
                // msgnum is cleared before the request so the count is recomputed for the new
                // result. The steps below match the initial load in onCreate.
                msgnum="";
                String tdLs = WebGetList(dSel,tSel,hdBh,Devid,uDep);
                if(tdLs.equals("")){
                    tdLs = " $ $ $ $ $ $ $ $ ";
                    msgnum="0";
                }
                list = tdLs.split(",");
                if(msgnum.equals("")){
                    msgnum = Integer.toString(list.length);
                }
                //取得ListViewCus对象
                cuslv = (ListView) findViewById(R.id.t3_sl_cuslv);
                //初始化自定义适配器
                sAdapter = new T6tslAdapter(T6totalscanlist.this, list,false);
                //绑定Adapter
                cuslv.setAdapter(sAdapter);
                //设置单选模式
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                // Updates the count label, "合计：" followed by msgnum, after every reload.
                String strMsg = "合计："+msgnum;
                t3_msg = (TextView) findViewById(R.id.t3_sl_msg);
                t3_msg.setText(strMsg);
            }
        });

        t3_update = (Button) findViewById(R.id.t3_sl_update);
        t3_update.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The character at index 32 of the permission string gates this action: "0" stops
                // with a toast, and any other value continues.
                String uCon = tmpApp.PGetCON();
                String cu_x = uCon.substring(32,33);
                if(cu_x.equals("0")){
                    Toast toast =  Toast.makeText(T6totalscanlist.this,"没有操作扫码客户权限",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                String mSel = "";
                int idx;

                // Collects field 0 of every row marked in the adapter's static selection map,
                // joining the non-blank ones with "$"; for example, checked rows "101$.." and
                // "205$.." give "101$205". A single-space field, as in the placeholder row, counts
                // as blank.
                for(idx=0;idx<cuslv.getCount();idx++) {
                    if (T6tslAdapter.getIsSelected().get(idx)) {
                        String[] list_s = list[idx].split("\\$");
                        String mSelS = list_s[0];
                        if(mSelS.equals(" ")){
                            mSelS = "";
                        }
                        if(!mSelS.equals("")){
                            if(mSel.equals("")){mSel = mSelS;}else{mSel += "$"+mSelS;}
                        }
                    }
                }

                // If nothing usable was checked, the user is told no customer was selected and no
                // screen opens.
                if(mSel.equals("")){
                    Toast toast =  Toast.makeText(T6totalscanlist.this,"没有选择客户",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }


                // The joined IDs go to the edit screen under the extra key MEIS, started with
                // request code 1.
                Intent intent = new Intent();
                intent.putExtra("MEIS",mSel);
                intent.setClass(T6totalscanlist.this,T6totalscanlistedt.class);
                startActivityForResult(intent,1);
            }
        });

        t3_zpro = (Button) findViewById(R.id.t3_sl_zpro);
        t3_zpro.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                String uCon = tmpApp.PGetCON();
                String cu_x = uCon.substring(32,33);
                if(cu_x.equals("0")){
                    Toast toast =  Toast.makeText(T6totalscanlist.this,"没有操作扫码客户权限",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                String mSel = "";
                int idx;

                // Same collection as the update button, except that rows whose field 6 is "无" are
                // skipped before their ID is read.
                for(idx=0;idx<cuslv.getCount();idx++) {
                    if (T6tslAdapter.getIsSelected().get(idx)) {
                        String[] list_s = list[idx].split("\\$");
                        String mSelS = list_s[0];
                        if(list_s[6].equals("无")){
                            continue;
                        }
                        if(mSelS.equals(" ")){
                            mSelS = "";
                        }
                        if(!mSelS.equals("")){
                            if(mSel.equals("")){mSel = mSelS;}else{mSel += "$"+mSelS;}
                        }
                    }
                }

                if(mSel.equals("")){
                    Toast toast =  Toast.makeText(T6totalscanlist.this,"没有选择客户",Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }


                Intent intent = new Intent();
                intent.putExtra("MEIS",mSel);
                // Sends the IDs to T6totalscanlistzpro instead of the edit screen, with the same
                // extra key and request code.
                intent.setClass(T6totalscanlist.this,T6totalscanlistzpro.class);
                startActivityForResult(intent,1);
            }
        });

        //返回
        t3_back = (ImageButton) findViewById(R.id.t3_sl_back);
        t3_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                T6totalscanlist.this.finish();
            }
        });

        // Shows the initial count once setup is done.
        String strMsg = "合计："+msgnum;
        t3_msg = (TextView) findViewById(R.id.t3_sl_msg);
        t3_msg.setText(strMsg);

    }

    /**
     * Requests the department list from T1TolWorkGet.aspx with the given UCON and USEL values. It
     * returns the comma list found inside the reply's first bracket pair, or an empty string on a
     * non-200 status, a reply without "]}" or any exception.
     */
    private String WebGetDep(String uCon,String uSel) {
        String codeStr = "";
        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();

        // A random number from 0 to 9999 is added as RndID, so two otherwise identical requests
        // usually carry different URLs.
        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        // UID is the stored code from index 8 on when it is longer than nine characters, so a
        // 12-character code sends its last four characters. Codes of nine or fewer characters are
        // sent unchanged.
        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T1TolWorkGet.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok+"&UCON="+uCon+"&USEL="+uSel + "&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50 seconds before throwing, which lands in the
            // catch below.
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                // Lines are joined without separators, so line breaks in the reply are dropped.
                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();

                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                // Cuts between the first character and the first "]}". For the reply {[a,b]} the
                // index is 5, substring(1,6) gives [a,b], and removing its first and last
                // characters gives a,b. A reply with no "]}" leaves the result empty.
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            // On any failure the user sees a network-error toast and the caller gets an empty
            // string, which the spinners turn into just 全部.
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    //跟进类型
    private String WebGetType() {
        // Fetches the follow-up type list from T2Para.aspx with UTYPE fixed at 1; URL building,
        // timeouts and reply trimming match WebGetDep.
        String codeStr = "";
        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();
        final String url_utype = "1";

        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T2Para.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok+"&UTYPE="+url_utype + "&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();

                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    //扫码行动
    private String WebGetAction() {
        // Fetches the scan activity list from T3ScanHD.aspx using only the session parameters. The
        // filter handlers later split each entry on the underscore.
        String codeStr = "";
        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();

        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T3ScanHD.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok + "&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();

                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    //移动设备
    private String WebGetDevid() {
        // Fetches the device list from T3ScanDevid.aspx in the same way; its entries likewise need
        // an underscore unless they are 全部.
        String codeStr = "";
        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();

        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T3ScanDevid.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok + "&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();

                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    /**
     * Fetches the filtered rows from T3scanlist.aspx. Only the type text is URL-encoded; the date
     * position and the underscore-derived IDs are inserted as they are. The result is
     * comma-separated rows of '$'-separated fields, or empty on failure, which callers replace
     * with the placeholder row.
     */
    private String WebGetList(String dSel,String tSel,String hdBh,String Devid,String uDep) {
        String codeStr = "";

        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();

        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T3scanlist.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok+
                "&DSEL="+dSel+"&TSEL="+GetURLCode(tSel)+"&HDBH="+hdBh+"&DEVID="+Devid+"&UDEP="+uDep+"&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();
                // Logs the full raw reply before trimming.
                Log.i(TAG,repStr);
                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    /**
     * Asks T3scanlistdel.aspx to delete the row with the given ID. The trimmed reply is returned,
     * but onContextItemSelected ignores it and reloads the list regardless.
     */
    private String WebSetDel(String sId) {
        String codeStr = "";
        String tmpDCode, tmpPcode, tmpUrl;
        tmpDCode = tmpApp.PGetDCODE();
        tmpPcode = tmpApp.PGetPcode();
        tmpUrl = tmpApp.PGetUrl();

        String tmpSecond = tmpApp.PGetSecond();
        String tmpDTok = tmpApp.PGetDTOK();

        int MaxRnd = 10000;
        Random random = new Random();
        int RndID = random.nextInt(MaxRnd);

        final String url_pcode = (tmpPcode.length() > 9) ? tmpPcode.substring(8) : tmpPcode;
        String stringUrl = "http://" + tmpUrl + "/mp/T3scanlistdel.aspx?DCODE=" + tmpDCode + "&UID=" + url_pcode + "&UCHK=" + tmpSecond + "&UTOK=" + tmpDTok+"&SID="+sId+"&RndID=" + Integer.toString(RndID);

        try {
            URL url = new URL(stringUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");

            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                StringBuilder response = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    response.append(line);
                }
                String repStr = response.toString();

                //判断返回字串是否为系统超时或其他错误
                int tErr = repStr.indexOf("]}",0);
                if(tErr>0){
                    codeStr = repStr.substring(1,tErr + 1);
                    codeStr = codeStr.substring(1,codeStr.length()-1);
                }
            }
        } catch (Exception ex) {
            Toast toast =  Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG);
            toast.show();
        }

        return codeStr;
    }

    //转码
    private String GetURLCode(String ucode){
        // Encodes text as UTF-8 form data; for example "a b" becomes "a+b". If the charset were
        // rejected, the result stays empty.
        String tmpCode = "";
        try {
            tmpCode = URLEncoder.encode(ucode, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return tmpCode;
    }

    // 控制点击事件的含义
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The row stored by the long-press handler is split on "$" to reach its fields.
        String rowsid = tmpApp.PGetAID();
        String[] list_s = rowsid.split("\\$");

        switch (item.getItemId()) {
            case 0:
                // 获取并保存客户编号
                String kh_bh = list_s[1];
                // Fields 1 and 4 go into the app object through PSetKHBH and PSetNAME before
                // T2basedis starts.
                String kh_mc = list_s[4];
                tmpApp.PSetKHBH(kh_bh);
                tmpApp.PSetNAME(kh_mc);
                startActivity(new Intent (T6totalscanlist.this,T2basedis.class));
                break;

            case 1:

                // Deletes by field 0, then repeats the refresh button's steps with the current
                // spinner choices, so the list, msgnum and count label reflect the server after
                // the deletion.
                String delsid = list_s[0];
                WebSetDel(delsid);


                String dSel = Integer.toString(t3_date.getSelectedItemPosition());
                String tSel = t3_time.getSelectedItem().toString();

                String hdBh,Devid,uDep,tmpDevid;
                tmpDevid = s_devid[t3_devid.getSelectedItemPosition()];
                if(tmpDevid.equals("全部")){
                    Devid = "";
                }else{
                    Devid = tmpDevid.split("_")[1];
                }

                String tmpHdbh = s_hdbh[t3_hdbh.getSelectedItemPosition()];
                if(tmpHdbh.equals("全部")){
                    hdBh = "";
                }else{
                    hdBh = tmpHdbh.split("_")[1];
                }
                tmpDevid = t3_depart.getSelectedItem().toString();
                if(tmpDevid.equals("全部")){
                    uDep = "";
                }else{
                    uDep = tmpDevid.split("_")[1];
                }
                msgnum="";
                String tdLs = WebGetList(dSel,tSel,hdBh,Devid,uDep);
                if(tdLs.equals("")){
                    tdLs = " $ $ $ $ $ $ $ $ ";
                    msgnum="0";
                }
                list = tdLs.split(",");
                if(msgnum.equals("")){
                    msgnum = Integer.toString(list.length);
                }
                //取得ListViewCus对象
                cuslv = (ListView) findViewById(R.id.t3_sl_cuslv);
                //初始化自定义适配器
                sAdapter = new T6tslAdapter(T6totalscanlist.this, list,false);
                //绑定Adapter
                cuslv.setAdapter(sAdapter);
                //设置单选模式
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                String strMsg = "合计："+msgnum;
                t3_msg = (TextView) findViewById(R.id.t3_sl_msg);
                t3_msg.setText(strMsg);
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown IDs, marking the selection handled.
        return true;
    }
}
