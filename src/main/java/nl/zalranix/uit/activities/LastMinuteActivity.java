/*
 * Shows the region's last-minute event list beneath a header built from Region fields. The header
 * holds a background image fetched with Universal Image Loader, the region's last-minute text, and
 * a locations button. The button opens WebViewActivity at the region's more-info URL, or is hidden
 * when that string does not parse as a URL. updateAdapter also replaces the empty-list text with a
 * last-minute message each time the inherited update runs.
 */
package nl.zalranix.uit.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.net.MalformedURLException;
import java.net.URL;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.model.Media;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.InfiniteResource;

public class LastMinuteActivity extends EventListActivity
{
    private final static int header = R.layout.lmts_header;

    /**
     * The loader's shared singleton; every display and cancel call below goes through this one
     * instance.
     */
    private final ImageLoader downloader = ImageLoader.getInstance();
    @Override
    protected void initListView()
    {
        super.initListView();

        final Region region = getRegion();
        tracker.trackPageView("/zalranix/" + Util.urlEncode(eventContext.getTitle()) + "/lmts");

        LayoutInflater layoutInflater = LayoutInflater.from(getBaseContext());

        LinearLayout view = (LinearLayout)layoutInflater.inflate(header, null);

        final ImageView imageView = (ImageView)view.findViewById(R.id.lmts_header_image);

        // With an image, the download runs asynchronously and the bitmap is set in the completion
        // callback. Without one, the view is cleared instead.
        Media.Image image = region.getLmtsBackgroundImage();
        if (image != null)
        {
            // Of the four callbacks, only completion does any work. After a start, failure or
            // cancellation, the ImageView keeps whatever it showed before.
            downloader.displayImage(image.getSource().toString(), imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason reason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // This marks the bitmap as an extra-high-density image, so Android scales
                    // it on other screens.
                    bitmap.setDensity(DisplayMetrics.DENSITY_XHIGH);
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }
        else
        {
            // Cancels any display task still tied to this ImageView, so a late download cannot
            // overwrite the transparent drawable set next.
            downloader.cancelDisplayTask(imageView);
            imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }


        TextView content = (TextView)view.findViewById(R.id.lmts_content);
        // The text comes straight from the region's public field, with no null or empty check
        // before setText.
        content.setText(region.lmtsContent);

        Button locations = (Button)view.findViewById(R.id.lmts_locations);

        try
        {
            // Parsing happens once, while the header is built. The final URL is captured by the
            // click listener, and a parse failure skips the listener and lands in the catch below.
            final URL moreInfoURL = new URL(region.lmtsUrlMoreInfo);
            locations.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(LastMinuteActivity.this, WebViewActivity.class);
                    intent.putExtra(WebViewActivity.URL, moreInfoURL);
                    intent.putExtra(WebViewActivity.TITLE, getResources().getString(R.string.lmts_locations));
                    // The analytics path reuses the same "/zalranix/<encoded title>" prefix as the
                    // page views, followed by "/verkooppunten".
                    intent.putExtra(WebViewActivity.ANALYTICS_URL,
                            "/zalranix/" + Util.urlEncode(eventContext.getTitle())
                            + "/verkooppunten");

                    startActivity(intent);
                }
            });
        }
        catch (MalformedURLException mue)
        {
            locations.setVisibility(View.GONE);
        }

        // The header is added only after super.initListView() and after every child has been
        // filled in.
        listView.addHeaderView(view);
    }

    @Override
    protected void updateAdapter(InfiniteResource<Event> events)
    {
        // The inherited update runs first. The empty text is then set on the adapter that
        // getResourceAdapter() returns, so the last-minute message is the one shown for an empty
        // list.
        super.updateAdapter(events);
        getResourceAdapter().setEmptyText(getString(R.string.lmts_empty));
    }
}
