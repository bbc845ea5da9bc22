/*
 * A ScrollView that passes each scroll-position change on to one optional listener after the
 * platform has handled it.
 */
package nl.zalranix.uit.views;

import android.content.Context;

/**
 * ScrollView that tells a listener about every scroll position change.
 */
public class ScrollView extends android.widget.ScrollView {
	private OnScrollListener listener = null;

	public interface OnScrollListener {
		public void onScrollChanged(int left, int top, int oldLeft, int oldTop);
	}

	public ScrollView(Context context) {
		super(context);
	}

	public void setOnScrollListener(OnScrollListener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
		super.onScrollChanged(left, top, oldLeft, oldTop);
		// With no listener set, only the platform's handling runs; setting a new listener replaces
		// the old one.
		if (listener != null)
			listener.onScrollChanged(left, top, oldLeft, oldTop);
	}
}
