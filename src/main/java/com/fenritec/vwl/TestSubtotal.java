/*
 * Reads the chapter, volume, end-result flag and star reason from the intent. It shows
 * DbHelper.counts as a sentence and paints up to three star images from the chapter's
 * hepStarsTests. The weiter button sends the group back to its first screen after an end result.
 * Otherwise it starts Test again for the same chapter and volume, replacing this view inside the
 * group.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A chapter's test result between questions, or as the end result after the round's last
 * question, with the chapter's test stars and the reason for a new star.
 */
public class TestSubtotal extends Activity {

	/**
	 * Star i is gold when i is below hepStarsTests: with 2, star1 and star2 are gold and star3 is
	 * grey.
	 */
	private static final int[] STARS = {R.id.star1, R.id.star2, R.id.star3};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_subtotal);
		GlossarApp app = (GlossarApp) getApplication();

		final int chapter = getIntent().getIntExtra(GlossarApp.INTENT_CHAPTER, 0);
		final int volume = getIntent().getIntExtra(GlossarApp.INTENT_VOLUME, 0);
		final boolean isEndResult = getIntent().getBooleanExtra(GlossarApp.INTENT_IS_ENDRESULT, false);
		String reason = getIntent().getStringExtra(GlossarApp.INTENT_REASON_FOR_NEW_STAR);

		// {right, answered, open}
		int[] counts = app.dbHelper.counts(chapter, volume);
		((TextView) findViewById(R.id.header)).setText(isEndResult ? "Endresultat" : "Zwischenstand");
		((TextView) findViewById(R.id.text)).setText(counts[0] + " von " + counts[1] + " beantworteten Fragen richtig, " + counts[2] + " offen");

		View stars = findViewById(R.id.Stars);
		// With StatisticType NoStars, the star row is removed from its parent, not just hidden.
		if (getString(R.string.StatisticType).equalsIgnoreCase("NoStars")) {
			((ViewGroup) stars.getParent()).removeView(stars);
		} else {
			int hepStars = app.dbHelper.getChapter(chapter, volume).hepStarsTests;
			for (int i = 0; i < STARS.length; i++) {
				((ImageView) findViewById(STARS[i])).setImageResource(i < hepStars ? R.drawable.stargold : R.drawable.stargrey);
			}
		}

		TextView reasonText = (TextView) findViewById(R.id.text2);
		// A null or empty reason hides the line with GONE, so it takes no space.
		if (reason == null || reason.length() == 0) {
			reasonText.setVisibility(View.GONE);
		} else {
			reasonText.setText(reason);
		}

		findViewById(R.id.weiter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TabGroupActivitiy group = ((TabGroupActivitiy) getParent()).group;
				if (isEndResult) {
					group.gotoFirst();
					return;
				}
				// Reopens Test for the same chapter and volume under the "tests" id that
				// TestsOverview also uses.
				Intent test = new Intent(v.getContext(), Test.class)
						.putExtra(GlossarApp.INTENT_CHAPTER, chapter)
						.putExtra(GlossarApp.INTENT_VOLUME, volume);
				group.replaceView(group.getLocalActivityManager()
						.startActivity("tests", test.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
			}
		});
	}
}
