package com.fenritec.vwl;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

    public class StatisticActivitiyGroup extends TabGroupActivitiy {

    private static final String TAG = "StatisticActivitiyGroup";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // StatisticOverview is started inside this group under the id "Statistik", and its
        // window's view becomes the group's content.
        Intent i = new Intent(this.getApplicationContext(), StatisticOverview.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Window w = getLocalActivityManager().startActivity("Statistik", i);
        View v = w.getDecorView();
        replaceView(v);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        reloadOverview();
    }

    @Override
    public void back() {
        super.back();
        reloadOverview();
    }

    /**
     * Once a detail has been started, it is the LocalActivityManager's current child and the one
     * resumed with the group, so the overview is reloaded here.
     */
    private void reloadOverview() {
        ((StatisticOverview) getLocalActivityManager().getActivity("Statistik")).loadContent();
    }

}
