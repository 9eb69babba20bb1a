package com.fenritec.vwl;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's fixes, not the app's: shadows that let Robolectric run the real tab and activity
 * group code (registered in robolectric.properties, so every test and the start get them).
 */
public class HostShadows {

	/** A child started by LocalActivityManager gets its real parent. */
	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	/** The current activity is the one LocalActivityManager started last. */
	@Implements(ActivityGroup.class)
	public static class CurrentActivityGroup extends ParentActivity {
		@Implementation
		protected Activity getCurrentActivity() {
			return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
		}
	}

	/** Runs the real TabActivity. */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends CurrentActivityGroup {
	}

	/** Runs the real TabHost, whose tabs create their content. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Runs the real TabSpec. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * LocalActivityManager.startActivity fails on SDK 35 while this flag is on, as Robolectric's
	 * ActivityThread has no system context.
	 */
	@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
	public static class NoSandboxActivityFlags {
		@Implementation
		protected static boolean sandboxActivitySdkBasedContext() {
			return false;
		}
	}
}
