/*
 * Static helpers for views: a one-button alert dialog, a padded and centred progress indicator
 * sized for a list row, a URL with its scheme removed for display, and the dip-to-pixel conversion
 * that the custom buttons use.
 */
package nl.zalranix.uit.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtils {

	/**
	 * The first group is greedy, so it runs to the last "://"; the second group is everything
	 * after it.
	 */
	public static final Pattern PROTOCOL_STRIPPER = Pattern.compile("(.*://)(.*)?");

	public static void alert(Context context, String error, DialogInterface.OnClickListener listener) {
		AlertDialog alert = new AlertDialog.Builder(context).create();
		alert.setMessage(error);
		alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", listener);
		alert.show();
	}

	public static void alert(Context context, String error) {
		// The default listener only dismisses the dialog.
		alert(context, error, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			}

		});
	}

	/**
	 * Create a view holding a centered, indeterminate progress bar. The view
	 * can be added to a parent container.
	 * @param context The context.
	 * @return The view, which contains the progress bar.
	 */
	public static View createProgressView(Context context) {
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleInverse);
		pb.setIndeterminate(true);

		Drawable pd = pb.getIndeterminateDrawable();

		FrameLayout fl = new FrameLayout(context);
		// AbsListView layout parameters let the container be added to a list, for example as a
		// footer row.
		fl.setLayoutParams(new AbsListView.LayoutParams(
		        AbsListView.LayoutParams.FILL_PARENT,
		        AbsListView.LayoutParams.WRAP_CONTENT));

		// The bar takes the intrinsic size of its indeterminate drawable and is centred inside 20
		// px of raw padding.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
		        pd.getIntrinsicWidth(), pd.getIntrinsicHeight(), Gravity.CENTER);
		fl.setPadding(20, 20, 20, 20);
		pb.setLayoutParams(lp);

		fl.addView(pb);

		return fl;
	}

	public static String getDisplayUrl(String url) {
		Matcher matcher = ViewUtils.PROTOCOL_STRIPPER.matcher(url);
		if (!matcher.find()) {
			// No protocol to strip.
			return url;
		}
		return matcher.group(2);
	}

	public static int getPixels(Context context, float dip) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 5 dip at
	    // density 1.5 gives 8, and 3 dip at density 0.75 gives 2.
	    return (int) ((metrics.density * dip) + 0.5f);
	}

}
