/*
 * Styles a radio button as a tab whose background changes with its state. The hilight-color
 * constructor builds a state list of three drawables. Every state draws a thin divider on the
 * right edge; pressed adds a translucent white fill, and selected adds a colored bar along the
 * bottom. The constructors without a color never call init, so they keep the normal radio button
 * look.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.RadioButton;

public class TabButton extends RadioButton {

	private int hilightColor;

	public TabButton(Context context) {
		super(context);
	}

	public TabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TabButton(Context context, int hilightColor) {
		// Passing null attributes and style 0 applies no default style, so init alone sets the
		// background and the text color.
		super(context, null, 0);

		this.hilightColor = hilightColor;

		init();
	}

	protected void drawDivider(Drawable d, Canvas canvas) {
		Rect bounds = d.getBounds();
		Paint p = new Paint();

		final float STROKE_SIZE = 1.0f;
		final int DIVIDER_BOTTOM_MARGIN = 15;
		final int DIVIDER_TOP_MARGIN = 10;

		p.setStrokeWidth(STROKE_SIZE);
		p.setColor(Color.argb(64, 255, 255, 255));
		p.setStyle(Paint.Style.STROKE);

		// The margins are raw pixels, not dip: the line runs from 10 px below the top to 15 px
		// above the bottom, one pixel in from the right edge.
		canvas.drawLine(bounds.right -1, bounds.top + DIVIDER_TOP_MARGIN,
				bounds.right -1, bounds.bottom - DIVIDER_BOTTOM_MARGIN, p);
	}

	protected void drawHandle(Drawable d, Canvas canvas, int color) {
		Rect bounds = d.getBounds();
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		// The bar is 6 dip tall, for example 9 px at density 1.5, and sits flush with the bottom
		// of the bounds.
		canvas.drawRect(bounds.left, bounds.bottom - ViewUtils.getPixels(getContext(), 6),
				bounds.right, bounds.bottom, p);
	}

	protected void init() {
		StateListDrawable sld = new StateListDrawable();
		// The first matching entry wins, so pressed takes priority over selected, and the wildcard
		// entry must come last.
		sld.addState(PRESSED_ENABLED_STATE_SET, new Pressed());
		sld.addState(ENABLED_SELECTED_STATE_SET, new Selected());
		sld.addState(StateSet.WILD_CARD, new Default());

		// The text is white in all three states.
		ColorStateList colors = new ColorStateList(
		        new int[][] { PRESSED_ENABLED_STATE_SET, ENABLED_SELECTED_STATE_SET, StateSet.WILD_CARD },
		        new int[] { Color.WHITE, Color.WHITE, Color.WHITE }
		);

		setBackgroundDrawable(sld);
		setTextColor(colors);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	/**
	 * Shared base that reports itself as translucent and ignores alpha and color filters, so
	 * subclasses only need to draw.
	 */
	protected abstract class AbstractDrawable extends Drawable {

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}

		@Override
		public void setAlpha(int alpha) {
			// Do nothing.
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			// Do nothing.
		}

	}

	protected class Default extends AbstractDrawable {

		@Override
		public void draw(Canvas canvas) {
			drawDivider(this, canvas);
		}

	}

	private class Pressed extends AbstractDrawable {

		@Override
		public void draw(Canvas canvas) {
			Paint p = new Paint();
			p.setColor(Color.argb(64, 255, 255, 255));
			p.setStyle(Paint.Style.FILL);
			canvas.drawRect(getBounds(), p);

			drawDivider(this, canvas);
		}

	}

	protected class Selected extends AbstractDrawable {

		@Override
		public void draw(Canvas canvas) {
			drawHandle(this, canvas, hilightColor);
			drawDivider(this, canvas);
		}

	}

}
