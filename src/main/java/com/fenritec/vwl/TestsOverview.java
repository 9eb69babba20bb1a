package com.fenritec.vwl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The tests tab's list: a row per row of DbHelper.getTestsOverview(). Chapters whose short title
 * is SUBTITEL are subtitles. A chapter opens its test once the tests are bought, and the purchase
 * before that.
 */
public class TestsOverview extends Activity {

	private GlossarApp app;
	private String[][] content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tests_overview);
		app = (GlossarApp) getApplication();

		// Row layout: volume, chapter id, short title, title, answered count, question count,
		// sum of correct answers.
		content = app.dbHelper.getTestsOverview();

		ListView listView = (ListView) findViewById(R.id.ChapterListView);
		listView.setAdapter(new MyAdapter(this, content));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isSubtitle(position)) {
					return;
				}
				// The inventory holds the purchases of the last successful query.
				if (app.inventory == null || !app.inventory.hasPurchase(app.SKU_TESTS)) {
					startActivity(new Intent(TestsOverview.this, InAppDummy.class));
					return;
				}
				Intent intent = new Intent(view.getContext(), Test.class)
						.putExtra("chapter", Integer.parseInt(content[position][1]))
						.putExtra("volume", Integer.parseInt(content[position][0]));
				View decorView = ((TabGroupActivitiy) getParent()).group.getLocalActivityManager()
						.startActivity("tests", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(decorView);
			}
		});
	}

	private boolean isSubtitle(int position) {
		return content[position][2].equals("SUBTITEL");
	}

	private class MyAdapter extends ArrayAdapter<String[]> {

		public MyAdapter(Context context, String[][] data) {
			super(context, R.layout.chapter_row, data);
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return isSubtitle(position) ? 1 : 0;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			String[] chapter = content[position];
			if (isSubtitle(position)) {
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.chapter_row_subtitle, parent, false);
				}
				((TextView) row.findViewById(R.id.subTitle)).setText(chapter[3]);
			} else {
				if (row == null) {
					row = getLayoutInflater().inflate(R.layout.chapter_row, parent, false);
				}
				((TextView) row.findViewById(R.id.chapter)).setText("Kapitel " + chapter[2]);
				// The answered count is read on every bind, so the list is current when the
				// group shows it again after a test.
				int answered = app.dbHelper.getSolvedQuestions(Integer.parseInt(chapter[1]), Integer.parseInt(chapter[0]));
				((TextView) row.findViewById(R.id.chapterTitle)).setText(chapter[3] + "\n" + answered + " von " + chapter[5] + " beantwortet");
			}
			return row;
		}
	}
}
