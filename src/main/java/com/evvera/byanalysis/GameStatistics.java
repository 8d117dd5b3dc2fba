/*
 * Records game rounds and button clicks as JSON rows in the local by_protocol table, each marked
 * "saved" for PushData to send. startGame builds a record in shared fields with the device id,
 * default category and action, and a start time. setCategory and setAction may then edit it, and
 * endGame or endNetGame completes and stores it, so startGame must come first.
 */
package com.evvera.byanalysis;

import android.content.Context;

import com.evvera.byanalysis.utils.ByDbHelper;
import com.evvera.byanalysis.utils.DeviceUtils;
import com.evvera.byanalysis.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameStatistics {

	private final ByDbHelper db;
	private JSONObject gameData;
	private JSONObject extInfo;
	private String devicesn;
	
	public GameStatistics(Context context){
		super();
		db = new ByDbHelper(context, "by_db", null, 2);
		devicesn = DeviceUtils.getDeviceId(context);
	}
	
	/**
	 * 退出时关闭数据库连接
	 */
	@Override
	protected void finalize() throws Throwable {
		// Closes the database when the object is garbage-collected; no other method here closes
		// it.
		db.getWritableDatabase().close();
		super.finalize();
	}

	/**
	 * 保存数据
	 * 
	 * @param gameName 游戏名称
	 * @param data 数据
	 */
	private void saveData(String gameName, JSONObject data) {
		// The NULL first value lets the table assign the row id; the last value is the status that
		// PushData moves on from.
		db.insert("insert into by_protocol values(NULL, ?, ?, ?)",
				new String[] { gameName, data.toString(), "saved"});
	}

	/**
	 * 开始游戏
	 * 
	 * @param gameName 游戏名称
	 * @throws JSONException
	 */
	public void startGame(String gameName) throws JSONException {
		// Replacing both objects here discards any unfinished record from an earlier start.
		gameData = new JSONObject();
		gameData.put("fdevicesn",devicesn);
		gameData.put("fcategory", "game");
		gameData.put("faction", "play_round");
		gameData.put("facttime", Utils.getTimeFormat(System.currentTimeMillis()));

		extInfo = new JSONObject();
		extInfo.put("game_id", gameName);
		extInfo.put("start_time", Utils.getTimeFormat(System.currentTimeMillis()));
	}

	public void setCategory(String category){
		try {
			gameData.put("fcategory", category);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void setAction(String action){
		try {
			gameData.put("faction", action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 结束游戏
	 * 
	 * @param gameName 游戏名称
	 * @param data 游戏数据
	 * @throws JSONException
	 */
	public void endGame(String gameName, JSONObject data) throws JSONException {
		extInfo.put("end_time", Utils.getTimeFormat(System.currentTimeMillis()));
		extInfo.put("game_data", data);		
		gameData.put("fextinfo", extInfo);
		saveData(gameName, gameData);
	}
	/**
	 * 结束游戏(多人）
	 * 
	 * @param gameName 游戏名称
	 * @param data 游戏数据
	 * @throws JSONException
	 */
	public void endGame(String gameName, JSONArray data) throws JSONException {
		extInfo.put("end_time", Utils.getTimeFormat(System.currentTimeMillis()));
		// Writes one row per array element, reusing the same record and overwriting game_data on
		// each pass; three players give three rows sharing start and end times, and an empty array
		// saves nothing.
		for (int i = 0; i < data.length(); i++) {
			extInfo.put("game_data", data.get(i));		
			gameData.put("fextinfo", extInfo);
			saveData(gameName, gameData);
		}
	}
	
	public void endNetGame(String gameName, JSONObject data) throws JSONException {
		// Replaces the whole extra info, so the start time set by startGame is not stored.
		gameData.put("fextinfo", data);
		saveData(gameName, gameData);
	}
	
	/**
	 * 点击按键
	 * 
	 * @param btnName 按键名称
	 * @throws JSONException
	 */
	public void clickBtn(String btnName) throws JSONException {
		JSONObject clickData = new JSONObject();
		clickData.put("fdevicesn",devicesn);
		clickData.put("fcategory", "game");
		clickData.put("faction", "click_btn");
		clickData.put("facttime", Utils.getTimeFormat(System.currentTimeMillis()));
		
		JSONObject extInfo = new JSONObject();
		extInfo.put("name", btnName);
		clickData.put("fextinfo", extInfo);

		// Builds its own record without touching the round state, and the button name fills the
		// game name column of the row.
		saveData(btnName, clickData);
	}
	
	

}
