package nl.zalranix.uit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;

/**
 * Holder of a list that gets fast scrolling over its adapter's sections (a SectionIndexer such as
 * SectionedAdapter). The list may be swapped by removeAllViews and addView.
 */
public class CustomFastScrollView extends FrameLayout {

	public CustomFastScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);

		if (child instanceof AbsListView) {
			((AbsListView) child).setFastScrollEnabled(true);
		}
	}
}
