/*
 * Shows a searchable list of glossary rows from the app's database helper, with section headings,
 * in either alphabetical or chapter order. Each keystroke and each sort-button press runs the
 * adapter's filter. The filter calls query() on a worker thread, then swaps the new cursor into
 * the adapter, which rebuilds the fast-scroll sections. The sort order lives in the shared
 * preference "isAlphabetical", which query(), makeIndexer() and bindView() all read, so the
 * buttons write it before filtering. Row taps, the add button and the row detail buttons open
 * child screens inside the parent TabGroupActivitiy's view group, not as separate activities.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BegriffeActivity extends Activity {
	private final static String TAG = "BegriffeActivity";
	private GlossarApp app;
	private Activity activity;
	private ListView listView;
	protected Button buttonChapter;
	protected Button buttonAlphabetic;
	private EditText searchText;
	/**
	 * Last text typed into the search box. It is re-applied on resume, on sort change and on
	 * database-update broadcasts, so the list keeps the same search.
	 */
	private CharSequence filterString = "";
	private MyAdapter adapter;
	private UpdateReceiver updateReceiver;
	/**
	 * Initial cursor from query(null). Later cursors replace it through changeCursor, which closes
	 * the old one, so onDestroy closes the adapter's current cursor, not this field.
	 */
	private Cursor cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GlossarApp) getApplication();
		activity = this;

		setContentView(R.layout.begriffe);

		// Walks the whole view tree from the root layout, so it must run after setContentView,
		// when the views exist.
		setupUI(findViewById(R.id.parent));

		updateReceiver = new UpdateReceiver();
		// A "com.fenritec.GlossarApp.dbupdated" broadcast makes UpdateReceiver re-run the current
		// search against the database.
		registerReceiver(updateReceiver, new IntentFilter("com.fenritec.GlossarApp.dbupdated"));

		listView = (IndexableListView) findViewById(R.id.begriffeListView);
		// The header takes list position 0, which shifts every cursor row by one. onItemClick and
		// getPositionForSection allow for this offset.
		listView.addHeaderView(View.inflate(getApplicationContext(), R.layout.begriffe_header, null));

		listView.setFastScrollEnabled(true);
		listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		listView.setItemsCanFocus(true);

		searchText = (EditText) findViewById(R.id.begriffeListViewSearchText);
		// When the search box loses focus, it takes focus back and asks for the soft keyboard, so
		// typing keeps going to the search box even though list items can take focus.
		searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				Log.d(TAG, "FOCUSFOCUSFOCUSFOCUSFOCUSFOCUSFOCUS " + hasFocus + " - " + true);

				if (!hasFocus) {
					searchText.requestFocus();
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchText,
					        InputMethodManager.SHOW_IMPLICIT);

					Log.d(TAG, "FOCUSFOCUSFOCUSFOCUSFOCUSFOCUSFOCUS +++++");
				}
			}
		});
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stored before filtering so that later re-filters (resume, broadcast, sort
				// change) use the same text.
				filterString = s;
				adapter.getFilter().filter(filterString);
				searchText.requestFocus();
			}
		});

		// With only one chapter, the bar with the chapter and alphabet buttons is hidden.
		if (app.dbHelper.getChapters().length == 1) {
			findViewById(R.id.buttonHeader).setVisibility(View.GONE);
		}

		buttonAlphabetic = (Button) findViewById(R.id.buttonAlphabetic);
		buttonChapter = (Button) findViewById(R.id.buttonChapter);

		// The active sort button is shown in white. The order defaults to alphabetical when the
		// preference is unset.
		if (app.prefs.getBoolean("isAlphabetical", true)) {
			buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));
		} else {
			buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
			buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));
		}

		buttonChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the filter below already sees chapter order
				// when query() and makeIndexer() read the preference.
				app.prefs.edit().putBoolean("isAlphabetical", false).commit();
				adapter.getFilter().filter(filterString);

				buttonChapter.setTextColor(getResources().getColor(android.R.color.white));
				buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.primary_text_light));
			}
		});

		// Hides the add button for the "person" list type. The launching intent must set "type",
		// since equals is called on the extra.
		if (getIntent().getStringExtra("type").equals("person")) {
			findViewById(R.id.addButton).setVisibility(View.GONE);
		}
		findViewById(R.id.addButton).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(listView.getContext(), AddScreen.class);
				// Starts AddScreen in the parent's local activity manager and swaps its window in.
				// This needs the activity to be hosted by a TabGroupActivitiy.
				View view = ((TabGroupActivitiy) getParent()).group
						.getLocalActivityManager()
						.startActivity("addScreen",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view);
			}
		});

		buttonAlphabetic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.prefs.edit().putBoolean("isAlphabetical", true).commit();

				adapter.getFilter().filter(filterString);

				buttonChapter.setTextColor(getResources().getColor(android.R.color.primary_text_light));
				buttonAlphabetic.setTextColor(getResources().getColor(android.R.color.white));
			}
		});

		Log.d(TAG, "blablsdfjlsad sd " + getIntent().getStringExtra("type"));
		// query(null) loads the unfiltered list. The adapter needs this cursor before it can build
		// its section index.
		cursor = query(null);
		adapter = new MyAdapter(getApplicationContext(), cursor, app, getIntent());
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private final String TAG = "OnItemClickListener";

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "onItemClick onItemClick onItemClick onItemClick onItemClick");
				// The header holds no entry.
				if (position == 0)
					return;
				Intent i = new Intent(view.getContext(), GlossarDetailActivity.class);
				// Column 0 of the tapped row is passed as the "id" extra. The header check above
				// keeps getItemAtPosition from being asked for the header.
				i.putExtra("id", ((Cursor) listView.getItemAtPosition(position)).getString(0));

				View view1 = ((TabGroupActivitiy) getParent()).group
						.getLocalActivityManager()
						.startActivity("show_city",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view1);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(updateReceiver);
		adapter.getCursor().close();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Re-runs the current search, so rows and sort order are reloaded each time the activity
		// comes back to the front.
		adapter.getFilter().filter(filterString);
		super.onResume();
		if (updateReceiver == null) {
			updateReceiver = new UpdateReceiver();
		}
	}

	/**
	 * Recursively attaches a touch listener to every view in the tree except EditText. Returning
	 * false leaves each touch to the view's normal handling.
	 */
	public void setupUI(View view) {

		// Log touches on all non-text views.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					Log.d("OnTouchListener", "OnTouchListener OnTouchListener");
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
	}

	/**
	 * The rows for the search text, sorted as isAlphabetical() says. FavoriteActivity lists its
	 * own rows.
	 */
	protected Cursor query(String keyWord) {
		// Passes the search text (null for all rows), the sort order, and the launching intent's
		// "isFavorite" and "type" extras to the database helper.
		return app.dbHelper.query(keyWord, isAlphabetical(), getIntent().getBooleanExtra("isFavorite", false),
		        getIntent().getStringExtra("type"));
	}

	protected boolean isAlphabetical() {
		return app.prefs.getBoolean("isAlphabetical", true);
	}

	/**
	 * Cursor adapter that also feeds the fast scroller. Sections and their start positions are
	 * rebuilt from the current cursor in makeIndexer, both in the constructor and on each
	 * changeCursor.
	 */
	private class MyAdapter extends CursorAdapter implements SectionIndexer {

		private LinkedHashMap<String, Integer> indexHash;
		private SectionIndexer indexer;
		private String[] sections;
		private GlossarApp app;
		private Intent intent;
		private Filter filter;

		public MyAdapter(Context context, Cursor c, GlossarApp app, Intent intent) {
			super(context, c);
			this.app = app;
			this.intent = intent;
			filter = new MyFilter(app, intent);
			makeIndexer();
		}

		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			// Sections must be rebuilt on every cursor change, or the scroller would jump to
			// positions from the old result.
			makeIndexer();
		}

		// Builds the section list and the section -> cursor position map for the fast scroller.
		private void makeIndexer() {
			// Keys are section numbers as strings; values are the cursor position of the first row
			// in that section.
			indexHash = new LinkedHashMap<String, Integer>();

			int columnIndex = -2;

			Log.d(TAG, "columnindex----0------- " + columnIndex);
			// The column that defines a section is "titleIndex" in alphabetical order, "_id" in
			// multi-volume chapter order, and "chapter_title_short" otherwise.
			if (isAlphabetical()) {
				Log.d(TAG, "columnindex----1------- " + columnIndex);
				columnIndex = getCursor().getColumnIndex("titleIndex");
			} else {
				Log.d(TAG, "columnindex----1.5------- " + columnIndex);
				if (app.prefs.getBoolean("IsMutliVolume", false)) {
					Log.d(TAG, "columnindex---2-------- " + columnIndex);
					columnIndex = getCursor().getColumnIndex("_id");
				} else {
					Log.d(TAG, "columnindex----3------- " + columnIndex);
					columnIndex = getCursor().getColumnIndex("chapter_title_short");
				}
			}
			Log.d(TAG, "columnindex----------- " + columnIndex);
			StringBuilder sb = new StringBuilder();

			getCursor().moveToFirst();

			int i = 0;
			String lastEntry = "";
			ArrayList<String> sections = new ArrayList<String>();
			int lastVolume = 0;
			// A new section starts whenever the column value differs from the previous row.
			// Example: values A, A, B map "0" to 0 and "1" to 2, with sections A and B.
			while (!getCursor().isAfterLast()) {
				if (!getCursor().getString(columnIndex).equals(lastEntry)) {
					lastEntry = getCursor().getString(columnIndex);
					// In multi-volume chapter order, a "B n" section is inserted before the first
					// chapter of each new volume and takes its own section number. Because
					// lastVolume starts at 0, volume 1 also gets one. Example: a first row of
					// volume 2 at position 5 maps both "B 2" and its chapter to 5.
					if (!isAlphabetical()
					        && lastVolume != getCursor().getInt(getCursor().getColumnIndex("chapter_volume"))
					        && app.prefs.getBoolean("IsMutliVolume", false)) {
						lastVolume = getCursor().getInt(getCursor().getColumnIndex("chapter_volume"));
						indexHash.put(String.valueOf(i), getCursor().getPosition());
						sections.add("B " + lastVolume);
						i++;
					}

					indexHash.put(String.valueOf(i), getCursor().getPosition());
					sb.append(getCursor().getString(columnIndex));
					sections.add(getCursor().getString(columnIndex));
					i++;
				}

				getCursor().moveToNext();
			}
			getCursor().move(-1);

			indexer = new AlphabetIndexer(getCursor(), columnIndex, sb.toString());

			Log.d("indexer", "----+++-----" + indexHash.toString());

			Log.d("indexer", "----+++-----" + sb.toString());
			this.sections = new String[sections.size()];
			Log.d("indexer", "sections ----+++-----" + this.sections.toString());
			// Copies the list into the array that the fast scroller reads through getSections().
			sections.toArray(this.sections);

		}

		@Override
		public Filter getFilter() {
			return filter;
		}

		@Override
		public void bindView(View row, Context context, Cursor cursor) {
			String title = cursor.getString(cursor.getColumnIndex("title"));
			// Rows whose first column is at least 1000000 get the foreground color and a detail
			// button that opens AddScreen with that id. The button is made non-focusable so the
			// row itself still gets item clicks.
			if (cursor.getInt(0) >= 1000000) {

				((TextView) row.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(
				        R.color.foreground_color));

				row.findViewById(R.id.detailButton).setVisibility(View.VISIBLE);
				row.findViewById(R.id.detailButton).setFocusable(false);

				final int id = cursor.getInt(0);
				row.findViewById(R.id.detailButton).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(listView.getContext(), AddScreen.class);
						i.putExtra("id", id);
						View view = ((TabGroupActivitiy) getParent()).group
								.getLocalActivityManager()
								.startActivity("addScreen",
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						((TabGroupActivitiy) getParent()).group.replaceView(view);
					}
				});

			} else {
				((TextView) row.findViewById(R.id.rowTitle)).setTextColor(getResources().getColor(R.color.black));
				// Other rows are black, except titles containing the literal "(4)", which are
				// shown in a fixed color.
				row.findViewById(R.id.detailButton).setVisibility(View.GONE);

				Pattern pattern = Pattern.compile("\\(4\\)");
				Matcher matcher = pattern.matcher(title);
				Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH " + title);
				if (matcher.find()) {
					((TextView) row.findViewById(R.id.rowTitle)).setTextColor(Color.parseColor("#6ABE5C"));
					Log.d(TAG, "HHHHHHHHHHHHHHHHHHHHHH " + title);
				}
			}
			((TextView) row.findViewById(R.id.rowTitle)).setText(title);

			// In package "com.fenritec.chemie" the definition line is collapsed. Elsewhere the
			// definition is shown with the "__i__", "__b__" and "___" markers removed.
			if (!getApplicationContext().getPackageName().equals("com.fenritec.chemie")) {
				((TextView) row.findViewById(R.id.rowDefinition)).setText(cursor.getString(
				        cursor.getColumnIndex("definition")).replaceAll("__i__", "")
				        .replaceAll("__b__", "").replaceAll("___", ""));
			} else {
				((TextView) row.findViewById(R.id.rowDefinition)).setHeight(0);
				row.findViewById(R.id.rowTitle).setPadding(5, 5, 0, 5);
			}

			// A heading is shown above a row only when its group differs from the previous row's.
			// The cursor is moved back one row to compare, then returned to position, because the
			// adapter keeps using this cursor for the following rows.
			TextView separator = (TextView) row.findViewById(R.id.separator);
			int position = cursor.getPosition();

			if (isAlphabetical()) {

				String currentGroup = cursor.getString(cursor.getColumnIndex("titleIndex"));
				// Position 0 has no previous row, so the first row always shows its heading.
				if (position > 0) {
					cursor.moveToPosition(position - 1);
					String prevGroup = cursor.getString(cursor.getColumnIndex("titleIndex"));

					if (prevGroup.equals(currentGroup)) {
						separator.setVisibility(View.GONE);
					} else {
						separator.setVisibility(View.VISIBLE);
						separator.setText(currentGroup);
					}
					cursor.moveToPosition(position);
				} else {
					separator.setVisibility(View.VISIBLE);
					separator.setText(currentGroup);
				}
			} else {
				// In chapter order the heading reads "short title: chapter title". For example,
				// short title "1" and title "Intro" give "1: Intro".
				String currentGroup = cursor.getString(cursor.getColumnIndex("chapter_title"));
				String shortTitle = cursor.getString(cursor
				        .getColumnIndex("chapter_title_short"));
				if (position > 0) {
					cursor.moveToPosition(position - 1);
					String prevGroup = cursor.getString(cursor
					        .getColumnIndex("chapter_title"));

					if (prevGroup.equals(currentGroup)) {
						separator.setVisibility(View.GONE);
					} else {
						separator.setVisibility(View.VISIBLE);
						separator.setText(shortTitle + ": " + currentGroup);
					}
					cursor.moveToPosition(position);
				} else {
					separator.setVisibility(View.VISIBLE);
					separator.setText(shortTitle + ": " + currentGroup);
				}
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.begriffe_row, parent, false);

		}

		@Override
		public int getPositionForSection(int section) {
			// Adds 1 to skip the list header. Example: section "1" at cursor position 2 scrolls to
			// list position 3. Unknown section numbers fall back to the top of the list.
			if (indexHash.containsKey(String.valueOf(section))) {
				return indexHash.get(String.valueOf(section)) + 1;
			} else {
				return 0;
			}
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.d("indexer", "----+++----- getSectionForPosition " + position);
			return 0;
		}

		@Override
		public Object[] getSections() {
			Log.d("indexer", "----+++-----" + Arrays.toString(sections));
			return sections;
		}

		// FILTER

		private class MyFilter extends Filter {
			private GlossarApp app;
			private Intent intent;

			public MyFilter(GlossarApp app, Intent intent) {
				this.app = app;
				this.intent = intent;
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's worker thread. The constraint is the current search text,
				// and query() opens a fresh cursor for it.
				Cursor cursor = query(constraint.toString());
				FilterResults results = new FilterResults();

				results.count = cursor.getCount();
				results.values = cursor;

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread. It swaps in the new cursor, which closes the old one and
				// rebuilds the sections, then sets the adapter on the list again.
				adapter.changeCursor((Cursor) results.values);
				listView.setAdapter(adapter);
			}
		}
	}

	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-runs the stored search so that changed database rows are loaded into a new
			// cursor.
			adapter.notifyDataSetChanged();

			adapter.getFilter().filter(filterString);
		}
	}

	public void scrollToTop() {
		Log.d(TAG,
		        "scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop scrollToTop ");
		// Position 0 is the header, so this shows the very top of the list.
		listView.setSelection(0);
	}

	public void scrollTo(int index) {
		adapter.getFilter().filter(filterString);
	}

}
