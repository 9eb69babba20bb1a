/*
 * Hosts the flash-card screen in a tab: on creation it starts FlashCard in the group's local
 * activity manager under the id "FlashCards" and shows that window as the group's content.
 */
package com.fenritec.vwl;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class FlashCardsActivityGroup extends TabGroupActivitiy {
    private static final String TAG = "BegriffeActivitiyGroup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = new Intent(this, FlashCard.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses the id "FlashCards", so a restart clears any screen
        // opened above it.
        Window w = getLocalActivityManager().startActivity("FlashCards", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        replaceView(w.getDecorView());
    }
    

}
