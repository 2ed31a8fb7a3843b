package com.obvavia.datainfo;

/** A question category. */
public class QuestiontypeInfo {
	public String success;
	public String message;
	public String name;
	public int sysid;
	public int transid;
	public int gameid;
}
