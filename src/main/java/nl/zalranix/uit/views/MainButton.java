/*
 * Builds a button with an icon drawn above its label and with text color, background, size,
 * padding and gravity set from resources. The labelled constructors load a light and a dark icon
 * and show the light one. setInverted then switches to the dark icon, another text color and a
 * dark background.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import nl.zalranix.uit.R;

public class MainButton extends Button {

	private Drawable iconLight;
	private Drawable iconDark;

	public MainButton(Context context) {
		super(context);
	}

	public MainButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MainButton(Context context, int id, int label, int iconLight, int iconDark) {
		this(context, id, context.getString(label), iconLight, iconDark);
	}

	public MainButton(Context context, int id, String label, int iconLight, int iconDark) {
		super(context);

		setText(label);
		setId(id);
		this.iconLight = getResources().getDrawable(iconLight);
		this.iconDark = getResources().getDrawable(iconDark);

		setCompoundDrawablesWithIntrinsicBounds(null, this.iconLight, null, null);
		setTextColor(getResources().getColor(R.color.mainbutton_text));
		setBackgroundResource(R.drawable.button_states);

		setTextSize(14);
		// Padding is given in dip and converted to pixels, so 2 and 5 dip become 3 and 8 px at
		// density 1.5.
		setPadding(getPixels(2), getPixels(5), getPixels(2), getPixels(5));
		setFocusable(true);
		setClickable(true);
		setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
	}

	private int getPixels(float dip) {
		return ViewUtils.getPixels(getContext(), dip);
	}

	/**
	 * Only the labelled constructors load the icons; on a button made any other way iconDark is
	 * null, and this call clears the top icon.
	 */
	public void setInverted() {
		setTextColor(getResources().getColor(R.color.button_text));
		setBackgroundResource(R.drawable.button_states_dark);
		setCompoundDrawablesWithIntrinsicBounds(null, iconDark, null, null);
	}
}
