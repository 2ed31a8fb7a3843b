package com.obvavia.datainfo;

/** A notice: list rows carry sysid, addtime and title; the detail adds content. */
public class SystemnoticeInfo {
	public String success;
	public String message;
	public String addtime;
	public String title;
	public String content;
	public int sysid;
}
