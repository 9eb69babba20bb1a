package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ChapterTestsTest {

	/** Paid, with only this question left open in its chapter: taps the chapter in the Tests tab. */
	static AppRun openQuestion(int testid, int overviewRow) {
		AppRun run = new AppRun();
		run.app.inventory = new PaidInventory();
		run.app.dbHelper.getWritableDatabase().execSQL(
				"update questions set answeredcorrectly = case when testid = ? then null else 0 end", new Object[]{testid});
		run.tab("Tests");
		ListView list = run.view(R.id.ChapterListView);
		list.performItemClick(list.getAdapter().getView(overviewRow, null, list), overviewRow, 0);
		ShadowLooper.idleMainLooper();
		return run;
	}

	static Integer answeredCorrectly(AppRun run, int testid) {
		Cursor c = run.app.dbHelper.getReadableDatabase().rawQuery("select answeredcorrectly from questions where testid = ?", new String[]{String.valueOf(testid)});
		c.moveToFirst();
		Integer value = c.isNull(0) ? null : c.getInt(0);
		c.close();
		return value;
	}

	/** Plays the question page: it reports the chosen words to Test's WebViewClient. */
	static void report(AppRun run, String query) {
		WebView page = run.view(R.id.clozeWebview2);
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.substring(0, url.indexOf('?')).replaceFirst("[^/]*$", "answer?") + query);
	}

	@Test
	public void clozeQuestionTakesThePagesReportAndLoadsTheChecker() {
		AppRun run = openQuestion(1004, 0);
		WebView page = run.view(R.id.clozeWebview2);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file:///android_asset/DndGlossar/DndGlossar.html?question=bORDERBeim+Maximumprinzip"));

		report(run, "0=Mitteln&1=");
		report(run, "0=Mitteln&1=Kosten");
		run.click(R.id.weiter);
		WebView checker = run.view(R.id.clozeWebview);
		assertTrue(shadowOf(checker).getLastLoadedUrl().startsWith("file:///android_asset/DndChecker/DndChecker.html?check=1,0,&question="));
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 1004));

		run = openQuestion(2002, 1);
		report(run, "0=Angebot___Nachfrage");
		run.click(R.id.weiter);
		checker = run.view(R.id.clozeWebview);
		assertTrue(shadowOf(checker).getLastLoadedUrl().startsWith("file:///android_asset/DndCheckerMulti/DndCheckerMulti.html?check=1___1,&question="));
		assertEquals(Integer.valueOf(1), answeredCorrectly(run, 2002));
	}
}
