/*
 * Lets the user file a customer consultation or complaint for the customer held in the MyApp
 * application object. onCreate fills the form from MyApp and from a list fetched by
 * WebGetBaseDian. That reply is split into a personnel-group list and a reply-method list for two
 * spinners. The OK button collects spinner positions, text fields and the urgent flag and passes
 * them to WebSetDian, which sends them as one GET request. A reply of "2" closes the screen, and
 * both network methods read the same session values from MyApp and run synchronously on the
 * calling thread.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

public class T2basedian extends AppCompatActivity {
    private Button btn_ok;
    /**
     * Application object shared across screens; supplies the customer number, name and phone and
     * every session value the two web requests put in their URLs.
     */
    private MyApp tmpApp;

    private TextView  t2_khbh;
    private EditText t2_pho;

    private EditText t2_ms;
    private EditText t2_cms;
    private String[] s_type;
    private Spinner t2_type;
    /**
     * Filled from the "[1" entry of the web reply; stays null when that entry is absent or too
     * short, and the group spinner then gets no adapter.
     */
    private String[] s_ztype;
    private Spinner t2_ztype;
    /**
     * Filled from the "[0" entry of the web reply, under the same rule as s_ztype.
     */
    private String[] s_back;
    private Spinner t2_back;
    private CheckBox t2_jj;
    private ImageButton t2_bback;





    @Override
    protected void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        // requestWindowFeature has to run before setContentView, so this order must be kept.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//上方去掉标题

        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();//去掉整个上方

        setContentView(R.layout.activity_t2basedian);
        getWindow().setStatusBarColor(getResources().getColor(R.color.col_btitle)); //状态栏背景



        tmpApp=(MyApp) getApplication();
        String tBan=tmpApp.PGetKHBH();// 客户信息
        String tName=tmpApp.PGetNAME();
        String tSEL=tmpApp.PGetSEL();   // 客户信息





        try {
            //1.从全局变量取得，显示客户信息
            String tShow=tName+"("+tBan+")";
            t2_khbh=(TextView) findViewById(R.id.t2_bdl_khbh);
            t2_khbh.setText(tShow);
            //2.
            t2_pho=(EditText)findViewById(R.id.t2_bdl_pho);
            t2_pho.setText(tSEL);

            //3显示下拉列表：信息类型
            String tT="客户咨询,客户投诉";
            // Position 0 is consultation and 1 is complaint; the click handler sends the index,
            // not the text, so reordering this string changes what the server receives.
            s_type=tT.split(",");
            t2_type=(Spinner)findViewById(R.id.t2_bdl_type);
            ArrayAdapter<String> adapter_type=new ArrayAdapter<String>(T2basedian.this,R.layout.font_spinner,s_type);
            t2_type.setAdapter(adapter_type);



            //4.下拉信息：人员组
            //当前从web服务读取
            String[] data=WebGetBaseDian(tBan).split(";");

            String d0="";
            String d1="";
            // Each ;-separated entry is recognized by its first two characters, and a later entry
            // with the same prefix replaces an earlier one. An entry shorter than two characters
            // makes substring throw, and so does the single empty entry from a failed fetch; the
            // catch below then shows the init error.
            for (int i = 0; i < data.length; i++) {
                if(data[i].substring(0,2).equals("[0")) d0=data[i];
                if(data[i].substring(0,2).equals("[1")) d1=data[i];

            }

            if(d1.length()>2) {
                // Drops the first three characters and the last one, then splits on commas, so an
                // entry "[1:x,y]" gives the items x and y.
                s_ztype=d1.substring(3,d1.length()-1).split(",");
                t2_ztype=(Spinner)findViewById(R.id.t2_bdl_ztype);
                ArrayAdapter<String> adapter_ztype=new ArrayAdapter<String>(T2basedian.this,R.layout.font_spinner,s_ztype);
                t2_ztype.setAdapter(adapter_ztype);
            }
            if(d0.length()>2){
                s_back=d0.substring(3,d0.length()-1).split(",");
                t2_back=(Spinner)findViewById(R.id.t2_bdl_back);
                ArrayAdapter<String> adapter_back=new ArrayAdapter<String>(T2basedian.this,R.layout.font_spinner,s_back);
                t2_back.setAdapter(adapter_back);
            }

        }
        catch (Exception e){
            // A failure here leaves the remaining spinners without adapters, but the OK and back
            // buttons are still wired below.
            Toast.makeText(T2basedian.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();

        }



        //汇报事项
        btn_ok=(Button)findViewById(R.id.t2_bdl_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read again at click time rather than reusing the value from onCreate.
                String tBan=tmpApp.PGetKHBH();// 客户信息

                t2_type=(Spinner)findViewById(R.id.t2_bdl_type);
                int i_type=t2_type.getSelectedItemPosition();
                String stype=Integer.toString(i_type);  // 信息类型


                t2_ztype=(Spinner)findViewById(R.id.t2_bdl_ztype);
                int i_ztype=t2_ztype.getSelectedItemPosition();
                String sztype=Integer.toString(i_ztype);  // 人员组


                t2_pho=(EditText)findViewById(R.id.t2_bdl_pho);
                String s_pho=t2_pho.getText().toString();
                // Only the CheckCom result is sent, while the emptiness test below looks at the
                // raw phone text.
                String s_pho2=tmpApp.CheckCom(s_pho);



                t2_ms=(EditText)findViewById(R.id.t2_bdl_wt);
                String s_ms=t2_ms.getText().toString();  // 问题描述
                // Overwritten with the CheckCom result, so the emptiness test below applies to the
                // checked text.
                s_ms=tmpApp.CheckCom(s_ms);

                t2_cms=(EditText)findViewById(R.id.t2_bdl_ms);
                String s_cms=t2_cms.getText().toString();  // 问题描述
                s_cms=tmpApp.CheckCom(s_cms);

                t2_back=(Spinner)findViewById(R.id.t2_bdl_back);
                int i_back=t2_back.getSelectedItemPosition();
                String sback=Integer.toString(i_back);  // 回复方式


                t2_jj=(CheckBox)findViewById(R.id.t2_bdl_cl);
                boolean i_jj=t2_jj.isChecked(); //紧急程度
                String sjj="0";
                if(i_jj){sjj="1";}




                // Submits only when phone and problem description are both non-empty; the second
                // description may be empty.
                if(!(s_pho.equals("") || s_ms.equals(""))){

                    // Blocks the click handler until the request returns or times out.
                    String tRet=WebSetDian(tBan,stype,sztype,s_pho2,s_ms,s_cms,sback,sjj);

                    // WebSetDian returns "" on any network failure or unexpected reply, so only
                    // the exact string "2" counts as success.
                    if(tRet.equals("2")){
                        Toast.makeText(T2basedian.this, "保存成功", Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else{
                        Toast.makeText(T2basedian.this, "执行出错", Toast.LENGTH_LONG).show();
                    }

                }
                else{
                    Toast.makeText(T2basedian.this, "输入错误", Toast.LENGTH_LONG).show();
                }




        }
    });



        t2_bback=(ImageButton)findViewById(R.id.t2_bdl_bback);
        t2_bback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    //从网络获取下拉列表基础数据
    private String WebGetBaseDian(String pParam){
        String SERVERIP2="";
        String DCODE2="";
        String UID2="";
        String UCHK2="";
        String UTOK2="";
        String KHBH="";
        String SERVERPATH2="/mp/T2BasedianGet.aspx";

        String UID3;
        String tRusult="";


        DCODE2=tmpApp.PGetDCODE();
        UID2=tmpApp.PGetPcode();
        SERVERIP2=tmpApp.PGetUrl();
        UCHK2=tmpApp.PGetSecond();
        UTOK2=tmpApp.PGetDTOK();
        KHBH=pParam;


        //提取UID，首8位是数据库编码

        if(UID2.length()>9){
            UID3=UID2.substring(8);
        }
        else {
            UID3=UID2;
        }


        // A number from 0 to 9999 goes out as RndID, so repeated requests for the same customer
        // usually get different URLs.
        Random r=new Random();
        int rr=r.nextInt(10000);
        String sr=Integer.toString(rr);

        // None of these values is URL-encoded, so they reach the server exactly as stored.
        String urlPath = "http://"+SERVERIP2+SERVERPATH2+
                "?DCODE="+DCODE2+
                "&UID="+UID3+
                "&UCHK="+UCHK2+
                "&UTOK="+UTOK2+
                "&KHBH="+KHBH+
                "&RndID="+sr
                ;

        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn=(HttpURLConnection) url.openConnection();
            // Both timeouts are 50 seconds, during which the calling thread waits.
            conn.setConnectTimeout(50000);//连接超时 单位毫秒
            conn.setReadTimeout(50000);//读取超时 单位毫秒
            conn.setRequestMethod("GET");

            conn.connect();
            int iCode=conn.getResponseCode();
            // Any status other than 200 leaves the result empty.
            if (iCode==200){
                InputStream is=conn.getInputStream();
                InputStreamReader dr1s=new InputStreamReader(is);

                BufferedReader dr1=new  BufferedReader(dr1s);

                StringBuilder stringBuilder=new StringBuilder();
                String tCurrentLine = null;

                // readLine strips line breaks, so a multi-line body is joined into one string.
                while((tCurrentLine = dr1.readLine())!=null){
                    stringBuilder.append(tCurrentLine);
                }

                String r2Text = stringBuilder.toString();

                int ff=0;
                ff=r2Text.indexOf("]}",0);
                if(ff>0){
                    // Keeps everything from the second character through the ] of the first "]}",
                    // dropping the leading character and the closing }. For example, "{[0a];[1b]}"
                    // becomes "[0a];[1b]". With no "]}" past index 0 the result stays empty.
                    r2Text=r2Text.substring(1,ff+1);
                    tRusult=r2Text;
                }

            }

        }catch (Exception e){
            // The caller still receives "" and, in onCreate, then hits its own catch as well.
            Toast.makeText(T2basedian.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();

        }

        return tRusult;

    }

    //规范URL编码
    private String GetURLCode(String pMS){
        String tRe="";
        try {
            // Standard form encoding, so a space becomes + and non-ASCII text becomes UTF-8
            // percent escapes.
            tRe= URLEncoder.encode(pMS, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            // On failure the method returns "", so that field is sent empty.
            e.printStackTrace();
        }
        return tRe;
    }

    //提交客户信息
    private String WebSetDian(String pKid,String pStyp,String pZtyp,String Ppho,String PPms,String Ppcms,String Pfba,String pFjj){
        String SERVERIP2="";
        String DCODE2="";
        String UID2="";
        String UCHK2="";
        String UTOK2="";
        String SERVERPATH2="/mp/T2BaseDian.aspx";

        String UID3;
        String tRusult="";

        DCODE2=tmpApp.PGetDCODE();
        UID2=tmpApp.PGetPcode();
        SERVERIP2=tmpApp.PGetUrl();
        UCHK2=tmpApp.PGetSecond();
        UTOK2=tmpApp.PGetDTOK();

        //提取UID，首8位是数据库编码

        if(UID2.length()>9){
            UID3=UID2.substring(8);
        }
        else {
            UID3=UID2;
        }

        Random r=new Random();
        int rr=r.nextInt(10000);
        String sr=Integer.toString(rr);


        // Only the phone and the two descriptions are encoded; the other parameters are indices,
        // flags or stored session values inserted as they are.
        String tMy=GetURLCode(PPms);
        String tCMy=GetURLCode(Ppcms);


        String urlPath = "http://"+SERVERIP2+SERVERPATH2+
                "?RndID="+sr+
                "&DCODE="+DCODE2+
                "&UID="+UID3+
                "&UCHK="+UCHK2+
                "&UTOK="+UTOK2+
                "&KID="+pKid +
                "&STYP="+pStyp+
                "&ZTYP="+pZtyp+
                "&PHO="+GetURLCode(Ppho)+
                "&PMS="+tMy+
                "&PCMS="+tCMy+
                "&FBA="+Pfba+
                "&FJJ="+pFjj
                ;

        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn=(HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);//连接超时 单位毫秒
            conn.setReadTimeout(50000);//读取超时 单位毫秒
            conn.setRequestMethod("GET");

            conn.connect();
            int iCode=conn.getResponseCode();
            if (iCode==200){
                InputStream is=conn.getInputStream();
                InputStreamReader dr1s=new InputStreamReader(is);

                BufferedReader dr1=new  BufferedReader(dr1s);

                StringBuilder stringBuilder=new StringBuilder();
                String tCurrentLine = null;

                while((tCurrentLine = dr1.readLine())!=null){
                    stringBuilder.append(tCurrentLine);
                }

                String r2Text = stringBuilder.toString();

                int ff=0;
                ff=r2Text.indexOf("]}",0);

                if(ff>0){
                    r2Text=r2Text.substring(1,ff+1);
                    tRusult=r2Text;
                    // Strips one more character from each end. A body "{[2]}" gives "[2]" after
                    // the first cut and "2" here, the value the OK handler treats as success.
                    tRusult=tRusult.substring(1,tRusult.length()-1);

                }

            }

        }catch (Exception e){
            // Shown from inside the click handler, which then gets "" and also shows its own error
            // toast.
            Toast.makeText(T2basedian.this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();

        }

        return tRusult;
    }







}
