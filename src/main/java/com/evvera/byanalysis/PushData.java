/*
 * A timer task that sends stored event rows to a server and then deletes them. Each run claims
 * rows marked "saved", gives the batch a unique status tag, and posts the rows' JSON as one array.
 * The reply callback then deletes that batch or, on an empty reply, returns it to "saved". Without
 * a network the batch is returned to "saved" at once.
 */
package com.evvera.byanalysis;

import android.content.Context;
import android.util.Log;

import com.evvera.byanalysis.utils.ByDbHelper;
import com.evvera.byanalysis.utils.HttpClientUtils;
import com.evvera.byanalysis.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PushData extends TimerTask {

	private ByDbHelper db;
	// 提交数据的url
	private String url = "";
	private Context context;

	public PushData(Context context, String url) {
		super();
		this.context = context;
		db = new ByDbHelper(context, "by_db", null,
				2);
		this.url = url;
	}

	/**
	 * 从查找到的数据组装json字符串
	 * 
	 * @throws JSONException
	 */
	private String createJson(ArrayList<Map<String, String>> data)
			throws JSONException {

		JSONArray list = new JSONArray();
		// Each row's fdata holds one record saved by GameStatistics; two rows yield a two-element
		// array such as [{...},{...}].
		for (Map<String, String> aData : data) {
			JSONObject item = new JSONObject(
					new JSONTokener(aData.get("fdata")));
			list.put(item);
		}
		
		return  list.toString();
	}

	/**
	 * 把所有已保存的数据发送
	 */
	public void run() {
		// Marking rows first means rows inserted during this run stay "saved" and wait for the
		// next run.
		db.executeSQL("update by_protocol set fstatus = ? where fstatus = ?", new String[] { "sending" , "saved" });
		ArrayList<Map<String, String>> data = db.queryAll(
				"select fid, fgamename, fdata, fstatus from by_protocol where fstatus = ?",
				new String[] { "sending" });
		// Moves the batch to its own sended status before the request, so the next timer tick does
		// not pick the same rows up again and the reply touches this batch alone.
		String sended = "sended " + UUID.randomUUID();
		db.executeSQL("update by_protocol set fstatus = ? where fstatus = ?", new String[] { sended , "sending" });
		//有数据才做http请求
		if (data.size() > 0) {
			try {
				//是否有网络连接
				if (NetUtils.isConnected(context)) {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					String param = createJson(data);
					// The server receives the whole batch as one form field named param.
					params.add(new BasicNameValuePair("param", param));
					Log.d("PushData", param);
					HttpClientUtils.doPostAsyn(url, params, callBack(sended));
				} else {
					// 没有网络
					Log.d("PushData", "Internet is not connect");
					// 还原状态待下次提交
					db.executeSQL("update by_protocol set fstatus = ? where fstatus = ?", new String[] { "saved" , sended });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发送结果回调 
	 */
	private HttpClientUtils.CallBack callBack(final String sended) {
		return new HttpClientUtils.CallBack() {
			public void onRequestComplete(String result) {
				Log.d("统计结果", result);
				//如果有错误还原状态待下次提交
				if(result.equals(""))
				{
					db.executeSQL("update by_protocol set fstatus = ? where fstatus = ?", new String[] { "saved" , sended });
				//否则清空临时数据
				}else{
					db.executeSQL("delete from by_protocol where fstatus = ?", new String[] { sended });
				}
			}
		};
	}

}
