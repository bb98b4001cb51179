/*
 * Dialog-sized activity that fetches pending messages from a server, lists them, and marks one as
 * handled when it is tapped. The list comes from WebGetList as a comma-separated string of
 * '$'-separated records, and onCreate, a row tap and the refresh button each build a new TmAdapter
 * from it. A tap first sends the row's id and type through WebMesgSet, then fetches the list
 * again. Both requests are blocking HTTP GETs made on the calling UI thread, with connection
 * values read from the shared MyApp. Leaving by the back button or by destruction calls
 * PSetMMeg(0) on MyApp.
 */
package com.example.mutiltab;

import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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

/**
 // 功   能:		消息确认子画面(java)
 **/

public class Tmmesg  extends AppCompatActivity {
    private ImageButton tm_back;		// 返回划面
    private Button	    btn_fresh;		// 确认消息

    private ListView cuslv;
    private TmAdapter sAdapter;
    // 分割字符串用
    private String[] list;
    /**
     * Must be set in onCreate before any request, since WebGetList and WebMesgSet read every
     * connection value from it.
     */
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_tmmesg);

        Display d = getWindowManager().getDefaultDisplay();//为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes();//获取对话框当前的参数值
        // Size comes from the default display, e.g. a 1080x1920 screen gives an 864x960 window.
        p.width = (int) (d.getWidth() * 0.8);    //宽度设置为屏幕的0.8
        p.height = (int) (d.getHeight() * 0.5);    //高度设置为屏幕的0.5
        p.alpha = 0.8f;      //设置本身透明度
        p.dimAmount = 0.8f;      //设置黑暗度
        getWindow().setAttributes(p);     //设置生效

        // 系统参数读取
        tmpApp = ((MyApp) Tmmesg.this.getApplication());  // 公共参数

        // 处理信息列表
        String lsm;
        try {
            // 服务器取消息列表
            lsm = WebGetList();
            // An empty reply, which is also what a failed request returns, becomes one placeholder
            // record of four spaces so the adapter and the click handler can still index parts 0
            // to 3.
            if (lsm.equals("")) {
                lsm = " $ $ $ ";
            }
            list = lsm.split(",");

            //绑定Listview
            cuslv = (ListView) findViewById(R.id.tm_listview);
            sAdapter = new TmAdapter(Tmmesg.this, list);
            cuslv.setAdapter(sAdapter);

            // The notification sound plays once per opening, after the list is bound.
            startAlarm();

        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }

        // 点击查看
        cuslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                // Part 0 is the message id and part 1 its type. The literal 任务 maps to USEL=1 and
                // anything else maps to 0, so tapping the placeholder row sends type 0 with id "
                // ".
                String str = list[position];
                String[] strs = str.split("\\$");
                String bilid = strs[0];
                String types = strs[1];
                if (types.equals("任务")) {
                    types = "1";
                } else {
                    types = "0";
                }
                // 服务器设置消息状态
                String lsm = WebMesgSet(types,bilid);
                // The reply is not acted on; the list is fetched again either way, so the tapped
                // message's new state shows.
                if (lsm.equals("2")) {
                    // nothing
                }
                // 更新消息列表
                lsm = WebGetList();
                if (lsm.equals("")) {
                    lsm = " $ $ $ ";
                }
                list=lsm.split(",");
                //绑定Listview
                cuslv = (ListView) findViewById(R.id.tm_listview);
                sAdapter = new TmAdapter(Tmmesg.this, list);
                cuslv.setAdapter(sAdapter);
            }
        });

        // 消息确定
        btn_fresh = (Button) findViewById(R.id.tm_fresh);
        // Refresh repeats the fetch and rebuild without sending anything else to the server.
        btn_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 服务器取消息列表
                String lsm = WebGetList();
                if (lsm.equals("")) {
                    lsm = " $ $ $ ";
                }
                list=lsm.split(",");
                //绑定Listview
                cuslv = (ListView) findViewById(R.id.tm_listview);
                sAdapter = new TmAdapter(Tmmesg.this, list);
                cuslv.setAdapter(sAdapter);
            }
        });

        // 退出消息画面
        tm_back = (ImageButton) findViewById(R.id.tm_back);
        tm_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // finish only schedules destruction, so this call still runs, and onDestroy then
                // calls PSetMMeg(0) a second time.
                tmpApp.PSetMMeg(0);
            }
        });
    }

    // 系统返回键退出时也恢复消息查询
    @Override
    protected void onDestroy() {
        super.onDestroy();
        tmpApp.PSetMMeg(0);
    }

    /**
     * Plays the system default notification sound; any failure, such as a missing sound, shows a
     * toast instead of throwing.
     */
    private void startAlarm() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        //实例化MediaPlayer
        MediaPlayer player = new MediaPlayer();
        try {
            //设置要播放的文件
            player.setDataSource(this, uri);
            //播放音乐之前要调用pareper()方法
            player.prepare();
            //开始播放
            player.start();
        } catch (Exception e) {
            Toast.makeText(this, "网络故障或内容不存在，请检查后继续", Toast.LENGTH_LONG).show();
        }
    }

    // 消息列表取得
    private String WebGetList() {
        // 服务器请求字符串
        String strLoad = "";
        // 服务器URL获取
        String DCODE = tmpApp.PGetDCODE();
        // Builds a GET to TMMesg.aspx on the host from PGetUrl, carrying code, user, check and
        // token values plus a random RndID from 0 to 9999. A non-200 status, or any exception
        // (which also shows a toast), returns "".
        String UID = tmpApp.PGetPcode();
        String URLD = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();
        Random random = new Random();
        String suiji = Integer.toString(random.nextInt(10000));
        // IDs of ten or more characters keep only the part from index 8 on, e.g. "ABCDEFGH12"
        // becomes "12"; IDs of nine or fewer characters are sent whole.
        if (UID.length() > 9) {
            UID = UID.substring(8);
        }
        StringBuffer r = new StringBuffer();
        // 处理请求URL
        String path = "http://" + URLD + "/mp/TMMesg.aspx?DCODE=" + DCODE
                + "&UID=" + UID + "&UCHK=" + UCHK + "&UTOK=" + UTOK
                + "&RndID=" + suiji;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // Both timeouts are 50 seconds, and the UI thread waits through them if the server
            // stalls.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                String line = "";
                // readLine strips line breaks, so a multi-line body is joined into one string.
                while ((line = reader.readLine()) != null) {
                    r.append(line);
                }
                // 返回值处理
                strLoad = r.toString();
                // 最后]}位置
                int iei = strLoad.indexOf("]}", 0);
                // The first substring keeps characters 1 through the ']' of the first "]}", and
                // the second strips that result's outer two characters. For example, "{[A,B]}"
                // becomes "[A,B]" and then "A,B". A body without "]}", or with it at index 0, is
                // returned unchanged.
                if (iei > 0) {
                    strLoad = strLoad.substring(1, iei + 1);
                    strLoad = strLoad.substring(1, strLoad.length() - 1);
                }
                return strLoad;
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return strLoad;
    }

    // 消息置完成
    private String WebMesgSet(String types,String bilid) {
        // 服务器请求字符串
        String strLoad = "";
        // 服务器URL获取
        String DCODE = tmpApp.PGetDCODE();
        // Follows the same request pattern as WebGetList against TMMesgSet.aspx, adding USEL for
        // the type and RID for the message id.
        String UID = tmpApp.PGetPcode();
        String URLD = tmpApp.PGetUrl();
        String UCHK = tmpApp.PGetSecond();
        String UTOK = tmpApp.PGetDTOK();

        Random random = new Random();
        String suiji = Integer.toString(random.nextInt(10000));
        // Same UID shortening as in WebGetList, so both requests identify the user the same way.
        if (UID.length() > 9) {
            UID = UID.substring(8);
        }
        StringBuffer r = new StringBuffer();
        // 处理请求URL
        String path = "http://" + URLD + "/mp/TMMesgSet.aspx?RndID=" + suiji
                + "&DCODE=" + DCODE + "&UID=" + UID
                + "&UCHK=" + UCHK + "&UTOK=" + UTOK
                + "&USEL=" + types
                + "&RID=" + bilid;
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int code = conn.getResponseCode();
            if (code == 200) {
                InputStream is = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        is));
                String line = "";
                while ((line = reader.readLine()) != null) {
                    r.append(line);
                }
                // 返回值处理
                strLoad = r.toString();
                // 最后]}位置
                int iei = strLoad.indexOf("]}", 0);
                // The same "]}" trimming is applied, though the only caller merely compares the
                // result with "2".
                if (iei > 0) {
                    strLoad = strLoad.substring(1, iei + 1);
                    strLoad = strLoad.substring(1, strLoad.length() - 1);
                }
                return strLoad;
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return strLoad;
    }

}
