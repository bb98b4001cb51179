/*
 * Shows a list of activity records fetched over HTTP, filtered by a date spinner and a status
 * spinner, and lets the user open an entry, act on it from a context menu, or go to scan screens.
 * initDis builds the spinners and does the first fetch with filters "0","0"; the refresh button
 * fetches again using the spinners' selected positions. WebGetList returns comma-separated records
 * whose fields are separated by '$'; the fragment keeps them in list and keeps the count in
 * msgnum, and the item handlers read both. The chosen record's number and name are stored on the
 * MyApp application object before another screen starts. Buttons and menu items are enabled by a
 * '1' at fixed positions of the string from PGetCON.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class FragTab4 extends Fragment {
    private MyApp tmpApp;
    private Spinner t3_date,t3_hsta;
    private Button t3_refresh,t3_scanset,t3_scaned;
    private TextView t3_msg;
    private ListView cus_listview;
    /**
     * One record string per row, fields separated by '$'. It is replaced on each fetch and indexed
     * by row position in the click handlers.
     */
    private String[] list;
    private T3taAdapter sAdapter;
    /**
     * msgnum is "0" when the last fetch returned nothing and the list holds only a placeholder
     * row; otherwise it holds the record count as text. The click handlers treat "0" as "ignore
     * taps".
     */
    private String msgnum,s_date[],s_hsta[];
 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
        View view = inflater.inflate(R.layout.fragment_fragtab4, container, false); 
        initDis(view); 
        return view; 
    } 
    private void initDis(View view){
        // The application object holds session values (codes, server address, permission string)
        // and the selected activity that later screens are started without extras to read.
        tmpApp=((MyApp)getActivity().getApplication());
        try{
            //日期下拉选择
            String strdate ="全部,本月,上月,下月";
            // The spinner position, not its text, is sent to the server as UION, so the order
            // matters: 0 all, 1 this month, 2 last month, 3 next month.
            s_date = strdate.split(",");

            t3_date=(Spinner) view.findViewById(R.id.t3_date); 

            ArrayAdapter  s_dateAdapter  =  new  ArrayAdapter(getActivity(),  
                    R.layout.font_spinner, s_date);

            //  注入  adapter  对象，该对象提供源数据并负责生成列表项目。  
            t3_date.setAdapter(s_dateAdapter);

            // Positions sent as UITW: 0 in progress, 1 preparing, 2 all.
            String strhsta ="进行中,准备中,全部";
            s_hsta = strhsta.split(",");

            t3_hsta=(Spinner) view.findViewById(R.id.t3_hsta); 

            ArrayAdapter  s_hstaAdapter  =  new  ArrayAdapter(getActivity(),
                    R.layout.font_spinner, s_hsta);

            //  注入  adapter  对象，该对象提供源数据并负责生成列表项目。
            t3_hsta.setAdapter(s_hstaAdapter);

            //第一次取数据
            msgnum="";
            // "0","0" matches the spinners' initial selection: all dates, in progress.
            String retmsg = WebGetList("0","0");
            if  (retmsg.equals("")) {     
                // An empty reply becomes one row of six blank '$'-separated fields, so the adapter
                // still draws a row and strs[1] in the long-press handler exists. msgnum "0" marks
                // this row as a placeholder.
                retmsg = " $ $ $ $ $ ";
                msgnum="0";
            }
            // For example, "A1$n1$...,A2$n2$..." gives two rows, and msgnum becomes "2".
            list = retmsg.split(",");

            if (msgnum.equals("")) {
                msgnum = Integer.toString(list.length);
            }

            cus_listview=(ListView) view.findViewById(R.id.t3_listview);
            sAdapter=new T3taAdapter(getActivity(),list);
            cus_listview.setAdapter(sAdapter);
            
            //合计个数
            String totalmsg = "合计："+msgnum;
            t3_msg = (TextView) view.findViewById(R.id.t3_msg);
            t3_msg.setText(totalmsg);

        }catch (Exception e) {
            // Any exception during setup only shows this toast. Fields assigned before the failure
            // keep their values, and later ones stay null.
            Toast.makeText(getActivity(), "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }        
	       
    } 

    public void onActivityCreated(Bundle savedInstanceState) { 

        super.onActivityCreated(savedInstanceState);
        
        //listView单击
        cus_listview=(ListView) getView().findViewById(R.id.t3_listview);
        cus_listview.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                int position, long id) {
                // A tap on the placeholder row does nothing.
                if (msgnum.equals("0")) {
                    return ;
                }
                //获取选中的代码
                String s = list[position];
                String[] strs;
                String actbh;
                // split takes a regular expression, so '$' must be escaped. Field 0 is the
                // activity number.
                strs = s.split("\\$");
                actbh = strs[0];
                
                //记忆当前的活动编号
                tmpApp.PSetHDBH(actbh);

                //跳到活动明细画面
                Intent intent = new Intent(getActivity(), T3actdis.class);
                startActivity(intent);

           }          
           });

        //listView长按
        cus_listview.setOnItemLongClickListener(new OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView,
                int position, long id) {
                if (msgnum.equals("0")) {
                    // Returning true consumes the long press, so no context menu opens for the
                    // placeholder row.
                    return true;
                }
                //获取选中的代码
                String s = list[position];
                String[] strs;
                String actbh,actnm;
                strs = s.split("\\$");
                actbh = strs[0];
                actnm = strs[1];
                
                //记忆当前的活动编号
                tmpApp.PSetHDBH(actbh);
                tmpApp.PSetHNAM(actnm);
                
                // The menu builder is registered again on every long press, and it reads the
                // record that was just stored. Returning false below lets the list view go on to
                // open the context menu that this builder fills.
                cus_listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
                    @Override
                    public void onCreateContextMenu(ContextMenu menu, View v,
                        ContextMenuInfo menuInfo) {
                        // The permission string is read when the menu is built. It must be at
                        // least 30 characters long, or substring(29, 30) throws.
                        String strCON = tmpApp.PGetCON();
                        //0 修改活动
                        if  (strCON.substring(15, 16).equals("1")) {
                          menu.add(0, 0, 0, "修改活动");
                        }                     
                        //1 参与登记
                        if  (strCON.substring(17, 18).equals("1")) {
                          menu.add(0, 1, 0, "参与登记");
                        }
                        //2 顾客资料处理
                        if  (strCON.substring(16, 17).equals("1")) {
                          menu.add(0, 2, 0, "顾客资料处理");
                        }
                        //3 生成二维码
                        menu.add(0, 3, 0, "生成二维码");
                        //4 发放赠品
                        if  (strCON.substring(16, 17).equals("1")) {
                          menu.add(0, 4, 0, "发放赠品");
                        }
                        //5 赠品发放记录
                        menu.add(0, 5, 0, "赠品发放记录");
                        //6 对应扫描设备
                        if  (strCON.substring(29, 30).equals("1")) {
                          menu.add(0, 6, 0, "对应扫描设备");
                        }
                        //7 扫描状态
                        menu.add(0, 7, 0, "扫描状态");
                     }

                    });
                // Returning false lets the long press fall through to the context menu.
                return false;
            }          
        });
        
	    //重新查询
	    t3_refresh=(Button) getView().findViewById(R.id.t3_refresh); 
	    t3_refresh.setOnClickListener(new OnClickListener(){  
	        @Override  
	        public void onClick(View v) {  
	            //界面取得 日期、状态选择
	            String sj_date,sj_hsta;
	            // The positions are sent as text; for example, choosing 上月 sends "1"… corrected:
	            // choosing 上月 (last month) sends "2".
	            sj_date=Integer.toString(t3_date.getSelectedItemPosition());
	            sj_hsta=Integer.toString(t3_hsta.getSelectedItemPosition());

	            // msgnum is reset so the count is recomputed from the new reply unless the reply
	            // is empty.
	            msgnum="";
	            String retmsg = WebGetList(sj_date,sj_hsta);

	            if  (retmsg.equals("")) {     
	                retmsg = " $ $ $ $ $ ";
	                msgnum="0";
	            }
	            list = retmsg.split(",");

	            if (msgnum.equals("")) {
	                msgnum = Integer.toString(list.length);
	            }
	            //提取listview并设置listview
	            cus_listview=(ListView) getView().findViewById(R.id.t3_listview);
	            // A new adapter is built over the new array each time instead of updating the old
	            // one.
	            sAdapter=new T3taAdapter(getActivity(),list);
	            cus_listview.setAdapter(sAdapter);
	            //更新合计
	            String totalmsg = "合计："+msgnum;
	            t3_msg = (TextView) getView().findViewById(R.id.t3_msg);
	            t3_msg.setText(totalmsg);
	        }  
	      });
	     	    
        //扫描动作设置
        t3_scanset=(Button) getView().findViewById(R.id.t3_scanset); 
        t3_scanset.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //1 扫描动作设置
                if  (strCON.substring(29, 30).equals("1")) {
                    Intent intent = new Intent(getActivity(), T3scanset.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有扫描设置权限", Toast.LENGTH_LONG).show();
                    return;
                }
            }  
          });
        
        //扫描客户汇总
        t3_scaned=(Button) getView().findViewById(R.id.t3_scaned); 
        t3_scaned.setOnClickListener(new OnClickListener(){  
            @Override  
            public void onClick(View v) {
                String strCON = tmpApp.PGetCON();
                //1 操作扫描客户
                if  (strCON.substring(30, 31).equals("1")) {
                    Intent intent = new Intent(getActivity(), T6totalscanlist.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getActivity(), "没有操作扫码客户权限", Toast.LENGTH_LONG).show();
                    return;
                }  
            }  
          });

    }
    
    private String WebGetList(String sj_date,String sj_hsta) {
        String dcode,uid,uuid ;
        String uchk,utok;
        String retcus="";

        dcode=tmpApp.PGetDCODE();
        uid=tmpApp.PGetPcode();
        // Only IDs longer than nine characters are cut, from index 8 onward. For example,
        // "ABCDEFGHIJKL" sends "IJKL", while a nine-character ID is sent whole.
        if (uid.length()>9) {
            uuid=uid.substring(8);
        }
        else {
            uuid=uid;
        }
        uchk=tmpApp.PGetSecond();
        utok=tmpApp.PGetDTOK();

        String Url = tmpApp.PGetUrl();
        // Values are joined into the query string as they are. RndID, a random number from 0 to
        // 9999, makes the URL differ on each call.
        String path = "http://"+Url+"/mp/T3List.aspx?DCODE="+dcode+"&UID="+uuid+"&UCHK="+uchk+"&UTOK="+utok+"&UION="+sj_date+"&UITW="+sj_hsta+"&RndID="+Integer.toString(new Random().nextInt(10000)) ;

        HttpURLConnection conn;
        try {  

            conn=(HttpURLConnection) new URL(path).openConnection();  
            // Both timeouts are 50 seconds. The call blocks the calling thread until a reply or a
            // timeout.
            conn.setConnectTimeout(50000);  
            conn.setReadTimeout(50000);  
            conn.setRequestMethod("GET");  

            conn.connect();                 

            int code = conn.getResponseCode();  
            // Any status other than 200 leaves retcus empty, and callers turn that into the
            // placeholder row.
            if (code == 200) {  
                InputStream is = conn.getInputStream();
                BufferedReader in  =  new  BufferedReader ( new  InputStreamReader(is));  
                String line;  
                StringBuilder sb  =  new  StringBuilder();  
                // readLine drops line breaks, so a body spread over several lines is joined
                // without separators.
                while ((line = in.readLine())  !=  null ){  
                    sb.append(line);  
                }  

                String retmsg=sb.toString();

                //找"]}"
                int n1=retmsg.indexOf("]}", 0);

                //取JSON数据
                if (n1>0) {
                    retcus = retmsg.substring(1, n1+1);
                    retcus = retcus.substring(1, retcus.length()-1);
                } 
            }

        } catch (Exception e) {  
            // Any failure shows a toast and returns an empty string, or whatever was extracted
            // before the failure.
            Toast.makeText(getActivity(), "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
            return retcus; 
        }
        return retcus;
    }
}
