/*
 * Picker window that lets the user choose a package for the current KHBH and returns the chosen
 * product records to the activity that started it. onCreate sizes the window like a dialog, shows
 * the name and KHBH from MyApp, and fills the spinner with name_code entries from WebBaseGet with
 * PCON=0. Selecting an entry calls WebBaseGet with PCON=1 for that code, keeps the raw $-separated
 * records in slist and their display text in dlist, and marks every row selected. The OK button
 * joins the still-selected records with _ and returns them as the MEVAL extra with RESULT_OK.
 */
package com.example.mutiltab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/*
 *  套餐选择：返回 产品名称$数量$比率$产品编号$单价$积分，多项以_连接
 * */
public class T2baseconsctype extends AppCompatActivity {
    /**
     * Spinner entries as name_code; the part after _ is sent as CTYPE.
     */
    private String[] s_type;
    /**
     * Raw records of the selected package, index-aligned with dlist and the list rows; null until
     * the first selection.
     */
    private String[] slist;
    /**
     * Display text built from slist, one entry per record.
     */
    private String[] dlist;
    private ListView lv;
    private Spinner t2_type;
    private TextView t2_khbh;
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
        setContentView(R.layout.activity_t2baseconsctype);
        // 屏幕宽高
        Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // On a 1080×1920 display these factors give an 864×1152 window; the int casts drop any
        // fraction.
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        p.height = (int) (d.getHeight() * 0.6); // 高度设置为屏幕的0.6
        p.alpha = 0.8f; // 设置本身透明度
        p.dimAmount = 0.8f; // 设置黑暗度
        getWindow().setAttributes(p); // 设置生效
        // Touches outside the window do not close it, so it ends only through OK or the back
        // button.
        setFinishOnTouchOutside(false);
        //调用MyApp
        tmpApp = (MyApp) this.getApplication();//获取MyApp
        String khbh = tmpApp.PGetKHBH();
        try {
            t2_khbh = (TextView) findViewById(R.id.t2_bct_khbh);
            t2_khbh.setText(tmpApp.PGetNAME() + "(" + khbh + ")");
            //套餐列表：套餐名称_套餐编号
            String jsonstr = WebBaseGet(khbh, "0", "");
            // An empty reply becomes the single entry 无_0, whose code 0 makes the selection
            // handler skip the detail request and show an empty list.
            if (jsonstr.equals("")) {
                jsonstr = "无_0";
            }
            s_type = jsonstr.split(",");
            t2_type = (Spinner) findViewById(R.id.t2_bct_type);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.font_spinner, s_type);
            t2_type.setAdapter(adapter);
        } catch (Exception e) {
            Toast.makeText(this, "页面初始化错误，请返回重试", Toast.LENGTH_LONG).show();
        }
        lv = (ListView) findViewById(R.id.t2_bct_listview);
        //选择套餐，显示套餐产品
        t2_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The second _-separated part is the package code; "Gold_12" gives 12.
                String ctype = s_type[position].split("_")[1];
                String jsonstr = "";
                // Code 0 marks the placeholder entry, so no request is made and slist stays empty.
                if (!ctype.equals("0")) {
                    jsonstr = WebBaseGet(tmpApp.PGetKHBH(), "1", ctype);
                }
                // slist is reset on every selection, so an empty or failed detail reply shows no
                // rows instead of the previous package's rows.
                slist = new String[0];
                if (!jsonstr.equals("")) {
                    slist = jsonstr.split(",");
                }
                //产品×数量…比率%…单价
                dlist = new String[slist.length];
                for (int i = 0; i < slist.length; i++) {
                    String[] ls = slist[i].split("\\$");
                    // From name$qty$ratio$code$price$points, fields 0, 1, 2 and 4 are shown:
                    // "Tea$2$10$P01$5$3" displays as Tea×2…10%…5. The code and points stay only in
                    // slist.
                    dlist[i] = ls[0] + "×" + ls[1] + "…" + ls[2] + "%…" + ls[4];
                }
                sAdapter = new ItemselAdapter(T2baseconsctype.this, dlist);
                //套餐产品默认全选
                for (int i = 0; i < dlist.length; i++) {
                    // Sets index i to true in the map returned by ItemselAdapter.getIsSelected(),
                    // the same map the OK handler reads, before setAdapter, so every row starts
                    // checked.
                    ItemselAdapter.getIsSelected().put(i, true);
                }
                lv.setAdapter(sAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //确定键
        sel_OK = (Button) findViewById(R.id.t2_bct_ok);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String retval = "";
                // i runs over the list view's row count and also indexes slist, so the adapter
                // must have one row per record; the null check makes OK before any selection fall
                // through to the error toast.
                for (int i = 0; slist != null && i < lv.getCount(); i++) {
                    if (sAdapter.getIsSelected().get(i)) {
                        if (retval.equals("")) {
                            // Selected records are joined with _ and keep their inner $, e.g.
                            // "Tea$2$10$P01$5$3_Rice$1$0$P07$8$1".
                            retval = slist[i];
                        } else {
                            retval = retval + "_" + slist[i];
                        }
                    }
                }
                // If no record is selected or no package has been chosen, the error toast is shown
                // and the window stays open.
                if (retval.equals("")) {
                    Toast.makeText(T2baseconsctype.this, "输入错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // 设置结果，并进行传送
                Intent intent = new Intent();
                // The caller receives the joined records under MEVAL together with RESULT_OK.
                intent.putExtra("MEVAL", retval);
                T2baseconsctype.this.setResult(RESULT_OK, intent);
                T2baseconsctype.this.finish();
            }
        });
        //返回键
        t2_back = (ImageButton) findViewById(R.id.t2_bct_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller
                // gets no MEVAL.
                T2baseconsctype.this.finish();
            }
        });
    }

    // PCON=0 套餐列表；PCON=1 套餐的产品明细
    private String WebBaseGet(String khbh, String pcon, String ctype) {
        // Holds the text found inside the reply's {[...]}, and stays "" on a non-200 status or any
        // exception.
        String jsonstr = "";
        //设置Parames
        String dcode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String utok = tmpApp.PGetDTOK();
        String sUrl = "";
        Random r = new Random();
        int rid = r.nextInt(10000);
        // A pcode longer than nine characters is sent from index 8 onward; 12 characters send the
        // last 4.
        if (uid.length() > 9) {
            uid = uid.substring(8);
        }
        // PCON selects the package list (0) or one package's records (1); CTYPE is the package
        // code and is empty for the list request.
        sUrl = "http://" + ip + "/mp/T2BaseconsctypeGet.aspx?DCODE=" + dcode + "&UID=" + uid + "&UCHK=" + uchk + "&UTOK=" + utok +
                "&KHBH=" + khbh + "&PCON=" + pcon + "&CTYPE=" + ctype + "&RndID=" + Integer.toString(rid);
        try {
            URL url = new URL(sUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(50000);
            conn.setReadTimeout(50000);
            conn.setRequestMethod("GET");
            conn.connect();
            int responceCode = conn.getResponseCode();
            if (responceCode == HttpURLConnection.HTTP_OK) {//结果获取成功
                InputStream is = conn.getInputStream();//得到流
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));//用于读流
                StringBuilder stringBuilder = new StringBuilder();//字符串容器
                String str = "";
                while ((str = bufferedReader.readLine()) != null) {//逐行读取直到结束
                    stringBuilder.append(str);//给容器添加字符串
                }
                String respstr = stringBuilder.toString();
                // For "{[Gold_12,Tea_3]}" blkpos is 15, substring(1,16) gives "[Gold_12,Tea_3]"
                // and the next substring leaves "Gold_12,Tea_3".
                int blkpos = respstr.indexOf("]}", 0);
                if (blkpos > 0) {
                    jsonstr = respstr.substring(1, blkpos + 1);
                    jsonstr = jsonstr.substring(1, jsonstr.length() - 1);
                }
            }
        } catch (Exception e) {
            // Errors show only this toast; the caller sees "", which becomes the 无_0 placeholder
            // for the package list or an empty record list.
            Toast.makeText(T2baseconsctype.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return jsonstr;
    }
}
