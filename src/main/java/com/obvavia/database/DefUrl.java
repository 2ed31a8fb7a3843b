/*
 * URL is joined from BaseIP at class load; later BaseIP changes don't reach it.
 */
package com.obvavia.database;

public class DefUrl {

	// 服务器地址
	 public static  String BaseIP ="support.example/api/index.php";
	// 端口
	public static final String PORT = "80";

	// 接口地址
	public static String URL = "http://" + BaseIP;
}
