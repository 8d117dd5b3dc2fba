/*
 * Calls GameStatistics on a Robolectric application and checks the rows it leaves in by_protocol.
 * Rows are read back through ByDbHelper in fid order, and each fdata JSON record is parsed. The
 * device id is set to dev-1 before each test, so records carry a known fdevicesn. Rounds, rounds
 * with several players, network games and button clicks are each checked for how many rows they
 * add and what fextinfo holds.
 */
package com.evvera.byanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.provider.Settings;

import com.evvera.byanalysis.utils.ByDbHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStatisticsTest {

	private GameStatistics gs;
	private ByDbHelper db;

	@Before
	public void setUp() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
		gs = new GameStatistics(RuntimeEnvironment.getApplication());
		// Rows are read from the database named by_db at version 2; a helper opened with another
		// version would run onUpgrade and drop by_protocol.
		db = new ByDbHelper(RuntimeEnvironment.getApplication(), "by_db", null, 2);
	}

	private List<Map<String, String>> rows() {
		return db.queryAll("select fgamename, fdata, fstatus from by_protocol order by fid", null);
	}

	private static JSONObject ext(Map<String, String> row) throws Exception {
		// fextinfo is the nested object in each record's fdata that carries the details of that
		// event.
		return new JSONObject(row.get("fdata")).getJSONObject("fextinfo");
	}

	@Test
	public void endGameSavesOneRoundRow() throws Exception {
		gs.startGame("nokia");
		gs.setCategory("puzzle");
		gs.setAction("level_done");
		gs.endGame("nokia", new JSONObject().put("score", "3"));

		List<Map<String, String>> rows = rows();
		assertEquals(1, rows.size());
		assertEquals("nokia saved", rows.get(0).get("fgamename") + " " + rows.get(0).get("fstatus"));
		JSONObject record = new JSONObject(rows.get(0).get("fdata"));
		assertEquals("dev-1 puzzle level_done", record.getString("fdevicesn") + " "
				+ record.getString("fcategory") + " " + record.getString("faction"));
		JSONObject ext = ext(rows.get(0));
		// start_time must equal the record's facttime.
		assertEquals(record.getString("facttime"), ext.getString("start_time"));
		// 19 characters is the length of a yyyy-MM-dd HH:mm:ss string, the format
		// Utils.getTimeFormat produces.
		assertEquals(19, ext.getString("end_time").length());
		assertEquals("nokia", ext.getString("game_id"));
		assertEquals("3", ext.getJSONObject("game_data").getString("score"));
	}

	@Test
	public void multiPlayerEndGameSavesOneRowPerPlayer() throws Exception {
		gs.startGame("nokia");
		// An empty player array ends the round without adding any row.
		gs.endGame("nokia", new JSONArray());
		assertEquals(0, rows().size());

		// Two players give two rows in array order, each holding that player's object as
		// game_data.
		gs.endGame("nokia", new JSONArray().put(new JSONObject().put("player_id", "111"))
				.put(new JSONObject().put("player_id", "112")));
		List<Map<String, String>> rows = rows();
		assertEquals(2, rows.size());
		assertEquals("111", ext(rows.get(0)).getJSONObject("game_data").getString("player_id"));
		assertEquals("112", ext(rows.get(1)).getJSONObject("game_data").getString("player_id"));
	}

	@Test
	public void endNetGameSavesTheGivenInfo() throws Exception {
		gs.startGame("tank");
		gs.endNetGame("tank", new JSONObject().put("room", "7"));

		// For a network game, fextinfo is exactly the given object, with no time or game_id fields
		// added.
		assertEquals("{\"room\":\"7\"}", ext(rows().get(0)).toString());
	}

	@Test
	public void clickBtnSavesAClickRowAndLeavesTheRoundAlone() throws Exception {
		gs.startGame("nokia");
		gs.clickBtn("start");
		gs.endGame("nokia", new JSONObject());

		List<Map<String, String>> rows = rows();
		// The click row comes first by fid and stores the button name both as fgamename and inside
		// fextinfo.
		assertEquals("start", rows.get(0).get("fgamename"));
		assertEquals("click_btn", new JSONObject(rows.get(0).get("fdata")).getString("faction"));
		assertEquals("start", ext(rows.get(0)).getString("name"));
		// The round's row has no name field, so the click does not carry into the round.
		assertFalse(ext(rows.get(1)).has("name"));
	}
}
