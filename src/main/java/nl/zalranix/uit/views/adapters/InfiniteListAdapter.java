/*
 * Extends ResourceAdapter for a paged InfiniteResource. Rows load one segment at a time, and each
 * result is appended to the data list. An empty, unexhausted list triggers its first load from
 * getCount.
 */
package nl.zalranix.uit.views.adapters;

import android.content.Context;

import java.util.List;

import nl.zalranix.uit.services.InfiniteResource;
import nl.zalranix.uit.services.Resource;

public abstract class InfiniteListAdapter<T> extends ResourceAdapter<T> {
	private InfiniteResource<T> resource;
	
	public InfiniteListAdapter(Context context, InfiniteResource<T> resource) {
		super(context, resource);
		
		this.resource = resource;
	}
	
	@Override
	public InfiniteResource<T> getResource() {
		return this.resource;
	}
	
	@Override
	public void setData(List<T> data) {
		// Tells the resource how many items are already held, so the next segment starts after
		// them.
		resource.setCurrent(data.size());
		
		super.setData(data);
	}
	
	@Override
	public int getCount() {
		// With nothing loaded yet, counting starts the first page, which turns on the progress
		// row.
		if (!isLoading() && !resource.isExhausted() && data.size() == 0) {
			loadNext();
		}
		
		// One extra row while loading, for the progress view, or when the resource is exhausted
		// with no items, for the empty view. With 20 items the count is 20 when idle and 21 while
		// loading.
		return data.size() + ((!isLoading && (data.size() != 0 || !resource.isExhausted())) ? 0 : 1);
	}
	
	@Override
	public boolean isEmpty() {
		return data.size() == 0 && !isLoading && !resource.isExhausted();
	}
	
	@Override
	public boolean isItemEmpty() {
		// The empty view is shown only once the resource has nothing more to give.
		return data.size() == 0 && resource.isExhausted();
	}

	/**
	 * After an error the progress row goes and the next getCount or scroll asks again.
	 */
	public void loadNext() {
		if (!resource.isExhausted()) {
			isLoading = true;
			notifyDataSetChanged();
		
			resource.loadNext(new InfiniteResource.SegmentListener<T>() {

				@Override
				public void onError(Resource<List<T>> resource, Exception exception) {
					exception.printStackTrace();
					isLoading = false;
					notifyDataSetChanged();
				}

				@Override
				public void onSuccess(InfiniteResource<T> resource, List<T> data,
						int start, int amount, int total) {
					InfiniteListAdapter.this.data.addAll(data);
					
					isLoading = false;
					notifyDataSetChanged();
				}
				
			});
		}
	}
}
