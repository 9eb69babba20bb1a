/*
 * Exercises the glossary lists and detail screens: the Begriffe, Personen and Favoriten tabs, the
 * add and edit screen, and a database upgrade. The tests wait with AppRun.settle until each list
 * shows what they expect. The helpers treat list position 0 as a header and read titles from the
 * adapter's cursor rows from position 1 onwards, so a position from position() is the title's
 * index plus one. Expected contents rest on the seed data: 14 entries alphabetically, 15 rows in
 * chapter order, three persons.
 */
package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

	/** The titles the list shows, below its header. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Starts at 1 to skip the header. Each item is a Cursor already on that row, so its title
		// column is read directly.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			titles.add(row.getString(row.getColumnIndex("title")));
		}
		return titles;
	}

	/** The row view at a list position. */
	static View row(ListView list, int position) {
		// A freshly bound view, not the on-screen child, so rows outside the visible area work
		// too.
		return list.getAdapter().getView(position, null, list);
	}

	/** The separator labels the rows show. */
	static List<String> separators(ListView list) {
		List<String> separators = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			TextView separator = row(list, i).findViewById(R.id.separator);
			// Only rows that open a new group show their separator, so this gives one label per
			// group.
			if (separator.getVisibility() == View.VISIBLE) {
				separators.add(separator.getText().toString());
			}
		}
		return separators;
	}

	static int position(ListView list, String title) {
		// An unknown title gives indexOf −1, which becomes 0, the header position.
		return titles(list).indexOf(title) + 1;
	}

	/** Taps the row with this title. */
	static void tap(ListView list, String title) {
		int position = position(list, title);
		// Passes the adapter's real item id for the row. settle is given a condition that holds at
		// once, only for the pending work it runs.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		AppRun.settle(() -> true);
	}

	static ListView loadedList(AppRun run) {
		ListView list = run.view(R.id.begriffeListView);
		// More than one row means entries arrived beyond the header.
		assertTrue(AppRun.settle(() -> list.getAdapter().getCount() > 1));
		return list;
	}

	@Test
	public void begriffeSortByTitleOrChapterAndSearch() {
		AppRun run = new AppRun();
		ListView list = loadedList(run);
		assertEquals(14, titles(list).size());
		assertEquals(Arrays.asList("3-Säulen-System", "Angebot", "Bedürfnis"), titles(list).subList(0, 3));
		// # is the group of the title that starts with a digit.
		assertEquals(Arrays.asList("#", "A", "B", "E", "G", "I", "K", "N", "O", "S", "Z"), separators(list));

		run.click(R.id.buttonChapter);
		// Chapter order gives 15 rows, one more than alphabetic. Konjunktur appears twice, at
		// indexes 6 and 10, so one entry can be listed under two chapters.
		assertTrue(AppRun.settle(() -> titles(list).size() == 15));
		assertEquals(Arrays.asList("1: Knappheit und ökonomisches Handeln", "2: Markt und Preisbildung",
				"3: Geld und Konjunktur", "4: Staat und Wirtschaftspolitik"), separators(list));
		assertEquals(Arrays.asList("Bedürfnis", "Knappheit", "Ökonomisches Prinzip", "Opportunitätskosten",
				"Angebot", "Gleichgewichtspreis", "Konjunktur", "Nachfrage"), titles(list).subList(0, 8));
		assertEquals("Konjunktur", titles(list).get(10));

		run.click(R.id.buttonAlphabetic);
		assertTrue(AppRun.settle(() -> titles(list).size() == 14));

		EditText search = run.view(R.id.begriffeListViewSearchText);
		search.setText("Preis");
		assertTrue(AppRun.settle(() -> titles(list).size() != 14));
		// Entries such as Externe Effekte and Inflation match "Preis" though their titles lack it.
		assertEquals(Arrays.asList("Angebot", "Externe Effekte", "Gleichgewichtspreis", "Inflation", "Nachfrage"), titles(list));
		search.setText("Tauschhandel");
		// A term with no match leaves only the header.
		assertTrue(AppRun.settle(() -> titles(list).isEmpty()));
	}

	@Test
	public void personenListsThePersonsWithoutPlusButton() {
		AppRun run = new AppRun();
		run.tab("Personen");
		ListView list = loadedList(run);
		assertEquals(Arrays.asList("Friedman, Milton", "Keynes, John Maynard", "Smith, Adam"), titles(list));
		assertEquals(View.GONE, run.view(R.id.addButton).getVisibility());
	}

	@Test
	public void detailFollowsLinksGoesBackAndSetsTheFavourite() {
		AppRun run = new AppRun();
		Activity begriffe = run.shown();
		tap(loadedList(run), "Bedürfnis");
		assertTrue(run.shown() instanceof GlossarDetailActivity);
		assertEquals("Bedürfnis", ((TextView) run.view(R.id.title)).getText().toString());
		WebView definition = run.view(R.id.definition);
		assertTrue(shadowOf(definition).getLastLoadDataWithBaseURL().data.contains("verbunden mit dem Wunsch"));

		CheckBox favorite = run.view(R.id.favorite);
		favorite.performClick();
		// Each click toggles the favourite column of item 1, the entry shown here.
		assertTrue(isFavourite(run, 1));
		favorite.performClick();
		assertFalse(isFavourite(run, 1));

		// Calls the WebView client directly with a goto: link. goto:2 replaces the detail with
		// Knappheit.
		shadowOf(definition).getWebViewClient().shouldOverrideUrlLoading(definition, "goto:2");
		assertEquals("Knappheit", ((TextView) run.view(R.id.title)).getText().toString());

		// Two back presses lead from the linked entry back to the Begriffe list.
		run.shown().onBackPressed();
		run.shown().onBackPressed();
		assertEquals(begriffe.getWindow().getDecorView(), run.displayed());
	}

	@Test
	public void ownEntriesAreAddedEditedAndDeleted() {
		AppRun run = new AppRun();
		Activity begriffe = run.shown();
		ListView list = loadedList(run);
		run.click(R.id.addButton);
		assertTrue(run.shown() instanceof AddScreen);
		((EditText) run.view(R.id.title)).setText("Wechselkurs");
		((EditText) run.view(R.id.definition)).setText("Der Preis einer Währung in einer anderen.");
		((Spinner) run.view(R.id.chapter)).setSelection(2);
		// The new entry is read back with id 1000000. Spinner position 2 is stored as chapter 3.
		run.click(R.id.button);

		assertTrue(AppRun.settle(() -> titles(list).contains("Wechselkurs")));
		assertEquals(begriffe.getWindow().getDecorView(), run.displayed());
		int position = position(list, "Wechselkurs");
		Cursor item = run.app.dbHelper.getItem(1000000);
		item.moveToFirst();
		assertEquals(3, item.getInt(item.getColumnIndex("chapter")));
		View row = row(list, position);
		// Own entries show their title in the foreground colour.
		assertEquals(run.app.getResources().getColor(R.color.foreground_color), ((TextView) row.findViewById(R.id.rowTitle)).getCurrentTextColor());

		// The detail button on an own entry opens the edit screen filled with its title and
		// chapter.
		row.findViewById(R.id.detailButton).performClick();
		assertEquals("Wechselkurs", ((EditText) run.view(R.id.title)).getText().toString());
		assertEquals(2, ((Spinner) run.view(R.id.chapter)).getSelectedItemPosition());
		((EditText) run.view(R.id.title)).setText("");
		run.click(R.id.button);
		// Saving with an empty title lists the entry as "-".
		assertTrue(AppRun.settle(() -> titles(list).contains("-")));

		row(list, position(list, "-")).findViewById(R.id.detailButton).performClick();
		run.click(R.id.deleteButton);
		// Deleting brings the list back to the 14 seeded entries.
		assertTrue(AppRun.settle(() -> titles(list).size() == 14));
	}

	@Test
	public void favouritesListTheFavouritesOrTheOwnEntries() {
		AppRun run = new AppRun();
		// Items 6 and 8 become favourites, and saveItem with id 0 adds an own entry under the
		// third chapter before the tab opens.
		run.app.dbHelper.setFavorite(6, true);
		run.app.dbHelper.setFavorite(8, true);
		run.app.dbHelper.saveItem(0, "Wechselkurs", "Der Preis einer Währung.", run.app.dbHelper.getChapters()[2]);
		run.tab("Favoriten");
		assertTrue(run.shown() instanceof FavoriteActivity);
		ListView list = loadedList(run);
		assertEquals(Arrays.asList("Inflation", "Nachfrage"), titles(list));

		// In the favourites tab, the chapter button shows the own entries instead.
		run.click(R.id.buttonChapter);
		assertTrue(AppRun.settle(() -> titles(list).equals(Arrays.asList("Wechselkurs"))));
		// A second app start opens Favoriten with own entries shown, so that choice outlives the
		// first run.
		AppRun again = new AppRun();
		again.tab("Favoriten");
		assertEquals(Arrays.asList("Wechselkurs"), titles(loadedList(again)));
		run.click(R.id.buttonAlphabetic);
		((EditText) run.view(R.id.begriffeListViewSearchText)).setText("Käufer");
		assertTrue(AppRun.settle(() -> titles(list).equals(Arrays.asList("Nachfrage"))));
	}

	@Test
	public void tappingTheShownTabGoesBackToTheTopOfItsFirstScreen() {
		// Accessibility is switched on before the app starts, so the header row can take the
		// accessibility click below.
		shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
		AppRun run = new AppRun();
		Activity begriffe = run.shown();
		ListView list = loadedList(run);
		// From a detail, tapping the current tab returns to the list's screen.
		tap(list, "Angebot");
		run.tab("Begriffe");
		assertEquals(begriffe.getWindow().getDecorView(), run.displayed());

		// With row 12 selected, tapping the shown tab again moves the selection back to 0.
		list.setSelection(12);
		assertEquals(12, list.getSelectedItemPosition());
		run.tab("Begriffe");
		assertEquals(0, list.getSelectedItemPosition());
		// TalkBack can click the header above the first entry.
		list.getChildAt(0).performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null);
		AppRun.settle(() -> true);
		assertEquals(begriffe.getWindow().getDecorView(), run.displayed());
	}

	@Test
	public void linesWithoutVolumeLoadAndAnUpgradeReloadsEachEntryOnce() {
		AppRun run = new AppRun();
		SQLiteDatabase db = run.app.dbHelper.getWritableDatabase();
		// Changes item 103's definition and lowers the stored version by one, then closes. The
		// next AppRun then goes through the upgrade path.
		db.execSQL("update item set definition = ? where _id = ?", new Object[]{"alt", 103});
		db.setVersion(DbHelper.DB_VERSION - 1);
		run.app.dbHelper.close();

		AppRun upgraded = new AppRun();
		ListView list = loadedList(upgraded);
		upgraded.click(R.id.buttonChapter);
		assertTrue(AppRun.settle(() -> titles(list).size() == 15));
		assertEquals(Arrays.asList("3-Säulen-System", "Externe Effekte", "Steuern"), titles(list).subList(12, 15));
		upgraded.tab("Personen");
		ListView persons = loadedList(upgraded);
		// The chapter order chosen on Begriffe carries over, so persons are no longer alphabetic
		// here.
		assertEquals(Arrays.asList("Smith, Adam", "Friedman, Milton", "Keynes, John Maynard"), titles(persons));
		Cursor friedman = upgraded.app.dbHelper.getItem(103);
		friedman.moveToFirst();
		// The upgrade has replaced the changed definition.
		assertTrue(friedman.getString(friedman.getColumnIndex("definition")).startsWith("Amerikanischer Ökonom"));
	}

	static boolean isFavourite(AppRun run, int id) {
		Cursor item = run.app.dbHelper.getItem(id);
		item.moveToFirst();
		// Any value other than 1, including a null read as 0, counts as not a favourite.
		return item.getInt(item.getColumnIndex("favourite")) == 1;
	}
}
