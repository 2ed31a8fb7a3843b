package com.obvavia.datainfo;

/** Login reply: data is the session string (Def.sinfo). */
public class LoginInfo {
	public String success;
	public String data;
	public String message;
}
