package nl.zalranix.uit.services;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import nl.zalranix.uit.services.parsers.SegmentParser;

/**
 * A list fetched a page at a time: each loadNext asks for the next rows, starting after the items
 * held so far, until the server's total is reached.
 */
public class InfiniteResource<T> extends Resource<List<T>> {
	private static final long serialVersionUID = 1L;

	private static final int ROWS = 20;

	public interface SegmentListener<T> {
		void onSuccess(InfiniteResource<T> resource, List<T> data, int start, int amount, int total);

		void onError(Resource<List<T>> resource, Exception exception);
	}

	private SegmentParser<T> segmentParser;

	/**
	 * Items held so far, which is where the next page starts.
	 */
	private int current = 0;

	/**
	 * The server's total, -1 until a page has been read.
	 */
	private int total = -1;

	private transient SegmentTask segmentTask;

	public InfiniteResource(URL url, SegmentParser<T> parser) {
		super(url, parser);

		this.segmentParser = parser;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public boolean isExhausted() {
		return total != -1 && current >= total;
	}

	/**
	 * Loads the page after the items held so far.
	 */
	public void loadNext(SegmentListener<T> listener) {
		if (segmentTask != null) {
			segmentTask.cancel(true);
		}

		segmentTask = new SegmentTask(listener);
		segmentTask.execute();
	}

	@Override
	public void cancel() {
		super.cancel();

		if (segmentTask != null) {
			segmentTask.cancel(true);
			segmentTask = null;
		}
	}

	private class SegmentTask extends AsyncTask<Void, Void, List<T>> {
		private SegmentListener<T> listener;
		private Exception exception;
		private int start, amount, segmentTotal;

		public SegmentTask(SegmentListener<T> listener) {
			this.listener = listener;
		}

		@Override
		protected List<T> doInBackground(Void... params) {
			try {
				String spec = url.toString();
				spec += (spec.indexOf('?') == -1 ? "?" : "&") + "start=" + current + "&rows=" + ROWS;

				InputStream in = new URL(spec).openStream();

				try {
					SegmentParser.Segment<T> segment = segmentParser.parseSegment(in);
					List<T> data = segmentParser.parse(segment.getDataElement());

					// The total is read after parsing, since a parser that stops early reports
					// the items it kept.
					start = segment.getStart();
					amount = segment.getOffset();
					segmentTotal = segment.getTotal();

					return data;
				} finally {
					in.close();
				}
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<T> data) {
			if (segmentTask == this) {
				segmentTask = null;
			}

			if (exception != null) {
				listener.onError(InfiniteResource.this, exception);
			} else {
				current += data.size();
				total = segmentTotal;

				listener.onSuccess(InfiniteResource.this, data, start, amount, segmentTotal);
			}
		}
	}
}
