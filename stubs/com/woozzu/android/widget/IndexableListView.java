/*
 * Stand-in for the IndexableListView library widget, which no package registry serves: a
 * ListView whose index is ListView's own fast scroller over the adapter's SectionIndexer, so a
 * drag on the index jumps to the adapter's sections.
 */
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class IndexableListView extends ListView {

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFastScrollEnabled(true);
	}
}
