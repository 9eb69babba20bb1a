package com.fenritec.vwl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlossaryTest {

	/** The titles the list shows, below its header. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			Cursor row = (Cursor) list.getItemAtPosition(i);
			titles.add(row.getString(row.getColumnIndex("title")));
		}
		return titles;
	}

	@Test
	public void launcherShowsTheGlossaryFromTheAssets() {
		AppRun run = new AppRun();
		assertTrue(run.shown() instanceof BegriffeActivity);
		ListView list = run.view(R.id.begriffeListView);
		assertTrue(AppRun.settle(() -> list.getAdapter().getCount() > 1));
		assertEquals(14, titles(list).size());
		assertEquals("3-Säulen-System", titles(list).get(0));
	}
}
