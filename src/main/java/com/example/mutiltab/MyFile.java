/*
 * Stores and reads short UTF-8 text values in app-private files named by key. save overwrites any
 * earlier content for that key and lets exceptions propagate. read returns "" on any failure,
 * including a key that was never saved, so a missing file and an empty one look the same.
 */
package com.example.mutiltab;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

//按键保存的小文件：0 服务器地址，1 DCODE;PCODE;UID
public class MyFile {
	private Context context;

	public MyFile(Context context) {
		this.context = context;
	}

	public void save(String content, String key) throws Exception {
		FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE);
		out.write(content.getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	public String read(String key) {
		try {
			FileInputStream in = context.openFileInput(key);
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) buf.write(b, 0, n);
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
