/*
 * Supplies the tab_host layout as this fragment's view; attachToRoot is false because the fragment
 * system adds the view to the container itself.
 */
package com.fenritec.vwl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MainFragment extends  Fragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_host, container, false);
    }
}
