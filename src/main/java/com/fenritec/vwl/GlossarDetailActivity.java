/*
 * Shows one glossary entry whose numeric id arrives as the string extra "id": the title goes into
 * a TextView and the HTML definition into a WebView styled with the app's colors. Links that start
 * with "goto" open another entry inside the same tab group, and every other URL goes to an
 * external viewer. A checkbox shows the entry's favourite flag and writes each change back through
 * dbHelper. Back navigation is handed to the parent tab group.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

public class GlossarDetailActivity extends Activity {
	private static final String TAG = "GlossarDetailActivity";
	/**
	 * Placeholders 1, 3 and 4 receive the background color, the text color and the definition
	 * HTML.
	 */
	private static final String DEFINITION_FORMAT="<?xml version=\"1.0\" encoding=\"UTF-8\" ?><head>" +
			"<style>" +
			"mi {font-style:normal} " +
			"sub {font-size:50%%25;} " +
			"sup {font-size:50%%25;} " +
			
			"msup mn:last-child {font-size:50%%25;} " +
			"msubsup mn {font-size:50%%25;}" +
			
			"</style>" +
			"</head>" +
					"<body bgcolor=\"#%1$s\">" +
					"<div STYLE=\"font-family:'.Helvetica NeueUI'; font-size: 17px;color: #%3$s\">%4$s</div></body>";

	private GlossarApp app;

	private WebView webView;
	private TextView title;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_glossar_detail);

		app=(GlossarApp) getApplication();

		String idString=this.getIntent().getStringExtra("id");
		
		// The extra must be a decimal integer string. Otherwise parseInt throws and the activity
		// fails to start.
		final int id = Integer.parseInt(idString);
		Cursor item = app.dbHelper.getItem(id);
		
		// The query must return at least one row, because every column read below uses row 0.
		item.moveToPosition(0);
		
		title = (TextView) findViewById(R.id.title);
		title.setText(item.getString(item.getColumnIndex("title")));
		webView=(WebView) findViewById(R.id.definition);

		webView.setWebViewClient(new WebViewClient(){
		        @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url)
		        {       
		            // The id follows a five-character prefix, so "goto:123" opens entry "123"
		            // inside this tab through the parent group.
		            if (url.startsWith("goto")) {
		            	Intent intent = new Intent(view.getContext(), GlossarDetailActivity.class);
		    	    	intent.putExtra("id", url.substring(5));
		    	    	Window w = ((TabGroupActivitiy) GlossarDetailActivity.this.getParent()).group.getLocalActivityManager().startActivity("show_city", intent.addFlags(
		    	    		    Intent.FLAG_ACTIVITY_CLEAR_TOP));
		    	        View view2 = w.getDecorView();
		    	        ((TabGroupActivitiy) GlossarDetailActivity.this.getParent()).group.replaceView(view2);
		            } else {
		        		Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		        		startActivity(i);
		            }
		            // Returning true means the WebView never loads the clicked URL itself. Each
		            // link is handled by one of the two branches.
		            return true;
		        }       
		    });		   

		// A literal color resource reads as "#aarrggbb". substring(3,9) drops the "#" and the
		// alpha digits, so "#ff336699" becomes "336699" for the HTML color attributes.
		String backGroundColor=getResources().getString(R.color.background_color).substring(3,9);
		String textColor=getResources().getString(R.color.light_text_color).substring(3,9);
		
		Log.d(TAG,String.format(DEFINITION_FORMAT, 
				backGroundColor,
				item.getString(item.getColumnIndex("title")),
				 textColor,
				item.getString(item.getColumnIndex("htmldefinition"))));
		webView.loadDataWithBaseURL("file:///android_asset/",
			 String.format(DEFINITION_FORMAT, 
						backGroundColor,
						item.getString(item.getColumnIndex("title")),
						 textColor,
						item.getString(item.getColumnIndex("htmldefinition"))),"text/html", "UTF-8",null);

		findViewById(R.id.favorite).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each click writes the new state straight to the database. The setChecked call
				// below does not fire this click listener, so showing the stored value writes
				// nothing.
				app.dbHelper.setFavorite(id, ((CheckBox)v).isChecked());
				
			}
			
		});
		
		int favorite=item.getInt(item.getColumnIndex("favourite"));
		((CheckBox)findViewById(R.id.favorite)).setChecked(favorite==1);
		// The cursor is closed only after the last column is read. The listener needs only the
		// captured id.
		item.close();
	}
	
	  /**
	   * Back goes to the previous screen in the tab group's history instead of finishing this
	   * activity.
	   */
	  @Override
	  public void onBackPressed() {
		  ((TabGroupActivitiy) getParent()).group.back();
	  }

}
