/*
 * Checks the Info, Hilfe and Links tabs mostly through the intents their clicks start. Robolectric
 * queues each started activity, and started() takes the next one from that queue, so each click is
 * matched to its own intent. Info also flips its cover animator. Help rows at fixed positions
 * start rating, sharing and mail. Links reacts to a local broadcast by scrolling to a chapter, and
 * a destroyed Links screen must not answer it any more.
 */
package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

@RunWith(RobolectricTestRunner.class)
public class InfoHelpLinksTest {

	static Intent started(AppRun run) {
		// getNextStartedActivity removes the intent it returns, so each call reads the following
		// start.
		return shadowOf(run.app).getNextStartedActivity();
	}

	@Test
	public void infoShowsTextsFlipsCoversAndStartsContacts() {
		AppRun run = new AppRun();
		run.tab("Info");
		assertTrue(shadowOf((WebView) run.view(R.id.bibliLabel)).getLastLoadData().data.contains("<b>VWL Glossar</b>"));
		assertTrue(shadowOf((WebView) run.view(R.id.bibliLabel2)).getLastLoadData().data.contains("<b>Übungsbuch VWL</b>"));
		assertNull(run.view(R.id.horizontal3));
		assertNull(run.view(R.id.info_for_book3));
		assertEquals("version 1.0 - 77", ChapterTestsTest.text(run, R.id.version_number));

		ViewAnimator animator = run.view(R.id.InfoViewAnimator);
		// The cover button flips the animator to its second page, whose button shows cover2 and
		// flips back.
		run.click(R.id.imageButton12);
		assertEquals(1, animator.getDisplayedChild());
		assertEquals(R.drawable.cover2, shadowOf(((ImageButton) run.view(R.id.imageButton2)).getDrawable()).getCreatedFromResId());
		run.click(R.id.imageButton2);
		assertEquals(0, animator.getDisplayedChild());

		run.click(R.id.info_for_book2);
		assertEquals("https://www.example.org/vwl-uebungsbuch", started(run).getDataString());
		run.click(R.id.hep_web_site);
		assertEquals("https://www.example.org", started(run).getDataString());
		run.click(R.id.hep_phone);
		Intent dial = started(run);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+41 00 000 00 00", dial.getDataString());
		run.click(R.id.hep_mail);
		// The mail click starts a chooser, and the mail intent itself is carried in its
		// EXTRA_INTENT.
		Intent mail = started(run).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList("info@example.org"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
		run.click(R.id.hep_agb);
		assertEquals("https://www.example.org/agb", started(run).getDataString());
		run.click(R.id.hep_datenschutz);
		assertEquals("https://www.example.org/datenschutz", started(run).getDataString());
	}

	/** The texts of the list's rows. */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Rows that aren't TextViews count as empty strings, so indexes stay aligned with
			// adapter positions.
			rows.add(row instanceof TextView ? ((TextView) row).getText().toString() : "");
		}
		return rows;
	}

	@Test
	public void helpPicksItsSectionsAndStartsRatingAndMail() {
		AppRun run = new AppRun();
		run.tab("Hilfe");
		ListView list = run.view(R.id.listView);
		List<String> rows = rows(list);
		// Rows 0 to 8 alternate between section names and their text. The Feedback section at 14
		// is followed by the three action rows 15–17.
		assertEquals(Arrays.asList("AR", "Begriffe", "Tests", "Statistik", "Tipps", "Feedback"),
				Arrays.asList(rows.get(0), rows.get(2), rows.get(4), rows.get(6), rows.get(8), rows.get(14)));
		assertEquals(Arrays.asList("App bewerten", "App weiterempfehlen", "Feedback"), rows.subList(15, 18));

		// Action rows react to a click on the bound row view itself.
		list.getAdapter().getView(15, null, list).performClick();
		assertEquals("market://details?id=com.fenritec.vwl", started(run).getDataString());
		list.getAdapter().getView(16, null, list).performClick();
		assertEquals("Tipp: VWL Glossar", started(run).getStringExtra(Intent.EXTRA_SUBJECT));
		list.getAdapter().getView(17, null, list).performClick();
		Intent feedback = started(run);
		assertEquals("mailto:", feedback.getDataString());
		assertEquals(Arrays.asList("info@example.org"), Arrays.asList(feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	/**
	 * A 320×240 dp screen makes the list taller than the view, so a scroll shows as a first
	 * visible position above 0.
	 */
	@Test
	@Config(qualifiers = "w320dp-h240dp")
	public void linksOpenAndScrollToTheChapterAnOutsideScannerNames() {
		AppRun run = new AppRun();
		run.tab("Links");
		ListView list = run.view(R.id.listView);
		assertEquals(Arrays.asList("Kapitel: 1", "Wie Preise entstehen", "Knappheit im Alltag", "Kapitel: 3",
				"Aktuelle Konjunkturdaten", "Teuerung verstehen"), rows(list));
		// Row 0 is the chapter header, and row 1 the first link under it.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("http://www.example.org/preise", started(run).getDataString());

		assertEquals(0, list.getFirstVisiblePosition());
		// The broadcast names chapter 3. Two seconds of main-looper time let the list scroll away
		// from the top.
		LocalBroadcastManager.getInstance(run.app).sendBroadcast(new Intent("inAPP").putExtra("inAPP", "3"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(list.getFirstVisiblePosition() > 0);

		// After the first screen is destroyed and a new Links screen opens, the broadcast must be
		// logged exactly once. Only the live screen may still receive it.
		run.controller.pause().stop().destroy();
		new AppRun().tab("Links");
		ShadowLog.clear();
		LocalBroadcastManager.getInstance(run.app).sendBroadcast(new Intent("inAPP").putExtra("inAPP", "3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("ContentValues").stream().filter(log -> log.msg.equals("onReceive: 3")).count());
	}
}
