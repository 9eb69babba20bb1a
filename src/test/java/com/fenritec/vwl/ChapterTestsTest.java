/*
 * Drives the Tests tab under Robolectric through AppRun: the chapter overview, the purchase gate,
 * choice and cloze questions, the subtotal and end result, and the award of test stars. Static
 * helpers first set the database state (paid inventory, which question is open, which are
 * starred), then tap overview and answer rows. For cloze questions they play the page's part by
 * handing its answer URL to Test's WebViewClient. Results are read back from the questions table,
 * drawable resource ids and loaded URLs; browse runs real asset pages in headless Chromium where
 * the page's own script output matters.
 */
package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterTestsTest {

	/**
	 * Paid, with only this question left open in its chapter, as if the others were answered
	 * wrong, and the starred ones as if answered right before.
	 */
	static AppRun openQuestionSetup(int testid, int... starred) {
		AppRun run = new AppRun();
		// TestsOverview starts InAppDummy instead of the test when the inventory is null or lacks
		// SKU_TESTS, so a paid inventory is set before the tab opens.
		run.app.inventory = new PaidInventory();
		SQLiteDatabase db = run.app.dbHelper.getWritableDatabase();
		// This touches every question: the given testid gets null, which counts as open, and all
		// others get 0. With 1002, opening its chapter shows "Frage 6 von 6".
		db.execSQL("update questions set answeredcorrectly = case when testid = ? then null else 0 end", new Object[]{testid});
		for (int star : starred) {
			// Starring sets hepStar only; answeredcorrectly stays 0 for these rows.
			db.execSQL("update questions set hepStar = 1 where testid = ?", new Object[]{star});
		}
		return run;
	}

	static Integer answeredCorrectly(AppRun run, int testid) {
		Cursor c = run.app.dbHelper.getReadableDatabase().rawQuery("select answeredcorrectly from questions where testid = ?", new String[]{String.valueOf(testid)});
		c.moveToFirst();
		// getInt returns 0 for SQL null, so the null check keeps an open question apart from one
		// saved as wrong.
		Integer value = c.isNull(0) ? null : c.getInt(0);
		c.close();
		return value;
	}

	static AppRun openQuestion(int testid, int overviewRow, int... starred) {
		AppRun run = openQuestionSetup(testid, starred);
		run.tab("Tests");
		ListView list = run.view(R.id.ChapterListView);
		FlashCardTest.tapRow(list, overviewRow);
		return run;
	}

	/** The answer row with this text. */
	static View answerRow(AppRun run, String text) {
		ListView list = run.view(R.id.TestListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter for each position, so positions outside the shown
			// area are searched too. The checkButton test skips rows, such as the question title,
			// that carry the same text view.
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row.findViewById(R.id.text);
			if (label != null && label.getText().toString().equals(text) && row.findViewById(R.id.checkButton) != null) {
				return row;
			}
		}
		throw new AssertionError("no answer " + text);
	}

	static void tapAnswer(AppRun run, String text) {
		answerRow(run, text).performClick();
	}

	/** The drawables of an answer row after the check: the solution's, then the user's. */
	static List<Integer> marks(AppRun run, String text) {
		View row = answerRow(run, text);
		// getCreatedFromResId yields the drawable's resource id, so results compare against
		// R.drawable constants.
		return Arrays.asList(shadowOf(((ImageButton) row.findViewById(R.id.checkButton)).getDrawable()).getCreatedFromResId(),
				shadowOf(((ImageButton) row.findViewById(R.id.button)).getDrawable()).getCreatedFromResId());
	}

	static String text(AppRun run, int id) {
		return ((TextView) run.view(id)).getText().toString();
	}

	/** Plays the question page: it reports the chosen words to Test's WebViewClient. */
	static void report(AppRun run, String query) {
		WebView page = run.view(R.id.clozeWebview2);
		String url = shadowOf(page).getLastLoadedUrl();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.substring(0, url.indexOf('?')).replaceFirst("[^/]*$", "answer?") + query);
	}

	/**
	 * Runs an asset page of the app in headless Chromium, served over loopback, and returns its
	 * DOM once it has run. What the page loads that is no asset gets no content, and the query of
	 * such a load ("answer?...", "OffsetHeight?...") is added to reports.
	 */
	static String browse(String assetUrl, List<String> reports) throws Exception {
		// Port 0 lets the system pick a free port on the loopback address; the real port is read
		// back when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			File file = new File("src/main/assets", exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				Files.copy(file.toPath(), exchange.getResponseBody());
			} else {
				// Only loads that have a query are recorded; a 204 with length -1 answers without
				// a body.
				if (exchange.getRequestURI().getRawQuery() != null) {
					reports.add(exchange.getRequestURI().getRawQuery());
				}
				exchange.sendResponseHeaders(204, -1);
			}
			exchange.close();
		});
		server.start();
		try {
			// The android_asset prefix becomes the server's base URL, so relative loads reach this
			// handler; the virtual time budget lets the page's scripts run before the DOM is
			// dumped to standard output.
			Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--virtual-time-budget=5000", "--dump-dom",
					assetUrl.replace("file:///android_asset/", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/"))
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// Standard output is read to its end before waitFor, so a large DOM cannot stall the
			// process on a full pipe.
			String dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			chromium.waitFor();
			return dom;
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unpaidChapterOpensThePurchaseWhichStaysUnpaid() {
		AppRun run = new AppRun();
		run.tab("Tests");
		View overview = run.displayed();
		ListView list = run.view(R.id.ChapterListView);
		// The seeded data gives four overview rows; row 1's count line shows 0 of 3 answered.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(Arrays.asList(null, "Kapitel 2", "Markt und Preisbildung\n0 von 3 beantwortet", null, null, null), FlashCardTest.rowTexts(list, 1));

		FlashCardTest.tapRow(list, 0);
		Intent purchase = shadowOf(run.app).getNextStartedActivity();
		assertEquals(InAppDummy.class.getName(), purchase.getComponent().getClassName());
		// InAppDummy finishes during setup without a purchase, so the inventory still lacks
		// SKU_TESTS.
		assertTrue(Robolectric.buildActivity(InAppDummy.class, purchase).setup().get().isFinishing());
		assertFalse(run.app.inventory.hasPurchase(run.app.SKU_TESTS));
		// The purchase is started as a separate activity, not inside the group, so the group keeps
		// showing the overview.
		assertEquals(overview, run.displayed());
	}

	@Test
	public void choiceQuestionIsCheckedSavedAndEndsTheRound() {
		AppRun run = openQuestion(1002, 0);
		assertEquals("Frage 6 von 6", text(run, R.id.header));
		// Geld is tapped twice, which takes it back out. This leaves Arbeit, Boden and Kapital
		// chosen, and the question is saved as right (1).
		tapAnswer(run, "Arbeit");
		tapAnswer(run, "Boden");
		tapAnswer(run, "Kapital");
		tapAnswer(run, "Geld");
		tapAnswer(run, "Geld");
		run.click(R.id.weiter);
		assertEquals(Integer.valueOf(1), answeredCorrectly(run, 1002));
		// Each pair lists the solution, then the user's choice: Arbeit is right and chosen, Geld
		// is neither.
		assertEquals(Arrays.asList(R.drawable.tickongreen, R.drawable.tickongreen), marks(run, "Arbeit"));
		assertEquals(Arrays.asList(R.drawable.tickoffgreen, R.drawable.tickoffgreen), marks(run, "Geld"));

		run.click(R.id.weiter);
		// No question is left open, so the subtotal comes as the end result; its weiter returns to
		// the overview, which now shows 6 of 6.
		assertTrue(run.shown() instanceof TestSubtotal);
		assertEquals("Endresultat", text(run, R.id.header));
		assertEquals("1 von 6 beantworteten Fragen richtig, 0 offen", text(run, R.id.text));
		run.click(R.id.weiter);
		assertTrue(run.shown() instanceof TestsOverview);
		assertEquals("Knappheit und ökonomisches Handeln\n6 von 6 beantwortet", FlashCardTest.rowTexts((ListView) run.view(R.id.ChapterListView), 0).get(2));

		FlashCardTest.tapRow((ListView) run.view(R.id.ChapterListView), 0);
		// With all six answered, the chapter starts over at the first question.
		assertEquals("Frage 1 von 6", text(run, R.id.header));
	}

	@Test
	public void newStarShowsTheSubtotalThenTheNextQuestion() {
		AppRun run = openQuestionSetup(1001, 1002, 1004);
		run.app.dbHelper.getWritableDatabase().execSQL("update questions set answeredcorrectly = null where testid = 1003");
		run.tab("Tests");
		FlashCardTest.tapRow((ListView) run.view(R.id.ChapterListView), 0);
		// The two open questions may come in either order, so the answer follows whichever title
		// is shown first.
		boolean knappheit = questionTitle(run).equals("Knappheit");
		tapAnswer(run, knappheit ? "Die Mittel reichen nicht für alle Bedürfnisse." : "Richtig");
		run.click(R.id.weiter);
		run.click(R.id.weiter);

		assertTrue(run.shown() instanceof TestSubtotal);
		assertEquals("Zwischenstand", text(run, R.id.header));
		// The answer passes the 50% step: one gold star, the second still grey, and hepStarsTests
		// becomes 1.
		assertEquals("Sie haben mehr als 50% der Fragen richtig beantwortet und einen hep-Stern gewonnen", text(run, R.id.text2));
		assertEquals(R.drawable.stargold, shadowOf(((ImageView) run.view(R.id.star1)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.stargrey, shadowOf(((ImageView) run.view(R.id.star2)).getDrawable()).getCreatedFromResId());
		assertEquals(1, run.app.dbHelper.getChapter(1, 1).hepStarsTests);

		// One question is still open, so weiter leads to Test again, now on the other open
		// question.
		run.click(R.id.weiter);
		assertTrue(run.shown() instanceof com.fenritec.vwl.Test);
		assertEquals("Frage 6 von 6", text(run, R.id.header));
		assertEquals(knappheit ? "Opportunitätskosten" : "Knappheit", questionTitle(run));
	}

	static String questionTitle(AppRun run) {
		ListView list = run.view(R.id.TestListView);
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text)).getText().toString();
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
		// The check marks blank 0 right and blank 1 wrong, and the question is saved as 0.
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 1004));

		// Question 2002 takes several words in one blank, joined by ___; the check then reports
		// per word (1___1) and the multi-word checker page loads.
		run = openQuestion(2002, 1);
		report(run, "0=Angebot___Nachfrage");
		run.click(R.id.weiter);
		checker = run.view(R.id.clozeWebview);
		assertTrue(shadowOf(checker).getLastLoadedUrl().startsWith("file:///android_asset/DndCheckerMulti/DndCheckerMulti.html?check=1___1,&question="));
		assertEquals(Integer.valueOf(1), answeredCorrectly(run, 2002));
	}

	@Test
	public void wrongChoicesAreMarkedAndSavedWrong() {
		AppRun run = openQuestion(2005, 2);
		tapAnswer(run, "Falsch");
		tapAnswer(run, "Richtig");
		run.click(R.id.weiter);
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 2005));
		assertEquals(Arrays.asList(R.drawable.buttonempty, R.drawable.buttononred), marks(run, "Richtig"));
		assertEquals(Arrays.asList(R.drawable.buttonongreen, R.drawable.buttonempty), marks(run, "Falsch"));

		run = openQuestion(1002, 0);
		tapAnswer(run, "Arbeit");
		tapAnswer(run, "Boden");
		tapAnswer(run, "Geld");
		run.click(R.id.weiter);
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 1002));
		assertEquals(Arrays.asList(R.drawable.tickongreen, R.drawable.tickoffred), marks(run, "Kapital"));
		assertEquals(Arrays.asList(R.drawable.tickoffgreen, R.drawable.tickonred), marks(run, "Geld"));
	}

	@Test
	public void choiceQuestionShowsItsImageWhichZooms() {
		AppRun run = openQuestion(2001, 1);
		ListView list = run.view(R.id.TestListView);
		ImageButton image = list.getAdapter().getView(1, null, list).findViewById(R.id.bottomImage);
		assertEquals("Abbildung: Nachfragekurve", text(run, R.id.imageInfo));
		// The question image has an intrinsic width of 160; tapping it switches the animator to
		// child 1, and tapping bigImage switches it back.
		assertEquals(160, image.getDrawable().getIntrinsicWidth());
		image.performClick();
		ViewAnimator animator = run.view(R.id.InfoViewAnimator);
		assertEquals(1, animator.getDisplayedChild());
		run.click(R.id.bigImage);
		assertEquals(0, animator.getDisplayedChild());
	}

	@Test
	public void clozeCheckIgnoresCaseMarksEmptyBlanksAndShowsTheExplanation() {
		AppRun run = openQuestion(1004, 0);
		// A lowercase mitteln still counts as right (1), while the empty second blank shows as a
		// run of underscores in the question and counts as wrong.
		report(run, "0=mitteln&1=");
		run.click(R.id.weiter);
		assertTrue(shadowOf((WebView) run.view(R.id.clozeWebview)).getLastLoadedUrl().contains("check=1,0,&question=bORDERBeim+Maximumprinzip"
				+ "+wird+mit+gegebenen+bORDERbORDERmittelnbORDERbORDER+ein+m%C3%B6glichst+grosser+bORDERbORDER__________bORDERbORDER+erzielt.bORDER"));
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 1004));

		WebView explanation = run.view(R.id.explanationWebview);
		assertEquals("file:///android_asset/DndChecker/DndChecker.html?check=&question=bORDERBeim+Maximumprinzip+wird+mit+gegebenen"
				+ "+bORDERbORDERMittelnbORDERbORDER+ein+m%C3%B6glichst+grosser+bORDERbORDERNutzenbORDERbORDER+erzielt.bORDER&color=2E5C99",
				shadowOf(explanation).getLastLoadedUrl());
		View container = run.view(R.id.explanationWebviewContainer);
		assertEquals(View.GONE, container.getVisibility());
		// The container stays GONE until the page reports its height through an OffsetHeight URL;
		// after 300 ms of main looper time it is visible.
		shadowOf(explanation).getWebViewClient().shouldOverrideUrlLoading(explanation, "file:///android_asset/DndChecker/OffsetHeight?80");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(View.VISIBLE, container.getVisibility());
	}

	@Test
	public void clozeLeftUnansweredComesBackMarkedWrong() throws Exception {
		AppRun run = openQuestion(1004, 0);
		List<String> reports = new ArrayList<>();
		// Loading the real page without any input makes its script report both blanks empty.
		browse(shadowOf((WebView) run.view(R.id.clozeWebview2)).getLastLoadedUrl(), reports);
		assertEquals(Arrays.asList("0=&1="), reports);
		report(run, reports.get(0));
		run.click(R.id.weiter);
		String checker = shadowOf((WebView) run.view(R.id.clozeWebview)).getLastLoadedUrl();
		assertTrue(checker.contains("check=0,0,&question="));
		assertEquals(Integer.valueOf(0), answeredCorrectly(run, 1004));
		// Splitting on the class marker gives one piece more than the number of matches: two
		// matches give three pieces, so both blanks come back marked wrong.
		assertEquals(2, browse(checker, reports).split("\"word wrong\"").length - 1);
	}

	@Test
	public void clozePageParametersFollowTheQuestionType() {
		AppRun run = openQuestion(1005, 0);
		// Question 1005's page URL carries its distractor word and reusable=t; 1006 ends with
		// type=cloze2 instead.
		assertTrue(shadowOf((WebView) run.view(R.id.clozeWebview2)).getLastLoadedUrl().endsWith("&distraktor=K%C3%A4ufer&image1=&reusable=t"));

		run = openQuestion(1006, 0);
		WebView page = run.view(R.id.clozeWebview2);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&distraktor=&image1=&type=cloze2"));
		// A ZoomImage load from the page switches the animator to the image view.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/DndGlossar/ZoomImage");
		assertEquals(1, ((ViewAnimator) run.view(R.id.InfoViewAnimator)).getDisplayedChild());
		report(run, "0=Wirtschaften");
		run.click(R.id.weiter);
		assertEquals(Integer.valueOf(1), answeredCorrectly(run, 1006));
		assertTrue(shadowOf((WebView) run.view(R.id.explanationWebview)).getLastLoadedUrl().endsWith("&type=cloze2"));
	}

	@Test
	public void aChapterOfAnotherVolumeHasItsOwnOverviewRow() {
		AppRun run = new AppRun();
		SQLiteDatabase db = run.app.dbHelper.getWritableDatabase();
		// This adds chapter id 1 in volume 2, which shares its chapter number with volume 1's
		// chapter 1. The overview gains a fifth row, and row 0 still counts only its own six
		// questions.
		db.execSQL("insert into chapter (_id, chapter_title, chapter_title_short, chapter_volume) values (?, ?, ?, ?)", new Object[]{1, "Grundbegriffe", "B2 1", 2});
		db.execSQL("insert into questions (testid, chapter, volume, title, question, type) values (?, ?, ?, ?, ?, ?)", new Object[]{9001, 1, 2, "Frage", "Frage", "single"});
		run.tab("Tests");
		ListView list = run.view(R.id.ChapterListView);
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Knappheit und ökonomisches Handeln\n0 von 6 beantwortet", FlashCardTest.rowTexts(list, 0).get(2));
		assertEquals(Arrays.asList(null, "Kapitel B2 1", "Grundbegriffe\n0 von 1 beantwortet", null, null, null), FlashCardTest.rowTexts(list, 4));
	}

	@Test
	public void starsFollowTheShareOfQuestionsAnsweredRight() {
		// 1001 is open and four others are starred: answering it right passes the 75% step and
		// gives a second star, and with none left open this is the end result.
		AppRun run = openQuestion(1001, 0, 1002, 1003, 1004, 1005);
		tapAnswer(run, "Die Mittel reichen nicht für alle Bedürfnisse.");
		run.click(R.id.weiter);
		run.click(R.id.weiter);
		assertEquals("Endresultat", text(run, R.id.header));
		assertEquals("Sie haben mehr als 75% der Fragen richtig beantwortet und einen hep-Stern gewonnen", text(run, R.id.text2));
		assertEquals(2, run.app.dbHelper.getChapter(1, 1).hepStarsTests);

		// In row 1's chapter, with two questions starred, a right cloze word passes the 95% step
		// and lights the third star.
		run = openQuestion(2003, 1, 2001, 2002);
		report(run, "0=Gleichgewichtspreis");
		run.click(R.id.weiter);
		run.click(R.id.weiter);
		assertEquals("Sie haben mehr als 95% der Fragen richtig beantwortet und einen hep-Stern gewonnen", text(run, R.id.text2));
		assertEquals(R.drawable.stargold, shadowOf(((ImageView) run.view(R.id.star3)).getDrawable()).getCreatedFromResId());
	}
}
