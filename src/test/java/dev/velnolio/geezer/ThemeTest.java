/*
 * Checks, against a launched main activity, the styling that the theme module gives its views and
 * the text helpers of theme and lang. Sizes are compared in pixels derived from the display
 * density, so the assertions hold at any density. The time helpers are checked against a day fixed
 * from AppHost.MONDAY_NOON, and take either tick values in milliseconds or an age in seconds.
 */
package dev.velnolio.geezer;

import static dev.velnolio.geezer.AppHost.MONDAY_NOON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	static final long HOUR = 3600000L;
	AppHost host;

	@Before
	public void start() throws Exception {
		host = new AppHost();
		host.launch();
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Fails with ClassCastException unless the background is a GradientDrawable; compares its
	 * fill's default colour and its corner radius to within 0.01 px.
	 */
	private static void assertShape(Object background, int color, float radius) {
		GradientDrawable d = (GradientDrawable) background;
		assertEquals(color, d.getColor().getDefaultColor());
		assertEquals(radius, d.getCornerRadius(), 0.01);
	}

	@Test
	public void mainsViewsAreStyledByTheme() throws Exception {
		// Text sizes are expected as the size times density because getTextSize reports pixels; at
		// density 2 the wordmark's 34 must measure 68 px.
		float dp = AppHost.app().getResources().getDisplayMetrics().density;
		TextView wordmark = main.mostCurrent._lblwordmark.getObject();
		assertEquals("geezer", wordmark.getText().toString());
		assertEquals(34 * dp, wordmark.getTextSize(), 0.01);
		assertEquals(theme._wordmark, wordmark.getCurrentTextColor());
		assertEquals(Typeface.DEFAULT_BOLD, wordmark.getTypeface());
		assertEquals(Gravity.CENTER, wordmark.getGravity());
		assertEquals(1, wordmark.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, wordmark.getEllipsize());
		TextView status = main.mostCurrent._lblstatus.getObject();
		assertEquals(Gravity.CENTER, status.getGravity());
		assertTrue(status.getMaxLines() > 1);

		TextView phone = main.mostCurrent._etphone.getObject();
		assertEquals("Puhelinnumero", phone.getHint().toString());
		assertEquals(theme._faint, phone.getCurrentHintTextColor());
		assertEquals(theme._ink, phone.getCurrentTextColor());
		assertEquals(18 * dp, phone.getTextSize(), 0.01);
		// Paddings and radii are whole pixels, so the expected values are rounded: 16 at density
		// 1.5 gives 24.
		assertEquals(Math.round(16 * dp), phone.getPaddingLeft());
		assertShape(phone.getBackground(), theme._inputbg, Math.round(14 * dp));

		TextView login = main.mostCurrent._btnlogin.getObject();
		assertShape(login.getBackground(), theme._green, Math.round(18 * dp));
		assertEquals(theme._white, login.getCurrentTextColor());
		assertEquals(Typeface.DEFAULT_BOLD, login.getTypeface());
		assertEquals(Math.round(8 * dp), login.getPaddingRight());
		assertEquals(0, login.getPaddingTop());
		assertShape(main.mostCurrent._btnconfirmfall.getObject().getBackground(), theme._card, Math.round(18 * dp));

		// A null BA is accepted when the wrapper holds a view; here it wraps the real wordmark
		// TextView, whose elevation must then read 4.
		theme._elevate(null, anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new ConcreteViewWrapper(), wordmark), 4f);
		assertEquals(4f, wordmark.getElevation(), 0);
		// Elevate only logs where the view cannot take it.
		theme._elevate(main.processBA, new ConcreteViewWrapper(), 2f);
		// ShadowLog keeps the log lines written during the test, so this finds the line left by
		// the call on the empty wrapper.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("setElevation: ")));
	}

	@Test
	public void iconLabelsUseTheMaterialIconsFont() throws Exception {
		// _ic_heart must come out as the single character 0xE87D, drawn in the Material Icons font
		// with a white glyph on a red rounded background.
		LabelWrapper circle = theme._iconcircle(main.mostCurrent.activityBA, theme._ic_heart, theme._red, 45, 20f);
		TextView t = circle.getObject();
		assertEquals(String.valueOf((char) 0xE87D), t.getText().toString());
		Typeface icons = Common.Typeface.getMATERIALICONS();
		assertNotNull(icons);
		assertEquals(icons, t.getTypeface());
		assertEquals(theme._white, t.getCurrentTextColor());
		assertShape(t.getBackground(), theme._red, 22);
		TextView plain = theme._makelabel(main.mostCurrent.activityBA, "x", 14f, theme._ink, false).getObject();
		assertEquals(Gravity.LEFT | Gravity.CENTER_VERTICAL, plain.getGravity());
		assertTrue(plain.getTypeface() != Typeface.DEFAULT_BOLD);
	}

	@Test
	public void timeTexts() throws Exception {
		// The test expects today to be MONDAY_NOON's day, since _startoftoday must return this
		// value, twelve hours before it.
		long midnight = MONDAY_NOON - 12 * HOUR;
		// _ago takes an age in seconds: a negative one shows a dash, under 60 shows just now, 150
		// shows 2 min rather than 3, and 90000 (25 h) shows one day.
		assertEquals("–", theme._ago(null, -1));
		assertEquals("juuri nyt", theme._ago(null, 59));
		assertEquals("2 min sitten", theme._ago(null, 150));
		assertEquals("2 h sitten", theme._ago(null, 7200));
		assertEquals("1 pv sitten", theme._ago(null, 90000));
		// _eventtime also takes seconds back from now: at noon 5 h back is 7:00 today, 14 h back
		// lands on the previous evening and shows Eilen.
		assertEquals("7:00", theme._eventtime(null, 5 * 3600));
		assertEquals("Eilen", theme._eventtime(null, 14 * 3600));
		assertEquals("3 pv sitten", theme._eventtime(null, 3 * 86400));
		assertEquals("–", theme._eventtime(null, -5));
		assertEquals("9:05", theme._hm(null, midnight + 9 * HOUR + 5 * 60000));
		assertEquals("klo 14:30", theme._clocktext(null, midnight + 14 * HOUR + 30 * 60000));
		assertEquals(midnight, theme._startoftoday(null));
		// Colon and dot separators and an unpadded hour are all accepted; a missing minute part or
		// a non-numeric hour gives -1.
		assertEquals(midnight + 7 * HOUR + 45 * 60000, theme._todayat(null, "07:45"));
		assertEquals(midnight + 7 * HOUR + 45 * 60000, theme._todayat(null, "7.45"));
		assertEquals(-1, theme._todayat(null, "7"));
		assertEquals(-1, theme._todayat(null, "x:15"));
		assertTrue(theme._istoday(null, midnight));
		assertTrue(!theme._istoday(null, midnight - 1));
		assertEquals("maanantai", theme._weekdayname(null, MONDAY_NOON));
		assertEquals("sunnuntai", theme._weekdayname(null, MONDAY_NOON - 24 * HOUR));
	}

	@Test
	public void labelTexts() throws Exception {
		// The mask starts with Monday, so 1111100 means weekdays and 0000011 the weekend; a second
		// argument of "" or "null" means no date, while a real date overrides even a full mask.
		assertEquals("Joka päivä", theme._dayslabel(null, "1111111", ""));
		assertEquals("Arkisin", theme._dayslabel(null, "1111100", "null"));
		assertEquals("Viikonloppuisin", theme._dayslabel(null, "0000011", ""));
		assertEquals("ma, ke, pe", theme._dayslabel(null, "10101000", ""));
		assertEquals("Ei päiviä", theme._dayslabel(null, "", ""));
		assertEquals("Vain 2026-03-05", theme._dayslabel(null, "1111111", "2026-03-05"));
		// Even at CRITICAL a checkin alert takes the green icon colour, unlike the CRITICAL fall
		// alert.
		assertEquals(theme._greenicon, theme._alertcolor(null, "checkin", "CRITICAL"));
		assertEquals(theme._red, theme._alertcolor(null, "fall", "CRITICAL"));
		assertEquals(theme._amber, theme._alertcolor(null, "anomaly", "WARNING"));
		assertEquals(theme._blue, theme._alertcolor(null, "test", "INFO"));
		assertEquals(theme._ic_error, theme._alerticon(null, "sos"));
		assertEquals(theme._ic_pill, theme._alerticon(null, "reminder_missed"));
		assertEquals(theme._ic_info, theme._alerticon(null, "test"));
		assertEquals("Puhelimen akku vähissä", theme._alertlabel(null, "low_battery"));
		assertEquals("new_kind", theme._alertlabel(null, "new_kind"));
		assertEquals(theme._ic_event, theme._kindicon(null, "appointment"));
		// A kind with no icon or label of its own, such as walk, gets the alarm icon and the label
		// Muu; an unknown alert type shows its raw text.
		assertEquals(theme._ic_alarm, theme._kindicon(null, "walk"));
		assertEquals("Lääkkeet", theme._kindlabel(null, "medicine"));
		assertEquals("Muu", theme._kindlabel(null, "walk"));
		// Finnish is the active language and _t returns a Finnish key unchanged; _tf fills {n}
		// with list item n counted from zero and leaves a placeholder with no item as it stands.
		assertEquals("fi", lang._code(null));
		assertEquals("Akun varaus", lang._t(null, "Akun varaus"));
		assertEquals("b a {2}", lang._tf(null, "{1} {0} {2}", Common.ArrayToList(new Object[] {"a", "b"})));
	}
}
