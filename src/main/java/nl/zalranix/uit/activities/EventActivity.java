/*
 * Shows one event passed in the launching intent. onCreate reads the event, records a page view
 * and fills the layout through updateFields, which then calls setupLocations, setupButtons and
 * setupPriceInfo in that order. Later steps rely on fields set by earlier ones: setupLocations
 * sets callButton, which setupPriceInfo may hide, and setupButtons sets starButton, which the
 * options menu reads. Starring from the button or the menu both go through updateStarredState,
 * which keeps the two in step, then store the state on the event and track it. The play-dates
 * button opens an EventListActivity for the same production, with a flag that hides this button on
 * the events opened from that list.
 */
package nl.zalranix.uit.activities;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Media;
import nl.zalranix.uit.model.PriceInfo;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.views.HeadlineView;

public class EventActivity extends RegionActivity
    {
    /**
     * Intent extra key for the Parcelable event; the class's canonical name as prefix keeps it
     * apart from other activities' keys.
     */
    public static final String EVENT = EventActivity.class.getCanonicalName() + ".event";
    /**
     * Boolean extra key; when it is absent, setupButtons treats it as true and shows the
     * play-dates button.
     */
    public static final String SHOW_PLAYDATES_BTN = EventActivity.class.getCanonicalName()
        + ".show_playdates_btn";

    /**
     * Read from the intent in onCreate and used by every other method; starring changes its
     * favorite flag in place.
     */
    private Event event;

    @SuppressWarnings("deprecation")
    private Button callButton, starButton;

    /**
     * Assigned in onCreateOptionsMenu; updateStarredState swaps its icon.
     */
    private MenuItem starItem;

    private final ImageLoader downloader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        // Every later step dereferences event, so the intent must carry one under the EVENT key.
        event = getIntent().getParcelableExtra(EVENT);

        // The page path joins the context title, the event title and the event id, each
        // URL-encoded so spaces or slashes in titles stay inside their path segment.
        tracker.trackPageView("/zalranix/" +
            Util.urlEncode(eventContext.getTitle()) +
            "/voorstelling/" +
            Util.urlEncode(event.getTitle()) +
            "?id=" +
            Util.urlEncode(event.getId()));

        setContentView(R.layout.event);

        // Must come after setContentView, because each helper looks up its views by id in this
        // layout.
        updateFields();
        }

    @SuppressWarnings({ "deprecation", "unchecked" })
    private void updateFields()
        {
        TextView description = (TextView) findViewById(R.id.event_description);
        description.setText(event.getLongDescription());
        // Makes the links inside the long description tappable.
        description.setMovementMethod(LinkMovementMethod.getInstance());

        HeadlineView hv = (HeadlineView) findViewById(R.id.event_headline);
        hv.setRegion(getRegion());
        hv.setHeadline(event);

        TextView start = (TextView) findViewById(R.id.event_time);
        SimpleDateFormat dateFormat;
        // The genre label is compared in lower case; a group uses the date-only pattern whatever
        // its genre.
        if ((event.getMainGenre() != null
            && event.getMainGenre().getLabel().toLowerCase().equals("tentoonstelling"))
            || event.isGroup())
            {
            // Show only the date for groups and exhibitions without a time
            dateFormat = new SimpleDateFormat("EE d MMMM y");
            }
        else
            {
            dateFormat = new SimpleDateFormat("EE d MMMM y HH:mm");
            }
        String s = dateFormat.format(event.getStartDatetime());
        String e = dateFormat.format(event.getEndDatetime());
        // Equal strings collapse to a single value. With the date-only pattern, a start and end on
        // the same day show once; with the time pattern they must also match to the minute.
        if (s.equals(e))
            {
            start.setText(s);
            }
        else
            {
            // Otherwise the range is shown on two lines, start first and end second.
            start.setText(s + " -\n" + e);
            }

        TextView genre = (TextView) findViewById(R.id.event_maingenre);

        if (event.getMainGenre() != null)
            {
            genre.setText(event.getMainGenre().getLabel());
            }
        else
            {
            genre.setVisibility(View.GONE);
            }

        final Media.Image image = event.getImage();

        // Show the potential image
        ImageView imageView = (ImageView) findViewById(R.id.event_image);
        // Cancels any download still pending for this ImageView, so a late result cannot replace
        // what is set below.
        downloader.cancelDisplayTask(imageView);
        if (image != null)
            {
            downloader.displayImage(image.getSource().toString(), imageView);
            }
        // Or show a colored bar instead
        else
            {
            imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.header_background)));
            }

        // Order matters: setupLocations assigns callButton, which setupPriceInfo later hides for
        // sold-out or free events.
        setupLocations();
        setupButtons();
        setupPriceInfo();
        }

    @SuppressWarnings("deprecation")
    private void setupLocations()
        {
        // When this is null, the address text and both the call and map buttons are hidden.
        final Address address = event.getLocation().getAddress();

        TextView location = (TextView) findViewById(R.id.event_location);
        location.setText(event.getLocation().getName());

        TextView addressView = (TextView) findViewById(R.id.event_location_address);
        callButton = (Button) findViewById(R.id.event_phone);
        Button showLocation = (Button) findViewById(R.id.event_showlocation);

        if (address == null)
            {
            addressView.setVisibility(View.GONE);
            callButton.setVisibility(View.GONE);
            showLocation.setVisibility(View.GONE);
            }
        else
            {
            // Two lines: the first address line, then the postal code and locality.
            addressView.setText(address.getAddressLine(0) + "\n" + address.getPostalCode() + " "
                + address.getLocality());

            // Query for the map intent. It holds the coordinates when the address has them,
            // otherwise the written address, and in both cases the venue name in parentheses.
            final String s;
            if (address.hasLatitude())
                {
                s = String.format("%s,%s (%s)", address.getLatitude(), address.getLongitude(),
                    event.getLocation().getName());
                }
            else
                {
                s = String.format("%s, %s, %s (%s)", address.getAddressLine(0),
                    address.getPostalCode(),
                    address.getLocality(),
                    event.getLocation().getName());
                }

            // A phone that is null, empty or only whitespace hides the call button.
            if ((address.getPhone() != null) && !address.getPhone().trim().equals(""))
                {
                callButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                            tracker.trackEvent("event", "call", Util.slugify(event.getTitle()), -1);
                            // Removes whitespace and hyphens, so "12 34-56" becomes "123456"
                            // before it goes into the tel: URI.
                            String phoneNumber = address.getPhone().replaceAll("[\\s-]+", "");
                            Intent callNumber = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"
                                + phoneNumber));
                            startActivity(callNumber);
                            }
                    });
                }
            else
                {
                callButton.setVisibility(View.GONE);
                }

            showLocation.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                        {
                        tracker.trackEvent("event", "map", Util.slugify(event.getTitle()), -1);
                        // Geo URI centred on 0,0 at zoom 14, with the encoded location string as
                        // the search query.
                        String url = "geo:0,0?z=14&q=%s";
                        // Uri.encode escapes the commas, spaces and parentheses in s, so the whole
                        // string fits into the q parameter.
                        Intent showLocation = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(url,
                            Uri.encode(s))));
                        startActivity(showLocation);
                        }
                });
            }
        }

    /**
     * Records the change under the event's slugified title, as "favorite" when starred and
     * "unfavorite" otherwise.
     */
    private void trackFavorite(boolean isFavorite)
        {
        if (isFavorite)
            {
            tracker.trackEvent("event", "favorite", Util.slugify(event.getTitle()), -1);
            }
        else
            {
            tracker.trackEvent("event", "unfavorite", Util.slugify(event.getTitle()), -1);
            }
        }

    @SuppressWarnings("deprecation")
    private void setupButtons()
        {
        starButton = (Button) findViewById(R.id.star);
        starButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                    {
                    // Flips the button's current selection. updateStarredState returns the new
                    // value so it can be stored on the event and tracked.
                    boolean newState = updateStarredState(!starButton.isSelected());
                    event.setFavorite(newState);
                    trackFavorite(newState);
                    }
            });

        Button share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                    {
                    shareEvent();
                    }
            });

        Button playDates = (Button) findViewById(R.id.event_playdates);

        // We need to check if we have to display the buttons to
        // avoid an infinite loop of playDate buttons
        boolean showPlayDatesButton = getIntent().getBooleanExtra(
            EventActivity.SHOW_PLAYDATES_BTN,
            true);

        if (!showPlayDatesButton)
            {
            playDates.setVisibility(View.GONE);
            }
        else
            {

            if (event.isGroup())
                {
                // Groups get their own label; other events keep the layout's default button text.
                playDates.setText(R.string.event_playdates_group);
                }

            playDates.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                        {
                        Intent i = new Intent(EventActivity.this, EventListActivity.class);
                        // The list is built from this event's production id, together with whether
                        // the event is a group.
                        i.putExtra(
                            EventListActivity.RESOURCE,
                            EventService.getInstance().getEvents(
                                event.getProductionCidn(),
                                event.isGroup()));

                        if (event.isGroup())
                            {
                            i.putExtra(EventListActivity.TITLE, getResources().getString(R.string.event_playdates_group));
                            }
                        else
                            {
                            i.putExtra(EventListActivity.TITLE, getResources().getString(R.string.event_playdates));
                            }

                        i.putExtra(
                            EventListActivity.ANALYTICS_URL,
                            "/zalranix/" +
                                Util.urlEncode(eventContext.getTitle()) +
                                "/productie?id=" +
                                Util.urlEncode(event.getProductionCidn()));

                        Bundle extras = new Bundle();
                        // Events opened from the list don't show
                        // playDate buttons
                        extras.putBoolean(EventActivity.SHOW_PLAYDATES_BTN, false);
                        // EventListActivity copies this bundle into the intent of every event it
                        // opens from the list.
                        i.putExtra(EventListActivity.EXTRAS, extras);

                        startActivity(i);
                        }
                });
            }
        }

    @SuppressWarnings("deprecation")
    private void setupPriceInfo()
        {
        // The list must not be null; when it is empty, the price header and sold-out notice are
        // hidden and no rows are added.
        List<PriceInfo> priceInfoList = event.getPriceInfo();

        if (priceInfoList.isEmpty())
            {
            findViewById(R.id.event_price_header).setVisibility(View.GONE);
            findViewById(R.id.event_price_sold_out).setVisibility(View.GONE);
            }
        else
            {
            if (!event.isSoldOut())
                {
                findViewById(R.id.event_price_sold_out).setVisibility(View.GONE);
                }

            LinearLayout layout = (LinearLayout) findViewById(R.id.event_layout);

            // A sold-out event hides the call button; otherwise the sold-out notice stays hidden.
            if (event.isSoldOut())
                {
                callButton.setVisibility(View.GONE);
                }
            else
                {
                findViewById(R.id.event_price_sold_out).setVisibility(View.GONE);
                }

            for (PriceInfo priceInfo : priceInfoList)
                {
                // Inflated with attachToRoot false, so the row can be inserted at a chosen index
                // further down.
                LinearLayout view = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.event_price_info, layout, false);

                final String priceLabel = priceInfo.getPriceLabel(this);
                final String info = priceInfo.priceInfo;
                final String ticketInfo = priceInfo.ticketInfo;

                TextView priceView = (TextView) view.findViewById(R.id.event_price_label);
                TextView priceInfoView = (TextView) view.findViewById(R.id.event_price_info);
                TextView ticketInfoView = (TextView) view.findViewById(R.id.event_price_ticket_info);

                // A free row shows the free label and also hides the call button. A null or blank
                // label hides the price text instead.
                if (priceInfo.isFree())
                    {
                    priceView.setText(getString(R.string.event_price_free_label));
                    callButton.setVisibility(View.GONE);
                    }
                else if ((priceLabel != null) && !priceLabel.trim().equals(""))
                    {
                    priceView.setText(priceLabel);
                    }
                else
                    {
                    priceView.setVisibility(View.GONE);
                    }

                // The HTML is rendered to plain text before the emptiness test, so content that is
                // only tags or whitespace counts as empty and hides the view.
                if ((info != null) && !Html.fromHtml(info).toString().trim().equals(""))
                    {
                    priceInfoView.setText(Html.fromHtml(info));
                    }
                else
                    {
                    priceInfoView.setVisibility(View.GONE);
                    }

                if ((ticketInfo != null)
                    && !Html.fromHtml(ticketInfo).toString().trim()
                        .equals(""))
                    {
                    ticketInfoView.setText(Html.fromHtml(ticketInfo));
                    }
                else
                    {
                    ticketInfoView.setVisibility(View.GONE);
                    }

                // Add before the buttons
                int index = layout.indexOfChild(findViewById(R.id.event_buttons));
                // Each row goes in at the buttons' current index, which then moves down by one.
                // With the buttons at index 5, the first row lands at 5 and the next at 6, so the
                // rows keep their list order above the buttons.
                layout.addView(view, index);
                }
            }
        }

    private void shareEvent()
        {
        tracker.trackEvent("event", "share", Util.slugify(event.getTitle()), -1);
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
        // The shared text is the event's URL for the current region, with the title as subject.
        i.putExtra(Intent.EXTRA_TEXT, event.getShareUrl(getRegion()));

        startActivity(Intent.createChooser(i, "Evenement delen via"));
        }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
        {
        getSupportMenuInflater().inflate(R.menu.event, menu);
        starItem = menu.findItem(R.id.star);
        // Syncs the menu icon with the stored favorite flag. This reads starButton, so it relies
        // on setupButtons having run in onCreate.
        updateStarredState(event.isFavorite());

        return true;
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
        {
        boolean result;

        switch (item.getItemId())
            {
            case R.id.star:
                // Toggles from the on-screen button's state, just like the button's own click
                // handler, so the menu and the button never disagree.
                boolean newState = updateStarredState(!starButton.isSelected());
                event.setFavorite(newState);
                trackFavorite(newState);
                result = true;
                break;
            case R.id.share:
                shareEvent();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
            }

        return result;
        }

    @SuppressWarnings("deprecation")
    private boolean updateStarredState(boolean starred)
        {
        // Updates both the button's selection and the menu icon, then returns the value unchanged
        // for the caller to store and track.
        starButton.setSelected(starred);
        if (starred)
            {
            starItem.setIcon(R.drawable.ic_menu_star_selected);
            }
        else
            {
            starItem.setIcon(R.drawable.ic_menu_star);
            }
        return starred;
        }

    @Override
    protected String getActivityTitle()
        {
        return getString(R.string.event_label);
        }
    }
