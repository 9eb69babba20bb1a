package com.fenritec.vwl;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

/**
 * The favourites, or the user's own entries, in BegriffeActivity's list. Its two sort buttons
 * switch between "Favoriten" and "Eigene Begriffe", kept in the PREFS_ISFAVORITEN preference.
 */
public class FavoriteActivity extends BegriffeActivity {

	private GlossarApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		app = (GlossarApp) getApplication();
		// Own entries are items, so the list keeps the plus button.
		getIntent().putExtra("type", DbHelper.COLUMN_NAME_ITEM_TYPE_VALUE_ITEM);
		super.onCreate(savedInstanceState);

		findViewById(R.id.buttonHeader).setVisibility(View.VISIBLE);
		buttonAlphabetic.setText("Favoriten");
		buttonChapter.setText("Eigene Begriffe");
		markButtons(app.prefs.getBoolean(GlossarApp.PREFS_ISFAVORITEN, true));
		buttonAlphabetic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavourites(true);
			}
		});
		buttonChapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFavourites(false);
			}
		});
	}

	private void showFavourites(boolean showFavourites) {
		app.prefs.edit().putBoolean(GlossarApp.PREFS_ISFAVORITEN, showFavourites).commit();
		markButtons(showFavourites);
		// Re-runs the current search.
		scrollTo(0);
	}

	private void markButtons(boolean showFavourites) {
		buttonAlphabetic.setTextColor(getResources().getColor(showFavourites ? android.R.color.white : android.R.color.primary_text_light));
		buttonChapter.setTextColor(getResources().getColor(showFavourites ? android.R.color.primary_text_light : android.R.color.white));
	}

	@Override
	protected Cursor query(String keyWord) {
		return app.dbHelper.queryFavoriten(keyWord, app.prefs.getBoolean(GlossarApp.PREFS_ISFAVORITEN, true));
	}

	/**
	 * queryFavoriten sorts by title only.
	 */
	@Override
	protected boolean isAlphabetical() {
		return true;
	}
}
