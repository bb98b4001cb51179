/*
 * Shows a pop-up list of items fetched from the server and returns the user's selection to the
 * calling activity. onCreate reads the "MNIS" extra, turns it into a category code, calls
 * WebBaseGet and splits the comma-separated reply into the list rows. The OK button gathers the
 * checked rows, prefixes them with a category tag and hands them back under "MNVAL". WebBaseGet
 * gets its connection values from the MyApp instance that onCreate stores first, so it must run
 * after that assignment.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2basenewis extends AppCompatActivity {
    private String[] slist;
    private MyApp  tmpApp;
    private String sitem;
    private Button   sel_OK;
    private ImageButton t2_back;
    private ListView lv;
    private ItemselAdapter sAdapter;

    /**
     * Sizes the window to 80% of the screen, fills the list from the server, and wires the OK and
     * back buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basenewis);
        //设置窗口大小
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.height = (int) (d.getHeight() * 0.8);   //高度设置为屏幕的0.8
        p.alpha = 0.8f;      //设置本身透明度
        p.dimAmount = 0.8f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效
        // With this off, only the OK and back buttons close the window.
        setFinishOnTouchOutside(false);  //点击屏幕外不会取消
        Intent itent=getIntent();
        Bundle bdle=itent.getExtras();
        String sKAIHAO="aihao";
        String sJIBING="jibing";
        // sitem is also read by the OK handler to choose the result prefix, so it stays in a
        // field.
        sitem=bdle.getString("MNIS");
        tmpApp = (MyApp)this.getApplication();
        try {
            // Maps the caller's item kind to the server's PCON code: "aihao" gives "0", "jibing"
            // gives "1", and anything else gives "2".
            String sCON="2";
            if(sitem.equals(sKAIHAO)) sCON="0";
            if(sitem.equals(sJIBING)) sCON="1";
            String tmpS=this.WebBaseGet(sCON);
            // An empty reply (network error or no "]}" marker) becomes a single "无" row, so the
            // list is never empty.
            if(tmpS.equals("")){
                tmpS="无";
            }
            slist=tmpS.split(",");
            lv = (ListView) findViewById(R.id.t2_bnis_listview);
            sAdapter=new ItemselAdapter(T2basenewis.this,slist);
            lv.setAdapter(sAdapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
        catch(Exception e){
            Toast.makeText(this, "页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }

        //返回选择的内容
        sel_OK=(Button)findViewById(R.id.t2_bnis_ok);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String retS="";
                // Reads the checked state per row from ItemselAdapter's static selection store,
                // indexed the same way as slist, and joins the checked items with commas.
                for(int i=0;i<lv.getCount();i++){
                    boolean ch= ItemselAdapter.getIsSelected().get(i);
                    if(ch){
                        String tmpS=slist[i];
                        if(retS.equals("")){
                            retS=tmpS;
                        }else {
                            retS=retS+","+tmpS;
                        }
                    }
                }
                Intent intent = new Intent();
                // The prefix tells the caller which category the values belong to: "1:" for
                // "aihao", "2:" for "jibing", "3:" otherwise. For example, checking "a" and "b"
                // under "aihao" returns "1:a,b".
                if(sitem.equals("aihao"))retS="1:"+retS;
                else if(sitem.equals("jibing"))retS="2:"+retS;
                else retS="3:"+retS;
                intent.putExtra("MNVAL",retS);
                //通过intent对象返回结果
                setResult(RESULT_OK, intent);
                T2basenewis.this.finish();
            }
        });
        //返回按钮
        t2_back = (ImageButton) findViewById(R.id.t2_bnis_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                T2basenewis.this.finish();
            }
        });
    }
    /**
     * Sends a GET request for the item list of category PCON and returns the bare comma-separated
     * contents, or "" on a non-200 status or any exception.
     */
    private  String WebBaseGet(String PCON){
        String backS="";
        String DCODE,UID,UTOK,UCHK;
        String HURL="";
        DCODE=tmpApp.PGetDCODE();
        UID=tmpApp.PGetPcode();
        HURL=tmpApp.PGetUrl();
        UCHK=tmpApp.PGetSecond();
        UTOK=tmpApp.PGetDTOK();
        Random random=new Random();
        String uid=UID;
        // IDs longer than nine characters are sent without their first eight characters. For
        // example, a ten-character ID keeps only its last two.
        if(UID.length()>9)uid=UID.substring(8);
        // A random number from 0 to 9999 makes each request URL differ.
        String rndid=Integer.toString(random.nextInt(10000));
        String geturl="http://"+HURL+"/mp/T2Baseitemsel.aspx?"+"DCODE="+DCODE+"&UID="+uid+"&UCHK="+UCHK+"&UTOK="+UTOK+"&PCON="+PCON+"&RndID="+rndid;
        try {
            URL url = new URL(geturl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            //判断是否连接成功
            int a = conn.getResponseCode();
            if (a == 200) {
                //获取数据输入流
                InputStream ins = conn.getInputStream();
                BufferedReader return_data = new BufferedReader(new InputStreamReader(ins));
                StringBuilder return_result = new StringBuilder();
                String temp;
                while ((temp = return_data.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined into one string.
                    return_result.append(temp);
                }
                String respS=return_result.toString();
                int indx=respS.indexOf("]}",0);
                if(indx>0){
                    // Keeps the text from the second character through the first "]", then drops
                    // its first and last characters. For example, "{[a,b]}" gives "[a,b]" and then
                    // "a,b".
                    String jsonS=respS.substring(1,indx+1);
                    jsonS=jsonS.substring(1,jsonS.length()-1);
                    backS=jsonS;
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return  backS;
    }
}
