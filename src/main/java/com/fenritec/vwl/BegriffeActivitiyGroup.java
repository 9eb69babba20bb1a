package com.fenritec.vwl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class BegriffeActivitiyGroup extends TabGroupActivitiy {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs BegriffeActivity inside this group with the "type" extra this group was given
		// ("item" or "person").
		Intent intent = new Intent(this, BegriffeActivity.class).putExtra("type", getIntent().getStringExtra("type"));
		Window w = getLocalActivityManager().startActivity("Begriffe", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		replaceView(w.getDecorView());
	}
}
