/*
 * Stores and reads the user's nickname, ID and SID in SharedPreferences; each instance opens the
 * same preference file, so values written through one instance are read back through any other.
 * Setters write one key each and commit synchronously, returning commit's result, and getters
 * return an empty string for a key never set.
 */
package com.obvavia.database;

import android.content.Context;
import android.content.SharedPreferences;

/*******************************
 * 用户数据部分 （存放个人身份这些东西啊）
 * 
 *****************************************************/
public class SetManager {
	/**
	 * Every value lives in the private preference file "ObvaVia".
	 */
	private SharedPreferences settings;
	private static final String PREFS_NAME = "ObvaVia";
	private static final String UID = "uid";
	private static final String SID = "SID";
	private static final String UNAME = "uname";
	
    public SetManager(Context context){
    	// Mode 0 is Context.MODE_PRIVATE.
    	settings = context.getSharedPreferences(PREFS_NAME, 0);
    }
    
    /*******************************
	 * 设定用户昵称
	 ****************************************************/
    public boolean setUname(String nickName){
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(UNAME,nickName);
    	// commit writes to storage before returning and returns false if the write fails.
    	return editor.commit();
    }
    
     /*******************************
	 * 设定SID
	 ****************************************************/
    public boolean setSid(int sid){
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt(SID,sid);
    	// SID is kept as an int and getSid turns it into text, e.g. 42 becomes "42".
    	return editor.commit();
    }

    /*******************************
	 * 设定用户ID
	 ****************************************************/
    public boolean setUid(String nikName){
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString(UID,nikName);
    	return editor.commit();
    }
    
    /*******************************
	 * 取得用户昵称
	 ****************************************************/
    public String getUname(){
    	return settings.getString(UNAME, "");
    }
  
    /*******************************
	 * 取得用户Sid
	 ****************************************************/
    public String getSid(){
    	// Returns "" when nothing is stored under "SID". setSid stores it as an int.
    	return settings.contains(SID) ? String.valueOf(settings.getInt(SID, 0)) : "";
    }
    
    /*******************************
	 * 取得用户ID
	 ****************************************************/
    public String getUid(){
    	return settings.getString(UID, "");
    }
}
