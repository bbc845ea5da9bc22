/*
 * Shows the featured items as full-screen pages in a ViewPager, one scrollable card per item, read
 * from UitmarktService. FeaturedHandler is both the pager's adapter and its page-change listener:
 * it builds each card once, caches it in a map keyed by the Featured item, and returns that item
 * as the page key. On create, a swipe hint fades out after a short delay. On every resume the card
 * headers are resized once the pager has been laid out, so each header fills the visible height
 * and the text below starts off-screen until the user scrolls or taps the more button.
 */
package nl.zalranix.uit.markt.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.zalranix.uit.R;
import nl.zalranix.uit.activities.ContextActivity;
import nl.zalranix.uit.markt.model.Featured;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.views.HeadlineView;
import nl.zalranix.uit.views.ScrollView;

public class FeaturedActivity extends ContextActivity {
    private FeaturedHandler handler;

    private ViewPager pager;

    private View loader;

    private View swipe;

    private ViewGroup container;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker.trackPageView("/uitmarkt/uitgelicht");

        setContentView(R.layout.featured);

        pager = (ViewPager) findViewById(R.id.featured_pager);
        loader = findViewById(R.id.loader_frame);
        swipe = findViewById(R.id.swipe_frame);
        container = (ViewGroup) findViewById(R.id.featured_container);

        List<Featured> featuredList = UitmarktService.getInstance().getFeatured();

        handler = new FeaturedHandler(featuredList);
        pager.setAdapter(handler);
        pager.setOnPageChangeListener(handler);

        // The loader is removed right away because the list is read synchronously above. The swipe
        // hint stays for 3000 ms, fades over 200 ms, and is then taken out of the container when
        // the animation ends, so it no longer covers the pager.
        container.removeView(loader);
        swipe.setVisibility(View.VISIBLE);
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(200);
		animation.setStartOffset(3000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				container.removeView(swipe);
			}

			public void onAnimationRepeat(Animation animation) {}

