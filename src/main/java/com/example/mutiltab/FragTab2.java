/*
 * Shows a list of rows fetched from the server, with a total, and lets the user narrow it by a
 * chosen field and a typed value, or by a condition returned from a second screen. initDis builds
 * the field spinner and does the first load. WebGetList sends the query with session values read
 * from MyApp and returns the comma- and $-separated payload. ShowList splits that payload into
 * rows, binds the adapter and sets the count. The row handlers read the list and msgnum left by
 * the last ShowList, and meval is kept across reloads until the filter screen returns a new one.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class FragTab2 extends Fragment {
    /**
     * The application-wide MyApp, which supplies the session values for every request and receives
     * the fields of the row chosen by a tap or a long press.
     */
    private MyApp tmpApp;
    private Spinner t2_item;
    private EditText t2_inval;
    private Button t2_refresh,t2_query;
    private TextView t2_msg;
    private ListView cus_listview;
    /**
     * Rows of the current payload, one per comma-separated entry. The click handlers index it by
     * ListView position, so it must stay in step with the adapter built from it.
     */
    private String[] list;
    private T2bsAdapter sAdapter;
    /**
     * msgnum holds the displayed total as text, and "0" marks that list holds only the placeholder
     * row. s_item holds the spinner labels, whose positions are sent as UITM.
     */
    private String msgnum,s_item[];
    /**
     * Sent URL-encoded as UMEV on every load. It starts empty, so the first loads carry no extra
     * condition.
     */
    private String meval="";                //筛选条件(T2basequery返回)

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragtab2, container, false);
        initDis(view);
        return view;
    }
    private void initDis(View view){
        // Fetched first because WebGetList, called at the end of this method, reads the session
        // values from it.
        tmpApp=((MyApp)getActivity().getApplication());
        try{
            //查询项目下拉选择(与公共档案相同)
            String stritem ="客户类型,客户来源,发展阶段,消费总额,累计积分,客户姓名,联系电话";
            // The split order fixes the positions: index 0 is the first label and 6 is the last.
            // Refresh sends that index as UITM, not the label.
            s_item = stritem.split(",");

            t2_item=view.findViewById(R.id.t2_item);

            ArrayAdapter  s_itemAdapter  =  new  ArrayAdapter(getActivity(),
                    R.layout.font_spinner, s_item);
            t2_item.setAdapter(s_itemAdapter);
            t2_inval=view.findViewById(R.id.t2_inval);

            cus_listview=view.findViewById(R.id.t2_listview);
            t2_msg = view.findViewById(R.id.t2_msg);

            //第一次取数据
            ShowList(WebGetList("0",""));

        }catch (Exception e) {
            // WebGetList catches its own exceptions, so this catch only sees failures from view
            // lookup, adapter setup or ShowList.
            Toast.makeText(getActivity(), "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

    }

    //显示客户列表及合计
    private void ShowList(String retmsg) {
        // Reset so the count is recomputed from the new payload; only the empty case below pins it
        // to "0".
        msgnum="";
        if  (retmsg.equals("")) {
            // An empty payload (no data, a non-200 reply or a failed request) becomes one row of
            // blank $-separated fields, so the list still has a row to draw. msgnum "0" tells the
            // click handlers to ignore that row.
            retmsg = " $ $ $ ";
            msgnum="0";
        }
        list = retmsg.split(",");

        if (msgnum.equals("")) {
            // The total is the number of comma-separated rows: the payload "a$b,c$d" gives list
            // ["a$b","c$d"] and a total of 2.
            msgnum = Integer.toString(list.length);
        }

        // A new adapter on every call replaces the previous rows instead of appending to them.
        sAdapter=new T2bsAdapter(getActivity(),list);
        cus_listview.setAdapter(sAdapter);

        //合计个数
        String totalmsg = "合计："+msgnum;
        t2_msg.setText(totalmsg);
    }

    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        //listView单击
        cus_listview=getView().findViewById(R.id.t2_listview);
        cus_listview.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                int position, long id) {
                // msgnum "0" means the only row is the placeholder, so a tap on it does nothing.
                if (msgnum.equals("0")) {
                    return ;
                }
                //获取选中的客户编号
                String[] strs = list[position].split("\\$");
                // Only the first $-field is stored. The Intent below carries no extras, so the row
                // is handed to the next screen through MyApp.
                tmpApp.PSetKHBH(strs[0]);

                //跳到客户明细画面
                Intent intent = new Intent(getActivity(), T2basedis.class);
                startActivity(intent);
           }
           });

        //listView长按
        cus_listview.setOnItemLongClickListener(new OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                int position, long id) {
                // Returning true consumes the long press on the placeholder row, so no context
                // menu opens for it.
                if (msgnum.equals("0")) {
                    return true;
                }
                //记忆当前的客户(他人共享的客户电话为*)
                String[] strs = list[position].split("\\$");
                tmpApp.PSetKHBH(strs[0]);
                tmpApp.PSetNAME(strs[1]);
                // Fields 0, 1 and 3 are stored and field 2 is skipped. FUN and AID are then reset
                // to empty for the action picked from the menu.
                tmpApp.PSetSEL(strs[3]);
                tmpApp.PSetFUN("");
                tmpApp.PSetAID("");

                // The menu listener is installed at long-press time. Its items depend only on
                // PGetCON(), because the row's values were already stored above.
                cus_listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenuInfo menuInfo) {
                        String strCON = tmpApp.PGetCON();
                        // Each character of CON is a flag: characters 0 to 10 enable ids 0 to 10,
                        // character 28 enables id 11 and character 26 enables id 13, while ids 12
                        // and 14 are always added. CON therefore needs at least 29 characters. A
                        // 29-character CON of "11" followed by zeros shows ids 0, 1, 12 and 14.
                        if  (strCON.substring(0, 1).equals("1")) {
                          menu.add(0, 0, 0, "修改信息");
                        }
                        if  (strCON.substring(1, 2).equals("1")) {
                          menu.add(0, 1, 0, "发卡");
                        }
                        if  (strCON.substring(2, 3).equals("1")) {
                          menu.add(0, 2, 0, "新增购买");
                        }
                        if  (strCON.substring(3, 4).equals("1")) {
                          menu.add(0, 3, 0, "新增跟踪");
                        }
                        if  (strCON.substring(4, 5).equals("1")) {
                          menu.add(0, 4, 0, "制定计划");
                        }
                        if  (strCON.substring(5, 6).equals("1")) {
                          menu.add(0, 5, 0, "咨询投诉");
                        }
                        if  (strCON.substring(6, 7).equals("1")) {
                          menu.add(0, 6, 0, "新增意向");
                        }
                        if  (strCON.substring(7, 8).equals("1")) {
                          menu.add(0, 7, 0, "领取");
                        }
                        if  (strCON.substring(8, 9).equals("1")) {
                          menu.add(0, 8, 0, "客户任务");
                        }
                        if  (strCON.substring(9, 10).equals("1")) {
                          menu.add(0, 9, 0, "家庭成员");
                        }
                        if  (strCON.substring(10, 11).equals("1")) {
                          menu.add(0, 10, 0, "引荐");
                        }
                        if  (strCON.substring(28, 29).equals("1")) {
                          menu.add(0, 11, 0, "发送短信");
                        }
                        menu.add(0, 12, 0, "检测");
                        if  (strCON.substring(26, 27).equals("1")) {
                          menu.add(0, 13, 0, "收款");
                        }
                        menu.add(0, 14, 0, "扫码");
                     }

                    });
                // Returning false leaves the long press unconsumed, so the ListView goes on to
                // open its context menu with the listener set just above.
                return false;
            }
        });

        //按项目查询
        t2_refresh=getView().findViewById(R.id.t2_refresh);
        t2_refresh.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // The spinner position (0 to 6) is sent rather than its label. The typed value is
                // URL-encoded inside WebGetList, and the current meval still applies.
                String sj_item=Integer.toString(t2_item.getSelectedItemPosition());
                ShowList(WebGetList(sj_item,t2_inval.getText().toString()));
            }
          });

        //筛选
        t2_query=getView().findViewById(R.id.t2_query);
        t2_query.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), T2basequery.class);
                // onActivityResult matches request code 1 to pick up the returned condition.
                startActivityForResult(intent, 1);
            }
          });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 200 with data counts. A back press or any other result leaves meval and
        // the list unchanged.
        if (requestCode==1 && resultCode==200 && data!=null) {
            meval=data.getStringExtra("MEVAL");
            // Reloads with the current spinner position and typed value, combined with the new
            // condition.
            String sj_item=Integer.toString(t2_item.getSelectedItemPosition());
            ShowList(WebGetList(sj_item,t2_inval.getText().toString()));
        }
    }

    /**
     * Runs a blocking HTTP GET to T2List.aspx on the calling thread. It returns the payload text,
     * or "" when the status is not 200, the reply has no "]}" after index 0, or the request
     * throws.
     */
    private String WebGetList(String uitm,String uval) {
        String dcode,uid,uuid ;
        String uchk,utok;
        String retcus="";

        dcode=tmpApp.PGetDCODE();
        uid=tmpApp.PGetPcode();
        if (uid.length()>9) {
            // Codes longer than 9 characters are cut to the part from index 8 on, so a
            // 12-character code sends its last 4 characters. Codes of 9 or fewer characters go
            // unchanged.
            uuid=uid.substring(8);
        }
        else {
            uuid=uid;
        }
        uchk=tmpApp.PGetSecond();
        utok=tmpApp.PGetDTOK();

        String Url = tmpApp.PGetUrl();
        // Only uval and meval are URL-encoded. RndID, a random 0 to 9999, makes repeated identical
        // queries produce different URLs.
        String path = "http://"+Url+"/mp/T2List.aspx?DCODE="+dcode+"&UID="+uuid+"&UCHK="+uchk+"&UTOK="+utok+"&UITM="+uitm+"&UVAL="+GetURLCode(uval)+"&UMEV="+GetURLCode(meval)+"&RndID="+Integer.toString(new Random().nextInt(10000)) ;

        HttpURLConnection conn;
        try {

            conn=(HttpURLConnection) new URL(path).openConnection();
            // The connect and read limits are 50,000 ms each.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");

            conn.connect();

            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader in  =  new  BufferedReader ( new  InputStreamReader(is));
                String line;
                StringBuilder sb  =  new  StringBuilder();
                while ((line = in.readLine())  !=  null ){
                    // readLine strips line breaks, so a reply spread over several lines is joined
                    // without them before parsing.
                    sb.append(line);
                }

                String retmsg=sb.toString();

                //找"]}"
                int n1=retmsg.indexOf("]}", 0);

                //取JSON数据
                if (n1>0) {
                    // Keeps the text between the first two characters and the first "]}". For
                    // "{[a$b,c$d]}", n1 is 9, the first substring gives "[a$b,c$d]" and the second
                    // gives "a$b,c$d".
                    retcus = retmsg.substring(1, n1+1);
                    retcus = retcus.substring(1, retcus.length()-1);
                }
            }

        } catch (Exception e) {
            // The toast is the only sign of the error. The "" returned makes ShowList fall back to
            // the placeholder row with a total of 0.
            Toast.makeText(getActivity(), "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
            return retcus;
        }
        return retcus;
    }

    private String GetURLCode(String tmp) {
        String tmpResult = "";
        try {
            // UTF-8 form encoding turns a space into "+" and "&" into "%26", so user text cannot
            // split the query string.
            tmpResult = URLEncoder.encode(tmp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return tmpResult;
    }
}
