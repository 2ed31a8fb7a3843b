/*
 * Turns JSON response strings into LoginInfo, SystemnoticeInfo, QuestionInfo, FaqInfo and
 * QuestiontypeInfo objects, or into plain strings for upload replies. A single shared instance
 * comes from getInstance and keeps only the application context. Each parsing method works alone
 * on the string it is given, so they can be called in any order. Every method builds a JSONObject
 * from the whole response and reads fields by key, and a missing key, a wrong type or malformed
 * text throws. Each method catches that and prints the stack trace, then returns either null or,
 * for notice content, question content and question types, whatever it filled before the failure.
 */
package com.obvavia.database;

import android.content.Context;

import com.obvavia.datainfo.FaqInfo;
import com.obvavia.datainfo.LoginInfo;
import com.obvavia.datainfo.QuestionInfo;
import com.obvavia.datainfo.QuestiontypeInfo;
import com.obvavia.datainfo.SystemnoticeInfo;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataBaseManager {
	public static final String TAG = "DataBaseManager";

	/**
	 * Set once by the first getInstance call and returned by every later one.
	 */
	private static DataBaseManager instance = null;

	Context context;

	public static DataBaseManager getInstance(Context mcontext) {
		// Only the first caller's context is used; contexts passed to later calls are ignored.
		if (instance == null)
			instance = new DataBaseManager(mcontext);
		return instance;
	}

	public DataBaseManager(Context mcontext) {
		// The application context outlives any Activity, so the shared instance does not keep a
		// passed-in Activity alive.
		context = mcontext.getApplicationContext();
	}

	/********************* =============解析登陆=====================
	 * 
	 *****************************************/
	public LoginInfo explainSelectLogin(String result) {
		LoginInfo info = null;
		try {
			info = new LoginInfo();
			JSONObject jobj = new JSONObject(result);
			// All three fields are read with getString, which turns a non-string value into its
			// text, e.g. success true becomes "true"; any missing field makes the whole result
			// null.
			info.success = jobj.getString("success");
			info.data = jobj.getString("data");
			info.message = jobj.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**************** =========系统公告=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public Vector<SystemnoticeInfo> explainSelectNotice(String result) {
		Vector<SystemnoticeInfo> systemnoticeinfos = new Vector<SystemnoticeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);

			// success and message must both be present; if either is missing the call returns null
			// instead of a list.
			SystemnoticeInfo first = new SystemnoticeInfo();
			first.success = jsonObject.getString("success");
			first.message = jsonObject.getString("message");
			// The list sits at data.second; if second is not an array the cast throws and the
			// result is null.
			JSONArray secondjsonArray = (JSONArray) jsonObject.getJSONObject(
					"data").get("second");

			// An empty array gives an empty Vector, which callers can tell apart from the null
			// failure result.
			for (int i = 0; i < secondjsonArray.length(); i++) {
				JSONObject sencondjsonObject = (JSONObject) secondjsonArray
						.get(i);
				SystemnoticeInfo second = new SystemnoticeInfo();
				second.sysid = sencondjsonObject.getInt("sysid");
				second.addtime = sencondjsonObject.getString("kn_addtime");
				second.title = sencondjsonObject.getString("kn_title");
				systemnoticeinfos.add(second);
			}
			return systemnoticeinfos;
		} catch (Exception e) {
			e.printStackTrace();
			systemnoticeinfos = null;
		}
		return systemnoticeinfos;
	}

	/**************** =========解析系统公告_第二页 =======================
	 * 
	 * 
	 * 
	 ********************************************/
	public Vector<SystemnoticeInfo> explainSelectSecondNotice(String result) {
		// Reads the same data.second layout as explainSelectNotice, with the same null-on-failure
		// and empty-array rules.
		Vector<SystemnoticeInfo> systemnoticeinfos = new Vector<SystemnoticeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);

			SystemnoticeInfo first = new SystemnoticeInfo();
			first.success = jsonObject.getString("success");
			first.message = jsonObject.getString("message");
			JSONArray secondjsonArray = (JSONArray) jsonObject.getJSONObject(
					"data").get("second");

			for (int i = 0; i < secondjsonArray.length(); i++) {
				JSONObject sencondjsonObject = (JSONObject) secondjsonArray
						.get(i);
				SystemnoticeInfo second = new SystemnoticeInfo();
				second.sysid = sencondjsonObject.getInt("sysid");
				second.addtime = sencondjsonObject.getString("kn_addtime");
				second.title = sencondjsonObject.getString("kn_title");
				systemnoticeinfos.add(second);
			}
			return systemnoticeinfos;
		} catch (Exception e) {
			e.printStackTrace();
			systemnoticeinfos = null;
		}
		return systemnoticeinfos;
	}

	/**************** =========解析系统公告内容=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public SystemnoticeInfo explainSelectNoticeContent(String result) {
		// Created outside the try so a failure still returns an object: if kn_content is missing,
		// success, message, addtime and title stay filled and content keeps its default.
		SystemnoticeInfo systemnoticeinfo = new SystemnoticeInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			systemnoticeinfo.success = jsonObject.getString("success");
			systemnoticeinfo.message = jsonObject.getString("message");
			JSONObject datajsonObject = jsonObject.getJSONObject("data");
			systemnoticeinfo.addtime = datajsonObject.getString("kn_addtime");
			systemnoticeinfo.title = datajsonObject.getString("kn_title");
			systemnoticeinfo.content = datajsonObject.getString("kn_content");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return systemnoticeinfo;
	}

	/**************** =========解析用户的问题详细内容=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public QuestionInfo explainMyQuestionContent(String result) {
		QuestionInfo questioninfo = new QuestionInfo();
		try {
			JSONObject jsonObject = new JSONObject(result);
			questioninfo.success = jsonObject.getString("success");
			questioninfo.message = jsonObject.getString("message");
			JSONObject datajsonObject = jsonObject.getJSONObject("data");
			// Keys here are read exactly as written, including "answser" for the answer.
			questioninfo.answer = datajsonObject.getString("answser");
			questioninfo.content = datajsonObject.getString("content");
			questioninfo.awardid = datajsonObject.getInt("awardid");
			// Starts empty so the loop below appends to text rather than to a null field.
			questioninfo.exchange = "";
			JSONArray jsonArrayexchange = (JSONArray) datajsonObject
					.get("exchange");
			// Each reply is appended in array order with nothing between them, e.g. replies "Hi"
			// and "Thanks" give "HiThanks"; a failure midway keeps the replies joined so far.
			for (int i = 0; i < jsonArrayexchange.length(); i++) {
				JSONObject jsonObjectexchange = (JSONObject) jsonArrayexchange
						.get(i);
				QuestionInfo qinfo = new QuestionInfo();
				qinfo.exchange = jsonObjectexchange.getString("reply");
				questioninfo.exchange = questioninfo.exchange + qinfo.exchange;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return questioninfo;
	}

	/**************** =========解析用户的问题=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public Vector<QuestionInfo> explainMyQuestion(String result) {
		// Here data is a top-level array, not an object; each element becomes one QuestionInfo in
		// array order.
		Vector<QuestionInfo> qinfos = new Vector<QuestionInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			QuestionInfo qinfo = new QuestionInfo();
			qinfo.success = jsonObject.getString("success");
			qinfo.message = jsonObject.getString("message");
			JSONArray jsonArray = (JSONArray) jsonObject.get("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				// opt returns the element at i; an entry that is not an object fails the cast and
				// the whole result becomes null.
				JSONObject datajsonObject = (JSONObject) jsonArray.opt(i);
				QuestionInfo questioninfo = new QuestionInfo();
				questioninfo.sysid = datajsonObject.getInt("sysid");
				questioninfo.title = datajsonObject.getString("pb_title");
				questioninfo.addtime = datajsonObject
						.getString("pb_addtimeformat");
				questioninfo.status = datajsonObject.getInt("pb_status");
				questioninfo.statustr = datajsonObject.getString("pb_statustr");
				qinfos.add(questioninfo);
			}
			return qinfos;
		} catch (Exception e) {
			e.printStackTrace();
			qinfos = null;
		}
		return qinfos;
	}

	/**************** =========解析常见问题=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public Vector<FaqInfo> explainFAQ(String result) {
		// Same shape as explainMyQuestion: data is an array of objects, here read through the fi_
		// keys.
		Vector<FaqInfo> faqinfos = new Vector<FaqInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);
			FaqInfo finfo = new FaqInfo();
			finfo.success = jsonObject.getString("success");
			finfo.message = jsonObject.getString("message");
			JSONArray jsonArray = (JSONArray) jsonObject.get("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject datajsonObject = (JSONObject) jsonArray.opt(i);
				FaqInfo faqinfo = new FaqInfo();
				faqinfo.sysid = datajsonObject.getInt("sysid");
				faqinfo.title = datajsonObject.getString("fi_title");
				faqinfo.words = datajsonObject.getString("fi_words");
				faqinfo.content = datajsonObject.getString("fi_content");
				faqinfo.reply = datajsonObject.getString("fi_reply");
				faqinfos.add(faqinfo);
			}
			return faqinfos;
		} catch (Exception e) {
			e.printStackTrace();
			faqinfos = null;
		}
		return faqinfos;
	}

	/**************** =========解析提问类型=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public Vector<QuestiontypeInfo> explainQuestionType(String result) {
		Vector<QuestiontypeInfo> questiontypeinfos = new Vector<QuestiontypeInfo>();
		try {
			JSONObject jsonObject = new JSONObject(result);

			QuestiontypeInfo questiontypeinfo = new QuestiontypeInfo();
			questiontypeinfo.success = jsonObject.getString("success");
			questiontypeinfo.message = jsonObject.getString("message");
			JSONObject typejsonObject = jsonObject.getJSONObject("data")
					.getJSONObject("type");

			// 类型以 "1".."n" 为键
			for (int i = 1; i < typejsonObject.length() + 1; i++) {
				// The loop asks for keys "1" up to the object's length, e.g. three entries read
				// "1", "2", "3"; with keys "1" and "3" the lookup of "2" throws and only the first
				// type is kept.
				JSONObject jsonobject = typejsonObject.getJSONObject("" + i);
				QuestiontypeInfo qinfo = new QuestiontypeInfo();
				qinfo.sysid = jsonobject.getInt("sysid");
				qinfo.transid = jsonobject.getInt("pt_transid");
				qinfo.gameid = jsonobject.getInt("pt_gameid");
				qinfo.name = jsonobject.getString("pt_name");
				questiontypeinfos.add(qinfo);
			}
			return questiontypeinfos;
		} catch (Exception e) {
			// Unlike the list parsers above, a failure leaves the Vector with the entries parsed
			// so far instead of returning null.
			e.printStackTrace();
		}
		return questiontypeinfos;
	}

	/**************** =========解析上传图片=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public String explainUploadImage(String result) {
		// Returns the top-level data value as text, or null when parsing fails or data is absent.
		String data;
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}

	/**************** =========解析上传问题建议=======================
	 * 
	 * 
	 * 
	 ********************************************/
	public String explainUploadQuestion(String result) {
		// Parses the reply exactly like explainUploadImage.
		String data;
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
}
