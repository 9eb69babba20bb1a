/*
 * Shows overall progress on the statistics tab and offers entry to the detail lists and a full
 * reset. The NoStars string resource decides both the layout chosen in onCreate and the branch in
 * loadContent. That branch draws either percentages and progress bars for answered cards and
 * questions, or a hep-star total as big and small stars with a text band. Two buttons start
 * StatisticDetail through the host group's local activity manager and swap its decor view in with
 * replaceView, so the group's back returns here. The third button resets both kinds of progress
 * after a dialog and reloads.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticOverview extends Activity {

	private GlossarApp app;
	
	private Activity activity;
	
	private static final String TAG = "StatisticOverview";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same resource check picks the branch in loadContent, which looks up views by ids
		// from the layout chosen here.
		if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
			setContentView(R.layout.activity_statistic_overview_nostars);
		else
			setContentView(R.layout.activity_statistic_overview);
		
		app = (GlossarApp) getApplication();
		// Kept so the listeners can reach the parent activity when building the dialog.
		activity = this;
		
		// This also runs in onResume, and StatisticActivitiyGroup runs it when the overview is
		// shown again after a detail view.
		loadContent();
		
		findViewById(R.id.lernkartenButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP and the fixed id "StatisticDetail", the local
				// activity manager destroys any running detail activity and starts a new one. That
				// new onCreate then reads the extra set here.
				final Intent intent = new Intent(app, StatisticDetail.class).putExtra("IS_FLASHCARDS", true);
				// getParent is cast to TabGroupActivitiy, so this screen must run inside that
				// group. The detail decor view is added to the group's history, and the group's
				// back removes it to show this overview again.
				View view = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager()
						.startActivity("StatisticDetail", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				((TabGroupActivitiy)getParent()).group.replaceView(view);
			}
		});
		
		findViewById(R.id.testsButton).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same as the flash-card button, but the extra is false so the tests list opens.
				final Intent intent = new Intent(app, StatisticDetail.class).putExtra("IS_FLASHCARDS", false);
				View view = ((TabGroupActivitiy)getParent()).group.getLocalActivityManager()
						.startActivity("StatisticDetail", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				((TabGroupActivitiy)getParent()).group.replaceView(view);
			}
		});
		
		findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) {

				// The dialog is built on the parent activity, the hosting tab group, as in
				// StatisticDetail.
				AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
	        	builder.setMessage("Test und Lernkarten zurücksetzen?");
				 
	        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
	        	    
        	        	// Both resets run one after the other, then loadContent runs at once so
        	        	// the cleared totals show without leaving the screen.
        	        	app.dbHelper.resetFlashCards(null);
        	        	
    	        	
        	        	app.dbHelper.resetTests();
        	        	Toast.makeText(getApplicationContext(), "Tests und Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
        	        	loadContent();
	        	    }
	        	});

	        	builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
	        	    @Override
	        	    public void onClick(DialogInterface dialog, int which) {
	        	        
	        	    }
	        	});

	        	builder.show();
			}
		});
		
	}
	
	void loadContent()
	{
		if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
		{
			// The percentage is answered over all times 100 with no decimals, so 30 of 120 cards
			// gives "Lernkarten: 25%". The bar takes the raw counts as max and progress.
			int allCards = app.dbHelper.countAllCards();
			int allAnsweredCards = app.dbHelper.countAllCardsAnswered();
			
				
				((TextView)findViewById(R.id.titleFlashCards)).setText("Lernkarten: "+String.format("%.0f",((float)allAnsweredCards / (float)allCards) * 100)+"%");
				((ProgressBar)findViewById(R.id.cardsProgressBar)).setMax(allCards);
				((ProgressBar)findViewById(R.id.cardsProgressBar)).setProgress(allAnsweredCards);
			
			
			// Questions follow the same pattern, with their own title and progress bar.
			int allQuestions = app.dbHelper.countAllQuestions();
			int allAnsweredQuestions = app.dbHelper.countAllQuestionsAnswered();
			
			

				Log.d(TAG, allAnsweredQuestions+" / "+allQuestions+" = "+((float)allAnsweredQuestions / (float)allQuestions));
				((TextView)findViewById(R.id.titleQuestions)).setText("Tests: "+String.format("%.0f",((float)allAnsweredQuestions / (float)allQuestions) * 100)+"%");
				((ProgressBar)findViewById(R.id.questionsProgressBar)).setMax(allQuestions);
				((ProgressBar)findViewById(R.id.questionsProgressBar)).setProgress(allAnsweredQuestions);
				


		}
		else
		{
			// Each chapter adds two star counts, one for flash cards and one for tests, each drawn
			// with up to three stars in StatisticDetail. For example, 10 chapters give a maximum
			// of 60.
			int maximum = app.dbHelper.getChapters().length * 2 * 3;
			
			int hepStars = app.dbHelper.countStars();
			
			
			// These are copied to float so the division keeps its fraction, and 27 of 60 shows
			// "45% - 27 hep-Sterne".
			float hepFloat = hepStars;
			float maxFloat = maximum;
			
			((TextView)findViewById(R.id.starInfo)).setText(String.format("%.0f", hepFloat / maxFloat * 100)+"% - "+hepStars+" hep-Sterne");
			
			Log.d(TAG, String.format("STARS: %d total: %d", hepStars, maximum));
			// The int division rounds down for non-negative counts. For example, 37 splits
			// into 3 big and 7 small stars. Four big and nine small stars show at most 49, and
			// more than four big stars still fill only four.
			int bigStars = hepStars / 10;
			
			
			
			int smallStars = hepStars - (bigStars * 10);
			
			Log.d(TAG, String.format("Big %d small %d", bigStars, smallStars));

			// draw big stars, we have 4 big stars, each presents 10 small stars
			((ImageView)findViewById(R.id.bigStar1)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar2)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar3)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			((ImageView)findViewById(R.id.bigStar4)).setImageDrawable(getResources().getDrawable(R.drawable.star10grey));
			// The grey pass above runs on every call before this one, so a lower count after a
			// reset removes gold left from earlier.
			if(bigStars >= 1)
				((ImageView)findViewById(R.id.bigStar1)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			if(bigStars >= 2)
				((ImageView)findViewById(R.id.bigStar2)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			if(bigStars >= 3)
				((ImageView)findViewById(R.id.bigStar3)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			if(bigStars >= 4)
				((ImageView)findViewById(R.id.bigStar4)).setImageDrawable(getResources().getDrawable(R.drawable.star10gold));
			
			((ImageView)findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star4)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star5)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star6)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star7)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star8)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			((ImageView)findViewById(R.id.star9)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
			
			// Small stars are also reset to grey first. For example, 37 stars light star1 through
			// star7.
			if(smallStars >= 1)
				((ImageView)findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 2)
				((ImageView)findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 3)
				((ImageView)findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 4)
				((ImageView)findViewById(R.id.star4)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 5)
				((ImageView)findViewById(R.id.star5)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 6)
				((ImageView)findViewById(R.id.star6)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 7)
				((ImageView)findViewById(R.id.star7)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 8)
				((ImageView)findViewById(R.id.star8)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			if(smallStars >= 9)
				((ImageView)findViewById(R.id.star9)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
			
			
			TextView comment = (TextView)findViewById(R.id.starComment);
			// This is the same ratio as in starInfo but without the factor of 100.
			float percent = hepFloat / maxFloat;
			Log.d(TAG, String.format("percent: %f", percent));
			// Bands are checked from lowest up with strict less-than, so a value on a boundary
			// takes the higher band. For example, 27 of 60 is exactly 0.45 and gets "Sie sind auf
			// dem richtigen Weg.".
			if(percent < 0.15f)
				comment.setText("Aller Anfang ist schwer.");
			else if(percent < 0.3f)
				comment.setText("üben, üben, üben.");
			else if(percent < 0.45f)
				comment.setText("Sie machen Fortschritte.");
			else if(percent < 0.6f)
				comment.setText("Sie sind auf dem richtigen Weg.");
			else if(percent < 0.75f)
				comment.setText("Schon ganz gut!");
			else if(percent < 0.9f)
				comment.setText("Wow! Sie können was!");
			else
				comment.setText("Gratulation, absolute Topleistung!");
		}
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// Runs on every resume as well as in onCreate, so returning from a detail list shows
		// counts changed there.
		loadContent();
		super.onResume();
	}
}
