/*
 * Checks the statistics tab: the overview's share, star count, comment and star images, and the
 * flash-card and test detail lists with their progress and reset rows. Tests set star levels
 * directly through setHepStarsItems and setHepStarsQuestions, then open the tab. The maximum is 24
 * stars, so the share is stars out of 24. Drawables are read back by the resource id Robolectric
 * recorded when each was created, which tells gold from grey.
 */
package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StatisticTest {

	static int drawable(AppRun run, int id) {
		return shadowOf(((ImageView) run.view(id)).getDrawable()).getCreatedFromResId();
	}

	static int rowDrawable(ListView list, int position, int id) {
		return shadowOf(((ImageView) list.getAdapter().getView(position, null, list).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void overviewAndDetailsFollowTheAnswersAndReset() {
		AppRun run = new AppRun();
		run.app.dbHelper.flashCardright(FlashCardTest.item(run, "Knappheit"));
		run.app.dbHelper.flashCardright(FlashCardTest.item(run, "Bedürfnis"));
		// 1 item star plus 3 and 2 question stars make 6 of 24, shown as 25%. 6 is below ten, so
		// the big star stays grey and small stars 1–6 are gold.
		run.app.dbHelper.setHepStarsItems(1, 1, 1);
		run.app.dbHelper.setHepStarsQuestions(2, 1, 3);
		run.app.dbHelper.setHepStarsQuestions(3, 1, 2);
		run.tab("Statistik");
		assertEquals("25% - 6 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));
		assertEquals("üben, üben, üben.", ChapterTestsTest.text(run, R.id.starComment));
		assertEquals(R.drawable.star10grey, drawable(run, R.id.bigStar1));
		assertEquals(R.drawable.stargold, drawable(run, R.id.star6));
		assertEquals(R.drawable.stargrey, drawable(run, R.id.star7));

		run.click(R.id.lernkartenButton);
		ListView chapters = run.view(R.id.ChapterListView);
		assertEquals("Lernkarten", ChapterTestsTest.text(run, R.id.header));
		// Five rows: four chapters, then the reset row at position 4.
		assertEquals(5, chapters.getAdapter().getCount());
		// Two right answers among chapter 1's five cards give 2 of 5 (40%), with progress 2 and
		// max 5.
		assertEquals(Arrays.asList("2 von 5 gewusst (40%)", "1 Knappheit und ökonomisches Handeln", null, null, null, null),
				FlashCardTest.rowTexts(chapters, 0));
		assertEquals(R.drawable.stargold, rowDrawable(chapters, 0, R.id.star1));
		ProgressBar progress = chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.progressBar);
		assertEquals(2, progress.getProgress());
		assertEquals(5, progress.getMax());
		FlashCardTest.tapRow(chapters, 4).performClick();
		FlashCardTest.confirm();
		assertNull(FlashCardTest.item(run, "Knappheit").getString(FlashCardTest.item(run, "Knappheit").getColumnIndex("star")));
		// After the reset, the percentage is padded to two places, as "( 0%)".
		assertEquals("0 von 5 gewusst ( 0%)", FlashCardTest.rowTexts(chapters, 0).get(0));
		assertEquals(R.drawable.stargrey, rowDrawable(chapters, 0, R.id.star1));
		run.app.dbHelper.setHepStarsItems(1, 1, 2);
		// Leaving and returning to the tab refreshes the same list view, so star2 of chapter 1 is
		// now gold.
		run.tab("Info");
		run.tab("Statistik");
		assertEquals(R.drawable.stargold, rowDrawable(chapters, 0, R.id.star2));

		run.tab("Statistik");
		run.click(R.id.testsButton);
		chapters = run.view(R.id.ChapterListView);
		assertEquals("Tests", ChapterTestsTest.text(run, R.id.header));
		assertEquals(5, chapters.getAdapter().getCount());
		FlashCardTest.tapRow(chapters, 4).performClick();
		FlashCardTest.confirm();
		// Reset on the tests list clears chapter 2's test stars from 3 to 0.
		assertEquals(0, run.app.dbHelper.getChapter(2, 1).hepStarsTests);

		run.tab("Statistik");
		run.app.dbHelper.setHepStarsItems(1, 1, 3);
		// The overview's delete clears all levels, including the item level set just before.
		run.click(R.id.deleteButton);
		FlashCardTest.confirm();
		assertEquals("0% - 0 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));
		assertEquals("Aller Anfang ist schwer.", ChapterTestsTest.text(run, R.id.starComment));
		assertEquals(R.drawable.stargrey, drawable(run, R.id.star1));
	}

	@Test
	public void bigStarsCountTensAndTheCommentFollowsTheShare() {
		AppRun run = new AppRun();
		for (int chapter = 1; chapter <= 4; chapter++) {
			run.app.dbHelper.setHepStarsItems(chapter, 1, 3);
		}
		run.app.dbHelper.setHepStarsQuestions(1, 1, 1);
		run.tab("Statistik");
		// 4 chapters × 3 item stars plus 1 question star make 13 of 24 (54%). The first big star
		// counts the ten, and small stars 1–3 the remaining three.
		assertEquals("54% - 13 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));
		assertEquals("Sie sind auf dem richtigen Weg.", ChapterTestsTest.text(run, R.id.starComment));
		assertEquals(R.drawable.star10gold, drawable(run, R.id.bigStar1));
		assertEquals(R.drawable.star10grey, drawable(run, R.id.bigStar2));
		assertEquals(R.drawable.stargold, drawable(run, R.id.star3));
		assertEquals(R.drawable.stargrey, drawable(run, R.id.star4));
	}

	@Test
	public void overviewIsCurrentWhenShownAgainAfterADetail() {
		AppRun run = new AppRun();
		run.tab("Statistik");
		run.click(R.id.testsButton);
		run.app.dbHelper.setHepStarsItems(1, 1, 3);
		run.app.dbHelper.setHepStarsQuestions(1, 1, 3);
		// Going back from the detail recomputes the overview: 3 + 3 of 24 is 25%.
		run.main.getCurrentActivity().onBackPressed();
		assertEquals("25% - 6 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));

		run.app.dbHelper.setHepStarsItems(2, 1, 3);
		run.app.dbHelper.setHepStarsQuestions(2, 1, 3);
		run.tab("Info");
		// Switching tabs and back picks up the new levels: 12 of 24 is 50%.
		run.tab("Statistik");
		assertEquals("50% - 12 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));
	}

	@Test
	public void chapterFoursTestLeadsToAllStars() {
		AppRun run = ChapterTestsTest.openQuestion(2006, 3);
		ChapterTestsTest.tapAnswer(run, "Abgaben an den Staat ohne direkte Gegenleistung");
		run.click(R.id.weiter);
		run.click(R.id.weiter);
		// Answering and two weiter clicks leave chapter 4 with 3 test stars. With 12 item and 9
		// question stars, that makes all 24.
		assertEquals(3, run.app.dbHelper.getChapter(4, 1).hepStarsTests);
		for (int chapter = 1; chapter <= 4; chapter++) {
			run.app.dbHelper.setHepStarsItems(chapter, 1, 3);
			if (chapter < 4) {
				run.app.dbHelper.setHepStarsQuestions(chapter, 1, 3);
			}
		}
		run.tab("Statistik");
		assertEquals("100% - 24 hep-Sterne", ChapterTestsTest.text(run, R.id.starInfo));
		assertEquals("Gratulation, absolute Topleistung!", ChapterTestsTest.text(run, R.id.starComment));
	}
}
