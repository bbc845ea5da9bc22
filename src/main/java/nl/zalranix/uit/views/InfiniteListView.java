/*
 * Makes a list ask its adapter for more rows when the user scrolls to the end. The view registers
 * itself as its own scroll listener. It keeps the adapter only if that adapter is an
 * InfiniteListAdapter. On each scroll it calls loadNext when the last row is visible and nothing
 * is already loading.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import nl.zalranix.uit.views.adapters.InfiniteListAdapter;

public class InfiniteListView extends ListView implements AbsListView.OnScrollListener {

	private InfiniteListAdapter<?> listAdapter;

	public InfiniteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A later setOnScrollListener call replaces this listener, and then no more pages are
		// requested.
		setOnScrollListener(this);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);

		if (adapter instanceof InfiniteListAdapter) {
			listAdapter = (InfiniteListAdapter<?>) adapter;
		}
	}

	/**
	 * Sets the adapter that gets the load requests without changing the adapter the list shows.
	 */
	public void setInfiniteListAdapter(InfiniteListAdapter<?> adapter) {
		listAdapter = adapter;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (listAdapter != null) {
			int totalItems = listAdapter.isLoading() ? totalItemCount - 1 : totalItemCount;

			// Example: 20 rows, 8 visible and first visible 12 gives 20 - 8 == 12, so the next
			// page is requested.
			if (!listAdapter.isLoading() && totalItems - visibleItemCount == firstVisibleItem) {
				listAdapter.loadNext();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Do nothing.
	}

}
