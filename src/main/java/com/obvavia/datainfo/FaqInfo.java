package com.obvavia.datainfo;

/** An FAQ entry. */
public class FaqInfo {
	public String success;
	public String message;
	public String title;
	public String words;
	public String content;
	public String reply;
	public int sysid;
}
