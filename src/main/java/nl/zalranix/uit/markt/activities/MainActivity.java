/*
 * Home screen of the market section: a grid of buttons that open the section's screens, a banner,
 * and an update button driven by UitmarktService's update state. onCreate builds the grid once.
 * onResume sets a fresh Uitmarkt as the application's event context and refreshes the banner and
 * update controls each time. An available update prompts once through a dialog whose answer is
 * recorded in the service, while the header button can ask again at any time. Accepting either
 * prompt downloads the data and restarts the flow at SwitchActivity.
 */
package nl.zalranix.uit.markt.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.activities.SwitchActivity;
import nl.zalranix.uit.markt.model.Uitmarkt;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.MainButton;
import nl.zalranix.uit.views.ViewUtils;

public class MainActivity extends ContextActivity implements View.OnClickListener {

	/**
	 * Drives row breaks, first-row styling and separator placement in initButtons.
	 */
	public static final int BUTTONS_PER_ROW = 3;

	/**
	 * These are set in initButtons and read in onClick; a page button is added only after its URL
	 * was built.
	 */
	private URL aboutUrl;

	private URL colofonUrl;

	private URL ticketsUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uitmarkt);

		// Nope no up here
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);

		initButtons();
	}

	@Override
	protected void onResume() {
		super.onResume();

		UitApplication application = (UitApplication) getApplication();
		// The event context is replaced on every resume, not only on create.
		application.setEventContext(new Uitmarkt());

		initMarktHeader();
	}

	/**
	 * Either answer calls shownDialog, which initMarktHeader checks through isUpdateDialogShown,
	 * so this automatic prompt is not shown again once answered. Cancelable is off, so the user
	 * must pick an answer.
	 */
	private void showUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.uitmarkt_update_dialog)).setCancelable(false)
		    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				    dialog.cancel();
				    UitmarktService.getInstance().shownDialog();
				    startUpdate();
			    }
		    }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				    dialog.cancel();
				    UitmarktService.getInstance().shownDialog();
			    }
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Same question for the header button, but nothing is recorded in the service, so it can be
	 * asked any number of times.
	 */
	private void showUpdateNowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.uitmarkt_update_dialog_now)).setCancelable(false)
		    .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				    dialog.cancel();
				    startUpdate();
			    }
		    }).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
			    public void onClick(final DialogInterface dialog, final int id) {
				    dialog.cancel();
			    }
		    });
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shared by the yes answers of both dialogs.
	 */
	private void startUpdate() {
		try {
			// After the download, the flow restarts at SwitchActivity as a new top with the region
			// reset. If the download throws, the user is told and the screen stays as it is.
			UitmarktService.getInstance().downloadUitmarkt(this);
			Intent intent = new Intent(this, SwitchActivity.class);
			Util.createNewTopIntent(intent);
			intent.putExtra(SwitchActivity.RESET_REGION, true);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			ViewUtils.alert(this, getString(R.string.uitmarkt_download_failed));
		}
	}

	private void initMarktHeader() {
		// The banner is decoded from the stored file path on every resume. The update button and
		// the automatic dialog appear only in the UPDATE_AVAILABLE state; any other state hides
		// the button.
		UitmarktService.UpdateState state = UitmarktService.getInstance().getUpdateState();

		ImageView banner = (ImageView) findViewById(R.id.region_uitmarkt_banner);
		banner.setImageBitmap(BitmapFactory.decodeFile(UitmarktService.getInstance().getBannerPath()));

		Button update = (Button) findViewById(R.id.region_uitmarkt_button);
		if (state == UitmarktService.UpdateState.UPDATE_AVAILABLE) {
			if (!UitmarktService.getInstance().isUpdateDialogShown()) {
				showUpdateDialog();
			}
			update.setVisibility(View.VISIBLE);
			update.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View v) {
					showUpdateNowDialog();
				}
			});
		} else {
			update.setVisibility(View.GONE);
		}
	}

	/**
	 * Collects the buttons in display order, then lays them out in rows of BUTTONS_PER_ROW.
	 */
	private void initButtons() {
		List<MainButton> buttons = new ArrayList<MainButton>();

		buttons.add(createButton(R.id.main_current, R.string.uitmarkt_current_label, R.drawable.ic_current_light, R.drawable.ic_current_dark));
		buttons.add(createButton(R.id.main_program, R.string.uitmarkt_program, R.drawable.ic_calendar_light, R.drawable.ic_calendar_dark));
		buttons.add(createButton(R.id.main_featured, R.string.main_featured, R.drawable.ic_featured_light, R.drawable.ic_featured_dark));
		buttons.add(createButton(R.id.main_favorites, R.string.main_favorites, R.drawable.ic_starred_light, R.drawable.ic_starred_dark));
		buttons.add(createButton(R.id.main_stages, R.string.uitmarkt_stages, R.drawable.ic_locations_light, R.drawable.ic_locations_dark));
		buttons.add(createButton(R.id.main_genres, R.string.main_genres, R.drawable.ic_genres_light, R.drawable.ic_genres_dark));
		buttons.add(createButton(R.id.main_artists, R.string.uitmarkt_artists, R.drawable.ic_artists_light, R.drawable.ic_artists_dark));

		// Each of the last three buttons is added only when its page URL parses. If parsing fails,
		// that button is left out and the grid has one fewer cell.
		try {
			ticketsUrl = new URL("http://extern.agency.example/market/tickets.html");
			buttons.add(createButton(R.id.main_tickets, R.string.main_tickets, R.drawable.ic_tickets_light, R.drawable.ic_tickets_dark));
		} catch (MalformedURLException e) {
			// Do nothing, ticket url is not available
		}
		try {
			aboutUrl = new URL("http://extern.agency.example/market/festival.html");
			buttons.add(createButton(R.id.main_about, R.string.uitmarkt_about, R.drawable.ic_about_light, R.drawable.ic_about_dark));
		} catch (MalformedURLException e) {
			// Do nothing, about url is not available
		}
		try {
			colofonUrl = new URL("http://extern.agency.example/market/colofon/colofon.html");
			buttons.add(createButton(R.id.main_colofon, R.string.main_colofon, R.drawable.ic_colofon_light, R.drawable.ic_colofon_dark));
		} catch (MalformedURLException e) {
			// Do nothing, colofon url is not available
		}

		LinearLayout buttonView = (LinearLayout) findViewById(R.id.main_buttons);

		LinearLayout row = null;

		for (int index = 0; index < buttons.size(); index++) {
			MainButton button = buttons.get(index);
			boolean firstRow = index < BUTTONS_PER_ROW;

			// A new row starts at every multiple of three and is inserted at index / 3 in the
			// button container, so index 7 goes into row 2. The first row gets the header
			// background and inverted buttons.
			if (index % BUTTONS_PER_ROW == 0) {
				row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(getPixels(10), getPixels(10), getPixels(10), getPixels(10));
				row.setBackgroundResource(firstRow ? R.color.header_background : R.color.content_background);
				// A weight sum of 3.2 matches three buttons of weight 1 plus two separators of
				// weight 0.1, so a full row fills its width exactly.
				row.setWeightSum(3.2f);
				buttonView.addView(row, index / BUTTONS_PER_ROW);
			}

			row.addView(button);
			if (firstRow) {
				button.setInverted();
			}

			// A separator follows the button in columns 0 and 1 only: index 4 is column 1 and gets
			// one, index 5 is column 2 and does not.
			if (index % BUTTONS_PER_ROW < BUTTONS_PER_ROW - 1) {
				row.addView(createSeparator(firstRow));
			}
		}

		findViewById(R.id.main_regions).setOnClickListener(this);
		((Button) findViewById(R.id.main_regions)).setText(getString(R.string.uitmarkt_regions));
	}

	/**
	 * Converts density-independent pixels to whole pixels, rounding to nearest: 5 dp at density
	 * 1.5 gives 7.5 + 0.5 = 8.
	 */
	private int getPixels(final float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * inverted selects the dark separator used on the first row. The separator fills the row's
	 * height minus 5 dp at top and bottom.
	 */
	private View createSeparator(final boolean inverted) {
		View separator = new View(this);

		if (inverted) {
			separator.setBackgroundResource(R.drawable.separator_dark);
		} else {
			separator.setBackgroundResource(R.drawable.separator_light);
		}

		LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 0.1f);
		separatorParams.topMargin = getPixels(5);
		separatorParams.bottomMargin = getPixels(5);
		separator.setLayoutParams(separatorParams);

		return separator;
	}

	private MainButton createButton(final int id, final int label, final int iconLight, final int iconDark) {
		return createButton(id, getString(label), iconLight, iconDark);
	}

	/**
	 * Zero width with weight 1 lets the row share its width by weight. Every button sends clicks
	 * to this activity's onClick, which dispatches on the id given here.
	 */
	private MainButton createButton(final int id, final String label, final int iconLight, final int iconDark) {
		MainButton button = new MainButton(this, id, label, iconLight, iconDark);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, 1);
		button.setLayoutParams(buttonParams);
		button.setOnClickListener(this);
		return button;
	}

	/**
	 * Dispatches on view id. Most buttons open a screen directly. Favorites passes the stored
	 * favorites as event filter, with a title and analytics path. The three page buttons open
	 * WebViewActivity with their URL, and the regions button reopens SwitchActivity with the
	 * region reset.
	 */
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.main_current:
			startActivity(new Intent(this, CurrentActivity.class));
			break;
		case R.id.main_program:
			startActivity(new Intent(this, ProgramActivity.class));
			break;
		case R.id.main_featured:
			startActivity(new Intent(this, FeaturedActivity.class));
			break;
		case R.id.main_favorites:
			// intent is declared in this case but stays in scope for the later cases, which assign
			// it before use.
			Intent intent = new Intent(this, FavoriteActivity.class);
			intent.putExtra(EventListActivity.EVENT_FILTER, UitmarktService.getInstance().getFavorites());
			intent.putExtra(EventListActivity.TITLE, getString(R.string.main_favorites));
			intent.putExtra(EventListActivity.ANALYTICS_URL, "/uitmarkt/favorieten");
			startActivity(intent);
			break;
		case R.id.main_stages:
			startActivity(new Intent(this, StageListActivity.class));
			break;
		case R.id.main_artists:
			startActivity(new Intent(this, ArtistListActivity.class));
			break;
		case R.id.main_genres:
			startActivity(new Intent(this, GenreListActivity.class));
			break;
		case R.id.main_tickets:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.URL, ticketsUrl);
			intent.putExtra(WebViewActivity.TITLE, getString(R.string.main_tickets));
			intent.putExtra(WebViewActivity.ANALYTICS_URL, "/uitmarkt/kaartverkoop");
			startActivity(intent);
			break;
		case R.id.main_about:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.URL, aboutUrl);
			intent.putExtra(WebViewActivity.TITLE, getString(R.string.uitmarkt_about));
			intent.putExtra(WebViewActivity.ANALYTICS_URL, "/uitmarkt/over_de_uitmarkt");
			startActivity(intent);
			break;
		case R.id.main_colofon:
			intent = new Intent(this, WebViewActivity.class);
			intent.putExtra(WebViewActivity.URL, colofonUrl);
			intent.putExtra(WebViewActivity.TITLE, getString(R.string.colofon_label));
			intent.putExtra(WebViewActivity.ANALYTICS_URL, "/uitmarkt/colofon");
			startActivity(intent);
			break;
		case R.id.main_regions:
			// Unlike startUpdate, no new-top flags are set here.
			intent = new Intent(this, SwitchActivity.class);
			intent.putExtra(SwitchActivity.RESET_REGION, true);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected String getActivityTitle() {
		return getString(R.string.uitmarkt_title);
	}

}
