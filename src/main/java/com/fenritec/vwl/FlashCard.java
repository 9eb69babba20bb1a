/*
 * Runs a flash-card session over a database cursor: findNextItem moves through the cards, showing
 * each title on a front WebView and, after a tap, the cleaned HTML definition on a back WebView
 * that a ViewAnimator swaps in. The grade buttons appear only on the back; they record the answer
 * through dbHelper, and a right answer also recomputes the chapter's stars in checkStars. Once the
 * cursor is used up, the screen shows a countdown that re-queries every second, an empty-category
 * notice or a finished message. Preference changes and onStart reload the cursor, and isStopped
 * ends the countdown loop.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.Locale;

/**
 * The activity must be hosted inside a TabGroupActivitiy, because the select-cards buttons cast
 * getParent() to that type.
 */
public class FlashCard extends Activity implements OnSharedPreferenceChangeListener{
    
	private WebView flashCard;
	/**
	 * Back side of the card, shown as child 1 of viewAnimator while flashCard is child 0.
	 */
	private WebView flashCard2;
	private GlossarApp app;
	private static final String TAG = "BegriffeActivity";
	/**
	 * Current card cursor; its position is the card on screen, and it is replaced and closed
	 * whenever findNextItem refreshes.
	 */
	private Cursor c;
	private ViewAnimator viewAnimator;
	private ViewAnimator bigViewAnimator;
	private Button selectCards;

	
	/**
	 * True while the front side is visible; turnCard flips it together with the view.
	 */
	private Boolean isShowingFront;
	/**
	 * Time of the last ACTION_DOWN on the back view. Together with lastAction it tells a tap from
	 * a scroll.
	 */
	private long lastActionTime;
	private int lastAction;
	private Boolean isStopped;
	/**
	 * Created with the activity on the main thread, so posted countdown steps run on the UI
	 * thread.
	 */
	private Handler myHandler = new Handler();
			
	private Button buttonFalse;
	private Button buttonRight;
	
