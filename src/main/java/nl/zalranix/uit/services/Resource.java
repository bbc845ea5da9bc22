package nl.zalranix.uit.services;

import android.os.AsyncTask;

import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

import nl.zalranix.uit.services.parsers.Parser;

/**
 * Something to fetch from a URL and turn into a T with a parser. Loading happens off the main
 * thread; the listener hears of the result on the main thread.
 */
public class Resource<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public interface Listener<T> {
		void onSuccess(Resource<T> resource, T result);

		void onError(Resource<T> resource, Exception exception);
	}

	protected URL url;
	protected Parser<T> parser;

	private transient ResourceTask task;

	public Resource(URL url, Parser<T> parser) {
		this.url = url;
		this.parser = parser;
	}

	/**
	 * Starts loading; a load still running is cancelled first.
	 */
	public void load(Listener<T> listener) {
		cancel();

		task = new ResourceTask(listener);
		task.execute();
	}

	public void cancel() {
		if (task != null) {
			task.cancel(true);
			task = null;
		}
	}

	public class ResourceTask extends AsyncTask<Void, Void, T> {
		private Listener<T> listener;
		private Exception exception;

		public ResourceTask(Listener<T> listener) {
			this.listener = listener;
		}

		@Override
		protected T doInBackground(Void... params) {
			try {
				URLConnection connection = url.openConnection();
				InputStream in = connection.getInputStream();

				try {
					return parser.parse(this, in, connection.getContentLength());
				} finally {
					in.close();
				}
			} catch (Exception e) {
				exception = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			if (task == this) {
				task = null;
			}

			if (exception != null) {
				listener.onError(Resource.this, exception);
			} else {
				listener.onSuccess(Resource.this, result);
			}
		}
	}
}
