/*
 * Runs an in-app purchase of the tests product as a screen with no controls of its own. onCreate
 * starts the purchase flow on the application's shared helper with request code 1. The result
 * returns through onActivityResult, which hands it to the helper, then refreshes the app's
 * purchase state and closes the activity.
 */
package com.fenritec.vwl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenritec.vwl.IaUtil.IabHelper;
import com.fenritec.vwl.IaUtil.IabResult;
import com.fenritec.vwl.IaUtil.Purchase;

public class InAppDummy extends Activity {

    static private final String TAG = InAppDummy.class.getSimpleName();
    private GlossarApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_dummy);
        app = (GlossarApp) getApplication();

        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // On failure the app state is refreshed and the screen closes at once; on success only
            // flagEndAsync is called here, and closing is left to onActivityResult.
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                if (result.isFailure()) {
                    Log.d(TAG,"XXXXXXXXXXXXXXXXError purchasing: " + result);
                    refreshAndFinish();
                    return;
                }

                Log.d(TAG,"XXXXXXXXXXXXXXXXXXXJUHUUUUUU " + result);
                app.mHelper.flagEndAsync();
            }
        };
        app.mHelper.launchPurchaseFlow(this, app.SKU_TESTS, 1, mPurchaseFinishedListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!app.mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper, so pass it on
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
        // Runs whether or not the helper handled the result, so the activity always closes after
        // returning from the purchase screen.
        refreshAndFinish();
    }

    private void refreshAndFinish() {
        app.refreshInApp();
        finish();
    }
}
