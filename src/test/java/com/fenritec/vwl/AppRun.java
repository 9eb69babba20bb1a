package com.fenritec.vwl;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * The app as a user runs it: MainActivity from the launcher, its tabs and the screen shown.
 */
class AppRun {
	final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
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

	/** The innermost activity of the shown tab. */
	Activity shown() {
		Activity shown = main;
		while (shown instanceof ActivityGroup && ((ActivityGroup) shown).getCurrentActivity() != null) {
			shown = ((ActivityGroup) shown).getCurrentActivity();
		}
		return shown;
	}

	/** The screen the shown tab's group displays. */
	View displayed() {
		ViewGroup content = ((ActivityGroup) main.getCurrentActivity()).findViewById(android.R.id.content);
		return content.getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	<T extends View> T view(int id) {
		return (T) shown().findViewById(id);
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
