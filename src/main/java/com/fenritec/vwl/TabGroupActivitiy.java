package com.fenritec.vwl;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

 public class TabGroupActivitiy extends ActivityGroup {

	private static final String TAG = "TabGroupActivitiy";
	/**
	 * This is a stack of the shown views, with the last one on screen.
	 */
	private ArrayList<View> history;
	public TabGroupActivitiy group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		// Child activities reach this host through getParent().group.
		group = this;
	}


	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}	

	/**
	 * Below two entries, back leaves the whole tab instead of popping.
	 */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
			
			history.get(history.size() - 1).requestFocus();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		group.back();
	}
	
	
	public void gotoFirst() 
	{

		// scroll to top if only the first view is shown
		if(history.size() == 1)
		{
			try {
				// The first view is a decor view, whose context is not the activity; its content's
				// context is, and it is not always a BegriffeActivity.
				((BegriffeActivity)history.get(history.size()-1).findViewById(android.R.id.content).getContext()).scrollToTop();
			}catch(ClassCastException e) {	}
		}
		 
		// Each back() drops one view until only the first remains.
		while(history.size() > 1) {
			back();
		}
	}
}
