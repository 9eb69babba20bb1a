/*
 * Tab host that starts FavoriteActivity in its local activity manager under the id "Favoriten" and
 * shows its window. It keeps the started activity so that getOverview() can return it.
 */
package com.fenritec.vwl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class FavoriteActivitiyGroup extends TabGroupActivitiy {

	private FavoriteActivity overview;
	private final static String TAG = "FavoriteActivitiyGroup";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	    super.onCreate(savedInstanceState);
	    
	    View view = getLocalActivityManager().startActivity("Favoriten", new Intent(this.getApplicationContext(), FavoriteActivity.class)).getDecorView();
		replaceView(view);
		// getCurrentActivity() is read right after startActivity, so it is the activity just
		// started.
		setOverview((FavoriteActivity) this.getCurrentActivity());
	}

	@Override
	public void back() {
		Log.d(TAG, "back back");
		super.back();
	}

	public FavoriteActivity getOverview() {
		return overview;
	}

	private void setOverview(FavoriteActivity overview) {
		this.overview = overview;
	}
	
}
