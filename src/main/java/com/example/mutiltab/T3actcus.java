/*
 * Shows a server-fetched customer list that can be filtered and ticked, sends intent, cancel or
 * activity updates for the ticked rows, and opens detail screens from taps and a long-press menu.
 * onCreate reads login values from MyApp, fills four spinners, loads rows through WebGetActCusGet
 * and wires every handler. Rows live in the shared plist array, each a $-separated record, and
 * msgnum tells real rows from a single placeholder. The five Web* methods build a GET URL from the
 * same MyApp values and cut out the text inside the reply's outer brackets.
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
import android.widget.EditText;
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

/**
 * Handlers look up plist[j] by the adapter's row index, so any refresh replaces plist and sAdapter
 * together to keep row j in the adapter matching plist[j].
 */
public class T3actcus extends AppCompatActivity {
    protected static final String TAG=null;
    private MyApp tmpApp;
    private TextView t3_khbh;
    private Button t3_OK,t3_cancel,t3_act,t3_fresh;
    private ImageButton t3_back;
    private ListView cuslv;
    private CheckBox t3_lsel;
    private Spinner t3_cl,t3_pg,t3_xpg,t3_phdbh;
    private EditText t3_ms;
    private T3acAdapter sAdapter;
    /**
     * Each plist entry is one $-separated record; handlers read fields 0, 1, 5 and 6, so every
     * record needs at least seven fields.
     */
    private String[] plist,s_pg,s_xpg,s_cl,s_phdbh;
    /**
     * Holds "0" when plist contains only the placeholder row, otherwise the row count as text; the
     * click handlers check it to ignore the placeholder.
     */
    private String msgnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);		//不显示标题
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t3actcus);

        //状态栏着色
        Window window = getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        //取登录参数
        tmpApp = (MyApp) getApplication();
        // These login values serve the header and the first loads; the click handlers read
        // PGetHDBH again each time.
        String hdbh= tmpApp.PGetHDBH();
        String hnam=tmpApp.PGetHNAM();
        String s,sTmp;
        try {
            // Header text is name and number joined by an underscore, e.g. name A and number 7
            // give A_7.
            sTmp=hnam+"_"+hdbh;
            t3_khbh =findViewById(R.id.t3_ac_khbh);
            t3_khbh.setText(sTmp);

            //加载状态列表
            s_cl="全部,已处理,未处理".split(",");
            // The chosen position, 0 to 2, is later sent as HCL by the refresh button.
            t3_cl=findViewById(R.id.t3_ac_cl);
            ArrayAdapter<String> clAdapter=new ArrayAdapter<String>(this,R.layout.font_spinner,s_cl);
            t3_cl.setAdapter(clAdapter);

            //加载意向分类查询列表
            s_pg="全部,意向参与,实际参与,实际购买,购买退货".split(",");
            // The chosen position, 0 to 4, is sent as HPG on queries; because 全部 sits at 0 here,
            // each category's index is one higher than in t3_xpg.
            t3_pg=findViewById(R.id.t3_ac_pg);
            ArrayAdapter<String> pgAdapter=new ArrayAdapter<String>(this,R.layout.font_spinner,s_pg);
            t3_pg.setAdapter(pgAdapter);

            //加载意向分类列表
            s_xpg="意向参与,实际参与,实际购买,购买退货".split(",");
            // The chosen position, 0 to 3, is sent as HPG when saving intent, so this list has no
            // 全部 entry.
            t3_xpg=findViewById(R.id.t3_ac_xpg);
            ArrayAdapter<String> xpgAdapter=new ArrayAdapter<String>(this,R.layout.font_spinner,s_xpg);
            t3_xpg.setAdapter(xpgAdapter);

            //加载活动列表
            s=WebGetAction(hdbh);
            // 无 is put first so position 0 means no activity. On an empty reply, "无,".split(",")
            // drops the trailing empty string and leaves only 无.
            s_phdbh=("无,"+s).split(",");
            t3_phdbh=findViewById(R.id.t3_ac_phdbh);
            ArrayAdapter<String> phdbhAdapter=new ArrayAdapter<String>(this,R.layout.font_spinner,s_phdbh);
            t3_phdbh.setAdapter(phdbhAdapter);

            //加载客户
            msgnum="";
            // The first load passes 0 and 0, the 全部 entries of both filter spinners.
            s= WebGetActCusGet(hdbh,"0","0");
            // An empty reply (request error, non-200 status or no ]} marker) becomes one blank row
            // of seven $-separated fields, so split("\\$")[6] still finds index 6, and msgnum is
            // set to 0 to mark it.
            if (s.equals("")) {
                s=" $ $ $ $ $ $ ";
                msgnum="0";
            }
            Log.i(TAG,s);
            // Rows are split on commas, so a comma inside a field would break a row in two.
            plist=s.split(",");
            // msgnum is the row count only when real data arrived, e.g. "a,b,c" gives 3.
            if (msgnum.equals("")) msgnum=Integer.toString(plist.length);
            //生成动态数组，加入数据
            cuslv = (ListView)  findViewById(R.id.t3_ac_cuslv);
            // The third argument false is the same flag that the t3_lsel checkbox later passes as
            // isChecked.
            sAdapter=new T3acAdapter(T3actcus.this,plist,false); //创建适配器对象
            cuslv.setAdapter(sAdapter);
            cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  //设置ListView为单选模式

            //重新加载状态列表
            s_cl="全部,已处理,未处理".split(",");
            t3_cl=findViewById(R.id.t3_ac_cl);
            ArrayAdapter<String> clAdapter2=new ArrayAdapter<String>(this,R.layout.font_spinner,s_cl);
            t3_cl.setAdapter(clAdapter2);

        } catch (Exception e) {
            // Any exception above stops the block at that step and only shows this toast; the
            // listener setup below still runs.
            Toast.makeText(T3actcus.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        //列表多选处理
        t3_lsel = findViewById(R.id.t3_ac_lsel);
        // Toggling rebuilds the adapter over the current plist with the checkbox state as the
        // flag, without asking the server again.
        t3_lsel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //生成动态数组，加入数据
                cuslv = (ListView)  findViewById(R.id.t3_ac_cuslv);
                sAdapter=new T3acAdapter(T3actcus.this,plist,isChecked); //创建适配器对象
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  //设置ListView为单选模式
            }
        });


        //查询客户列表
        t3_fresh=findViewById(R.id.t3_ac_fresh);
        t3_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String hcl;
                // Refresh reads both filter positions and fetches again; an empty reply gets the
                // same placeholder and msgnum handling as the first load.
                String hdbh= tmpApp.PGetHDBH();
                //查处理状态
                hcl=Integer.toString(t3_cl.getSelectedItemPosition());
                //查意向分类
                String hpg=Integer.toString(t3_pg.getSelectedItemPosition());
                //查询并更新列表
                msgnum="";
                String tmp_u= WebGetActCusGet(hdbh,hcl,hpg);
                if (tmp_u.equals("")) {
                    msgnum="0";
                    tmp_u=" $ $ $ $ $ $ ";
                }
                plist=tmp_u.split(",");
                if (msgnum.equals("")) msgnum=Integer.toString(plist.length);
                //生成动态数组，加入数据
                cuslv = (ListView)  findViewById(R.id.t3_ac_cuslv);
                // The new adapter is built with false even when t3_lsel is ticked.
                sAdapter=new T3acAdapter(T3actcus.this,plist,false); //创建适配器对象
                cuslv.setAdapter(sAdapter);
                cuslv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);  //设置ListView为单选模式
            }
        });

        // 单击listview，获取该行客户编号并跳转到客户资料界面
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1,int position, long id) {
                // The placeholder row is ignored, so nothing is stored and no screen opens.
                if (msgnum.equals("0")) return ;
                MyApp tmpApp = (MyApp) getApplication();
                // Field 0 of the tapped row goes into MyApp through PSetKHBH; the Intent below
                // carries no extras, so the value is passed only through MyApp.
                String cusdata[]=plist[position].split("\\$");
                String cus_bh=cusdata[0];
                tmpApp.PSetKHBH(cus_bh);
                //调转到客户资料界面
                Intent Lintent = new Intent(T3actcus.this, T2basedis.class);
                startActivity(Lintent);
            }
        });

        //设置长按菜单
        cuslv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true consumes the press on the placeholder, so no context menu appears
                // for it.
                if (msgnum.equals("0")) return true;
                String cusdata[]=plist[i].split("\\$");
                String cus_bh=cusdata[0];
                String cus_mc=cusdata[1];
                // Field 5 is stored through PSetSEL; onContextItemSelected refuses editing when
                // this value is "*".
                String cus_ld=cusdata[5];
                //保存客户信息
                MyApp tmpApp = (MyApp) getApplication();
                // FUN and AID are cleared and the row's fields stored before the menu appears,
                // because each menu action starts a screen with an Intent that carries no extras.
                tmpApp.PSetFUN("");
                tmpApp.PSetAID("");
                tmpApp.PSetKHBH(cus_bh);
                tmpApp.PSetNAME(cus_mc);
                tmpApp.PSetSEL(cus_ld);

                // The menu listener is installed on each long press, before the list builds the
                // menu for that press.
                cuslv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                    @Override
                    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                        MyApp tmpApp = (MyApp) getApplication();
                        String tmpcon;
                        //取客户权限
                        String con=tmpApp.PGetCON();
                        // CON is read as a string of flags: character 0 enables edit, 3 enables
                        // new follow-up and 4 enables plan, e.g. "10011" shows all three plus the
                        // gift record item that is always added; characters 1 and 2 are not read
                        // here.
                        tmpcon=con.substring(0,1);
                        if (tmpcon.equals("1")){
                            // Item ids 0 to 3 added in this listener are the cases handled in
                            // onContextItemSelected.
                            contextMenu.add(0,0,0,"修改信息");
                        }
                        tmpcon=con.substring(3,4);
                        if (tmpcon.equals("1")){
                            contextMenu.add(0,1,0,"新增跟踪");
                        }
                        tmpcon=con.substring(4,5);
                        if (tmpcon.equals("1")){
                            contextMenu.add(0,2,0,"制定计划");
                        }
                        contextMenu.add(0,3,0,"赠品记录");
                    }
                });




                // False leaves the long press unconsumed, so the list goes on to show the context
                // menu built by the listener above.
                return false;
            }
        });



        //绑定意向获取按钮
        t3_OK = findViewById(R.id.t3_ac_ok);
        t3_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids="";
                // Joins field 6 of every selected row with $, e.g. selected rows whose field 6 is
                // 11 and 15 give 11$15; the result is sent as HLST.
                for (int j = 0; j < cuslv.getCount(); j++) {
                    if (sAdapter.getIsSelected().get(j)) {    //选中时收集客户编号
                        String[] mPdata=plist[j].split("\\$");
                        if (ids.equals("")) ids=mPdata[6];
                        else ids=ids+"$"+mPdata[6];
                    }
                }

                String hdbh= tmpApp.PGetHDBH();
                // Nothing is sent when no row is selected.
                if (ids.equals("")){
                    Toast.makeText(T3actcus.this,"未选择客户",Toast.LENGTH_LONG).show();
                    return;
                }
                //取意向级次
                String xpg;
                t3_xpg=findViewById(R.id.t3_ac_xpg);
                xpg=Integer.toString(t3_xpg.getSelectedItemPosition());
                //取意向描述
                t3_ms=findViewById(R.id.t3_ac_ms);
                String s,ms;
                ms=t3_ms.getText().toString();
                // The description goes through MyApp.CheckCom and is then URL-encoded inside
                // WebSetActCus; the id list and other values are not encoded.
                ms=tmpApp.CheckCom(ms);
                s=WebSetActCus(hdbh,ids,xpg,ms);
                // Only the reply "2" counts as success; after a failed request the Web method's
                // network toast is followed by this error toast.
                if (s.equals("2")){
                    Toast.makeText(T3actcus.this,"保存成功",Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(T3actcus.this,"执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });

        //绑定取消意向按钮
        t3_cancel = findViewById(R.id.t3_ac_cancel);
        t3_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ids="";
                // Gathers the selection the same way as the OK button; cancel sends only the list,
                // with no category or text.
                for (int j = 0; j < cuslv.getCount(); j++) {
                    if (sAdapter.getIsSelected().get(j)) {    //选中时收集客户编号
                        String[] mPdata=plist[j].split("\\$");
                        if (ids.equals("")) ids=mPdata[6];
                        else ids=ids+"$"+mPdata[6];
                    }
                }

                String hdbh= tmpApp.PGetHDBH();
                if (ids.equals("")){
                    Toast.makeText(T3actcus.this,"未选择客户",Toast.LENGTH_LONG).show();
                    return;
                }

                String s;
                s=WebSetActCancel(hdbh,ids);
                if (s.equals("2")){
                    Toast.makeText(T3actcus.this,"保存成功",Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(T3actcus.this,"执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });

        //绑定活动按钮
        t3_act = findViewById(R.id.t3_ac_act);
        t3_act.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other two buttons, the empty check comes after reading the activity,
                // so both a row and an activity must be chosen.
                String ids="";
                for (int j = 0; j < cuslv.getCount(); j++) {
                    if (sAdapter.getIsSelected().get(j)) {    //选中时收集客户编号
                        String[] mPdata=plist[j].split("\\$");
                        if (ids.equals("")) ids=mPdata[6];
                        else ids=ids+"$"+mPdata[6];
                    }
                }

                String hdbh= tmpApp.PGetHDBH();

                //取活动编号
                String phdbh;
                t3_phdbh=findViewById(R.id.t3_ac_phdbh);
                // Any entry other than 无 is split on the underscore and part 1 is taken, e.g.
                // "X_12" gives 12.
                phdbh=t3_phdbh.getSelectedItem().toString();
                if (!phdbh.equals("无"))
                    phdbh=phdbh.split("_")[1];
                else phdbh="";

                if (phdbh.equals("")||ids.equals("")){
                    Toast.makeText(T3actcus.this,"未选择活动或客户",Toast.LENGTH_LONG).show();
                    return;
                }

                String s;
                s=WebSetActAct(hdbh,ids,phdbh);
                if (s.equals("2")){
                    Toast.makeText(T3actcus.this,"保存成功",Toast.LENGTH_LONG).show();
                }else
                {
                    Toast.makeText(T3actcus.this,"执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });


        //绑到返回界面
        t3_back = (ImageButton)findViewById(R.id.t3_ac_back);
        t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the previous screen; nothing is saved on exit.
                T3actcus.this.finish();
            }
        });
    }

    //获取服务器活动列表
    private String WebGetAction(String hid) {
        // Fetches the activity list for hid and returns the comma-separated text inside the outer
        // brackets, or empty on any failure.
        String url_s,result,url,dcode,uid,uid_all,uchk,utok;
        result="";
        //赋值网站请求连接
        dcode= tmpApp.PGetDCODE();
        uid_all= tmpApp.PGetPcode();
        url= tmpApp.PGetUrl();
        uchk= tmpApp.PGetSecond();
        utok= tmpApp.PGetDTOK();
        uid=uid_all;
        // Codes longer than 9 characters lose their first 8, e.g. a 12-character code sends only
        // its last 4; codes of 9 characters or fewer are sent whole.
        if (uid_all.length()>9) uid=uid_all.substring(8);
        // RndID is a random number from 0 to 9999 added to the query.
        url_s="http://"+url+"/mp/T3ActCusHD.aspx?DCODE="+dcode+"&UID="+uid+"&UCHK="+uchk+"&UTOK="+utok+"&HDBH="+hid+"&RndID="+ Integer.toString((new Random()).nextInt(10000));
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader buffered;
        String line;
        try {
            URL mURL = new URL(url_s);
            //使用HttpURLConnection打开连接
            connection = (HttpURLConnection) mURL.openConnection();
            //设置连接超时时间
            connection.setConnectTimeout(50000);
            //设置读取时间
            connection.setReadTimeout(50000);
            //设置请求方法
            connection.setRequestMethod("GET");
            //连接
            connection.connect();
            // Any status other than 200 leaves result empty.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();//获得服务器返回值
                buffered = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                // readLine drops line breaks, so a multi-line body is joined into one line.
                while ((line = buffered.readLine()) != null) {
                    builder.append(line);//将获得值放到builder里
                }
                String resp = builder.toString();
                //获得更新结果
                line="]}";
                int pos;
                // For a body such as {[a,b]} the marker is at 5; substring(1,6) gives [a,b], and
                // stripping the first and last characters gives a,b. The marker must be past index
                // 0, or result stays empty.
                pos=resp.indexOf(line,0);
                if (pos>0){
                    result=resp.substring(1,pos+1);
                    line=result.substring(1,result.length()-1);
                    result=line;
                }
            }
        } catch (Exception e) {
            // A failed request only shows a toast; the caller gets an empty string and treats it
            // as no data or failure.
            Toast.makeText(T3actcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    //获取服务器客户列表
    private String WebGetActCusGet(String hid,String cl,String pg) {
        String url_s,result,url,dcode,uid,uid_all,uchk,utok;
        result="";
        //赋值网站请求连接
        dcode= tmpApp.PGetDCODE();
        uid_all= tmpApp.PGetPcode();
        url= tmpApp.PGetUrl();
        uchk= tmpApp.PGetSecond();
        utok= tmpApp.PGetDTOK();
        uid=uid_all;
        if (uid_all.length()>9) uid=uid_all.substring(8);
        url_s="http://"+url+"/mp/T3ActCusGet.aspx?DCODE="+dcode+"&UID="+uid+"&UCHK="+uchk+"&UTOK="+utok+"&HDBH="+hid+"&HCL="+cl+"&HPG="+pg+"&DSEL=0&RndID="+ Integer.toString((new Random()).nextInt(10000));
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader buffered;
        String line;
        try {
            URL mURL = new URL(url_s);
            //使用HttpURLConnection打开连接
            connection = (HttpURLConnection) mURL.openConnection();
            //设置连接超时时间
            connection.setConnectTimeout(50000);
            //设置读取时间
            connection.setReadTimeout(50000);
            //设置请求方法
            connection.setRequestMethod("GET");
            //连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();//获得服务器返回值
                buffered = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                while ((line = buffered.readLine()) != null) {
                    builder.append(line);//将获得值放到builder里
                }
                String resp = builder.toString();
                //获得更新结果
                line="]}";
                int pos;
                pos=resp.indexOf(line,0);
                if (pos>0){
                    result=resp.substring(1,pos+1);
                    line=result.substring(1,result.length()-1);
                    result=line;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T3actcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    //意向参与设置
    private String WebSetActCus(String hdbh,String lst,String pg,String ms) {
        String url_s,result,url,dcode,uid,uid_all,uchk,utok;
        result="";
        //赋值网站请求连接
        dcode= tmpApp.PGetDCODE();
        uid_all= tmpApp.PGetPcode();
        url= tmpApp.PGetUrl();
        uchk= tmpApp.PGetSecond();
        utok= tmpApp.PGetDTOK();
        uid=uid_all;
        if (uid_all.length()>9) uid=uid_all.substring(8);
        int n=(new Random()).nextInt(10000);
        // If encoding fails, GetURLCode returns empty and HMS is sent blank.
        String tmp=GetURLCode(ms);
        url_s="http://"+url+"/mp/T3ActCus.aspx?RndID="+Integer.toString(n)+"&DCODE="+dcode+"&UID="+uid+"&UCHK="+uchk+"&UTOK="+utok+"&HDBH="+hdbh+"&HLST="+lst+"&HPG="+pg+"&HMS="+tmp;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader buffered;
        String line;
        try {
            URL mURL = new URL(url_s);
            //使用HttpURLConnection打开连接
            connection = (HttpURLConnection) mURL.openConnection();
            //设置连接超时时间
            connection.setConnectTimeout(50000);
            //设置读取时间
            connection.setReadTimeout(50000);
            //设置请求方法
            connection.setRequestMethod("GET");
            //连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();//获得服务器返回值
                buffered = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                while ((line = buffered.readLine()) != null) {
                    builder.append(line);//将获得值放到builder里
                }
                String resp = builder.toString();
                //获得更新结果
                line="]}";
                int pos;
                pos=resp.indexOf(line,0);
                if (pos>0){
                    result=resp.substring(1,pos+1);
                    line=result.substring(1,result.length()-1);
                    result=line;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T3actcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    //活动参与设置
    private String WebSetActAct(String hdbh,String lst,String phdbh) {
        String url_s,result,url,dcode,uid,uid_all,uchk,utok;
        result="";
        //赋值网站请求连接
        dcode= tmpApp.PGetDCODE();
        uid_all= tmpApp.PGetPcode();
        url= tmpApp.PGetUrl();
        uchk= tmpApp.PGetSecond();
        utok= tmpApp.PGetDTOK();
        uid=uid_all;
        if (uid_all.length()>9) uid=uid_all.substring(8);
        int n=(new Random()).nextInt(10000);
        url_s="http://"+url+"/mp/T3ActCusAct.aspx?RndID="+Integer.toString(n)+"&DCODE="+dcode+"&UID="+uid+"&UCHK="+uchk+"&UTOK="+utok+"&HDBH="+hdbh+"&HLST="+lst+"&PHDBH="+phdbh;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader buffered;
        String line;
        try {
            URL mURL = new URL(url_s);
            //使用HttpURLConnection打开连接
            connection = (HttpURLConnection) mURL.openConnection();
            //设置连接超时时间
            connection.setConnectTimeout(50000);
            //设置读取时间
            connection.setReadTimeout(50000);
            //设置请求方法
            connection.setRequestMethod("GET");
            //连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();//获得服务器返回值
                buffered = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                while ((line = buffered.readLine()) != null) {
                    builder.append(line);//将获得值放到builder里
                }
                String resp = builder.toString();
                //获得更新结果
                line="]}";
                int pos;
                pos=resp.indexOf(line,0);
                if (pos>0){
                    result=resp.substring(1,pos+1);
                    line=result.substring(1,result.length()-1);
                    result=line;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T3actcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    //意向取消设置
    private String WebSetActCancel(String hdbh,String lst) {
        String url_s,result,url,dcode,uid,uid_all,uchk,utok;
        result="";
        //赋值网站请求连接
        dcode= tmpApp.PGetDCODE();
        uid_all= tmpApp.PGetPcode();
        url= tmpApp.PGetUrl();
        uchk= tmpApp.PGetSecond();
        utok= tmpApp.PGetDTOK();
        uid=uid_all;
        if (uid_all.length()>9) uid=uid_all.substring(8);
        int n=(new Random()).nextInt(10000);
        url_s="http://"+url+"/mp/T3ActCusSet.aspx?RndID="+Integer.toString(n)+"&DCODE="+dcode+"&UID="+uid+"&UCHK="+uchk+"&UTOK="+utok+"&HDBH="+hdbh+"&HLST="+lst;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        BufferedReader buffered;
        String line;
        try {
            URL mURL = new URL(url_s);
            //使用HttpURLConnection打开连接
            connection = (HttpURLConnection) mURL.openConnection();
            //设置连接超时时间
            connection.setConnectTimeout(50000);
            //设置读取时间
            connection.setReadTimeout(50000);
            //设置请求方法
            connection.setRequestMethod("GET");
            //连接
            connection.connect();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();//获得服务器返回值
                buffered = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder builder = new StringBuilder();
                while ((line = buffered.readLine()) != null) {
                    builder.append(line);//将获得值放到builder里
                }
                String resp = builder.toString();
                //获得更新结果
                line="]}";
                int pos;
                pos=resp.indexOf(line,0);
                if (pos>0){
                    result=resp.substring(1,pos+1);
                    line=result.substring(1,result.length()-1);
                    result=line;
                }
            }
        } catch (Exception e) {
            Toast.makeText(T3actcus.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Encodes tmp as UTF-8 form data, e.g. a space becomes +; on exception it prints the stack
     * trace and returns empty.
     */
    private String GetURLCode(String tmp){
        String m;
        m="";
        try {
            m= URLEncoder.encode(tmp,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return m;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids match those added by the long-press menu listener; each branch relies on values
        // stored in MyApp during that long press.
        switch (item.getItemId()) {
            case 0:
                //检查是否本人客户后进入修改界面
                MyApp tmpApp = (MyApp) getApplication();
                String tmp=tmpApp.PGetSEL();
                // A "*" in SEL, stored from field 5 of the row, blocks opening the edit screen.
                if (tmp.equals("*")){
                    Toast.makeText(T3actcus.this, "不能修改他人顾客资料", Toast.LENGTH_LONG).show();
                }
                else{
                    Intent intent = new Intent(T3actcus.this, T2baseedit.class);
                    startActivity(intent);
                }
                break;
            case 1:
                Intent intent1 = new Intent(T3actcus.this, T2baselink.class);
                startActivity(intent1);
                break;
            case 2:
                Intent intent2 = new Intent(T3actcus.this, T2baseplan.class);
                startActivity(intent2);
                break;
            case 3:
                Intent intent3 = new Intent(T3actcus.this, T3cuszprolist.class);
                startActivity(intent3);
                break;
        }
        // Returns true for every id, including ids the switch does not handle, so the menu event
        // always counts as handled.
        return true;
    }






}
