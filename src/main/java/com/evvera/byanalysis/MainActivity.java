/*
 * Demo activity that, on creation, starts a timer running PushData every second and then writes
 * sample rows through GameStatistics: one single-player round and one three-player round. The
 * timer is cancelled in onDestroy so pushing stops with the activity.
 */
package com.evvera.byanalysis;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.evvera.byanalysis.utils.HttpClientUtils;

import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		testGs();
	}

	@Override
	protected void onDestroy() {
		// timer is set at the start of testGs, which onCreate always calls, so it is not null
		// here.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * The server address can be overridden with the byanalysis.host system property; otherwise the
	 * built-in default is used.
	 */
	String host=System.getProperty("byanalysis.host", "http://192.168.199.134:8100");
	String url= host+"/index.php?r=beyond/byApi/saveActData";

	HttpClientUtils.CallBack callBack = new HttpClientUtils.CallBack() {
		public void onRequestComplete(String result) {
			Log.d("统计结果",result);
		}
	};
	
	private Timer timer;

	private void testGs()
	{
		try {
			timer = new Timer();
			// First run after 1000 ms, then every 1000 ms.
			timer.schedule(new PushData(getApplicationContext(), url), 1000, 1000);
			
			GameStatistics gs = new GameStatistics(getApplicationContext());
			JSONObject data = new JSONObject();
			data.put("player_id", "111");
			data.put("round_id", "2");
			data.put("hint_num", "7");
			data.put("score", "3");
			gs.startGame("nokia");
			gs.endGame("nokia", data);
			
			JSONArray multiPersonGame  = new JSONArray();
			//第一个人的数据
			multiPersonGame.put(data);
			//第二个人的数据
			data = new JSONObject();
			data.put("player_id", "112");
			data.put("round_id", "2");
			data.put("hint_num", "1");
			data.put("score", "2");
			multiPersonGame.put(data);
			//第三个人的数据
			data = new JSONObject();
			data.put("player_id", "113");
			data.put("round_id", "2");
			data.put("hint_num", "1");
			data.put("score", "1");
			multiPersonGame.put(data);
			//保存结果
			gs.endGame("nokia", multiPersonGame);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
