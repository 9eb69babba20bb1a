/*
 * Builds a form whose chapter spinner is filled from DbHelper.getChapters(). When an id extra is
 * given, it loads that entry's title, definition and chapter into the form and shows a delete
 * button. Save writes the form through DbHelper.saveItem with the same id, and delete removes the
 * entry; both then return through the parent group's back(). The chapters array and the spinner
 * share positions, which is how a selected row maps back to a Chapter.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Form for an own entry: title, definition and chapter. Without an "id" extra it makes a new
 * entry; with one it edits that entry and can delete it. Runs inside a TabGroupActivitiy and
 * returns with the group's back().
 */
public class AddScreen extends Activity {

	private GlossarApp app;
	private int id;
	private Chapter[] chapters;
	private EditText title;
	private EditText definition;
	private Spinner chapterSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_screen);
		app = (GlossarApp) getApplication();

		title = (EditText) findViewById(R.id.title);
		definition = (EditText) findViewById(R.id.definition);
		chapterSpinner = (Spinner) findViewById(R.id.chapter);

		chapters = app.dbHelper.getChapters();
		String[] chapterNames = new String[chapters.length];
		for (int i = 0; i < chapters.length; i++) {
			// Example: shortTitle "2" and title "Markt und Preisbildung" give "Kapitel 2: Markt
			// und Preisbildung".
			chapterNames[i] = "Kapitel " + chapters[i].shortTitle + ": " + chapters[i].title;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, chapterNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		chapterSpinner.setAdapter(adapter);

		// 0 stands for a new entry, as in DbHelper.saveItem.
		id = getIntent().getIntExtra("id", 0);
		if (id != 0) {
			Cursor item = app.dbHelper.getItem(id);
			item.moveToFirst();
			title.setText(item.getString(item.getColumnIndex("title")));
			definition.setText(item.getString(item.getColumnIndex("definition")));
			int chapter = item.getInt(item.getColumnIndex("chapter"));
			int volume = item.getInt(item.getColumnIndex("volume"));
			// Both chapter and volume must match, since a chapter number can repeat in another
			// volume; with no match the spinner keeps its first item.
			for (int i = 0; i < chapters.length; i++) {
				if (chapters[i].chapter == chapter && chapters[i].volume == volume) {
					chapterSpinner.setSelection(i);
				}
			}
			item.close();

			View deleteButton = findViewById(R.id.deleteButton);
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					app.dbHelper.deleteItem(id);
					back();
				}
			});
		}

		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				app.dbHelper.saveItem(id, title.getText().toString(), definition.getText().toString(),
						chapters[chapterSpinner.getSelectedItemPosition()]);
				back();
			}
		});
	}

	/**
	 * Precondition: the parent is a TabGroupActivitiy, or the cast throws.
	 */
	private void back() {
		((TabGroupActivitiy) getParent()).group.back();
	}
}