	/**
	 * String.format turns "%%25" into "%25", the encoded percent sign that loadData expects.
	 */
	private static final String FLASHCARD_FRONT_FORMAT = "<?xml version=\"1.0\" " +
			"encoding=\"UTF-8\" ?><div style=\"text-align:center; margin-top: 30%%25;\"><b>%1$s</b></div></body>";
	private static final String FLASHCARD_BACK_FORMAT = "<?xml version=\"1.0\" encoding=\"UTF-8\" " +
			"?><div style=\"margin-left:auto; margin-right:auto; width:90%%25; margin-top: 10%%25;\">%1$s</div></body>";

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flash_card);

		
		
		app =(GlossarApp) getApplication();
		// The listener is registered here, so any preference change, such as a new card selection,
		// calls onSharedPreferenceChanged and reloads the cursor.
		app.prefs.registerOnSharedPreferenceChangeListener(this);
		
		bigViewAnimator=(ViewAnimator)findViewById(R.id.InfoViewAnimator);
		bigViewAnimator.setOutAnimation(app, R.anim.shrink_to_middle);
		bigViewAnimator.setInAnimation(app, R.anim.grow_from_middle);
		isStopped=false;
		viewAnimator = (ViewAnimator) findViewById(R.id.viewAnimator);
		viewAnimator.setOutAnimation(app,R.anim.shrink_to_middle);
		viewAnimator.setInAnimation(app,R.anim.grow_from_middle);


		buttonRight=(Button)findViewById(R.id.buttonRight);
		buttonRight.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Grading uses c while it still points at the card on screen. findNextItem moves
				// it only afterwards, and checkStars also reads that card's chapter and volume.
				app.dbHelper.flashCardright(c);
				checkStars();
				findNextItem(false);
				
			}});
		buttonFalse=(Button)findViewById(R.id.buttonFalse);
		buttonFalse.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				app.dbHelper.flashCardFalse(c);
				findNextItem(false);
				
			}});
		selectCards=(Button) findViewById(R.id.SelectCards);
		selectCards.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(app,SelectCards1.class);
				// Opens the selection screen inside the parent tab group under the id "show_city"
				// and swaps the group's view to it, so the screen stays in this tab.
				Window w=((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("show_city", intent.addFlags(
					    Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = w.getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view);
				
			}});

		Button selectCards2=(Button) findViewById(R.id.SelectCards2);
		selectCards2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(app,SelectCards1.class);
				Window w=((TabGroupActivitiy) getParent()).group.getLocalActivityManager().startActivity("show_city", intent.addFlags(
					    Intent.FLAG_ACTIVITY_CLEAR_TOP));
				View view = w.getDecorView();
				((TabGroupActivitiy) getParent()).group.replaceView(view);
				
			}});

		flashCard=(WebView)findViewById(R.id.flashCard);
		flashCard.setBackgroundColor(Color.TRANSPARENT);
		flashCard2=(WebView)findViewById(R.id.flashCard2);
		flashCard2.setBackgroundColor(Color.TRANSPARENT);
		// This loads a first cursor. onStart, which follows onCreate, refreshes and replaces it
		// straight away.
		findNextItem(false);
	}
	


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
// Any key change triggers a full reload, because refresh=true closes the old cursor and queries
// again from the start.
findNextItem(true);
	}

	
	
	private void turnCard() 
	{
		if (isShowingFront) 
		{
			showBackOfCard();
			isShowingFront=false;
			
		} else {
			showFrontOfCard();
			isShowingFront=true;
		}
	}
	
	private void showFrontOfCard() {
		// Returns the animator to the front child when the back is showing, so a new card always
		// starts face up.
		if (viewAnimator.getDisplayedChild() == 1) {
			viewAnimator.showPrevious();
		}
		flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT, 
				c.getString(c.getColumnIndex("title"))),"text/html; charset=UTF-8", "UTF-8");
		// The grade buttons stay hidden until the card is turned, so an answer can only be graded
		// after the back has been seen.
		buttonFalse.setVisibility(View.INVISIBLE);
		buttonRight.setVisibility(View.INVISIBLE);
		
	}

	private void showBackOfCard() {
		
		
		// Removes opening <a> tags but keeps the link text. Also cuts everything from a
		// "Link:"/"Links:" marker or the reference list to the end, unless a line break follows.
		// The asset base URL lets relative resources load. This loader takes the data as it is, so
		// the format's encoded "%25" becomes a plain "%".
		flashCard2.loadDataWithBaseURL("file:///android_asset/",String.format(FLASHCARD_BACK_FORMAT.replace("%%25", "%%"), 
				c.getString(c.getColumnIndex("htmldefinition")).replaceAll("<a.*?>", "").replaceAll("Link:.*$", "")
				.replaceAll("Links:.*$", "").replaceAll("<br\\/><br\\/><br\\/><br\\/>Der Begriff kommt in folgende. Beitr.*? vor:.*$", "")),"text/html", "UTF-8",null);
		viewAnimator.showNext();
		buttonFalse.setVisibility(View.VISIBLE);
		buttonRight.setVisibility(View.VISIBLE);
		
		
		
	}
	/**
	 * The refresh flag forces a new query. Otherwise the existing cursor just moves on by one
	 * card.
	 */
	private void findNextItem(Boolean refresh)
	{
		if (c==null||refresh){
			Log.d(TAG, "new cursor");
			if (c != null) c.close();
			c = app.dbHelper.findNextItem(false); 
		}
		String singularPlural="Karten";
		// Cards still to come, counted before moving: a fresh cursor at position -1 with 5 rows
		// gives 5 - (-1) - 1 = 5, which includes the card about to be shown. Only 1 takes the
		// singular.
		if ((c.getCount() -  c.getPosition() -1) == 1) {
			singularPlural="Karte";
		} 
		selectCards.setText(app.prefs.getString("selectCardsText", GlossarApp.SELECT_CARDS_STANDARD_TEXT)+ "\nnoch "+ (c.getCount() -  c.getPosition() -1)+" " + singularPlural);
		Log.d(TAG, "------> "+app.prefs.getString("selectCardsText", GlossarApp.SELECT_CARDS_STANDARD_TEXT)+ "\nnoch "+ (c.getCount() -  c.getPosition() -1)+" " + singularPlural);

		
		
		// An empty cursor has position -1 and count 0, which also matches count-1, so it goes
		// straight to the end-of-cards branch.
		if ( c.getPosition() != (c.getCount()-1)){
			flashCard.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false lets the WebView still scroll and handle the event itself.
					if (event.getAction()==MotionEvent.ACTION_UP) {
						turnCard();
					}
					return false;
				}
				
				});
			flashCard2.setOnTouchListener(new OnTouchListener(){

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction()==MotionEvent.ACTION_UP) {
						// turn only after a preceding press or on a short tap
						if (lastAction  ==MotionEvent.ACTION_DOWN || (System.currentTimeMillis() -lastActionTime) <150) {	
							turnCard();
						}
					}
					lastAction=event.getAction();
					if (event.getAction()==MotionEvent.ACTION_DOWN) {
						lastActionTime=System.currentTimeMillis();
					}
					return false;
				}
				
				});
			// The listeners are set again on each call because the end branch removes them. The
			// cursor moves before the front is drawn from it.
			c.moveToNext();
			showFrontOfCard();
			isShowingFront=true;
			
			


		} else {
			if(viewAnimator.getDisplayedChild()==1){
				viewAnimator.showPrevious();
			}
			
			// With no card under the cursor, taps must not call turnCard.
			flashCard.setOnTouchListener(null);
			flashCard2.setOnTouchListener(null);
			buttonFalse.setVisibility(View.INVISIBLE);
			buttonRight.setVisibility(View.INVISIBLE);
			if (app.prefs.getBoolean(GlossarApp.PREFS_SELECT_LEARNING_SYSTEM, true)) {
				// Passing true asks for the time when locked cards are released. Column 0 holds
				// that time in the same units as getNowInt, read here as seconds.
				Cursor cursor=app.dbHelper.findNextItem(true);
				if (cursor.getCount()>0){
				int nextLearningTime = cursor.getInt(0);
				int timeLeft=nextLearningTime-app.dbHelper.getNowInt();
				// The remaining seconds are split into hours, minutes and seconds: 3725 gives 1 h,
				// (3725-3600)/60 = 2 min and 3725-3600-120 = 5 s, shown as "01:02.05".
				int hours=timeLeft/3600;
				int minutes=(timeLeft-hours*60*60)/60;
				int seconds=timeLeft-hours*60*60-minutes*60;
				final String timeString=String.format(Locale.US,"%02d:%02d.%02d", hours, minutes, seconds);
				flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT, 
						"Gemäss Lernsystem sind momentan alle Karten gesperrt. Es geht noch "+ timeString+ " bis zur Freigabe. Machen Sie eine Pause oder wählen Sie eine andere Kategorie."),
						"text/html; charset=UTF-8", "UTF-8");
				// Re-queries once a second to update the countdown and pick up cards as they are
				// released. A refresh replaces the pending one, and the loop ends through isStopped.
				myHandler.removeCallbacksAndMessages(null);
				myHandler.postDelayed(new Runnable(){

					@Override
					public void run() {
						if (!isStopped) {
							findNextItem(true);
						}
					}}, 1000);
				} else {
					flashCard.loadData(String.format(FLASHCARD_BACK_FORMAT, 
							"Es giebt keine Karten in dieser Kategorie"),
							"text/html; charset=UTF-8", "UTF-8");
				}
				cursor.close();

			} else {
			flashCard.loadData(String.format(FLASHCARD_FRONT_FORMAT, 
					"Sie haben alle Karten dieser Kategorie gelernt"),"text/html; charset=UTF-8", "UTF-8");
			}
		}
	}

	/**
	 * Converts the share of marked cards in the current card's chapter and volume into 0 to 3
	 * stars and stores the new value when it differs from the saved one.
	 */
	private void checkStars() {
		int starCount=0;
		int newStarCount=0;
		String winStarText="";
		
		int chapter = c.getInt(c.getColumnIndex("chapter"));
		int volume = c.getInt(c.getColumnIndex("volume"));
//logik für hep*s
		int marked=app.dbHelper.countMarkedItemForStars(chapter,volume);
		starCount=app.dbHelper.getChapter(chapter, volume).hepStarsFlashcards;
		int total=app.dbHelper.countItems(chapter, volume);
		Log.d(TAG, marked + "/ " + total+" = "+(float)marked/total);
			// Thresholds are checked from the highest down: 38/40 = 0.95 gives 3 stars, 30/40 =
			// 0.75 gives 2, and below 0.5 stays 0. With total 0 and marked 0 the float ratio is
			// NaN, every check fails, and the count stays 0.
			if ((float)marked/total>=0.95) {
				newStarCount=3;
				winStarText="Sie haben mehr als 95% der Karten richtig beantwortet und einen hep-Stern gewonnen";
			} else	if ((float)marked/total>=0.75) {
				newStarCount=2;
				winStarText="Sie haben mehr als 75% der Karten richtig beantwortet und einen hep-Stern gewonnen";
			} else	if ((float)marked/total>=0.5) {
				newStarCount=1;
				winStarText="Sie haben mehr als 50% der Karten richtig beantwortet und einen hep-Stern gewonnen";
			}
		Log.d(TAG, "starCount: "+ starCount + "newStarCount: " +newStarCount);
			if (!(newStarCount==starCount)) {
				// The saved count is also rewritten when it drops, for example from 2 to 1, so the
				// stored value always follows the current ratio.
				app.dbHelper.setHepStarsItems(chapter,volume, newStarCount);
				((TextView) findViewById(R.id.header)).setText("Sie haben einen hep-Stern gewonnen!");
				((TextView) findViewById(R.id.text2)).setText(winStarText);
				((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
				((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
				((ImageView) findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
				// All three stars were greyed above. Each case then gilds only as many as were
				// won, and the breaks keep one case from running into the next.
				switch (newStarCount) {
				case 3:
					((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView) findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
				case 2:
					((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView) findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				break;
				case 1:
					((ImageView) findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
				}
				// The overlay opens only when stars are won, StatisticType is not "NoStars" and a test
				// SKU is configured. The database is updated regardless.
				if(newStarCount > starCount && !getString(R.string.StatisticType).equalsIgnoreCase("NoStars") && getResources().getString(R.string.sku_tests).length()!=0 ) {

				// The button on the overlay flips bigViewAnimator back to the card view.
				findViewById(R.id.weiterButton).setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						bigViewAnimator.showPrevious();
					}});
				bigViewAnimator.showNext();
				}
			}
	}

	@Override
	protected void onStop() {
		// A countdown step that is already posted will find this flag set and not reschedule, so
		// the loop ends while the screen is not visible.
		isStopped=true;
		super.onStop();
	}
	@Override
	protected void onStart() {
		isStopped=false;
		// Each time the screen becomes visible, the cursor is reloaded and a stopped countdown
		// restarts.
		findNextItem(true);
		super.onStart();
	}

 
}
