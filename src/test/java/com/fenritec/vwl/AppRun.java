package com.fenritec.vwl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The app as a user runs it: MainActivity from the launcher, its tabs and the screen shown.
 */
class AppRun {
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity main = controller.get();
	final GlossarApp app = (GlossarApp) main.getApplication();

	/** Taps the tab with this label. */
	void tab(String label) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString().equals(label)) {
				tabs.getChildTabViewAt(i).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** The screen the shown tab displays: a tab group shows the decor view of one of its children. */
	View displayed() {
		Activity tab = main.getCurrentActivity();
		if (tab instanceof TabGroupActivitiy) {
			return ((ViewGroup) tab.findViewById(android.R.id.content)).getChildAt(0);
		}
		return tab.getWindow().getDecorView();
	}

	/** The activity whose screen is displayed. */
	Activity shown() {
		return (Activity) displayed().findViewById(android.R.id.content).getContext();
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) displayed().findViewById(id);
	}

	void click(int id) {
		view(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds (list filters query on a worker thread). */
	static boolean settle(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return false;
	}
}
