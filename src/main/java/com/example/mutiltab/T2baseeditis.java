/*
 * Shows a list of options for one item type and returns the chosen ones to the calling screen. The
 * caller sets the type in the "MEIS" extra ("aihao", "jibing" or anything else); onCreate maps it
 * to PCON 0, 1 or 2, fetches a comma list with WebBaseGet and binds it to ItemselAdapter. On OK
 * the selected entries are joined and returned in the "MEVAL" extra with RESULT_OK, prefixed by a
 * type code.
 */
package com.example.mutiltab;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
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

public class T2baseeditis extends AppCompatActivity {
    private MyApp tmpApp;
    private ListView listView;
    private ItemselAdapter sAdapter;
    private Button sel_OK;
    private String itemType;
    private ImageButton t2_back;
    private String[] items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t2baseeditis);
        Display d = this.getWindowManager().getDefaultDisplay(); //为获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        // Sizes the window to 80% of screen width and height, e.g. a 1080×2400 screen gives
        // 864×1920.
        p.width = (int) (d.getWidth() * 0.8);
        p.height = (int) (d.getHeight() * 0.8);
        this.getWindow().setAttributes(p);

        // Touches outside the window do not close it; only OK or the back button finish.
        this.setFinishOnTouchOutside(false);
        //获取Extras传来的项目类型
        Bundle bundle = getIntent().getExtras();
        itemType = bundle.getString("MEIS");
        tmpApp = (MyApp) getApplication();
        try {
            String pcon;
            if (itemType.equals("aihao")) pcon = "0";else {
                if (itemType.equals("jibing")) pcon = "1";else pcon = "2";
            }
            String tmpStr = WebBaseGet(pcon);
            // An empty reply becomes a single "无" row, so the list is never empty.
            if (tmpStr.equals("")) tmpStr ="无";
            items = tmpStr.split(",");
            listView = (ListView) findViewById(R.id.t2_beis_listview);
            sAdapter = new ItemselAdapter(this, items);
            listView.setAdapter(sAdapter);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        } catch (Exception e) {
            Toast.makeText(this,"页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }

        sel_OK = (Button) findViewById(R.id.t2_beis_ok);
        sel_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selstr = "";
                for (int i = 0; i < listView.getCount(); i++) {
                    // Reads the adapter's shared selection state by row position, so rows must
                    // line up with items.
                    if (ItemselAdapter.getIsSelected().get(i)) {
                        String tmpstr = items[i];
                        if (selstr.equals("")) selstr = tmpstr;else selstr = selstr+","+tmpstr;
                    }
                }
                // The prefix is 1, 2 or 3, one higher than the PCON code sent for the same type;
                // e.g. "aihao" with rows 0 and 2 of "a,b,c" selected returns "1:a,c", and no
                // selection returns "1:".
                if (itemType.equals("aihao")) selstr = "1:"+selstr;else {
                    if (itemType.equals("jibing")) selstr = "2:"+selstr;else selstr = "3:"+selstr;
                }
                Intent intent=new Intent();
                intent.putExtra("MEVAL", selstr);
                //通过intent对象返回结果，必须要调用一个setResult方法，
                setResult(Activity.RESULT_OK,intent);
                //此处一定要调用finish方法，不然不会关闭选择列表
                finish();
            }
        });
        //取消
        t2_back = (ImageButton)findViewById(R.id.t2_beis_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
    //网络访问函数
    private String WebBaseGet(String PCON) {
        String tmStr="";
        String scode = tmpApp.PGetDCODE();
        String uid = tmpApp.PGetPcode();
        if (uid.length()>9) uid = uid.substring(8);
        String ip = tmpApp.PGetUrl();
        String uchk = tmpApp.PGetSecond();
        String UTHR = tmpApp.PGetDTOK();
        String pcon = PCON;
        Random rndID = new Random();
        int rndint = rndID.nextInt(10000);
        String rndstr = Integer.toString(rndint);
        // Uses the same session parameters, id trimming and random RndID as the record screen,
        // with PCON selecting the list.
        String strUrl = "http://"+ip+"/mp/T2Baseitemsel.aspx?DCODE="+scode+"&UID="
                +uid+"&UCHK="+uchk+"&UTOK="+UTHR+
                "&PCON="+pcon+"&RndID="+rndstr;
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
                    // Example: "{[a,b,c]}" becomes "[a,b,c]" and then "a,b,c"; a non-200 status, a
                    // missing "]}" or an exception returns "".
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
