/*
 * Shows the event list for one stage, with a header holding the stage number and name. The header
 * also has a button that opens MapViewActivity for that stage. The stage comes from the STAGE
 * extra, which StageListActivity sets along with the title and the event filter.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.markt.model.Stage;

public class StageActivity extends EventListActivity {

	private static final int header = R.layout.stage_header;

	@Override
	protected void initListView() {
		super.initListView();

		// The STAGE extra is required; without it stage is null and the tracking line fails.
		final Stage stage = (Stage) getIntent().getSerializableExtra(STAGE);
		tracker.trackPageView("/uitmarkt/podium/" + Util.urlEncode(stage.name));

		final LinearLayout headerView = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(
				header, null);

		final TextView name = (TextView) headerView.findViewById(R.id.stage_name);
		// For example, a stage with id 4 and name Noord is shown as "4. Noord".
		name.setText(stage.id + ". " + stage.name);

		final Button showLocation = (Button) headerView.findViewById(R.id.stage_show_map);
		showLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( final View v ) {
				final Intent showMap = new Intent(StageActivity.this, MapViewActivity.class);
				showMap.putExtra(MapViewActivity.STAGE, stage);
				startActivity(showMap);
			}
		});
		listView.addHeaderView(headerView);
	}

	public static final String STAGE = StageActivity.class.getCanonicalName() + ".stage";
}
