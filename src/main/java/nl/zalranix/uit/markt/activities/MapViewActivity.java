/*
 * Shows a map for one stage. The Stage comes from the intent under STAGE, its label goes into the
 * header text, and a WebView with JavaScript enabled loads the map page for the stage's id.
 */
package nl.zalranix.uit.markt.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Stage;

public class MapViewActivity extends ContextActivity {
	public static final String STAGE = MapViewActivity.class.getCanonicalName() + ".stage";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_view);

		// The extra is required: without it stage is null and reading its label throws.
		Stage stage = (Stage) getIntent().getSerializableExtra(STAGE);
		TextView textView = (TextView) findViewById(R.id.stage_name);
		textView.setText(stage.getLabel());

		WebView webView = (WebView) findViewById(R.id.map_view);
		webView.getSettings().setJavaScriptEnabled(true);
		// The stage id is appended to the base path, so each stage gets its own map page.
		String url = "http://map.agency.example/mobilemap/" + stage.id;
		webView.loadUrl(url);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_stages);
	}

}
