/*
 * Shows a single web page whose address comes from the URL extra as a java.net.URL, and records a
 * page view for it. The TITLE extra supplies the screen title, and ANALYTICS_URL can replace the
 * tracked path.
 */
package nl.zalranix.uit.markt.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.net.URL;

import nl.zalranix.uit.activities.ContextActivity;

public class WebViewActivity extends ContextActivity {

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);

		// The URL extra is required and must hold a serialized URL; its string form is what the
		// WebView loads.
		final String url = ((URL) getIntent().getSerializableExtra(URL)).toString();

		final WebView view = new WebView(this);
		view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		view.loadUrl(url);
		setContentView(view);

		String analyticsUrl = getIntent().getStringExtra(ANALYTICS_URL);
		// Without an ANALYTICS_URL extra, the page address itself is tracked.
		analyticsUrl = (analyticsUrl == null ? url : analyticsUrl);
		tracker.trackPageView(analyticsUrl);
	}

	@Override
	protected String getActivityTitle() {
		// Returns null when whoever started this activity set no TITLE extra.
		return getIntent().getStringExtra(TITLE);
	}

	public static final String TITLE = WebViewActivity.class.getCanonicalName() + ".title";
	public static final String URL = WebViewActivity.class.getCanonicalName() + ".url";
	public static final String ANALYTICS_URL = WebViewActivity.class.getCanonicalName()
			+ ".analyticsUrl";
}
