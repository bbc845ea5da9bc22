package nl.zalranix.uit.activities;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.model.EventContext;

/**
 * Base of every screen inside a region or the festival: the context comes from the CHANGE_CONTEXT
 * extra, else from the application, and colours the action bar.
 */
public abstract class ContextActivity extends SherlockActivity {
	public static final String CHANGE_CONTEXT = ContextActivity.class.getCanonicalName() + ".changeContext";

	protected EventContext eventContext;
	protected GoogleAnalyticsTracker tracker;

	/**
	 * Shown as the action bar title. Screens whose title is only known later set it again with
	 * setTitle.
	 */
	protected abstract String getActivityTitle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		eventContext = (EventContext) getIntent().getSerializableExtra(CHANGE_CONTEXT);
		if (eventContext == null) {
			eventContext = ((UitApplication) getApplication()).getEventContext();
		}
		tracker = GoogleAnalyticsTracker.getInstance();

		super.onCreate(savedInstanceState);

		setTitle(getActivityTitle());

		final int color = eventContext.getColor(this);
		getSupportActionBar().setBackgroundDrawable(new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(color);
			}
		}));
		// Home screens turn this off again.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
