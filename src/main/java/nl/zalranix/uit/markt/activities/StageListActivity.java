/*
 * Lets the user switch between a list of stages grouped by zone and a web page map, using two tab
 * buttons that toggle which view is visible. onCreate builds the list, then the map, then the
 * buttons. setupTabButtons clicks one button in code to pick the starting tab. The chosen tab and
 * the list's scroll state are saved in onSaveInstanceState and read back when the activity is
 * recreated. Tapping a stage opens StageActivity with that stage and its event filter.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Stage;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.TabButton;
import nl.zalranix.uit.views.adapters.SectionedAdapter;

public class StageListActivity extends ContextActivity implements View.OnClickListener {

	private ListView listView;
	private WebView mapView;

	private TabButton listButton;
	private TabButton mapButton;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		tracker.trackPageView("/uitmarkt/podia");
		setContentView(R.layout.stages);

		setupListView(savedInstanceState);
		final FrameLayout view = (FrameLayout) findViewById(R.id.stages_fast_scroll);
		view.addView(listView);

		setupMapView();
		final FrameLayout tabContent = (FrameLayout) findViewById(R.id.tab_stages_content);
		tabContent.addView(mapView);

		// Must come last, because the performClick inside runs onClick, which changes the
		// visibility of listView and mapView and needs both to exist.
		setupTabButtons(savedInstanceState);
	}

	private void setupTabButtons( final Bundle savedInstanceState ) {
		final LinearLayout buttons = (LinearLayout) findViewById(R.id.stages_tabs);
		listButton = new TabButton(this, getResources().getColor(R.color.uitmarkt_color));
		listButton.setText("Lijst");
		listButton.setOnClickListener(this);
		setTabButtonStyle(listButton);

		mapButton = new TabButton(this, getResources().getColor(R.color.uitmarkt_color));
		mapButton.setText("Kaart");
		mapButton.setOnClickListener(this);
		setTabButtonStyle(mapButton);

		buttons.addView(listButton);
		buttons.addView(mapButton);

		// A fresh start, or a saved state without the flag, shows the list; only a saved false
		// shows the map.
		if ((savedInstanceState == null)
				|| (savedInstanceState.getBoolean("showList", true) == true)) {
			listButton.performClick();
		} else {
			mapButton.performClick();
		}
	}

	@Override
	protected void onSaveInstanceState( final Bundle outState ) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("showList", listButton.isSelected());
		// The scroll position stored here is restored in setupListView on the next onCreate.
		outState.putParcelable("list", listView.onSaveInstanceState());
	}

	private void setTabButtonStyle( final TabButton tabButton ) {
		// Two tabs at weight 0.5 with zero width split the row in half.
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		tabButton.setLayoutParams(buttonParams);
		tabButton.setTextSize(18);
		tabButton.setPadding(10, 15, 10, 15);
	}

	@Override
	public void onClick( final View view ) {
		// Views other than the two tab buttons leave the state unchanged.
		if (view.equals(listButton)) {
			listButton.setSelected(true);
			mapButton.setSelected(false);
			listView.setVisibility(View.VISIBLE);
			mapView.setVisibility(View.GONE);
		} else if (view.equals(mapButton)) {
			listButton.setSelected(false);
			mapButton.setSelected(true);
			listView.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		}
	}

	private void setupMapView() {
		mapView = new WebView(this);
		mapView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The map is a fixed web page, loaded once at creation and kept hidden until the map tab
		// is chosen.
		mapView.loadUrl("http://festival.example/mobilemap");
		mapView.setVisibility(View.GONE);
	}

	private void setupListView( final Bundle savedInstanceState ) {
		listView = new ListView(this);
		final List<Stage> stages = UitmarktService.getInstance().getStages();
		final ArrayAdapter<Stage> stageAdapter = new ArrayAdapter<Stage>(this, R.layout.list_item,
				stages);
		listView.setAdapter(new SectionedAdapter(stageAdapter) {
			@Override
			public Object getSectionForItem( final Object item ) {
				// Stages that share a zone name fall under one section heading.
				return ((Stage) item).zone.name;
			}
		});
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( final AdapterView<?> parent, final android.view.View view,
					final int position, final long id ) {
				// The stage's event filter is looked up on each click and sent along, so
				// StageActivity receives only that stage's events.
				final Stage stage = (Stage) parent.getAdapter().getItem(position);
				final Intent intent = new Intent(StageListActivity.this, StageActivity.class);
				// The title passed on is this activity's own title, not the stage name.
				intent.putExtra(StageActivity.TITLE, getActivityTitle());
				intent.putExtra(StageActivity.EVENT_FILTER,
						UitmarktService.getInstance().getEventFilter(stage));
				intent.putExtra(StageActivity.STAGE, stage);
				startActivity(intent);
			}
		});
		// Starts hidden; the list tab click from setupTabButtons makes it visible.
		listView.setVisibility(View.GONE);

		if (savedInstanceState != null) {
			final Parcelable listState = savedInstanceState.getParcelable("list");
			// Restores the scroll state saved under the key list in onSaveInstanceState.
			listView.onRestoreInstanceState(listState);
		}
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_stages);
	}
}
