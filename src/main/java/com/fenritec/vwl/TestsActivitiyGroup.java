package com.fenritec.vwl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class TestsActivitiyGroup extends TabGroupActivitiy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs the tests overview inside this group and shows its window as the group's content.
		Intent intent = new Intent(this, TestsOverview.class);
		Window w = getLocalActivityManager().startActivity("TestsOverview", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		replaceView(w.getDecorView());
	}
}
