/*
 * Shows a dialog-sized window where the user attaches one activity to the item list passed in the
 * "MEIS" extra. onCreate sizes the window, calls WebGetAction for a comma-separated activity list
 * and fills the spinner with a "无" placeholder followed by those entries. OK sends the code after
 * the underscore of the chosen entry, with the item list, through WebSetHd, and a reply of "2"
 * closes the window. Both web methods build the same query from MyApp and trim the reply the same
 * way.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T6totalscanlistedt extends AppCompatActivity {

    private Spinner t3_hdbh;
    private ImageButton t3_back;
    private Button btn_ok;
    /**
     * Item list read from the "MEIS" extra; sent unchanged as the HLST parameter when saving.
     */
    private String sitem;
    private String[] s_hdbh;
    private MyApp tmpApp;

    protected static final String TAG = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t6totalscanlistedt);

        //设置弹窗尺寸

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p=getWindow().getAttributes();
        // Window is 80% of the screen width and 50% of its height, e.g. 1080x1920 gives 864x960;
        // alpha and dimAmount make it translucent over a dimmed background.
        p.width=(int) (display.getWidth()*0.8);
        p.height=(int) (display.getHeight()*0.5);
        p.alpha=0.8f;
        p.dimAmount=0.8f;
        getWindow().setAttributes(p);
        //点击空白区域不消失
        this.setFinishOnTouchOutside(false);

        Bundle bd = getIntent().getExtras();
        sitem = bd.getString("MEIS");
        tmpApp=(MyApp) getApplication();
        //获取活动下拉框

        try {
            String shdbh=WebGetAction();
            // Prepending the placeholder keeps the spinner non-empty: an empty reply becomes "无,"
            // and split drops the trailing empty string, leaving just ["无"].
            shdbh="无,"+shdbh;
            s_hdbh=shdbh.split(",");

            t3_hdbh = findViewById(R.id.t3_sle_hdbh);
            ArrayAdapter<String> t3_adpter = new ArrayAdapter<String>(T6totalscanlistedt.this,R.layout.font_spinner,    s_hdbh);
            t3_hdbh.setAdapter(t3_adpter);
        }
        catch (Exception e){
            Toast.makeText(T6totalscanlistedt.this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        //完成按钮
        btn_ok = findViewById(R.id.t3_sle_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String shdbh=t3_hdbh.getSelectedItem().toString();
                // Pressing OK with only the placeholder selected is rejected here, before any
                // request is sent.
                if(shdbh.equals("无")){
                    Toast.makeText(T6totalscanlistedt.this, "请选择活动",Toast.LENGTH_LONG).show();
                    return;
                }
                // Entries must look like name_code; for "Spring_A12" only "A12" is sent as HDBH,
                // so every server entry needs an underscore.
                shdbh=shdbh.split("_")[1];
                //保存逻辑
                String tmps=WebSetHd(sitem,shdbh);
                // The server signals success with the trimmed reply "2"; the empty string returned
                // after a network error or non-200 status falls to the error branch.
                if (tmps.equals("2")){
                    Toast.makeText(T6totalscanlistedt.this, "保存成功",Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                else {
                    Toast.makeText(T6totalscanlistedt.this, "执行出错",Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        //返回按钮
        t3_back = findViewById(R.id.t3_sle_back);
        t3_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                return;
            }
        });
    }

    /**
     * Fetches the activity list and returns the text between the outer brackets of the reply, or
     * an empty string on a non-200 status, an unexpected body or an exception.
     */
    private String WebGetAction(){
        String stmp="";
        String sdcode= tmpApp.PGetDCODE();
        String stuid= tmpApp.PGetPcode();
        String surl= tmpApp.PGetUrl();
        //站点加密参数
        String sck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        // Only ids longer than nine characters are shortened, keeping everything from index 8: a
        // 12-character id keeps its last 4 characters, while a 9-character id is sent whole.
        if (stuid.length()>9){
            stuid=stuid.substring(8);
        }
        // RndID adds a random number from 0 to 9999 so repeated requests use different URLs.
        String smurl="http://"+surl+"/mp/T3ScanHD.aspx?DCODE="+sdcode+"&UID="+stuid+"&UCHK="+sck+"&UTOK="+utok+"&RndID="+Integer.toString(new Random().nextInt(10000));
        try {
            //新建URL类的对象
            URL url = new URL(smurl);
            //获取HttpURLConnection的对象连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            //设置请求方式
            conn.setRequestMethod("GET");
            //发起请求，连接网络，也可以调用getResponseCode()方法直接连接
            conn.connect();
            //获取状态码
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //getInputStream()获取的是输入流，是网络请求返回的数据
                InputStream is = conn.getInputStream();
                //对捕获的字节流换个格式包装成字符流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    //将读取到的每一行拼接在一起
                    response.append(line);
                }
                String stmp_json = response.toString();
                //去除前后大括号
                int ilen=stmp_json.indexOf("]}",0);
                if (ilen>0){
                    stmp=stmp_json.substring(1,ilen+1);
                    ilen=stmp.length();
                    stmp=stmp.substring(1,ilen-1);
                }
            }
        }

        catch (Exception e) {
            //处理异常
            Toast.makeText(T6totalscanlistedt.this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
            // The toast is shown and the empty result is returned, so onCreate still builds a
            // placeholder-only list.
            return stmp;
        }
        return stmp;
    }

    /**
     * Saves the chosen activity code for the item list and returns the trimmed reply, which the OK
     * handler compares to "2"; an empty string means the request failed.
     */
    private String WebSetHd(String shlst,String shdbh){
        String stmp="";
        String sdcode= tmpApp.PGetDCODE();
        String stuid= tmpApp.PGetPcode();
        String surl= tmpApp.PGetUrl();
        //站点加密参数
        String sck = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        if (stuid.length()>9){
            stuid=stuid.substring(8);
        }
        // Same parameters as WebGetAction plus HLST (the item list) and HDBH (the activity code).
        String smurl="http://"+surl+"/mp/T3scanlistudp.aspx?DCODE="+sdcode+"&UID="+stuid+"&UCHK="+sck+"&UTOK="+utok+"&HLST="+shlst+"&HDBH="+shdbh+"&RndID="+Integer.toString(new Random().nextInt(10000));
        try {
            //新建URL类的对象
            URL url = new URL(smurl);
            //获取HttpURLConnection的对象连接
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            //设置请求方式
            conn.setRequestMethod("GET");
            //发起请求，连接网络，也可以调用getResponseCode()方法直接连接
            conn.connect();
            //获取状态码
            int responseCode = conn.getResponseCode();
            if (responseCode == 200) {
                //getInputStream()获取的是输入流，是网络请求返回的数据
                InputStream is = conn.getInputStream();
                //对捕获的字节流换个格式包装成字符流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder response = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    //将读取到的每一行拼接在一起
                    response.append(line);
                }
                String stmp_json = response.toString();
                Log.i(TAG,stmp_json);
                //去除前后大括号
                int ilen=stmp_json.indexOf("]}",0);
                if (ilen>0){
                    stmp=stmp_json.substring(1,ilen+1);
                    ilen=stmp.length();
                    stmp=stmp.substring(1,ilen-1);
                }
            }
        }

        catch (Exception e) {
            //处理异常
            Toast.makeText(T6totalscanlistedt.this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
            return stmp;
        }
        return stmp;
    }
}
