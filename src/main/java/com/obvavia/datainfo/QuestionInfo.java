package com.obvavia.datainfo;

/** One of the player's questions, or its conversation. */
public class QuestionInfo {
	public String success;
	public String message;
	public String answer;
	public String content;
	public String exchange;
	public String title;
	public String addtime;
	public String statustr;
	public int sysid;
	public int awardid;
	public int status;
}
