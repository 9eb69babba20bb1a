package com.fenritec.vwl;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

/**
 * The launcher: one tab per part of the app. Tests and Statistik are there only when the tests
 * are sold (sku_tests is not empty), as Help says.
 */
public class MainActivity extends TabActivity {

	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_host);
		tabHost = getTabHost();

		addTab("Begriffe", new Intent(this, BegriffeActivitiyGroup.class).putExtra("type", DbHelper.COLUMN_NAME_ITEM_TYPE_VALUE_ITEM));
		addTab("Personen", new Intent(this, BegriffeActivitiyGroup.class).putExtra("type", DbHelper.COLUMN_NAME_ITEM_TYPE_VALUE_PERSON));
		addTab("Lernkarten", new Intent(this, FlashCardsActivityGroup.class));
		if (getString(R.string.sku_tests).length() != 0) {
			addTab("Tests", new Intent(this, TestsActivitiyGroup.class));
			addTab("Statistik", new Intent(this, StatisticActivitiyGroup.class));
		}
		addTab("Favoriten", new Intent(this, FavoriteActivitiyGroup.class));
		addTab("Links", new Intent(this, LinkList.class));
		addTab("Info", new Intent(this, Info.class));
		addTab("Hilfe", new Intent(this, Help.class));

		// A tap on the tab already shown takes that tab back to its first screen.
		for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
			final int index = i;
			tabHost.getTabWidget().getChildTabViewAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tabHost.getCurrentTab() == index && getCurrentActivity() instanceof TabGroupActivitiy) {
						((TabGroupActivitiy) getCurrentActivity()).gotoFirst();
					}
					tabHost.setCurrentTab(index);
				}
			});
		}
	}

	private void addTab(String label, Intent intent) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(intent));
	}
}
