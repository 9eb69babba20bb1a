/*
 * Shows per-chapter progress for either flash cards or tests, chosen by the IS_FLASHCARDS intent
 * extra, as a list whose last row resets that kind of progress. onCreate reads the extra, sets the
 * header, calls getData to build content from the database helper, and binds it through the inner
 * adapter. onResume and the reset dialog both call redraw, which rebuilds content and hands it to
 * the adapter. isFlashCards, content and adapter are shared state, so getData must run before the
 * adapter is built. redraw needs the adapter to exist, which onCreate ensures before onResume.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class StatisticDetail extends Activity {
	
	
	
	private GlossarApp app;
	
	/**
	 * Set once in onCreate. It picks the chapter query, the star source, the header and reset
	 * texts, and which reset call the dialog makes.
	 */
	private Boolean isFlashCards;
	
	/**
	 * Kept so the anonymous listeners can reach this activity's parent when building the dialog.
	 */
	private Activity activity;
	
	private ListView listView; 

	private static final String TAG = "StatisticDetail";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_statistic_detail);
		
		app = (GlossarApp) getApplication();
		
		this.activity = this;

		Intent intent = getIntent();

		// A missing extra falls back to the tests mode.
		isFlashCards = intent.getBooleanExtra("IS_FLASHCARDS", false);
		 
		TextView header = (TextView)findViewById(R.id.header);
		if (isFlashCards)
			header.setText("Lernkarten");
		else
			header.setText("Tests");
				
		getData();
 
	    adapter = new MyAdapter(this, R.layout.chapter_row, content);
	 
	    listView = (ListView)findViewById(R.id.ChapterListView);
	    listView.setAdapter(adapter);
	    

	    listView.setCacheColorHint(Color.TRANSPARENT);
		
	}
	
	/**
	 * Holds the chapters plus one trailing reset entry. Every getData call replaces it with a new
	 * array rather than changing it in place.
	 */
	public Chapter[] content;
	

	/**
	 * get and convert Data
	 */
	private void getData() {
		Chapter[] rows;
		// The two flags are swapped between the modes: (true, false) for flash cards and (false,
		// true) for tests.
		if (isFlashCards)
			rows = app.dbHelper.getChapters(true, false);
		else
			rows = app.dbHelper.getChapters(false, true);
		
		Log.d(TAG, "content: "+rows.length);
		
		
		// One extra slot is kept at the end, so 5 chapters give 6 entries with the reset row at
		// index 5. With no chapters, content holds only that row.
		content = new Chapter[rows.length+1];
		System.arraycopy( rows, 0, content, 0, rows.length );
		
		Chapter row = new Chapter();
		row.isDeleteButton = true;
		
		content[content.length - 1] = row;		 
	}
 
	public MyAdapter adapter;
	/**
	 * Binds content so that every position but the last gets a chapter statistic row and the last
	 * gets the reset row.
	 */
	private class MyAdapter extends ArrayAdapter<Chapter> {
		Context context; 
		Chapter[] data = null;
		

		public MyAdapter(Context context, int layoutResourceId, Chapter[] data) {
			super(context, layoutResourceId, data);
			this.context = context;
			// getView reads items only from this field, which redraw swaps for each new content
			// array.
			this.data = data;
		}
		 
		
		
	    public int getViewTypeCount() {
	    	return 4;
	    }

	    @Override
	    public int getItemViewType(int position) {
	    	// Only the last index is type 2, so a recycled convertView carries the layout that
	    	// matches its position.
	    	if(position == data.length - 1)
	    		return 2;
	    	
	        return 1;
	        
	    }
		
		
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			Log.d(TAG, "(int position "+position+", View convertView, ViewGroup parent)");
			Log.d(TAG, "getItemViewType(position) = "+getItemViewType(position));
			
			// The layout choice and the Stars removal happen only while inflating, since a
			// recycled row has already been through them.
			if(row == null) {
			
				int rowLayout = getItemViewType(position) == 2 ?  R.layout.chapter_delete : R.layout.statistic_detail_row;
				
				
				LayoutInflater inflater = ((Activity)context).getLayoutInflater();
				row = inflater.inflate(rowLayout, parent, false);
				
				View stars = row.findViewById(R.id.Stars);
				// With the NoStars setting the Stars view is removed from its parent, and the star
				// switch further down is skipped to match.
				if(getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
				{
					if (stars != null)
					{
						((ViewGroup)stars.getParent()).removeView(stars);
					}
				}
			}
			
			

			final Chapter chapter = data[position];
			
			// The reset row returns here, before any chapter fields are read, because its entry is
			// the bare Chapter made in getData.
			if(position == data.length - 1)
			{
				if (isFlashCards)
					((TextView)row.findViewById(R.id.text)).setText("Alle Karten zurücksetzen");
				else
					((TextView)row.findViewById(R.id.text)).setText("Alle Tests zurücksetzen");
				
				
				 
				   row.setOnClickListener(new View.OnClickListener() {
				        public void onClick(View v) { 
				        	// The dialog is built on the parent activity, which is the tab group
				        	// that hosts this screen when StatisticOverview opens it.
				        	AlertDialog.Builder builder = new AlertDialog.Builder(activity.getParent());
				        	
				        	
				        	if (isFlashCards)
				        		builder.setMessage("Alle Lernkarten zurücksetzen");
				        	else
				        		builder.setMessage("Alle Tests zurücksetzen");
				        	 
				        	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				        	    @Override
				        	    public void onClick(DialogInterface dialog, int which) {
				        	        if (isFlashCards) {
				        	        	app.dbHelper.resetFlashCards(null);
				        	        	Toast.makeText(getApplicationContext(), "Lernkarten Zurückgesetzt", Toast.LENGTH_SHORT).show();
				        	        	
				        	        }
				        	        else { 				        	        	
				        	        	app.dbHelper.resetTests();
				        	        	Toast.makeText(getApplicationContext(), "Tests Zurückgesetzt", Toast.LENGTH_SHORT).show();
				        	        }
				        	        // Redrawn at once, so the cleared figures show.
				        	        redraw();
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
				
				return row;
			}

			Log.d(TAG, "convertView: "+row.findViewById(R.id.chapter)+ " chapter: "+chapter);
			
			
			// With the IsMutliVolume preference the row shows volume and chapter numbers, so
			// volume 2, chapter 3 gives "B2 3" followed by the title. Otherwise it shows
			// shortTitle and then title.
			if(app.prefs.getBoolean("IsMutliVolume", false))
				((TextView)row.findViewById(R.id.chapter)).setText(String.format("B%d %d %s", chapter.volume , chapter.chapter, chapter.title )) ;
			else
				((TextView)row.findViewById(R.id.chapter)).setText(String.format("%s %s", chapter.shortTitle, chapter.title )) ;
			
			
			// stars[0] is the known count and stars[1] the total. The subtitle uses both, and the
			// progress bar takes them as progress and max, so 12 of 40 fills it to 30 percent.
			int stars[];
			int hepStars;
			if(isFlashCards) {
				stars = app.dbHelper.getItemStarsForChapter(chapter);
				hepStars = chapter.hepStarsFlashcards;
			}
			else {
				stars = app.dbHelper.getQuestionStarsForChapter(chapter);
				hepStars = chapter.hepStarsTests;
			}
			
			// For 12 of 40 this is 30, which is shown as "12 von 40 gewusst (30%)".
			float percent = ((float)stars[0] / (float)stars[1]) * 100;
			
			// Werte unter 1 % werden als 0 angezeigt
			if( percent < 1 )
				percent = 0.0f;
			
			
			Log.d(TAG, "HHHHHHHHHHHHHHH::::"+stars[0]+" - "+stars[1]+" - "+percent);
			
			((TextView)row.findViewById(R.id.subTitle)).setText(String.format("%d von %d gewusst (%2.0f%%)", stars[0], stars[1], percent)) ;
			
			if(!getString(R.string.StatisticType).equalsIgnoreCase("NoStars"))
			{
				// A value from 1 to 3 turns that many stars gold, and any other value, including
				// 0, leaves all three grey. Every case sets all three images, so a recycled row
				// keeps no stars from its previous chapter.
				switch (hepStars) {
				case 1:
				{
					((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
					((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
					break;
				}	
				case 2:
				{
					((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
					break;
				}
				case 3:
				{
					((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargold));
					break;
				}
				default: {
					((ImageView)row.findViewById(R.id.star1)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
					((ImageView)row.findViewById(R.id.star2)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
					((ImageView)row.findViewById(R.id.star3)).setImageDrawable(getResources().getDrawable(R.drawable.stargrey));
				}
			
				}
			}
			
			((ProgressBar)row.findViewById(R.id.progressBar)).setMax(stars[1]);
			((ProgressBar)row.findViewById(R.id.progressBar)).setProgress(stars[0]);
			
			
			return row;
		}
	}
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		// Reloads on every resume, so counts changed while another screen was shown appear when
		// this one returns.
		redraw();
		super.onResume();
	}

	/**
	 * Called from onResume and after a reset, so it relies on the adapter created in onCreate.
	 */
	private void redraw() {
		getData();
		// getData makes a new array, so the adapter is pointed at it before notifying.
		adapter.data = content;
		adapter.notifyDataSetChanged();
	}
}
