/*
 * Shows a web page in a full-screen WebView, reading the java.net.URL from the URL intent extra.
 * It records a page view under the ANALYTICS_URL extra, or under the page address when that is
 * absent, and returns the TITLE extra as the activity title.
 */
package nl.zalranix.uit.activities;

import android.os.Bundle;
import android.webkit.WebView;

import java.net.URL;

public class WebViewActivity extends ContextActivity {

	public static final String TITLE = WebViewActivity.class.getCanonicalName() + ".title";
	public static final String URL = WebViewActivity.class.getCanonicalName() + ".url";
	public static final String ANALYTICS_URL = WebViewActivity.class.getCanonicalName() + ".analyticsUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cast names the java.net.URL type while the argument is this class's string key; the
		// extra must hold a serialized URL.
		URL url = (URL)getIntent().getSerializableExtra(URL);
		WebView view = new WebView(this);
		view.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		view.loadUrl(url.toString());
		
		setContentView(view);
		
		String analyticsUrl = getIntent().getStringExtra(ANALYTICS_URL);
		
		if (analyticsUrl == null)
			analyticsUrl = url.toString(); 
			
    	tracker.trackPageView(analyticsUrl);
	}
	
	@Override
	protected String getActivityTitle() {
		return getIntent().getStringExtra(TITLE);
	}

}
