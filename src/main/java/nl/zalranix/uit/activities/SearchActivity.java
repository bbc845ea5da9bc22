/*
 * Shows event search results under a header with the query text and two scope tabs, one for the
 * current region and one for all regions. initListView builds that header and adds it to the list.
 * handleIntent searches on ACTION_SEARCH intents, installs an EventSearchAdapter and marks the
 * selected tab. A tab tap starts a copy of the current intent with the same query and a new scope
 * flag; when delivered here, onNewIntent routes it back through handleIntent.
 */
package nl.zalranix.uit.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.views.TabButton;
import nl.zalranix.uit.views.adapters.EventSearchAdapter;

public class SearchActivity extends EventListActivity implements View.OnClickListener {
    /**
     * The key is built from EventListActivity's name; every read defaults to true, so a missing
     * extra means a region search.
     */
    public static final String USE_REGION = EventListActivity.class.getCanonicalName() + ".use_region";

    /**
     * Last searched query, reused by onSearchRequested and by the tab clicks; null until a search
     * intent arrives.
     */
    private String query = null;

    private TextView queryResultLabel = null;
    private TabButton regionButton = null;
    private TabButton globalButton = null;

    @Override
    protected void initListView() {
        super.initListView();

        tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/zoeken");

        LinearLayout view = (LinearLayout) LayoutInflater.from(getBaseContext()).inflate(R.layout.search_header, null);
        queryResultLabel = (TextView) view.findViewById(R.id.search_query_result);
        LinearLayout buttons = (LinearLayout) view.findViewById(R.id.search_scope_buttons);
        RadioGroup scopeGroup = new RadioGroup(this);

        // Both tabs take the event context's color; the region tab is labelled with the context
        // title.
        regionButton = new TabButton(this, eventContext.getColor(this));
        regionButton.setOnClickListener(this);
        regionButton.setText(eventContext.getTitle());
        setScopeButtonStyle(regionButton);
        globalButton = new TabButton(this, eventContext.getColor(this));
        globalButton.setOnClickListener(this);
        globalButton.setText(R.string.search_all_regions);
        setScopeButtonStyle(globalButton);

        buttons.addView(regionButton);
        buttons.addView(globalButton);

        scopeGroup.setOrientation(LinearLayout.HORIZONTAL);

        listView.addHeaderView(view);
    }

    private void setScopeButtonStyle(TabButton scopeButton) {
        // A weight of 0.5 on each tab splits the row's width equally between the two.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5F);
        scopeButton.setLayoutParams(buttonParams);
        scopeButton.setTextSize(18);
        scopeButton.setPadding(10, 15, 10, 15);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls, such as the copy in onClick, start
        // from it.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Relies on initListView having created the header views. Intents that are not searches skip
     * the query but still refresh the label and tabs, using the previous query.
     */
    protected void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            extras = new Bundle();

            if (intent.getBooleanExtra(USE_REGION, true)) {
                resource = EventService.getInstance().searchEvents(getRegion(), query);
            }
            else {
                resource = EventService.getInstance().searchEvents(query);
            }
            setAdapter(new EventSearchAdapter(this, resource));
            listView.setAdapter(getAdapter());
        }

        queryResultLabel.setText("Resultaten voor '" + query + "'");

        if (intent.getBooleanExtra(USE_REGION, true)) {
            regionButton.setSelected(true);
            globalButton.setSelected(false);
        }
        else {
            globalButton.setSelected(true);
            regionButton.setSelected(false);
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Reopens the search box prefilled and selected with the current query, with no app data,
        // as a local search.
        startSearch(query, true, null, false);
        return true;
    }

    @Override
    public void onClick(View v) {
        // The copy keeps the action and other extras, so only the query and scope change; any view
        // other than the region tab selects the global scope.
        Intent intent = new Intent(getIntent());
        intent.putExtra(SearchManager.QUERY, query);

        if (v.equals(regionButton)) {
            intent.putExtra(USE_REGION, true);
        }
        else {
            intent.putExtra(USE_REGION, false);
        }
        startActivity(intent);
    }
    
	@Override
	protected String getActivityTitle() {
		return getString(R.string.search_results);
	}

}
