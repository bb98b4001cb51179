/*
 * Lets the user share the customer whose number MyApp holds with another employee, picked by
 * department and then by person. The department spinner is filled from T2ShareSel with UCON=0.
 * Choosing a department reloads the employee spinner with UCON=1 and that department's code. Apart
 * from the leading "全部" (all), spinner entries are split on '_', and their second part is used as
 * the code. OK validates the choice, calls WebSetShare and closes only when the server answers
 * "2".
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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

public class T2baseshare extends AppCompatActivity {
    protected static final String TAG = null;
    private TextView t2_khbh;
    private Spinner t2_dep,t2_play;
    private Button t2_ok;
    /**
     * These arrays back the department and employee spinners, so a spinner position indexes them
     * directly; each starts with "全部".
     */
    private String[] s_dep,s_play;
    private ImageButton t2_back;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_t2baseshare);
        // 页面尺寸调整
        // 屏幕管理器生成对象
        Display d=this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp =this.getWindow().getAttributes();
        // 设置页面窗口长度及宽度
        lp.width=(int)(d.getWidth()*0.8);
        lp.height=(int)(d.getHeight()*0.6);
        // 设置窗口透明度及背景变暗程度
        lp.alpha = 0.8f;
        lp.dimAmount = 0.8f;
        this.getWindow().setAttributes(lp);
        // 阻止非活动区域触摸关闭窗口
        this.setFinishOnTouchOutside(false);

        tmpApp = (MyApp) getApplication();
        String kh=tmpApp.PGetKHBH();
        String cz=tmpApp.PGetNAME();

        try {
            // 显示姓名及编号
            String s_khbh=cz+"("+kh+")";
            t2_khbh = (TextView) this.findViewById(R.id.t2_sh_khbh);
            t2_khbh.setText(s_khbh);
            // 获取全部部门数据
            String s_dname=WebGetDep("0","0");
            // Prefixing "全部" makes position 0 mean all departments; if the request fails,
            // "全部,".split(",") leaves just ["全部"].
            String dep="全部,"+s_dname;
            s_dep=dep.split(",");
            t2_dep = (Spinner) findViewById(R.id.t2_sh_depart);
            ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(T2baseshare.this,
                    R.layout.font_spinner, s_dep);
            t2_dep.setAdapter(adapter1);
            // 初始化人员下拉菜单
            String em="全部";
            // The employee list holds only "全部" until a department is chosen.
            s_play=em.split(",");
            t2_play = (Spinner) findViewById(R.id.t2_sh_player);
            ArrayAdapter<String> adap1 = new ArrayAdapter<String>(T2baseshare.this,
                    R.layout.font_spinner, s_play);
            t2_play.setAdapter(adap1);
        } catch (Exception e) {
            // Unlike T2basequery, an exception here does not finish the activity.
            Toast.makeText(this, "页面初始化错误，请返回重试",Toast.LENGTH_LONG).show();
        }

        // Spinner normally reports its first selection after layout, so this also runs once on
        // open for "全部".
        t2_dep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                String dep = s_dep[pos];
                String s_ret="";
                if (!dep.equals("全部")) {
                    // The department code is the second '_' part; for example, "Sales_12" gives
                    // "12", and an entry without '_' throws.
                    String[] sz = dep.split("_");
                    String dept = sz[1];
                    // 首个参数为1表示按部门获取人员
                    s_ret=WebGetDep("1",dept);
                }
                // Choosing "全部" leaves s_ret empty, so the employee list drops back to "全部" alone.
                String sx = "全部,"+s_ret;
                s_play = sx.split(",");
                t2_play=(Spinner)findViewById(R.id.t2_sh_player);
                ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(T2baseshare.this, R.layout.font_spinner, s_play);
                // Setting a new adapter replaces the list and resets the selection to the first
                // entry.
                t2_play.setAdapter(adapter1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        t2_ok = (Button) this.findViewById(R.id.t2_sh_ok);
        t2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String kh = tmpApp.PGetKHBH();
                String sp = t2_play.getSelectedItem().toString();
                String ss="";
                if (sp.equals("全部")) {
                    // "0" marks that no particular employee is selected.
                    ss="0";
                } else {
                    String[] s_em=sp.split("_");
                    ss=s_em[1];
                }
                // 源共享员工代码取当前操作员
                String tmp=tmpApp.PGetPcode();
                // The same trimming as the request UID, so the selected code can be compared with
                // the operator's own code.
                if (tmp.length()>9) tmp=tmp.substring(8);
                // Rejects a missing customer number, "全部", and sharing with oneself.
                if (kh.equals("") || ss.equals("0") || ss.equals(tmp)) {
                    Toast.makeText(T2baseshare.this, "人员选择错误",Toast.LENGTH_LONG).show();
                } else {
                    // 参数：客户编号，目标员工代码
                    String sj=WebSetShare(kh,ss);
                    // Only the reply "2" counts as success; anything else, including "" after a
                    // network failure, keeps the dialog open.
                    if (sj.equals("2")) {
                        Toast.makeText(T2baseshare.this, "共享保存",Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        Toast.makeText(T2baseshare.this, "执行出错",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        t2_back = (ImageButton) this.findViewById(R.id.t2_sh_back);
        t2_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * s1 is sent as UCON (the mode) and s2 as USEL (the department code). The reply is trimmed
     * twice. For example, "{[a,b]}" gives "[a,b]" and then the comma list "a,b"; on failure it
     * returns "".
     */
    private String WebGetDep(String s1,String s2) {
        String return_sp="";
        // URL地址
        final String DCODE = tmpApp.PGetDCODE();
        final String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        final String UCHK = tmpApp.PGetSecond();
        final String UTOK = tmpApp.PGetDTOK();
        String d_pcode = "";
        if (pcode.length() > 9)
            d_pcode = pcode.substring(8);
        else
            d_pcode = pcode;
        // 定义随机数
        final Random random = new Random();
        // 随机取0~9999整数
        int haoma = random.nextInt(10000);

        url = "http://" + url + "/mp/T2ShareSel.aspx?DCODE=" + DCODE + "&UID=" + d_pcode + "&UCHK="
                + UCHK + "&UTOK=" + UTOK + "&UCON=" + s1 + "&USEL=" + s2 + "&RndID=" + Integer.toString(haoma);
        try {
            // 连接输入流
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                // 将得到的字节流转换为字符流   接着转换为字符缓冲流
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String readLine = null;
                StringBuilder sb = new StringBuilder();
                // 一行一行读取数据
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                // 拼接后返回数据
                String sx = sb.toString();
                int i=sx.indexOf("]}",0);
                if (i>0) {
                    return_sp = sx.substring(1, i+1);
                    // The second trim removes the outer bracket pair that the first trim keeps.
                    return_sp=return_sp.substring(1,return_sp.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return return_sp;
    }

    /**
     * Sends the customer number as KHBH and the target employee code as PCODE, using the same
     * trimming as WebGetDep; for example, "{[2]}" gives i=3, then "[2]", then "2".
     */
    private String WebSetShare(String s1,String s2) {
        String return_sp="";
        // URL地址
        final String DCODE = tmpApp.PGetDCODE();
        final String pcode = tmpApp.PGetPcode();
        String url = tmpApp.PGetUrl();
        final String UCHK = tmpApp.PGetSecond();
        final String UTOK = tmpApp.PGetDTOK();
        String d_pcode = "";
        if (pcode.length() > 9)
            d_pcode = pcode.substring(8);
        else
            d_pcode = pcode;
        // 定义随机数
        final Random random = new Random();
        // 随机取0~9999整数
        int haoma = random.nextInt(10000);

        // The target code goes out as PCODE, while the operator's own trimmed code stays in UID.
        url = "http://" + url + "/mp/T2baseshare.aspx?DCODE=" + DCODE + "&UID=" + d_pcode + "&UCHK="
                + UCHK + "&UTOK=" + UTOK + "&KHBH=" + s1 + "&PCODE=" + s2 + "&RndID=" + Integer.toString(haoma);
        try {
            // 连接输入流
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream inputStream = connection.getInputStream();
                // 将得到的字节流转换为字符流   接着转换为字符缓冲流
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String readLine = null;
                StringBuilder sb = new StringBuilder();
                // 一行一行读取数据
                while ((readLine = br.readLine()) != null) {
                    sb.append(readLine);
                }
                // 拼接后返回数据
                String sx = sb.toString();
                int i=sx.indexOf("]}",0);
                if (i>0) {
                    return_sp = sx.substring(1, i+1);
                    return_sp=return_sp.substring(1,return_sp.length()-1);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "网络故障，请检查后继续",Toast.LENGTH_LONG).show();
        }
        return return_sp;
    }
}
