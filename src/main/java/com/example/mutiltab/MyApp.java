/*
 * Holds session and selection values in memory for every screen; screens reach them by casting
 * getApplication() to MyApp. Each value is a plain field with a getter and a setter, starting as
 * "" or 0, and nothing here writes them to storage. onCreate relaxes the thread policy, and
 * CheckCom cleans free text before it is sent.
 */
package com.example.mutiltab;

import android.app.Application;
import android.os.StrictMode;

public class MyApp extends Application {
	private String Url="";
	private String DCODE="";
	private String Pcode="";
	private String Second="";
	private String DTOK="";
	private String CON="";
	private String KHBH="";
	private String NAME="";
	private String SEL="";
	private String AID="";
	private String HDBH="";
	private String HNAM="";
	private String FUN="";
	private String ALTM="";
	private int MMeg=0;

	@Override
	public void onCreate() {
		// permitAll turns off every thread-policy check, so the blocking HttpURLConnection calls
		// made from click handlers run instead of throwing NetworkOnMainThreadException.
		super.onCreate();
		//各页面在主线程访问服务器
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
	}

	//清除会破坏请求和返回格式的字符
	public String CheckCom(String str) {
		if (str==null) return "";
		// Removes every listed character and then trims, so "a,b$ c " becomes "ab c". Commas and $
		// are the row and field separators the screens split replies on.
		return str.replaceAll("[,$;_\\[\\]{}'\"&#]", "").trim();
	}

	public String PGetUrl() { return Url; }
	public void PSetUrl(String s) { Url=s; }
	public String PGetDCODE() { return DCODE; }
	public void PSetDCODE(String s) { DCODE=s; }
	public String PGetPcode() { return Pcode; }
	public void PSetPcode(String s) { Pcode=s; }
	public String PGetSecond() { return Second; }
	public void PSetSecond(String s) { Second=s; }
	public String PGetDTOK() { return DTOK; }
	public void PSetDTOK(String s) { DTOK=s; }
	public String PGetCON() { return CON; }
	public void PSetCON(String s) { CON=s; }
	public String PGetKHBH() { return KHBH; }
	public void PSetKHBH(String s) { KHBH=s; }
	public String PGetNAME() { return NAME; }
	public void PSetNAME(String s) { NAME=s; }
	public String PGetSEL() { return SEL; }
	public void PSetSEL(String s) { SEL=s; }
	public String PGetAID() { return AID; }
	public void PSetAID(String s) { AID=s; }
	public String PGetHDBH() { return HDBH; }
	public void PSetHDBH(String s) { HDBH=s; }
	public String PGetHNAM() { return HNAM; }
	public void PSetHNAM(String s) { HNAM=s; }
	public String PGetFUN() { return FUN; }
	public void PSetFUN(String s) { FUN=s; }
	public String PGetALTM() { return ALTM; }
	public void PSetALTM(String s) { ALTM=s; }
	public int PGetMMeg() { return MMeg; }
	public void PSetMMeg(int i) { MMeg=i; }
}
