package com.obvavia.database;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ikags.util.loader.TextBaseParser;
import com.obvavia.util.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Sends the support-centre requests to DefUrl.URL; DataBaseManager parses the replies.
 * Every request is a POST whose form carries "ac" (a Def.AC_* code), the request's own fields,
 * "sinfo" once login has set Def.sinfo, and "sign": the MD5 (lower-case hex) of all those values
 * in the order sent, followed by Def.MD5KEY. A null value is sent as "".
 * The get* methods run off the main thread and hand the reply body (null on failure) to their
 * parser once, on the main thread.
 */
public class DataActionManager {

	private static DataActionManager instance = null;

	public static DataActionManager getInstance(Context mcontext) {
		if (instance == null)
			instance = new DataActionManager();
		return instance;
	}

	public void getLogin(TextBaseParser parser, String uname, int sid, int time, String uid, String openid, int cid) {
		request(parser, params(Def.AC_LOGIN, "uname", uname, "sid", sid, "time", time, "uid", uid, "openid", openid, "cid", cid));
	}

	/** The notice list: the same action as one notice's content, told apart by "page". */
	public void getSystemNotice(TextBaseParser parser, int page) {
		request(parser, params(Def.AC_NOTICECONTENT, "page", page));
	}

	public void getSystemNoticeContent(TextBaseParser parser, int sysid) {
		request(parser, params(Def.AC_NOTICECONTENT, "sysid", sysid));
	}

	public void getQuestionType(TextBaseParser parser) {
		request(parser, params(Def.AC_QUESTIONTYPE));
	}

	public void getUpLoadQuestion(TextBaseParser parser, String pic, String title, String content, int sysid) {
		request(parser, params(Def.AC_UPLOADQUESTION, "pic", pic, "title", title, "content", content, "sysid", sysid));
	}

	/**
	 * Blocks: the form goes in the query string and the file's bytes are the body. Returns the
	 * reply body, or null.
	 */
	public String uploadFile(File file) {
		try {
			return post(DefUrl.URL + "?" + params(Def.AC_UPLOADIMAGE, "name", file.getName()),
					BitmapUtil.readStream(new FileInputStream(file)), "application/octet-stream");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void request(final TextBaseParser parser, final String form) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String data = post(DefUrl.URL, form.getBytes(), "application/x-www-form-urlencoded");
				main.post(new Runnable() {
					@Override
					public void run() {
						parser.parsetTextData(DefUrl.URL, data, null, true);
					}
				});
			}
		}).start();
	}

	/** The form "ac=..&name=value..&sinfo=..&sign=..", signed into Def.sign. */
	private static String params(int ac, Object... fields) {
		StringBuilder form = new StringBuilder("ac=" + ac);
		StringBuilder signed = new StringBuilder("" + ac);
		for (int i = 0; i < fields.length; i += 2) {
			String value = fields[i + 1] == null ? "" : "" + fields[i + 1];
			form.append('&').append(fields[i]).append('=').append(encode(value));
			signed.append(value);
		}
		if (Def.sinfo != null) {
			form.append("&sinfo=").append(encode(Def.sinfo));
			signed.append(Def.sinfo);
		}
		Def.sign = md5(signed + Def.MD5KEY);
		return form.append("&sign=").append(Def.sign).toString();
	}

	private static String post(String url, byte[] body, String type) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			return new String(BitmapUtil.readStream(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
