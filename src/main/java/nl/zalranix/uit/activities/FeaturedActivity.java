/*
 * Loads the featured items for the current region and shows them as full-height pages in a
 * ViewPager. While loading, a loader frame is visible. On success with items, the loader is
 * removed, a FeaturedHandler both supplies the pages and listens to page changes, and a swipe hint
 * fades out and is removed. An empty result or a load error shows the empty view instead. Each
 * page shows the item's image, headline, description and position, opens its play dates in an
 * EventListActivity, and has a button that scrolls the page between the top and the details.
 */
package nl.zalranix.uit.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Featured;
import nl.zalranix.uit.services.EventService;
import nl.zalranix.uit.services.FeaturedService;
import nl.zalranix.uit.services.Resource;
import nl.zalranix.uit.views.HeadlineView;
import nl.zalranix.uit.views.ScrollView;

public class FeaturedActivity extends RegionActivity
    {
    /**
     * Views found in onCreate; loader and swipe are removed from container once loading has
     * finished.
     */
    private ViewGroup container;
    private View loader;
    private ViewPager pager;
    private View swipe;

    private final ImageLoader downloader = ImageLoader.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/uitgelicht");

        setContentView(R.layout.featured);

        pager = (ViewPager) findViewById(R.id.featured_pager);
        loader = findViewById(R.id.loader_frame);
        swipe = findViewById(R.id.swipe_frame);
        container = (ViewGroup) findViewById(R.id.featured_container);

        Resource<List<Featured>> features = FeaturedService
            .getInstance()
            .getFeatured(getRegion());
        Resource.Listener<List<Featured>> listener = new Resource.Listener<List<Featured>>()
            {
                @Override
                public void onSuccess(Resource<List<Featured>> source, List<Featured> features)
                    {
                    // An empty list is handled like a load error: the loader goes and the empty
                    // view appears.
                    if (features.size() == 0)
                        {
                        showEmpty();
                        }
                    else
                        {
                        FeaturedHandler fh = new FeaturedHandler(features);
                        pager.setAdapter(fh);
                        pager.setOnPageChangeListener(fh);

                        container.removeView(loader);
                        swipe.setVisibility(View.VISIBLE);
                        // Fades the swipe hint from opaque to invisible over 200 ms, starting 3000
                        // ms after it is shown; the end callback then removes the hint from the
                        // layout.
                        Animation animation = new AlphaAnimation(1, 0);
                        animation.setDuration(200);
                        animation.setStartOffset(3000);
                        animation.setAnimationListener(new Animation.AnimationListener()
                            {
                                @Override
                                public void onAnimationStart(Animation animation)
                                    {
                                    }

                                @Override
                                public void onAnimationRepeat(Animation animation)
                                    {
                                    }

                                @Override
                                public void onAnimationEnd(Animation animation)
                                    {
                                    container.removeView(swipe);
                                    }
                            });
                        swipe.startAnimation(animation);
                        }
                    }

                @Override
                public void onError(Resource<List<Featured>> source, Exception e)
                    {
                    showEmpty();
                    }

                private void showEmpty()
                    {
                    container.removeView(loader);
                    container.findViewById(R.id.featured_empty).setVisibility(View.VISIBLE);
                    }
            };
        // Loading starts only once the listener exists; its callbacks work on the views found
        // above.
        features.load(listener);
        }

    @Override
    protected String getActivityTitle()
        {
        return getString(R.string.featured_label);
        }

    private class FeaturedHandler extends PagerAdapter implements ViewPager.OnPageChangeListener
        {
        /**
         * Page views cached per Featured item, so a page swiped away and back reuses its view,
         * scroll listener and loaded image.
         */
        Map<Featured, ScrollView> views = new HashMap<Featured, ScrollView>();
        List<Featured> features;

        public FeaturedHandler(List<Featured> features)
            {
            this.features = features;
            }

        @Override
        public int getCount()
            {
            return features.size();
            }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
            {
            final Featured feature = features.get(position);
            ScrollView view = views.get(feature);

            if (view == null)
                {
                // Built only the first time an item is shown; later calls just add the cached view
                // back.
                view = new ScrollView(FeaturedActivity.this);
                view.setFadingEdgeLength(0);
                final ScrollView scroller = view;

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.featured_item, view, true);
                view.setBackgroundColor(Color.BLACK);

                ImageView iv = (ImageView) view.findViewById(R.id.featured_image);
                downloader.displayImage(feature.getImage().getSource().toString(), iv);

                RelativeLayout header = (RelativeLayout) view.findViewById(R.id.featured_header);
                // The header is as tall as the pager container, so the image fills the first
                // screen and the details sit below it.
                header.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    container.getHeight()));

                HeadlineView hv = (HeadlineView) view.findViewById(R.id.featured_headline);
                hv.setRegion(getRegion());
                hv.setHeadline(feature);

                TextView title = (TextView) view.findViewById(R.id.featured_title);
                title.setText(feature.getTitle());

                TextView description = (TextView) view.findViewById(R.id.featured_description);
                description.setText(feature.getDescription());

                TextView counter = (TextView) view.findViewById(R.id.featured_counter);
                // The numeric addition happens before string concatenation, so position 2 of 5
                // items reads "3 / 5".
                counter.setText(position + 1 + " / " + features.size());

                Button playdates = (Button) view.findViewById(R.id.featured_playdates);
                playdates.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                            Intent i = new Intent(FeaturedActivity.this, EventListActivity.class);
                            // Play dates are looked up by the featured item's id with the group
                            // flag false, and the events opened from that list hide their own
                            // play-dates button.
                            i.putExtra(EventListActivity.RESOURCE, EventService
                                .getInstance()
                                .getEvents(feature.getId(), false));
                            i.putExtra(EventListActivity.TITLE,
                                getResources().getString(R.string.event_playdates));

                            Bundle extras = new Bundle();
                            extras.putBoolean(EventActivity.SHOW_PLAYDATES_BTN, false);
                            i.putExtra(EventListActivity.EXTRAS, extras);

                            startActivity(i);
                            }
                    });

                final Button more = (Button) view.findViewById(R.id.featured_more);
                scroller.setOnScrollListener(new ScrollView.OnScrollListener()
                    {
                        @Override
                        public void onScrollChanged(int left, int top, int oldLeft, int oldTop)
                            {
                            // Changes the button only when the scroll crosses 10 pixels. From
                            // oldTop 4 to top 15 it switches to the "less" text, and from 15 back
                            // to 4 it returns to "more". A move that starts or ends exactly at 10
                            // changes nothing.
                            if ((oldTop > 10 && top < 10) || (oldTop < 10 && top > 10))
                                {
                                boolean selected = top > 10;
                                more.setSelected(selected);
                                more.setText(selected
                                    ? getString(R.string.button_less)
                                    : getString(R.string.button_more));
                                }
                            }
                    });
                more.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                            {
                            // The selected state records which way the button last pointed, so
                            // each tap alternates between scrolling to the top and scrolling to
                            // the details.
                            if (more.isSelected())
                                {
                                more.setSelected(false);
                                more.setText(getString(R.string.button_more));
                                scroller.smoothScrollTo(0, 0);
                                }
                            else
                                {
                                more.setSelected(true);
                                more.setText(getString(R.string.button_less));
                                // Scrolls to 60 pixels short of the container height, which brings
                                // the details under the full-height header into view.
                                scroller.smoothScrollTo(0, container.getHeight() - 60);
                                }
                            }
                    });

                views.put(feature, view);
                }

            container.addView(view);
            // The item itself is the page key; isViewFromObject and destroyItem use it to look up
            // the cached view.
            return feature;
            }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
            {
            View view = views.get(object);
            if (view != null)
                {
                // The view stays in the cache after removal, so instantiateItem can add it back
                // without rebuilding it.
                container.removeView(view);
                }
            }

        @Override
        public boolean isViewFromObject(View view, Object object)
            {
            // Reference comparison against the cached view for this key.
            return views.get(object) == view;
            }

        @Override
        public void onPageScrollStateChanged(int state)
            {
            }

        @Override
        public void onPageScrolled(int page, float offset, int offsetPixels)
            {
            // An offset of zero means the pager has settled on page. Scroll positions are reset
            // only when that page differs from the last settled one.
            if (offset == 0)
                {
                // A new page has been selected, scroll
                // all to the top
                if (current != page)
                    {
                    for (ScrollView sv : views.values())
                        {
                        sv.scrollTo(0, 0);
                        }
                    }

                current = page;
                }
            }

        @Override
        public void onPageSelected(int position)
            {
            }

        /**
         * Last settled page index. It starts at 0, so settling on the first page does not reset
         * any scrolls.
         */
        int current;
        }
    }
