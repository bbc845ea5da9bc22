package nl.zalranix.uit.views;

import android.content.Context;
import android.widget.ListView;

public class SectionListView extends ListView {

	public SectionListView(Context context) {
		super(context);
	}

	public void invalidateSectionIndexer() {
		// Turning fast scroll off and on rebuilds the scroller so it reads the sections again.
		super.setFastScrollEnabled(false);
		super.setFastScrollEnabled(true);

		// This emulates getting onSizeChanged() to fiddle the SectionIndexer with the correct dimensions.
		int w = getWidth();
		int h = getHeight();
		super.onSizeChanged(w, h, w, h);
	}

}
