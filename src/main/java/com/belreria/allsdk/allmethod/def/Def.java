/*
 * Holds the result codes and process-wide settings as public static fields. Each getter and setter
 * reads or writes the same field directly, so a change made anywhere is seen everywhere in the
 * process.
 */
package com.belreria.allsdk.allmethod.def;

public class Def {
	// 初始化SDK成功
    public static final int INIT_SUCCESS = 101;
	// 初始化SDK失败
    public static final int INIT_FAILED = 102;
	// 登陆成功
    public static final int LOGIN_SUCCESS = 103;
	// 登陆失败
    public static final int LOGIN_FAILED = 104;
	// 切换账户成功（此处指注销成功）
    public static final int LOGOUT_SUCCESS = 105;
    /**
     * Listeners tell results apart only by these int values, so each code must stay distinct.
     * PublicSdkMethod sends INIT_SUCCESS, LOGIN_SUCCESS, LOGIN_FAILED and EXIT_SUCCESS.
     */
    public static final int LOGOUT_FAILED = 106;
	// 退出游戏
    public static final int EXIT_SUCCESS = 108;
    // 充值成功
    public static final int PAY_SUCCESS = 110;
    public static final int PAY_FAILED = 111;
    // 重复操作
    public static final int ERROR_ACTION_EXECUTED = 107;
    
    
    //横屏竖屏
    public static boolean isLandScape = false;
    // 透明黑色防沉迷
    public static boolean isBgTransparent = true;
    
    /**
     * These fields are not final, so the setters below can replace them at run time; the values
     * here are only the starting ones.
     */
    public static String appId = "YOUR_APP_ID";
    public static String appKey = "YOUR_APP_KEY";
    public static String privateKey = "YOUR_PRIVATE_KEY";
    /**
     * This int is separate from the server id that PublicSdkMethod parses from the party name and
     * passes to the SDK.
     */
    public static int serverId = 1333;
    public static String cpId = "YOUR_CP_ID";
    
    /**
     * debugMode starts true. setDebugMode(boolean) here is separate from
     * PublicSdkMethod.setDebugMode(Context), which changes nothing.
     */
    public static boolean debugMode = true;
    public static boolean gameAccountEnable = false;
    public static String gameAccountTitle = "松鼠大战";
    

    // SDK 密钥
    public static String signkey = "YOUR_SIGN_KEY";
    /**
     * Kept as a String, so numeric-looking ids are stored as text and never range-checked.
     */
    public static String packetID = "10000";
    public static String appSecret = "YOUR_APP_SECRET";
  //定价代码
    public static String payProductId = "000000000";
	
    	public static String getAppId() {
		return appId;
	}


	public static void setAppId(String appId) {
    		
		Def.appId = appId;
	}


	public static String getAppKey() {
		return appKey;
	}


	public static void setAppKey(String appKey) {
		Def.appKey = appKey;
	}


	public static String getAppSecret() {
		return appSecret;
	}


	public static void setAppSecret(String appSecret) {
		Def.appSecret = appSecret;
	}


	public static String getSignkey() {
		return signkey;
	}


	public static void setSignkey(String signkey) {
		Def.signkey = signkey;
	}


	public static String getPacketID() {
		return packetID;
	}


	public static void setPacketID(String packetID) {
		Def.packetID = packetID;
	}
    

    public static String getCpId() {
		return cpId;
	}


	public static void setCpId(String cpId) {
		Def.cpId = cpId;
	}

	
	public static int getServerId() {
		return serverId;
	}


	public static void setServerId(int serverId) {
		Def.serverId = serverId;
	}
	
    public static String getPayProductId() {
		return payProductId;
	}


	public static void setPayProductId(String payProductId) {
		Def.payProductId = payProductId;
	}
    
	


	public static boolean isDebugMode() {
		return debugMode;
	}


	public static void setDebugMode(boolean debugMode) {
		Def.debugMode = debugMode;
	}


	public static boolean isGameAccountEnable() {
		return gameAccountEnable;
	}


	public static void setGameAccountEnable(boolean gameAccountEnable) {
		Def.gameAccountEnable = gameAccountEnable;
	}


	public static String getGameAccountTitle() {
		return gameAccountTitle;
	}


	public static void setGameAccountTitle(String gameAccountTitle) {
		Def.gameAccountTitle = gameAccountTitle;
	}


	public static boolean isLandScape() {
		return isLandScape;
	}


	public static void setLandScape(boolean isLandScape) {
		Def.isLandScape = isLandScape;
	}


	public static boolean isBgTransparent() {
		return isBgTransparent;
	}


	public static void setBgTransparent(boolean isBgTransparent) {
		Def.isBgTransparent = isBgTransparent;
	}
}