			public void onAnimationStart(Animation animation) {}
		});
        swipe.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Heights read before layout can be zero, so the listener waits for the first global
        // layout and removes itself so it runs once per resume. It then resizes every cached
        // header to the container's measured height.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                pager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                handler.resetHeights();
            }
        });
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.featured_label);
    }

    /**
     * Holds the cache of built cards in views. current is the index of the last page the pager
     * came to rest on.
     */
    private class FeaturedHandler extends PagerAdapter implements ViewPager.OnPageChangeListener {
        List<Featured> features;

        Map<Featured, ScrollView> views = new HashMap<Featured, ScrollView>();

        int current;

        public FeaturedHandler(final List<Featured> features) {
            this.features = features;
        }

        @Override
        public int getCount() {
            return features.size();
        }

        /**
         * Builds a card only the first time its item is requested and reuses the cached card after
         * that. Either way the card is added to the pager, and the Featured item itself is
         * returned as the page key, which isViewFromObject and destroyItem map back to the card.
         * Here container is the pager argument, which shadows the activity's field of the same
         * name.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final Featured featured = features.get(position);
            ScrollView view = views.get(featured);

            if (view == null) {
                view = new ScrollView(FeaturedActivity.this);
                view.setFadingEdgeLength(0);
                final ScrollView scroller = view;

    			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                inflater.inflate(R.layout.featured_item, view, true);

                view.setBackgroundColor(Color.BLACK);

                ImageView iv = (ImageView) view.findViewById(R.id.featured_image);
                if (featured.image != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(featured.image);
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                RelativeLayout header = (RelativeLayout) view.findViewById(R.id.featured_header);
                // The header takes the pager's full height, so the title and description sit below
                // the first screen. The pager may not be measured yet at this point, and
                // resetHeights later sets the measured height.
                header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, container.getHeight()));

                HeadlineView hv = (HeadlineView) view.findViewById(R.id.featured_headline);
                hv.setHeadline(featured);

                TextView title = (TextView) view.findViewById(R.id.featured_title);
                title.setText(featured.getTitle());

                TextView description = (TextView) view.findViewById(R.id.featured_description);
                description.setText(featured.description);

                TextView counter = (TextView) view.findViewById(R.id.featured_counter);
                // The counter is one-based: position 0 of 5 items shows "1 / 5".
                counter.setText((position + 1) + " / " + features.size());

                Button playdates = (Button) view.findViewById(R.id.featured_playdates);
                // The button is shown only when it has somewhere to go. Genre is checked first, so
                // an item with both a genre and an event opens GenreActivity with that genre's
                // event filter.
                if (featured.event != null || featured.genre != null) {
                    playdates.setText(featured.buttonLabel);
                    playdates.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            Intent intent = null;

                            if (featured.genre != null) {
                                intent = new Intent(FeaturedActivity.this, GenreActivity.class);
                                intent.putExtra(GenreActivity.GENRE, featured.genre);
                                intent.putExtra(GenreActivity.EVENT_FILTER, UitmarktService.getInstance().getEventFilter(featured.genre));
                            } else if (featured.event != null) {
                                intent = new Intent(FeaturedActivity.this, EventActivity.class);
                                intent.putExtra(EventActivity.EVENT, featured.event);
                            }

                            startActivity(intent);
                        }
                    });
                } else {
                    playdates.setVisibility(View.GONE);
                }

                final Button more = (Button) view.findViewById(R.id.featured_more);

                scroller.setOnScrollListener(new ScrollView.OnScrollListener() {
                    public void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
                        // The button only changes when the scroll crosses the 10 px line, so
                        // ordinary scroll events do not keep resetting its text. 10 px itself
                        // counts as above the line.
                        if (oldY > 10 && y <= 10 || oldY <= 10 && y > 10) {
                            more.setSelected(y > 10);
                            more.setText(y > 10 ? getString(R.string.button_less) : getString(R.string.button_more));
                        }
                    }
                });

                // The selected state tracks whether the card is scrolled open. Tapping while
                // closed scrolls to 60 px short of the pager height (an 800 px pager gives y 740)
                // and shows the less label. Tapping again scrolls back to the top.
                more.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        if (!more.isSelected()) {
                            more.setSelected(true);
                            more.setText(getString(R.string.button_less));
                            scroller.smoothScrollTo(0, container.getHeight() - 60);
                        } else {
                            more.setSelected(false);
                            more.setText(getString(R.string.button_more));
                            scroller.smoothScrollTo(0, 0);
                        }
                    }
                });

                views.put(featured, view);
            }

            container.addView(view);

            return featured;
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // Only detaches the view; the card stays in the map, so returning to the page re-adds
            // the same instance with its listeners.
            View view = views.get(object);
            if (view != null) {
                container.removeView(view);
            }
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Compares by identity against the cached card for the key that instantiateItem
            // returned.
            return views.get(object) == view;
        }

        /**
         * Uses the activity's container height, which is the measured height once layout has run.
         */
        public void resetHeights() {
            for (final View view : views.values()) {
                RelativeLayout header = (RelativeLayout) view.findViewById(R.id.featured_header);
                header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, container.getHeight()));
            }
        }

        public void onPageScrollStateChanged(final int state) {
        }

        /**
         * An offset of 0 means the pager has settled on index. When that differs from the previous
         * resting page, every cached card is scrolled back to its top, so a revisited card starts
         * at the top. Calls made mid-swipe, with a non-zero offset, change nothing.
         */
        public void onPageScrolled(final int index, final float offset, final int pixels) {
            if (offset == 0d) {
                if (current != index) {
                    for (final ScrollView sv : views.values()) {
                        sv.scrollTo(0, 0);
                    }
                }
                current = index;
            }
        }

        public void onPageSelected(final int index) {
        }
    }
}
