/*
 * Shows the program one day at a time: a row of day buttons built from the service's event dates,
 * and below it a sectioned list of that day's events inside a fast-scroll container. onCreate
 * builds the buttons first, then calls handleIntent. handleIntent picks the day from the intent's
 * date extra, marks the matching button and replaces the list with a fresh one. A day button click
 * starts this activity again with a copy of the current intent carrying the new date. onNewIntent
 * stores that intent, so later copies start from it.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.markt.views.adapters.EventAdapter;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.CustomFastScrollView;
import nl.zalranix.uit.views.DayButton;
import nl.zalranix.uit.views.TabButton;
import nl.zalranix.uit.views.adapters.SectionedAdapter;

public class ProgramActivity extends ContextActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the selected day, prefixed with the class name to keep it apart from
	 * extras set elsewhere.
	 */
	private static final String DATE = ProgramActivity.class.getCanonicalName() + ".date";

	private List<DayButton> dayButtons = new ArrayList<DayButton>();
	private CustomFastScrollView fastScroll;
	/**
	 * Only used to put the day into the tracked page path, as two-digit day, two-digit month and
	 * four-digit year joined by dashes.
	 */
	private Format formatter = new SimpleDateFormat("dd-MM-yyyy");
	private ListView listView;
	private List<Date> eventDates;

	@Override
	public void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program);

		fastScroll = (CustomFastScrollView) findViewById(R.id.program_fast_scroll);

		// Must run before handleIntent, which reads eventDates and the dayButtons list filled
		// here.
		setupTabButtons(savedInstanceState);
		handleIntent(getIntent());
	}

	private void setDateButtonStyle( final TabButton dayButton, final float weight ) {
		final LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		dayButton.setLayoutParams(buttonParams);
		dayButton.setTextSize(18);
		dayButton.setPadding(10, 15, 10, 15);
	}

	private void setupTabButtons( final Bundle savedInstanceState ) {
		final LinearLayout buttons = (LinearLayout) findViewById(R.id.program_tabs);
		eventDates = UitmarktService.getInstance().getEventDates();
		// Each button gets zero width and an equal share of the row, e.g. three dates give weight
		// 1/3 each; at least one date is needed, since handleIntent also falls back to
		// eventDates.get(0).
		final float weight = 1f / eventDates.size();
		for (final Date date : eventDates) {
			final DayButton button = new DayButton(this, date);
			button.setOnClickListener(this);
			setDateButtonStyle(button, weight);
			dayButtons.add(button);
			buttons.addView(button);
		}
	}

	@Override
	protected void onNewIntent( final Intent intent ) {
		// Replacing the stored intent makes getIntent return this one, so the next day button
		// click copies the latest extras.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent( final Intent intent ) {
		final Date date = (Date) intent.getSerializableExtra(DATE);

		// With no date extra, as on first launch, the first event date is selected.
		final Date selectedDate = (date == null ? eventDates.get(0) : date);
		tracker.trackPageView("/uitmarkt/programma/" + formatter.format(selectedDate));

		final EventFilter eventFilter = UitmarktService.getInstance().getEventFilter(selectedDate);

		for (final DayButton button : dayButtons) {
			// Date.equals compares the exact millisecond value, so a button is selected only when
			// its date matches the chosen date to the millisecond.
			button.setSelected(button.getDate().equals(selectedDate));
		}

		final EventAdapter adapter = new EventAdapter(this, eventFilter);

		// The old list is removed and a new ListView is built on every call, so switching days
		// starts from the top with a new adapter.
		fastScroll.removeAllViews();
		listView = new ListView(this);
		// A transparent cache color hint keeps the background visible while the list scrolls.
		listView.setCacheColorHint(Color.TRANSPARENT);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(getResources().getDrawable(R.drawable.listdivider));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick( final AdapterView<?> parent, final android.view.View view,
					final int position, final long id ) {
				// Clicks on header rows are ignored, since no event sits behind them.
				if (position < listView.getHeaderViewsCount()) {
					return;
				}
				final Intent intent = new Intent(ProgramActivity.this, EventActivity.class);
				intent.putExtra(EventActivity.EVENT, (Parcelable) parent.getAdapter().getItem(position));
				startActivity(intent);
			}
		});
		listView.setAdapter(new SectionedAdapter(adapter) {
			@Override
			public Object getSectionForItem( final Object item ) {
				final Event event = (Event) item;
				// Events with the same start string are grouped under one section heading.
				return event.getStartString();
			}
		});
		fastScroll.addView(listView);
	}

	@Override
	public void onClick( final View v ) {
		// Copying the current intent keeps its other extras and only overrides the date.
		final Intent intent = new Intent(getIntent());
		intent.putExtra(DATE, ((DayButton) v).getDate());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_program);
	}

}
