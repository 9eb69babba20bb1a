/*
 * Drives the flash-card screen through Robolectric against the app's seeded database. Each test
 * starts an AppRun, opens the flash-card tab or picks a chapter and group through the two
 * selection lists, then taps cards and answer buttons. It checks both the views and the item rows
 * in SQLite. The static helpers read the card front from the WebView's last loaded HTML, send
 * touches, fetch an item row by title and read list rows, and StatisticTest reuses several of
 * them. Expected values rest on the seed data (17 due cards, 8 chapter rows) and on the wall
 * clock, because nextTry is compared with the current time in seconds.
 */
package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlashCardTest {

	/**
	 * Starts the app and switches to the tab labelled "Lernkarten". Every test here except the
	 * nextTry test starts this way.
	 */
	static AppRun flashCards() {
		AppRun run = new AppRun();
		run.tab("Lernkarten");
		return run;
	}

	/** The title on the card's front. */
	static String front(AppRun run) {
		// The HTML is read from the WebView's last loadData call. The greedy patterns keep only
		// the text of the last bold run on a matching line, and lines without <b>…</b> are left
		// unchanged, so the card HTML is expected to carry its title in bold.
		String data = shadowOf((WebView) run.view(R.id.flashCard)).getLastLoadData().data;
		return data.replaceAll(".*<b>(.*)</b>.*", "$1");
	}

	static void tapCard(AppRun run, int id) {
		// The tests rely on a single ACTION_UP at (0,0) with time 0 to turn the card. No
		// ACTION_DOWN is sent first.
		run.view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static Cursor item(AppRun run, String title) {
		// Runs a new query on each call, so callers see the row as it is after the latest answer.
		// The cursor is moved to the first matching row, ready for the column readers.
		Cursor c = run.app.dbHelper.getReadableDatabase().rawQuery("select * from item where title = ?", new String[]{title});
		c.moveToFirst();
		return c;
	}

	static int column(Cursor c, String name) {
		// Tests that need to tell a null column apart read it with getString instead of this
		// helper.
		return c.getInt(c.getColumnIndex(name));
	}

	@Test
	public void cardsTurnAreAnsweredAndEndWithTheLearningSystemCountdown() {
		AppRun run = flashCards();
		Button select = run.view(R.id.SelectCards);
		// The button shows the selection, then after a line break the number of cards left. With
		// the default all-chapters learning-system selection, the seed data has 17 due cards.
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 17 Karten", select.getText().toString());
		String title = front(run);
		tapCard(run, R.id.flashCard);
		assertEquals(1, ((ViewAnimator) run.view(R.id.viewAnimator)).getDisplayedChild());
		// The back must contain the item's htmldefinition with its opening anchor tags removed.
		// The reluctant .*? stops at the first >, so only each opening <a …> goes and any closing
		// tags stay.
		assertTrue(shadowOf((WebView) run.view(R.id.flashCard2)).getLastLoadDataWithBaseURL().data
				.contains(item(run, title).getString(item(run, title).getColumnIndex("htmldefinition")).replaceAll("<a.*?>", "")));
		assertEquals(View.VISIBLE, run.view(R.id.buttonRight).getVisibility());

		// Seconds since the epoch, the unit nextTry is stored in. It is taken before the click, so
		// the 5-second tolerance below covers the time the click needs.
		long now = System.currentTimeMillis() / 1000;
		run.click(R.id.buttonRight);
		Cursor right = item(run, title);
		assertEquals(1, column(right, "success"));
		assertEquals(1, column(right, "star"));
		// A first right answer sets success and star to 1 and schedules the card 720 seconds (12
		// minutes) ahead.
		assertTrue(Math.abs(column(right, "nextTry") - (now + 720)) < 5);
		// The answered card is no longer due, so the count drops from 17 to 16.
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 16 Karten", select.getText().toString());

		String second = front(run);
		assertNotEquals(title, second);
		tapCard(run, R.id.flashCard);
		run.click(R.id.buttonFalse);
		Cursor wrong = item(run, second);
		assertEquals(1, column(wrong, "failed"));
		// A wrong answer counts in failed and brings the card back after 300 seconds, sooner than
		// the 720 of a right answer.
		assertTrue(Math.abs(column(wrong, "nextTry") - (now + 300)) < 5);

		ViewAnimator page = run.view(R.id.InfoViewAnimator);
		boolean starShown = false;
		// Answers the remaining 15 cards right (i = 2…16). Together with the first two, this
		// answers all 17 due cards. A star page that opens in between is dismissed before the next
		// answer.
		for (int i = 2; i < 17; i++) {
			run.click(R.id.buttonRight);
			// Child 1 of InfoViewAnimator is the star page. It must be closed with weiterButton so
			// the next click reaches the card again.
			if (page.getDisplayedChild() == 1) {
				starShown = true;
				assertEquals("Sie haben einen hep-Stern gewonnen!", ((TextView) run.view(R.id.header)).getText().toString());
				run.click(R.id.weiterButton);
				assertEquals(0, page.getDisplayedChild());
			}
		}
		assertTrue(starShown);
		// With all cards answered, none is due and the front shows the lock message. Only the
		// start of the countdown is checked, so the exact remaining seconds don't matter. The
		// nearest retry is the wrong card at most 300 seconds away.
		assertTrue(shadowOf((WebView) run.view(R.id.flashCard)).getLastLoadData().data
				.contains("Gemäss Lernsystem sind momentan alle Karten gesperrt. Es geht noch 00:0"));
	}

	/** Binds the row at a list position and taps it. */
	static View tapRow(ListView list, int position) {
		// The row is bound fresh by the adapter rather than taken from the list's children, so
		// positions off screen work too. position also serves as the item id. Idling the main
		// looper lets posted work, such as a screen change, finish before the caller looks.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		ShadowLooper.idleMainLooper();
		return row;
	}

	static List<String> rowTexts(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// The order of the result is fixed: subTitle, chapter, chapterTitle, title, count, text. A
		// view missing from the row's layout gives null, so the different row kinds show up in
		// where their nulls are.
		return Arrays.asList(texts(row, R.id.subTitle), texts(row, R.id.chapter), texts(row, R.id.chapterTitle),
				texts(row, R.id.title), texts(row, R.id.count), texts(row, R.id.text));
	}

	private static String texts(View row, int id) {
		TextView text = row.findViewById(id);
		// findViewById gives null when this row layout has no view with that id.
		return text == null ? null : text.getText().toString();
	}

	static void confirm() {
		// Presses the positive button of the most recently shown dialog, so a dialog must already
		// be open. Idling then runs what the button posted.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void selectionPicksChapterAndGroupAndResets() {
		AppRun run = flashCards();
		run.click(R.id.SelectCards);
		assertTrue(run.shown() instanceof SelectCards1);
		ListView chapters = run.view(R.id.ChapterListView);
		// Eight rows with the seed data: position 2 is the favourites row. Position 4 is chapter 2
		// with only chapter and chapter title set. Position 7 is the reset-all row.
		assertEquals(8, chapters.getAdapter().getCount());
		assertEquals("Favoriten", rowTexts(chapters, 2).get(1));
		assertEquals(Arrays.asList(null, "Kapitel 2", "Markt und Preisbildung", null, null, null), rowTexts(chapters, 4));
		assertEquals("Alle Karten zurücksetzen", rowTexts(chapters, 7).get(5));

		// Row 3 opens the groups of chapter 1, as its header row 0 then shows.
		tapRow(chapters, 3);
		assertTrue(run.shown() instanceof SelectCards2);
		ListView groups = run.view(R.id.ChapterListView);
		assertEquals("Kapitel 1", rowTexts(groups, 0).get(0));
		assertEquals("Nach Lernsystem Lernen", rowTexts(groups, 1).get(1));
		// Group row 3 is all cards of chapter 1, with a count of 5.
		assertEquals(Arrays.asList("Alle Karten", "5"), rowTexts(groups, 3).subList(3, 5));
		assertEquals("Karten zurücksetzen", rowTexts(groups, groups.getAdapter().getCount() - 1).get(5));
		// The second-last row is tapped, and the screen must stay on SelectCards2.
		tapRow(groups, groups.getAdapter().getCount() - 2);
		assertTrue(run.shown() instanceof SelectCards2);

		tapRow(groups, 3);
		assertTrue(run.shown() instanceof FlashCard);
		assertEquals("Kapitel 1 (Alle Karten)\nnoch 5 Karten", ((Button) run.view(R.id.SelectCards)).getText().toString());
		// Five right answers use up the five cards of chapter 1, each front being one of its
		// titles. After that the category-done message shows.
		for (int i = 0; i < 5; i++) {
			assertTrue(Arrays.asList("Bedürfnis", "Knappheit", "Ökonomisches Prinzip", "Opportunitätskosten", "Smith, Adam").contains(front(run)));
			run.click(R.id.buttonRight);
		}
		assertTrue(shadowOf((WebView) run.view(R.id.flashCard)).getLastLoadData().data.contains("Sie haben alle Karten dieser Kategorie gelernt"));

		run.click(R.id.SelectCards);
		chapters = run.view(R.id.ChapterListView);
		tapRow(chapters, 3);
		groups = run.view(R.id.ChapterListView);
		assertEquals(Arrays.asList("1-mal gewusst", "5"), rowTexts(groups, 4).subList(3, 5));
		// The last row is the chapter reset. The item click and a click on the returned row view
		// are both sent, then the dialog is confirmed.
		tapRow(groups, groups.getAdapter().getCount() - 1).performClick();
		confirm();
		// After the reset, the five cards count as never known again, and their success column is
		// null.
		assertEquals(Arrays.asList("Noch nie gewusst", "5"), rowTexts(groups, 4).subList(3, 5));
		assertNull(item(run, "Knappheit").getString(item(run, "Knappheit").getColumnIndex("success")));

		// Answers Steuern right straight through dbHelper, so the reset-all row 7 has something
		// outside chapter 1 to clear.
		run.app.dbHelper.flashCardright(item(run, "Steuern"));
		run.click(R.id.SelectCards);
		chapters = run.view(R.id.ChapterListView);
		tapRow(chapters, 7).performClick();
		confirm();
		assertNull(item(run, "Steuern").getString(item(run, "Steuern").getColumnIndex("success")));
	}

	@Test
	public void cardsStopWhenTheAppIsLeftAndStartAgainOnReturn() {
		AppRun run = flashCards();
		Activity cards = run.shown();
		List<String> calls = new ArrayList<String>();
		// Only the flash-card activity's callbacks are recorded, so the order of its pause, stop,
		// start and resume can be checked on its own.
		run.app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) { if (activity == cards) calls.add("started"); }
			public void onActivityResumed(Activity activity) { if (activity == cards) calls.add("resumed"); }
			public void onActivityPaused(Activity activity) { if (activity == cards) calls.add("paused"); }
			public void onActivityStopped(Activity activity) { if (activity == cards) calls.add("stopped"); }
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		// Leaves and returns to the screen. Afterwards the selection still shows all 17 cards.
		run.controller.pause().stop().restart().resume();
		assertEquals(Arrays.asList("paused", "stopped", "started", "resumed"), calls);
		assertEquals("Alle Kapitel (Lernsystem)\nnoch 17 Karten", ((Button) run.view(R.id.SelectCards)).getText().toString());
	}

	@Test
	public void starPageShowsOnlyTheLevelJustWon() {
		AppRun run = flashCards();
		ViewAnimator page = run.view(R.id.InfoViewAnimator);
		// Each pair is a chapter row and a number of right answers: all 5 cards from chapter row
		// 3, then 2 cards from chapter row 4. Each time, group row 3 is taken.
		for (int[] chapterAndRights : new int[][]{{3, 5}, {4, 2}}) {
			run.click(R.id.SelectCards);
			tapRow((ListView) run.view(R.id.ChapterListView), chapterAndRights[0]);
			tapRow((ListView) run.view(R.id.ChapterListView), 3);
			for (int i = 0; i < chapterAndRights[1]; i++) {
				// A star page won earlier is closed before the next answer. Only the page from the
				// last answers is left open at the end.
				if (page.getDisplayedChild() == 1) {
					run.click(R.id.weiterButton);
				}
				run.click(R.id.buttonRight);
			}
		}
		assertEquals(1, page.getDisplayedChild());
		// Only the first star, the level just won, is gold. The other two stay grey.
		assertEquals("Sie haben mehr als 50% der Karten richtig beantwortet und einen hep-Stern gewonnen", ((TextView) run.view(R.id.text2)).getText().toString());
		assertEquals(R.drawable.stargold, StatisticTest.drawable(run, R.id.star1));
		assertEquals(R.drawable.stargrey, StatisticTest.drawable(run, R.id.star2));
		assertEquals(R.drawable.stargrey, StatisticTest.drawable(run, R.id.star3));
	}

	@Test
	public void rightAnswersPushTheNextTryOutToAYearAtMost() {
		AppRun run = new AppRun();
		SQLiteDatabase db = run.app.dbHelper.getWritableDatabase();
		// Sets the counters directly, so the next right answer starts from 5 and 20 correct
		// answers.
		db.execSQL("update item set success = 5, failed = 0 where title = 'Angebot'");
		db.execSQL("update item set success = 20, failed = 0 where title = 'Nachfrage'");
		long now = System.currentTimeMillis() / 1000;
		run.app.dbHelper.flashCardright(item(run, "Angebot"));
		run.app.dbHelper.flashCardright(item(run, "Nachfrage"));
		// With success 5, the right answer delays the card by 29 hours (104400 s). With 20, the
		// delay is capped at 365 days.
		assertTrue(Math.abs(column(item(run, "Angebot"), "nextTry") - (now + 29 * 3600)) < 5);
		assertTrue(Math.abs(column(item(run, "Nachfrage"), "nextTry") - (now + 365 * 24 * 3600)) < 5);
		assertEquals(6, column(item(run, "Angebot"), "success"));
	}

	@Test
	public void favouritesUnderTheLearningSystemWithoutFavouritesHaveNoCards() {
		AppRun run = flashCards();
		run.click(R.id.SelectCards2);
		// Chapter row 2 is favourites. Group row 1 then picks learning-system mode for favourites
		// only, which sets the preference checked below.
		tapRow((ListView) run.view(R.id.ChapterListView), 2);
		ListView groups = run.view(R.id.ChapterListView);
		assertEquals("Favoriten", rowTexts(groups, 0).get(0));
		tapRow(groups, 1);
		assertTrue(run.app.prefs.getBoolean(GlossarApp.PREFS_SELECT_ONLY_FAVORITES, false));
		// No seeded item is a favourite, so zero cards are due and the front shows the
		// empty-category message.
		assertEquals("Favoriten (Nach Lernsystem Lernen)\nnoch 0 Karten", ((Button) run.view(R.id.SelectCards)).getText().toString());
		assertTrue(shadowOf((WebView) run.view(R.id.flashCard)).getLastLoadData().data.contains("Es giebt keine Karten in dieser Kategorie"));
	}
}
