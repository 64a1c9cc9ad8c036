/*
 * Unit tests for localdb's SQLite helpers, run directly on the module with an AppHost constructed
 * but main never launched. The first test goes through contacts, activity, daily rows, the stats
 * and mean/std helpers, motion time, alert sending flags and the wipe, checking results with raw
 * SQL through one. The second closes the database and replaces its file with an older alerts table
 * without severity or notes. It then re-runs init to check the upgrade and how pending rows are
 * flagged. The stop hook shuts the host down after each test.
 */
package dev.velnolio.geezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	AppHost host;

	@Before
	public void start() throws Exception {
		host = new AppHost();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Returns the first column of the first row as text, so the checks concatenate several columns
	 * with || to compare them in one string.
	 */
	private static String one(String sql) {
		return localdb._sql.ExecQuerySingleResult(sql);
	}

	@Test
	public void localDataCalls() throws Exception {
		localdb._addcontact(null, "Eero", "0402", true);
		// The true SMS flag is stored as 1.
		assertEquals("Eero:0402:1", one("SELECT name || ':' || phone || ':' || sms_enabled FROM contacts"));
		localdb._addactivity(null, "walk", 5);
		assertEquals("walk:5", one("SELECT activity_type || ':' || activity_score FROM activity_log"));
		// With no daily rows yet, avg_min comes back as the integer 0, not a double.
		assertEquals(0, localdb._getstats(null, 7).Get("avg_min"));
		localdb._adddaily(null, "2026-02-28", 10, 100, 0);
		localdb._adddaily(null, "2026-03-01", 20, 200, 0);
		localdb._adddaily(null, "2026-03-02", 30, 300, 1);
		// The same day is added twice; the later values win, since today's score reads 400 and
		// active minutes 40.
		localdb._adddaily(null, "2026-03-02", 40, 400, 1);
		// Over the last 2 days the rows hold 20 and 40 minutes and 200 and 400 points: mean
		// minutes 30, and population std of the scores is 100.
		Map stats = localdb._getstats(null, 2);
		assertEquals(30.0, (Double) stats.Get("avg_min"), 0.001);
		assertEquals(100.0, (Double) stats.Get("std_score"), 0.001);
		assertEquals(400, localdb._gettodayscore(null));
		assertEquals(40, localdb._gettodayactiveminutes(null));
		assertEquals(1, localdb._getdaily(null, "2026-03-02").Get("falls"));
		Map m = new Map();
		m.Initialize();
		// The asserts hold exactly only if 9.9 counts as 9: the sum is 40, the mean 5, the squared
		// deviations sum to 32, 32/8 is 4, and the square root is 2.
		List vals = anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[] {2, 4, 4, 4, 5, 5, 7, 9.9});
		localdb._addmeanstd(null, m, vals, "avg", "std");
		assertEquals(5.0, (Double) m.Get("avg"), 0);
		assertEquals(2.0, (Double) m.Get("std"), 0);
		localdb._addmotion(null, 13.5, "impact");
		// The clock is fixed at MONDAY_NOON by the host, so the motion's time matches it within a
		// second.
		assertEquals(AppHost.MONDAY_NOON, localdb._getlastmotiontime(null), 1000);
		localdb._addalert(null, "fall", "CRITICAL", "a");
		localdb._addalert(null, "test", "WARNING", "b");
		assertEquals(2, localdb._countunsentalerts(null));
		localdb._markalertsent(null, 1);
		assertEquals(1, localdb._countunsentalerts(null));
		// Turns a millisecond time into the day key used by the daily rows.
		assertEquals("2026-03-02", localdb._daykey(null, AppHost.MONDAY_NOON));
		localdb._wipeall(null);
		// Sums three table counts, so a single 0 shows that contacts, alerts and daily rows were
		// all emptied.
		assertEquals("0", one("SELECT (SELECT COUNT(*) FROM contacts) + (SELECT COUNT(*) FROM alerts) + (SELECT COUNT(*) FROM daily_statistics)"));
		assertTrue(localdb._columnexists(null, "alerts", "notes"));
	}

	@Test
	public void oldAlertsTableIsUpgradedAndItsPendingAlertsMarkedSent() throws Exception {
		// The open connection is closed so the file can be deleted and rebuilt with an older
		// schema.
		localdb._sql.getObject().close();
		File db = new File(AppHost.app().getFilesDir(), localdb._dbfile);
		assertTrue(db.delete());
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(db, null);
		// An alerts table without severity and notes, with one unsent and one sent row.
		old.execSQL("CREATE TABLE alerts (id INTEGER PRIMARY KEY, timestamp INTEGER, type TEXT, sent INTEGER)");
		old.execSQL("INSERT INTO alerts (timestamp, type, sent) VALUES (1, 'fall', 0), (2, 'sos', 1)");
		old.close();
		localdb._sql = new anywheresoftware.b4a.sql.SQL();
		// A new SQL object is needed because the old one was closed; init then upgrades the
		// existing table.
		localdb._init(null);
		// After the upgrade both old rows read sent 1, so a pending alert from the old table is
		// not sent again.
		assertEquals("1,1", one("SELECT group_concat(sent, ',') FROM alerts"));
		localdb._sql.ExecNonQuery("INSERT INTO alerts (timestamp, type, sent) VALUES (3, 'inactivity', 0)");
		List unsent = localdb._getunsentalerts(null);
		// A row added after the upgrade gets severity WARNING and empty notes from the new
		// columns.
		assertEquals("{id=3, timestamp=3, type=inactivity, severity=WARNING, notes=}", unsent.Get(0).toString());
		localdb._expireoldalerts(null, 4);
		// Expiring with 4 flags the unsent row at timestamp 3 with sent 2, and leaves the rows
		// already at 1.
		assertEquals("1,1,2", one("SELECT group_concat(sent, ',') FROM alerts"));
	}
}
