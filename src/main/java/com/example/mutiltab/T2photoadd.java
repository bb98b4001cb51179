/*
 * Lets the user pick an image and upload it for the current customer. The pick button opens a
 * content chooser, and onActivityResult decodes the chosen image into mbm, shows it, and sets pbol
 * to "1". The upload button refuses to send until that flag is set. It then JPEG-compresses the
 * bitmap, Base64-encodes it, and POSTs it as the form field img. The URL carries KHBH and the SEL
 * value as FID, which T2linkdis stores after a successful save. A reply containing "OK" anywhere
 * counts as success.
 */
package com.example.mutiltab;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class T2photoadd extends AppCompatActivity {
    private MyApp tmpApp;
    private ImageButton t2_back;
    private ImageView myimg;
    private Button btn_query, btn_put;
    private Bitmap mbm;
    private Uri muri;
    /**
     * Upload guard flag: "0" until onActivityResult has decoded a picture, then "1".
     */
    private String pbol="0";

    protected static final String TAG = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_t2photoadd);
        Window window = this.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.col_btitle));

        tmpApp = ((MyApp) this.getApplication());

        //选择照片按钮
        btn_query = (Button) findViewById(R.id.t2_pta_query);
        btn_query.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                //请求码为1，结果在onActivityResult中处理
                startActivityForResult(intent, 1);
            }
        });

        //上传照片按钮
        btn_put = (Button) findViewById(R.id.t2_pta_put);
        btn_put.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // FID comes from PGetSEL, the value stored when contact details were last saved.
                String url = "http://" + tmpApp.PGetUrl() + "/WeVgserver/ImgUpload.ashx" +
                        "?KHBH=" + tmpApp.PGetKHBH() + "&FID=" + tmpApp.PGetSEL();
                if (pbol.equals("0")) {
                    String t_str = "请选择照片后上传!";
                    Toast.makeText(T2photoadd.this, t_str, Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Base64.DEFAULT breaks its output into lines, and URL encoding turns
                        // those line breaks and the '+', '/' and '=' characters into percent
                        // escapes.
                        String content = "img=" + URLEncoder.encode(Bitmap2StrByBase64(mbm), "UTF-8");

                        URL wurl = new URL(url);
                        //建立连接
                        HttpURLConnection urlConnection = (HttpURLConnection) wurl.openConnection();
                        //设置连接超时
                        urlConnection.setConnectTimeout(50000);
                        //设置从主机读取数据超时
                        urlConnection.setReadTimeout(50000);
                        //设置请求方法
                        urlConnection.setRequestMethod("POST");
                        //设置是否使用缓存
                        urlConnection.setUseCaches(false);
                        // Output must be enabled so the encoded image can be written as the
                        // request body.
                        urlConnection.setDoOutput(true);
                        urlConnection.setDoInput(true);

                        //开始连接
                        urlConnection.connect();

                        DataOutputStream dos = new DataOutputStream(urlConnection.getOutputStream());
                        dos.write(content.getBytes());
                        dos.flush();

                        // A non-200 status ends the handler with no message shown.
                        if (urlConnection.getResponseCode() == 200) {
                            //得到输入流
                            InputStream is = urlConnection.getInputStream();
                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));

                            StringBuilder response = new StringBuilder();
                            String line;
                            //用来保存响应的每一行数据
                            while ((line = bufferedReader.readLine()) != null) {
                                //循环将数据保存到response中
                                response.append(line);
                            }
                            String WebResult = response.toString();
                            //成功判断！
                            if (WebResult.indexOf("OK") >= 0) {
                                Toast.makeText(T2photoadd.this, "上传成功!", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(T2photoadd.this, "执行出错!", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception, including an encoding failure or a timeout, produces this
                        // network toast.
                        Toast.makeText(T2photoadd.this, "网络故障，请检查后继续", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        //返回按钮
        t2_back = (ImageButton) findViewById(R.id.t2_pta_back);
        t2_back.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                //退栈
                T2photoadd.this.finish();
            }
        });
    }

    /**
     * Compresses at JPEG quality 40 in memory and returns the Base64 text of those bytes. A larger
     * bitmap produces a longer string and a larger request body.
     */
    public String Bitmap2StrByBase64(Bitmap bit){
        ByteArrayOutputStream bos=new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG,40,bos);//以质量40压缩
        byte[] bytes=bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and requestCode is not checked. A cancelled pick leaves any
        // earlier image and flag in place, and super is called only inside this branch.
        if (resultCode == RESULT_OK) {
            //接受结果判断
            muri = data.getData();
            //利用URI 来读取图片
            ContentResolver resolver = getContentResolver();
            try {
                // 读出图片
                mbm = BitmapFactory.decodeStream(resolver.openInputStream(muri));
                //显示
                myimg = (ImageView) findViewById(R.id.t2_pta_image);
                myimg.setImageBitmap(mbm);
                // The flag is set only after decoding and display succeed; if an exception occurs
                // it stays as it was.
                pbol = "1";
            } catch (Exception e) {
                Toast.makeText(T2photoadd.this, "读写错误", Toast.LENGTH_LONG).show();
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
