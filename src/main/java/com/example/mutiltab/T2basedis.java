/*
 * Loads one customer's record from the server, splits the reply into a segment tagged "[0" (kept
 * in bdis) and one tagged "[4" (kept in pcap), and copies their fields into the screen's text
 * views. The customer number comes from MyApp.PGetKHBH, and the three Web* helpers build the same
 * kind of GET URL from MyApp session values and cut the reply down to the text before its "]}"
 * marker. Several labels also act as state: click handlers read back the texts of t2_wxsta,
 * t2_photo and t2_shared to choose an action. Dialing stores the number in scallpho so the
 * permission callback, matched by request code 123, can dial it later.
 */
package com.example.mutiltab;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T2basedis extends AppCompatActivity  {
    private MyApp tmpApp;
    private TextView t2_khbh,t2_phone,t2_vip,t2_sex,t2_type,t2_mon,t2_consta,t2_address,t2_unit,t2_aihao,t2_workstate,
        t2_jibing,t2_usems,t2_result,t2_play,t2_wxsta,t2_wxstad,t2_photo,tc_aihao,tc_jibing,tc_usems,tc_unit;
    private ImageButton t2_cphone,t2_cmobile,t2_back;
    private Button t2_esf,t2_linked,t2_wxsend,t2_qrcode,t2_shared;
    /**
     * bdis holds the "[0" segment fields, with index 0 being the first value after the tag; pcap
     * holds the "[4" segment; each stays null if its segment never appears, which the dial
     * handlers check.
     */
    private String[] bdis,pcap;
    private ScrollView myscrollView;
    //待拨打的号码，权限申请通过后使用
    private String scallpho="";
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2basedis);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.col_btitle));
        mContext = this;
        tmpApp = (MyApp) getApplication();
        String khbh = tmpApp.PGetKHBH();
        t2_esf = findViewById(R.id.t2_bd_esf);
        // The fetch and all parsing share this try, so any exception, such as an index past the
        // end of a split array, stops filling the remaining views and shows the init-error toast,
        // while the button wiring below still runs.
        try {
            String tmpjsn = WebGetBaseDis(khbh);
            // Example: a trimmed reply "[0,a,b];[4,x,y]" splits into "[0,a,b]" and "[4,x,y]", and
            // each piece's first two characters pick the slot it fills; a later piece with the
            // same tag replaces an earlier one. An empty reply gives one empty piece whose
            // substring(0,2) throws into the catch.
            String[] tmpsA = tmpjsn.split(";");
            String tmpStr = "";
            String tmphStr = "";
            String tmpcStr = "";
            for (int i = 0; i < tmpsA.length; i++) {
                tmpStr = tmpsA[i].substring(0,2);
                if (tmpStr.equals("[0")) tmphStr = tmpsA[i];
                if (tmpStr.equals("[4")) tmpcStr = tmpsA[i];

            }
            if (tmphStr.length()>2) {
                // Drops the "[0," prefix and the closing "]", so "[0,a,b]" becomes "a,b" and bdis
                // becomes {"a","b"}.
                tmphStr = tmphStr.substring(3,tmphStr.length()-1);
                bdis = tmphStr.split(",");
                // Shows the name with the customer number in parentheses, e.g. name "a" and number
                // 1001 give "a(1001)".
                tmpStr = bdis[1]+"("+khbh+")";
                t2_khbh = findViewById(R.id.t2_bd_khbh);
                t2_khbh.setText(tmpStr);
                //下级页面（共享、微信、亲友）显示的客户姓名
                tmpApp.PSetNAME(bdis[1]);
                t2_phone = findViewById(R.id.t2_bd_phone);
                // Indexes 2 and 3 are shown joined by "／"; the cphone button later dials index 2
                // and cmobile dials index 3.
                tmpStr = bdis[2]+"／"+bdis[3];
                t2_phone.setText(tmpStr);
                // A "*" in index 2 hides the release button; the later findViewById returns this
                // same view, so it stays hidden.
                if (bdis[2].equals("*")) t2_esf.setVisibility(View.GONE);
                t2_vip = findViewById(R.id.t2_bd_vip);
                t2_vip.setText(bdis[4]);
                t2_sex = findViewById(R.id.t2_bd_sex);
                t2_sex.setText(bdis[5]);
                t2_type = findViewById(R.id.t2_bd_type);
                t2_type.setText(bdis[6]);
                t2_mon = findViewById(R.id.t2_bd_mon);
                t2_mon.setText(bdis[7]);
                t2_consta = findViewById(R.id.t2_bd_consta);
                t2_consta.setText(bdis[8]);
                t2_address = findViewById(R.id.t2_bd_address);
                t2_address.setText(bdis[9]);
                t2_unit = findViewById(R.id.t2_bd_unit);
                t2_unit.setText(bdis[10]);
                t2_workstate = findViewById(R.id.t2_bd_workstate);
                t2_workstate.setText(bdis[11]);
                t2_aihao = findViewById(R.id.t2_bd_aihao);
                t2_aihao.setText(bdis[12]);
                t2_jibing = findViewById(R.id.t2_bd_jibing);
                t2_jibing.setText(bdis[13]);
                t2_usems = findViewById(R.id.t2_bd_usems);
                t2_usems.setText(bdis[14]);
                t2_result = findViewById(R.id.t2_bd_result);
                t2_result.setText(bdis[15]);
                t2_play = findViewById(R.id.t2_bd_play);
                t2_play.setText(bdis[16]);
                t2_wxsta = findViewById(R.id.t2_bd_wxsta);
                // t2_wxsta keeps the raw index-17 value, which the wxsend and qrcode handlers read
                // back; t2_wxstad shows only "无" or "有".
                t2_wxsta.setText(bdis[17]);
                t2_wxstad = findViewById(R.id.t2_bd_wxstad);
                tmpStr = bdis[17];
                if (!tmpStr.equals("无")) tmpStr = "有";
                t2_wxstad.setText(tmpStr);
                tmpStr = bdis[18];
                t2_photo = findViewById(R.id.t2_bd_photo);
                // Any value other than "无", including an empty string, shows "有", and that is the
                // text the photo handler needs before opening the album.
                if (!tmpStr.equals("无")) tmpStr = "有";
                t2_photo.setText(tmpStr);
                tmpStr = bdis[19];
                t2_shared = findViewById(R.id.t2_bd_shared);
                // The label carries the share state: a non-"无" value means shared, so the button
                // offers "取消共享"; the shared handler branches on this label.
                if (!tmpStr.equals("无")) tmpStr = "取消共享";else tmpStr = "共享";
                t2_shared.setText(tmpStr);
            }
            if (tmpcStr.length()>2) {
                // Same trimming as the "[0" segment, so "[4,x,y]" becomes "x,y".
                tmpcStr = tmpcStr.substring(3,tmpcStr.length()-1);
                pcap = tmpcStr.split(",");
                tc_aihao = findViewById(R.id.t2_bdc_aihao);
                tc_aihao.setText(pcap[5]);
                tc_jibing = findViewById(R.id.t2_bdc_jibing);
                tc_jibing.setText(pcap[10]);
                tc_usems = findViewById(R.id.t2_bdc_usems);
                tc_usems.setText(pcap[11]);
                tc_unit = findViewById(R.id.t2_bdc_unit);
                if (pcap.length>2) tc_unit.setText(pcap[2]); else tc_unit.setText("工作单位");
            }
        } catch (Exception e) {
            Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }
        //联系电话拨打
        t2_cphone = findViewById(R.id.t2_bd_cphone);
        t2_cphone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String scallpho;
                // Declared locally, so it shadows the field; the field is only assigned once the
                // number passes the empty and "无" check.
                if (bdis != null && bdis.length>2) scallpho = bdis[2]; else scallpho = "";
                if (scallpho.equals("")||scallpho.equals("无")) {
                    Toast.makeText(T2basedis.this,"号码为空",Toast.LENGTH_LONG).show();
                } else {
                    //进行拨打电话操作
                    T2basedis.this.scallpho = scallpho;
                    // On API 23 and up, a missing CALL_PHONE grant sends a request with code 123
                    // and the dial waits for onRequestPermissionsResult; an existing grant dials
                    // at once.
                    if(Build.VERSION.SDK_INT>=23){
                        //判断是否已经赋予权限
                        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                            //如果这个权限没有允许过,现在需要弹窗申请用户开启权限
                            ActivityCompat.requestPermissions(T2basedis.this,new String[]{Manifest.permission.CALL_PHONE},123);
                        }else {
                            //若已经申请过权限,则直接拨打电话
                            callPhone(scallpho);
                        }
                    }
                }
            }
        });
        //移动号码拨打
        t2_cmobile = findViewById(R.id.t2_bd_cmobile);
        t2_cmobile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String scallpho;
                // Same flow as the cphone handler, but it dials the second number, bdis[3].
                if (bdis != null && bdis.length>2) scallpho = bdis[3]; else scallpho = "";
                if (scallpho.equals("")||scallpho.equals("无")) {
                    Toast.makeText(T2basedis.this,"号码为空",Toast.LENGTH_LONG).show();
                } else {
                    //进行拨打电话操作
                    T2basedis.this.scallpho = scallpho;
                    if(Build.VERSION.SDK_INT>=23){
                        //判断是否已经赋予权限
                        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                            //如果这个权限没有允许过,现在需要弹窗申请用户开启权限
                            ActivityCompat.requestPermissions(T2basedis.this,new String[]{Manifest.permission.CALL_PHONE},123);
                        }else {
                            //若已经申请过权限,则直接拨打电话
                            callPhone(scallpho);
                        }
                    }
                }
            }
        });
        //释放资料
        t2_esf = findViewById(R.id.t2_bd_esf);
        t2_esf.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String tmProle;
                // Character 12 of the PGetCON string gates release: "0" refuses it and any other
                // character allows it.
                tmProle = tmpApp.PGetCON().substring(12,13);
                if (tmProle.equals("0")){
                    Toast.makeText(T2basedis.this,"没有释放权限",Toast.LENGTH_LONG).show();
                } else {
                    String khbh = tmpApp.PGetKHBH();
                    String tmpStr = WebSetEsf(khbh);
                    // Reply "2" means released, so the screen closes; "9" means the customer still
                    // has stock; anything else, including "" after a network failure, gives the
                    // generic error.
                    if (tmpStr.equals("2")) {
                        Toast.makeText(T2basedis.this,"释放成功",Toast.LENGTH_LONG).show();
                        finish();
                    } else if (tmpStr.equals("9")) Toast.makeText(T2basedis.this,"客户有存货，不能释放",Toast.LENGTH_LONG).show();
                    else Toast.makeText(T2basedis.this,"执行出错",Toast.LENGTH_LONG).show();
                }
            }
        });
        //微信发送资料
        t2_wxsend = findViewById(R.id.t2_bd_wxsend);
        t2_wxsend.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                t2_wxsta = findViewById(R.id.t2_bd_wxsta);
                String tmpStr = t2_wxsta.getText().toString();
                // Unless the raw index-17 value is "无", it is passed to PSetHDBH before T2wxsend
                // opens; with "无" the button does nothing.
                if (!tmpStr.equals("无")) {
                    tmpApp.PSetHDBH(tmpStr);
                    Intent intent = new Intent(T2basedis.this,T2wxsend.class);
                    startActivity(intent);
                }
            }
        });
        //掌微录码
        t2_qrcode = findViewById(R.id.t2_bd_qrcode);
        t2_qrcode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                t2_wxsta = findViewById(R.id.t2_bd_wxsta);
                String tmpStr = t2_wxsta.getText().toString();
                // Opens T2qrcode only when no value is recorded ("无"), the opposite condition of
                // the wxsend button.
                if (tmpStr.equals("无")) {
                    Intent intent = new Intent(T2basedis.this,T2qrcode.class);
                    startActivity(intent);
                }
            }
        });
        //手机相册
        t2_photo = findViewById(R.id.t2_bd_photo);
        t2_photo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                t2_photo = findViewById(R.id.t2_bd_photo);
                String tmpStr = t2_photo.getText().toString();
                // Opens the album screen only when the label is "有", as set at load from index 18.
                if (tmpStr.equals("有")) {
                    Intent intent = new Intent(T2basedis.this,T2photo.class);
                    startActivity(intent);
                }
            }
        });
        //共享取消共享
        t2_shared = findViewById(R.id.t2_bd_shared);
        t2_shared.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String tmProle;
                // Character 35 of PGetCON gates sharing, with "0" refusing it.
                tmProle = tmpApp.PGetCON().substring(35,36);
                if (tmProle.equals("0")){
                    Toast.makeText(T2basedis.this,"没有客户共享权限",Toast.LENGTH_LONG).show();
                } else {
                    t2_shared = findViewById(R.id.t2_bd_shared);
                    String tmpStr = t2_shared.getText().toString();
                    // "共享" means not yet shared, so T2baseshare opens; the other label cancels
                    // through WebSharedCancel, where reply "2" is success and closes the screen.
                    if (tmpStr.equals("共享")) {
                        Intent intent = new Intent(T2basedis.this,T2baseshare.class);
                        startActivity(intent);
                    } else {
                        String khbh = tmpApp.PGetKHBH();
                        tmpStr = WebSharedCancel(khbh);
                        if (tmpStr.equals("2")) {
                            Toast.makeText(T2basedis.this,"取消共享成功",Toast.LENGTH_LONG).show();
                            finish();
                        } else Toast.makeText(T2basedis.this,"执行出错",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        //亲友管理
        t2_linked = findViewById(R.id.t2_bd_linked);
        t2_linked.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(T2basedis.this,T2linklist.class);
                startActivity(intent);
            }
        });
        t2_back = findViewById(R.id.t2_bd_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //页面各项保持状态（顶部）
        myscrollView = (ScrollView)findViewById(R.id.t2_scrollview);
        // Posting delays the scroll until after the first layout pass, so fullScroll(FOCUS_UP)
        // works on measured content and the page opens at the top.
        myscrollView.post(new Runnable() {
            @Override
            public void run() {
                myscrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }
    //电话拨打
    private void callPhone(String scallpho){
        //执行打电话的动作
        Intent intent = new Intent(Intent.ACTION_CALL);
        // ACTION_CALL places the call directly instead of opening the dialer, which is why the
        // CALL_PHONE grant is checked first.
        intent.setData(Uri.parse("tel:"+scallpho));
        startActivity(intent);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==123){
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                callPhone(scallpho);
            }else {
                Toast.makeText(this,"您拒绝了拨打电话的权限申请",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Fetches the customer record and returns the reply from its second character through the "]"
     * of the first "]}", or "" on a non-200 status, an exception, or when "]}" is missing or at
     * index 0.
     */
    private String WebGetBaseDis(String PKHBH) {
        String tmStr="";
        String scode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        // Ids longer than 9 characters lose their first 8, e.g. a 12-character id keeps its last
        // 4; ids of 9 or fewer are sent whole.
        if (uid.length()>9) uid = uid.substring(8);
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTHR = tmpApp.PGetDTOK();
        String khbh = PKHBH;
        Random rndID = new Random();
        // A random value from 0 to 9999 is sent as RndID, so repeated requests for the same
        // customer get different URLs.
        int rndint = rndID.nextInt(10000);
        String rndstr = Integer.toString(rndint);
        String strUrl = "http://"+ip+"/mp/T2BaseDis.aspx?DCODE="+scode+"&UID="
                +uid+"&UCHK="+uchk+"&UTOK="+UTHR+
                "&KHBH="+khbh+"&RndID="+rndstr;
        try{
            URL url = new URL(strUrl);
            HttpURLConnection mHandler = (HttpURLConnection)url.openConnection();
            // Both timeouts are 50000 ms, i.e. 50 seconds each.
            mHandler.setConnectTimeout(50000);
            mHandler.setReadTimeout(50000);
            mHandler.setRequestMethod("GET");
            mHandler.connect();
            if (mHandler.getResponseCode() == 200) {
                InputStream inStream = mHandler.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                // readLine strips line breaks, so a multi-line body is joined into one string with
                // no separators.
                while((line = reader.readLine())!=null) {
                    stringBuilder.append(line);
                }
                tmStr = stringBuilder.toString();
                //判断网页字符串数据是否正确
                int rndf = tmStr.indexOf("]}",0);
                // Example: "{[0,a];[4,b]}" has "]}" at index 11, so substring(1,12) gives
                // "[0,a];[4,b]".
                if (rndf>0) tmStr = tmStr.substring(1,rndf+1); else tmStr="";
            } else {
                tmStr="";
            }

        } catch (Exception e){
            // Failures only happen before tmStr is assigned, so "" is returned and onCreate's
            // parsing then shows its own error toast.
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return tmStr;
    }
    /**
     * Asks the server to release the customer via T2BaseExtend and returns a bare status code, or
     * "" on failure.
     */
    private String WebSetEsf(String PKHBH) {
        String tmStr="";
        String scode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        if (uid.length()>9) uid = uid.substring(8);
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTHR = tmpApp.PGetDTOK();
        String khbh = PKHBH;
        Random rndID = new Random();
        int rndint = rndID.nextInt(10000);
        String rndstr = Integer.toString(rndint);
        String strUrl = "http://"+ip+"/mp/T2BaseExtend.aspx?DCODE="+scode+"&UID="
                +uid+"&UCHK="+uchk+"&UTOK="+UTHR+
                "&KHBH="+khbh+"&RndID="+rndstr;
        try{
            URL url = new URL(strUrl);
            HttpURLConnection mHandler = (HttpURLConnection)url.openConnection();
            mHandler.setConnectTimeout(50000);
            mHandler.setReadTimeout(50000);
            mHandler.setRequestMethod("GET");
            mHandler.connect();
            if (mHandler.getResponseCode() == 200) {
                InputStream inStream = mHandler.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                while((line = reader.readLine())!=null) {
                    stringBuilder.append(line);
                }
                tmStr = stringBuilder.toString();
                //判断网页字符串数据是否正确
                int rndf = tmStr.indexOf("]}",0);
                if (rndf>0) {
                    tmStr = tmStr.substring(1,rndf+1);
                    // Strips the outer brackets left by the first cut, e.g. "{[2]}" becomes "[2]"
                    // and then "2".
                    tmStr = tmStr.substring(1,tmStr.length()-1);
                } else tmStr="";
            } else {
                tmStr="";
            }

        } catch (Exception e){
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return tmStr;
    }
    /**
     * Cancels sharing via T2SharedCancel, trimming the reply the same way as WebSetEsf so a bare
     * status such as "2" comes back.
     */
    private String WebSharedCancel(String PKHBH) {
        String tmStr="";
        String scode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        if (uid.length()>9) uid = uid.substring(8);
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTHR = tmpApp.PGetDTOK();
        String khbh = PKHBH;
        Random rndID = new Random();
        int rndint = rndID.nextInt(10000);
        String rndstr = Integer.toString(rndint);
        String strUrl = "http://"+ip+"/mp/T2SharedCancel.aspx?DCODE="+scode+"&UID="
                +uid+"&UCHK="+uchk+"&UTOK="+UTHR+
                "&KHBH="+khbh+"&RndID="+rndstr;
        try{
            URL url = new URL(strUrl);
            HttpURLConnection mHandler = (HttpURLConnection)url.openConnection();
            mHandler.setConnectTimeout(50000);
            mHandler.setReadTimeout(50000);
            mHandler.setRequestMethod("GET");
            mHandler.connect();
            if (mHandler.getResponseCode() == 200) {
                InputStream inStream = mHandler.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                while((line = reader.readLine())!=null) {
                    stringBuilder.append(line);
                }
                tmStr = stringBuilder.toString();
                //判断网页字符串数据是否正确
                int rndf = tmStr.indexOf("]}",0);
                if (rndf>0) {
                    tmStr = tmStr.substring(1,rndf+1);
                    tmStr = tmStr.substring(1,tmStr.length()-1);
                } else tmStr="";
            } else {
                tmStr="";
            }

        } catch (Exception e){
            Toast.makeText(this,"网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return tmStr;
    }
}
