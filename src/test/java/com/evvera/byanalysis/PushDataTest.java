/*
 * Checks how PushData uploads saved by_protocol rows. Each test starts with two click rows from
 * GameStatistics and a local saveActData server, runs PushData, and then polls the fstatus of the
 * rows. A reply deletes the rows, while a failed request or a missing network leaves them saved. A
 * reply affects only the rows sent in its own request.
 */
package com.evvera.byanalysis;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evvera.byanalysis.utils.ByDbHelper;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import site.SaveActDataServer;

@RunWith(RobolectricTestRunner.class)
public class PushDataTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ByDbHelper db = new ByDbHelper(context, "by_db", null, 2);
	private SaveActDataServer server;

	@Before
	public void setUp() throws Exception {
		server = new SaveActDataServer();
		GameStatistics gs = new GameStatistics(context);
		// These two rows get fids 1 and 2, start first.
		gs.clickBtn("start");
		gs.clickBtn("stop");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Waits up to 10 s for the rows' statuses to read as expected, and returns them. */
	private String statuses(String expected) throws InterruptedException {
		// The loop returns on a match or after the 101st read (i from 0 to 100); on a timeout it
		// still returns the last statuses, so assertEquals shows what was found.
		for (int i = 0; ; i++) {
			String all = "";
			for (Map<String, String> row : db.queryAll("select fstatus from by_protocol order by fid", null)) {
				all += row.get("fstatus") + " ";
			}
			if (all.equals(expected) || i == 100) {
				return all;
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void runPostsSavedRowsAndDeletesThemOnReply() throws Exception {
		new PushData(context, server.host() + "/saveActData").run();

		// An empty string means no rows remain.
		assertEquals("", statuses(""));
		assertEquals(2, server.records().size());
		assertEquals("start", server.records().get(0).getJSONObject("fextinfo").getString("name"));
	}

	@Test
	public void failedRequestPutsRowsBackToSaved() throws Exception {
		// The server is stopped first, so the post fails.
		server.stop();
		new PushData(context, server.host() + "/saveActData").run();

		assertEquals("saved saved ", statuses("saved saved "));
	}

	@Test
	public void noNetworkKeepsRowsSaved() throws Exception {
		// With no active network info, NetUtils.isConnected reads as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new PushData(context, server.host() + "/saveActData").run();

		assertEquals("saved saved ", statuses("saved saved "));
		assertEquals(0, server.records().size());
	}

	@Test
	public void replyTouchesOnlyItsOwnBatch() throws Exception {
		// A raw socket on a free port keeps the first request open, so its reply can be sent at a
		// chosen moment.
		ServerSocket site = new ServerSocket(0);
		PushData push = new PushData(context, "http://127.0.0.1:" + site.getLocalPort());
		push.run();
		// Only the first connection is accepted; it carries the batch with rows 1 and 2.
		Socket first = site.accept();
		// The new click becomes fid 3.
		new GameStatistics(context).clickBtn("later");
		// This run starts while the first request is still unanswered; fid 3's status just after
		// it is kept as inFlight.
		push.run();
		String inFlight = db.queryAll("select fstatus from by_protocol where fid = ?", new String[] { "3" }).get(0).get("fstatus") + " ";
		// Reply body 1 ends the first request; the second connection is never accepted.
		first.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n1".getBytes());
		first.shutdownOutput();

		// This passes only once rows 1 and 2 are gone and row 3 still has its status from before
		// the reply, so answering the first batch leaves the later row alone.
		assertEquals(inFlight, statuses(inFlight));
		site.close();
	}
}
