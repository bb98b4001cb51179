/*
 * Shows a window sized to 80% by 60% of the screen that lists coupon entries fetched from the
 * server for the two ids passed in the "MNIS" extra. The user ticks entries, and on confirm the
 * chosen record ids are submitted and their summed amount is returned. onCreate splits the extra
 * into khbh and renxh, fetches the list synchronously with WebBaseGet, and splits it into slist,
 * which also backs ItemselAdapter. The OK handler reads the adapter's selection flags by position
 * against the same slist, checks the combination rule, then calls WebConponSet. Both network
 * helpers build a GET URL from values held in MyApp and trim the response the same way.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class T2conponsel extends AppCompatActivity {
    /**
     * Raw "MNIS" extra in the form "khbh_renxh"; for "K01_R7" the split below gives khbh "K01" and
     * renxh "R7".
     */
    private String sitem = "";
    private String khbh = "";
    private String renxh = "";
    private String[] klist;
    /**
     * One coupon entry per element, in the same order as the list rows, so slist[i] describes row
     * i.
     */
    private String[] slist;
    private ListView lv;
    protected static final String TAG = null;
    private Button sel_OK;
    private ImageButton t2_back;
    private ItemselAdapter sAdapter;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2conponsel);
        // 屏幕宽高
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
        p.alpha = 0.8f; // 设置本身透明度
        p.dimAmount = 0.8f; // 设置黑暗度
        getWindow().setAttributes(p); // 设置生效
        setFinishOnTouchOutside(false);
        //传值处理
        Bundle bundle = this.getIntent().getExtras();//得到传过来的bundle
        sitem = bundle.getString("MNIS");
        //调用MyApp
        tmpApp = (MyApp) this.getApplication();//获取MyApp
        try {
            klist = sitem.split("_");
            // With no "_" in the extra, khbh and renxh stay "" and the request is still sent with
            // empty values; if the extra is absent, sitem is null and split throws, which the
            // catch turns into the error toast.
            if (klist.length > 1) {
                khbh = klist[0];
                renxh = klist[1];
            }
            String jsonstr = WebBaseGet(khbh, renxh);
            // An empty result (exception, non-200 status or no "]}" in the body) becomes one
            // placeholder entry in the normal field layout, with amount 0 and record id 0, so the
            // list always has a row.
            if (jsonstr.equals("")) {
                jsonstr = "无_0_可联合_0";
            }
            // The dollar sign is escaped because split takes a regular expression;
            // "a_5_x_11$b_3_y_12" yields two entries.
            slist = jsonstr.split("\\$");
            //生成动态数组，加入数据
            lv = (ListView) findViewById(R.id.t2_cps_listview);
            sAdapter = new ItemselAdapter(this, slist);
            lv.setAdapter(sAdapter);
            lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        //确定键
        sel_OK = (Button) findViewById(R.id.t2_cps_ok);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String idstr = "";
                String sel_item = "";
                String sel_fval = "";
                float sum_mon = 0;
                int h_cnt = 0;//可联合的优惠数
                int b_cnt = 0;//不可联合的优惠数
                // Every row is checked, so the totals cover all rows whose flag is set in the
                // adapter, whatever the ListView choice mode.
                for (int i = 0; i < lv.getCount(); i++) {
                    if (sAdapter.getIsSelected().get(i)) {
                        sel_item = slist[i];
                        // Entry fields by index: 1 amount, 2 combinability label, 3 record id;
                        // "x_12.5_可联合_301" gives amount 12.5 and id 301.
                        String[] llist = sel_item.split("_");
                        sel_fval = llist[1];//金额
                        String sel_zt = llist[2];//类型 不可联合与可联合
                        String sel_lid = llist[3];//记录号
                        Log.i(TAG, sel_zt);
                        if (sel_zt.equals("不可联合")) {
                            b_cnt += 1;
                        } else {
                            h_cnt += 1;
                        }
                        // The amount field must parse as a float; otherwise NumberFormatException
                        // is thrown inside this handler, which has no catch.
                        sum_mon = sum_mon + Float.parseFloat(sel_fval);
                        // Record ids are joined with "_": 301 then 305 gives "301_305", later sent
                        // as KID.
                        if (idstr.equals("")) {
                            idstr = sel_lid;
                        } else {
                            idstr = idstr + "_" + sel_lid;
                        }
                    }
                }
                // At most one non-combinable entry may be chosen, and only on its own: b=1,h=0
                // passes, b=2 or b=1,h=2 is refused, and any number of combinable entries alone
                // passes.
                if (b_cnt > 1 || (b_cnt > 0 && h_cnt > 0)) {
                    Toast.makeText(T2conponsel.this, "优惠券不可联合", Toast.LENGTH_LONG).show();
                    return;
                }
                // With nothing selected idstr is "", so the click does nothing and the window
                // stays open.
                if (!idstr.equals("")) {
                    String jsonstr = WebConponSet(khbh, idstr);
                    Log.i(TAG, jsonstr);
                    // The server signals success with the trimmed body "2".
                    if (jsonstr.equals("2")) {
                        // 设置结果，并进行传送
                        String retval = String.valueOf(sum_mon);
                        Intent intent = new Intent();
                        intent.putExtra("MNVAL", retval);
                        T2conponsel.this.setResult(RESULT_OK, intent);
                        T2conponsel.this.finish();
                    } else {
                        Toast.makeText(T2conponsel.this, "执行出错", Toast.LENGTH_LONG).show();
                    }
                }
            }

        });
        //返回键
        t2_back = (ImageButton) findViewById(R.id.t2_cps_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
                T2conponsel.this.finish();
            }
        });
    }

    /**
     * Returns the list body for khbh and jid, or "" on a non-200 status, a body without "]}", or
     * any exception, which also shows a toast.
     */
    private String WebBaseGet(String khbh, String jid) {
        String jsonstr = "";
        //设置Parames
        String dcode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        String sUrl = "";
        Random r = new Random();
        // RndID, 0 to 9999, makes repeated request URLs differ.
        int rid = r.nextInt(10000);
        // A uid longer than 9 characters loses its first 8: a 12-character uid is sent as its last
        // 4, while a 9-character uid is sent whole.
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        // Values are concatenated without URL encoding, so they must not contain characters such
        // as "&", "=" or spaces.
        sUrl = "http://" + ip + "/mp/T2Conponsel.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok +
                "&KHBH=" + khbh + "&RENXH=" + jid + "&RndID=" + Integer.toString(rid);
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connect and read each wait up to 50 seconds.
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responceCode = conn.getResponseCode();
            if (responceCode == 200) {//结果获取成功
                InputStream is = conn.getInputStream();//得到流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));//用于读流
                StringBuilder stringBuilder = new StringBuilder();//字符串容器
                String str = "";
                // readLine drops line breaks, so a multi-line body is joined without separators
                // before the search below.
                while ((str = bufferedReader.readLine()) != null) {//逐行读取直到结束
                    stringBuilder.append(str);//给容器添加字符串
                }
                String respstr = stringBuilder.toString();
                // The body is cut from index 1 through the "]" of the first "]}", then its first
                // and last characters are dropped: "{[2]}" gives "[2]" and then "2".
                int blkpos = respstr.indexOf("]}", 0);
                if (blkpos > 0) {
                    jsonstr = respstr.substring(1, blkpos + 1);
                    jsonstr = jsonstr.substring(1, jsonstr.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T2conponsel.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return jsonstr;
    }

    /**
     * Sends the "_"-joined record ids as KID for customer khbh and returns the body trimmed
     * exactly as in WebBaseGet, or "" on failure; the caller treats "2" as success.
     */
    private String WebConponSet(String khbh, String kid) {
        String jsonstr = "";
        //设置Parames
        String dcode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        Random r = new Random();
        int rid = r.nextInt(10000);
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        String setUrl = "http://" + ip + "/mp/T2Conponset.aspx?RndID=" + Integer.toString(rid) + "&DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok + "&KHBH=" + khbh + "&KID=" + kid;
        try {
            URL url = new URL(setUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responceCode = conn.getResponseCode();
            if (responceCode == 200) {//结果获取成功
                InputStream is = conn.getInputStream();//得到流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));//用于读流
                StringBuilder stringBuilder = new StringBuilder();//字符串容器
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {//逐行读取直到结束
                    stringBuilder.append(str);//给容器添加字符串
                }
                String respstr = stringBuilder.toString();
                int blkpos = respstr.indexOf("]}", 0);
                if (blkpos > 0) {
                    jsonstr = respstr.substring(1, blkpos + 1);
                    jsonstr = jsonstr.substring(1, jsonstr.length() - 1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(T2conponsel.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return jsonstr;
    }


}
