/*
 * Starts MainActivity with byanalysis.host pointing at a local saveActData server. It then checks
 * that the records the activity produces reach that server and that by_protocol is empty
 * afterwards.
 */
package com.evvera.byanalysis;

import static org.junit.Assert.assertEquals;

import com.evvera.byanalysis.utils.ByDbHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SaveActDataServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startSendsItsRecordsToTheSite() throws Exception {
		SaveActDataServer server = new SaveActDataServer();
		// Set before setup, so the activity run can see the local server address.
		System.setProperty("byanalysis.host", server.host());
		Robolectric.buildActivity(MainActivity.class).setup();
		ByDbHelper db = new ByDbHelper(RuntimeEnvironment.getApplication(), "by_db", null, 2);
		// Uploads finish on background threads, so this polls every 100 ms, for about 10 s at
		// most, until at least four records have arrived and no rows remain.
		for (int i = 0; i < 100 && (server.records().size() < 4 || db.queryAll("select fid from by_protocol", null).size() > 0); i++) {
			Thread.sleep(100);
		}
		server.stop();

		String players = "";
		for (JSONObject record : server.records()) {
			assertEquals("nokia", record.getJSONObject("fextinfo").getString("game_id"));
			players += record.getJSONObject("fextinfo").getJSONObject("game_data").getString("player_id") + " ";
		}
		// Four nokia records are expected, in arrival order, with players 111, 111, 112 and 113.
		assertEquals("111 111 112 113 ", players);
		assertEquals(0, db.queryAll("select fid from by_protocol", null).size());
	}
}
