/*
 * Holds process-wide static values: screen size and density, session fields, action code constants
 * and the key string. The screen fields keep 800x480 and scale 0 until initSCreen or
 * initGameDefaultData runs with an Activity.
 */
package com.obvavia.database;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

public class Def {
	public static int SCREEN_WIDTH = 800; // 屏幕宽度
	public static int SCREEN_HEIGHT = 480; // 屏幕高度
	public static float SCREEN_SCALE = 0; // 屏幕密度

	public static String sinfo = null;
	public static int sid = 0;
	public static int time = 0;
	public static String uid = null;
	public static String uname = null;
	public static String sign = null;
	public static String openid= null;// Openid
	public static int cid = 0;

	/**
	 * Action codes are distinct ints: 1 to 9, and 1001 for login.
	 */
	public static int AC_LOGIN = 1001;// 登陆

	public static int AC_NOTICECONTENT = 1;// 系统公告内容

	public static int AC_FAQ = 2;// 常见问题列表

	public static int AC_UPLOADIMAGE = 3;// 上传图片

	public static int AC_QUESTIONTYPE = 4;// 提问类型
	public static int AC_UPLOADQUESTION = 5;// 上传问题

	public static int AC_MYQUESTION = 6;// 我的提问列表
	public static int AC_MYQUESTIONCONTENT = 7;// 我的提问列表内容

	public static int AC_ADDQUESTION = 8;// 追问

	public static int AC_APPRAISEQUESTION = 9;// 评价

	/********************
	 * 接口加密字符串.
	 ********************/
	public static String MD5KEY = "YOUR_MD5_KEY";

	public static void initSCreen(Activity acti) {
		DisplayMetrics dm = acti.getResources().getDisplayMetrics();
		// density is the display scale factor, e.g. 2.0 on a 320 dpi screen, since it is dpi
		// divided by 160.
		SCREEN_SCALE = dm.density;

		Display display = acti.getWindowManager().getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight();
	}

	public static void initGameDefaultData(Activity acti) {
		Def.initSCreen(acti);
	}
}
