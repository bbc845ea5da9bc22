/*
 * Base list adapter that holds the items loaded from a Resource and adds one extra row: a progress
 * view while loading, or an empty view when nothing was loaded. load fills the list with a fresh
 * result. The loading flag and data list are shared with subclasses, which change them from their
 * own callbacks and then call notifyDataSetChanged.
 */
package nl.zalranix.uit.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.services.Resource;
import nl.zalranix.uit.views.ViewUtils;

public abstract class ResourceAdapter<T> extends BaseAdapter {
	private final static int emptyResource = R.layout.list_empty;
	
	protected List<T> data = new ArrayList<T>();
	protected Context context;
	
	protected View progressView;
	protected View emptyView;
	
	protected Resource<List<T>> resource;
	
	/**
	 * Shared with subclasses; it decides whether the progress row replaces the empty row.
	 */
	protected boolean isLoading = false;
	
	public ResourceAdapter(Context context, Resource<List<T>> resource) {
		this.resource = resource;
		this.context = context;
		
		progressView = ViewUtils.createProgressView(context);
		emptyView = createEmptyView();
	}
	
	public Context getContext() {
		return this.context;
	}
	
	public Resource<List<T>> getResource() {
		return this.resource;
	}
	
	protected View createEmptyView() {
		return createEmptyText(null);
	}
	
	protected View createEmptyText(String text) {
		LinearLayout view = new LinearLayout(getContext());	
		
		LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(emptyResource, view, true);
		
		view.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.FILL_PARENT));
		
		if (text != null) {
			TextView empty = (TextView) view.findViewById(R.id.list_empty_text);
			empty.setText(text);			
		}
		
		return view;
	}
	
	public void setEmptyText(String text) {
		emptyView = createEmptyText(text);
	}
	
	public void setEmptyView(View view) {
		emptyView = view;
	}
	
	public void setProgressView(View view) {
		progressView = view;
	}
	
	/**
	 * Subclasses build the row for a real item here; getView calls it only for positions below the
	 * data size.
	 */
	protected abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	public boolean isLoading() {
		return this.isLoading;
	}
	
	public int getItemCount() {
		return this.data.size();
	}
	
	public List<T> getData() {
		return this.data;
	}
	
	/**
	 * Replaces the list reference itself, so later load results are appended to the caller's list.
	 */
	public void setData(List<T> data) {
		this.data = data;
		notifyDataSetChanged();
	}
	
	/**
	 * The extra progress or empty row sits at index data.size() and yields null instead of
	 * throwing.
	 */
	public T getItem(int idx) {
		return (idx < this.data.size())?
			this.data.get(idx):
			null;
	}
	
	public void clear() {
		data.clear();
		
		// Stops the resource's pending request and drops the loading state, so the list falls back
		// to its empty view.
		resource.cancel();

		isLoading = false;
		
		notifyDataSetChanged();
	}
	
	public int getCount() {
		// With 0 items and no load running, this gives 1 row (the empty view); with 5 items while
		// loading it gives 6.
		return data.size() + ((!isLoading && data.size() != 0)? 0: 1);
	}
	
	public boolean isEmpty() {
		return data.size() == 0 && !isLoading;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Neither the empty row nor the progress row can be clicked.
		return !isItemEmpty() && (!isLoading || position != data.size());
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public boolean isItemEmpty() {
		return data.size() == 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Item rows get type 0; the progress and empty rows get -1, which ListView treats as
		// ignored, so those shared views are never recycled into getItemView.
		return (isLoading || !isItemEmpty()) && (!isLoading || position != data.size())?
				0:
				-1;
	}
	
	/**
	 * The list height minus each header child's height, for example 800 minus a 200-pixel header
	 * gives 600. This lets the empty or progress row fill the rest of the list.
	 */
	private int getRestHeight(ListView list) {
		int headers = list.getHeaderViewsCount();
		int result = list.getHeight();
		for (int i = 0; i < headers; ++i) {
			result -= list.getChildAt(i).getHeight();
		}
		
		return result;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// The empty view is shown only once loading has finished and there are no items.
		if (!isLoading && isItemEmpty()) {
			emptyView.setMinimumHeight(getRestHeight((ListView)parent));
			
			view = emptyView;
		} else if(!isLoading() || position != data.size()) {
			view = getItemView(position, convertView, parent);
		} else {
			// The progress row fills the list only when there are no items; below existing items
			// its minimum height is 0.
			int height = 0;
			if (data.size() == 0) {
				height = getRestHeight((ListView)parent);
			}
			
			progressView.setMinimumHeight(height);
			progressView.requestLayout();

			view = progressView;
		}
		
		return view;
	}
	

	/**
	 * Replaces the data; after an error the list shows its empty view.
	 */
	public void load() {
		// The data is cleared first so the list shows only the progress row until the result
		// arrives.
		isLoading = true;
		data.clear();
		notifyDataSetChanged();
		
		resource.load(new Resource.Listener<List<T>>() {
			@Override
			public void onError(Resource<List<T>> resource, Exception exception) {
				isLoading = false;
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(Resource<List<T>> resource, List<T> result) {
				ResourceAdapter.this.data.addAll(result);

				isLoading = false;
				notifyDataSetChanged();
			}
		});
	}			

}
