package com.fenritec.vwl;

import android.app.Activity;
import android.app.ActivityGroup;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, not a test: Robolectric runs the launcher (GlossarApp from the manifest,
 * MainActivity started), shows the tab named by -Dtab (Begriffe by default), saves a screenshot
 * to target/screenshot.png and prints the tab labels and the texts the shown screen holds.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabWidget tabs = main.getTabHost().getTabWidget();
		StringBuilder labels = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			String label = ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString();
			labels.append(" | ").append(label);
			if (label.equals(System.getProperty("tab"))) {
				tabs.getChildTabViewAt(i).performClick();
			}
		}
		// The list's filter queries on a worker thread and publishes on the main looper.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		System.out.println(labels);

		Activity shown = main;
		while (shown instanceof ActivityGroup && ((ActivityGroup) shown).getCurrentActivity() != null) {
			shown = ((ActivityGroup) shown).getCurrentActivity();
		}
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		printTexts(shown.getWindow().getDecorView());

		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
