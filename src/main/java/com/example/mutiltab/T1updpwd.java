/*
 * Runs a dialog-sized screen for changing the password. The OK handler filters three inputs
 * through MyApp.CheckCom, requires a non-empty old value and two matching new values, transforms
 * the old and new values with GetPwd, and sends them through WebPwdSet. A reply of "2" closes the
 * screen and "9" reports a wrong old password. Any other reply shows an error toast, including the
 * "" returned after a network error or a non-200 status. Server address, codes and token all come
 * from the shared MyApp instance.
 */
package com.example.mutiltab;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class T1updpwd extends AppCompatActivity {
    private Button btn_ok, btn_cancel;
    private EditText t1_old, t1_new1, t1_new2;
    private MyApp tmpApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//设置无标题
        getSupportActionBar().hide();
        setContentView(R.layout.activity_t1updpwd);
        // The application object must be a MyApp, or this cast throws.
        tmpApp = (MyApp) this.getApplication();

        Display display = this.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // The window takes 80% of the screen width and 50% of its height (1080x2340 gives
        // 864x1170) and dims what lies behind it to half.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getHeight() * 0.5);
        lp.dimAmount = 0.5f;
        lp.flags = WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        this.getWindow().setAttributes(lp);
        // A tap outside the window does not close it, so only the two buttons end the screen.
        this.setFinishOnTouchOutside(false);

        btn_ok = (Button) findViewById(R.id.t1_up_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                t1_old = (EditText) findViewById(R.id.t1_up_old);
                String my_old = t1_old.getText().toString();
                my_old=tmpApp.CheckCom(my_old);
                t1_new1 = (EditText) findViewById(R.id.t1_up_new1);
                String my_new1 = t1_new1.getText().toString();
                my_new1=tmpApp.CheckCom(my_new1);
                t1_new2 = (EditText) findViewById(R.id.t1_up_new2);
                String my_new2 = t1_new2.getText().toString();
                my_new2=tmpApp.CheckCom(my_new2);
                // These checks run on the text after CheckCom. A blank old or new value, or a
                // confirmation that differs from the new value, stops here before any request.
                if(my_old.equals("") || my_new1.equals("") || !my_new1.equals(my_new2)){
                    Toast.makeText(T1updpwd.this, "输入错误", Toast.LENGTH_LONG).show();
                    return;
                }
                // Only the old value and the first new value are transformed, because the
                // confirmation has already been checked equal to the new one.
                my_old = GetPwd(my_old);
                my_new1 = GetPwd(my_new1);
                String isok=WebPwdSet(my_old,my_new1);
                if(isok.equals("2")){
                    Toast.makeText(T1updpwd.this, "修改成功", Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                if(isok.equals("9")){
                    Toast.makeText(T1updpwd.this, "原密码错误", Toast.LENGTH_LONG).show();
                    return;
                }
                Toast.makeText(T1updpwd.this, "执行出错", Toast.LENGTH_LONG).show();
            }
        });
        btn_cancel = (Button) findViewById(R.id.t1_up_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Walks the input one character at a time and replaces each character with the a2 character at
     * its index in a1. Characters not found in a1 add nothing, so the result can be shorter than
     * the input, and an empty input returns "".
     */
    private String GetPwd(String mypwd){
        String a1="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        String a2="AzByCxDwEvFuGtHsIrJqKpLoMn13579NmOlPkQjRiShTgUfVeWdXcYbZa02468";
        String tmp1,a,b,tmpwd=mypwd;
        int i;
        tmp1="";
        a="";
        while(!tmpwd.equals("")){
            tmp1=tmpwd.substring(0,1);
            tmpwd=tmpwd.substring(1);
            for(i=0;i<a1.length();i++){
                b=a1.substring(i,i+1);
                if(tmp1.equals(b)){
                    a=a+a2.substring(i,i+1);
                }
            }
        }
        return a;
    }
    private String WebPwdSet(String my_old,String my_new){
        String isok="";
        String Dcode;
        String Pcoe;
        String Url;
        String Second;
        String myTok,MyUrl;
        int tRnd;
        Dcode=tmpApp.PGetDCODE();
        Pcoe=tmpApp.PGetPcode();
        Url=tmpApp.PGetUrl();
        Second=tmpApp.PGetSecond();
        myTok=tmpApp.PGetDTOK();
        // A value longer than nine characters keeps only what follows its first eight, so a
        // 12-character code becomes its last 4, while a 9-character code is sent whole.
        if(Pcoe.length()>9) { Pcoe = Pcoe.substring(8); }
        Random random = new Random();
        // The number, from 0 to 9999, gives repeated requests different URLs.
        tRnd = random.nextInt(10000);
        // GetPwd output holds only letters and digits, so the two password fields go into the
        // query without encoding.
        MyUrl="http://"+Url+"/mp/T1UdpPwd.aspx?RndID="+Integer.toString(tRnd)+"&DCODE="+Dcode+"&UID="+Pcoe+"&UCHK="+Second+"&UTOK="+myTok+"&POLD="+my_old+"&PNEW="+my_new;
        try {
            URL url = new URL(MyUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(50000);
            connection.setReadTimeout(50000);
            connection.setRequestMethod("GET");
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                InputStream inputStream = connection.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                String line = null;
                StringBuilder sb = new StringBuilder();
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                String response = sb.toString();
                // Pulls out the reply code. For a body "{[2]}", "]}" sits at index 3,
                // substring(1,4) gives "[2]", and trimming one character from each end leaves "2".
                // If "]}" is missing or at index 0, the result stays "".
                int mid= response.indexOf("]}",0);
                if (mid>0){
                    isok=response.substring(1,mid+1);
                    isok=isok.substring(1,isok.length()-1);

                }
                return isok;
            }
        } catch (Exception e) {
            Toast.makeText(T1updpwd.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
        }
        return isok;
    }
}
