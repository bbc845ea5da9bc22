/*
 * Draws a region tile as an image button: a thumbnail, the region's name centred beneath it, and a
 * colored shape with an overlay image placed through a fixed design grid over the thumbnail.
 * onMeasure sets the height from the width and computes the shared pixel sizes that every drawing
 * method reads, so it must run before any drawing. A state list background draws a tinted rounded
 * outline when the button is pressed and then repaints the whole tile over that tint.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageButton;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.Region;

public class RegionButton extends ImageButton {

	private static final int RADIUS_DP = 3;
	private static final int TEXT_DP = 14;
	private static final int PADDING_DP = 5;

	/**
	 * These sizes are shared by all instances and stay -1 until the first onMeasure; each measure
	 * recomputes them from that view's display density.
	 */
	private static int RADIUS_PX = -1;
	private static int TEXT_PX = -1;
	private static int PADDING_PX = -1;

	private Region region;
	private Drawable thumb;
	private boolean inverted = false;

	public RegionButton(Context context) {
		super(context);
	}

	public RegionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegionButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor and the two-argument one set region and thumb, and the drawing code
	 * reads both.
	 */
	public RegionButton(Region region, Context context, boolean inverted) {
		super(context);
		this.inverted = inverted;
		this.region = region;
		this.thumb = getResources().getDrawable(region.getVisualResource());

		StateListDrawable sld = new StateListDrawable();
		sld.addState(View.PRESSED_ENABLED_STATE_SET, new PressedDrawable());
		// Entries are matched in order, so pressed-and-enabled wins, and the wildcard entry uses
		// the button's current image drawable for every other state.
		sld.addState(StateSet.WILD_CARD, getDrawable());
		setBackgroundDrawable(sld);
	}

	public RegionButton(Region region, Context context) {
		this(region, context, false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		RADIUS_PX = ViewUtils.getPixels(getContext(), RADIUS_DP);
		TEXT_PX = ViewUtils.getPixels(getContext(), TEXT_DP);
		PADDING_PX = ViewUtils.getPixels(getContext(), PADDING_DP);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example at density 1.5: padding 8 and text 21, so a width of 200 gives 150 + 16 + 21 =
		// 187; the height mode of the spec is ignored.
		int height = (width * 3) / 4 + 2*PADDING_PX + TEXT_PX;

		setMeasuredDimension(width, height);
	}

	/**
	 * Outline of the whole button with square top corners and bottom corners rounded by RADIUS_PX,
	 * used for the pressed tint.
	 */
	private Path getSelectionBackgroundPath(float w, float h) {
		Path p = new Path();

		p.moveTo(0, 0);

		// Define rectangle.
		p.lineTo(w, 0);
		p.lineTo(w, h - RADIUS_PX);

		// This arc sweeps from 0 to 90 degrees, turning from the right edge to the bottom edge.
		p.arcTo(new RectF(w - RADIUS_PX * 2, h - RADIUS_PX * 2, w, h), 0, 90);

		p.lineTo(RADIUS_PX, h);

		p.arcTo(new RectF(0, h - RADIUS_PX * 2, RADIUS_PX * 2, h), 90, 90);
		p.lineTo(0, 0);

		p.close();

		return p;
	}

	/**
	 * The same kind of outline inset by PADDING_PX, used for the translucent panel behind inverted
	 * buttons.
	 */
	private Path getBackgroundPath(float w, float h) {
		Path p = new Path();

		p.moveTo(PADDING_PX, PADDING_PX);

		// Define rectangle.
		p.lineTo(w - PADDING_PX, PADDING_PX);
		p.lineTo(w - PADDING_PX, h - PADDING_PX - RADIUS_PX);

		p.arcTo(new RectF(w - PADDING_PX - RADIUS_PX * 2, h - PADDING_PX - RADIUS_PX * 2, w - PADDING_PX, h - PADDING_PX), 0, 90);

		p.lineTo(RADIUS_PX, h - PADDING_PX);

		p.arcTo(new RectF(PADDING_PX, h - PADDING_PX - RADIUS_PX * 2, RADIUS_PX * 2 + PADDING_PX, h - PADDING_PX), 90, 90);
		p.lineTo(PADDING_PX, PADDING_PX);

		p.close();

		return p;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int pxW = getWidth();
		int pxH = getHeight();

		if (inverted) {
			Paint p = new Paint();
			p.setColor(Color.argb(32, 255, 255, 255));
			canvas.drawPath(getBackgroundPath(pxW, pxH), p);
		}

		// The call order sets the stacking: panel, thumbnail, name, then the logo on top of the
		// thumbnail.
		drawBackground(canvas);

		drawText(canvas);

		drawLogo(canvas);
	}

	private void drawBackground(Canvas canvas) {
		int pxW = getWidth();
		int pxH = getHeight();

		// With width 200, height 187, padding 8 and text 21, the thumbnail fills (16, 16) to (184,
		// 142), which leaves room for the name below.
		thumb.setBounds(PADDING_PX*2, PADDING_PX*2,
						pxW - PADDING_PX*2, pxH - PADDING_PX * 3 - TEXT_PX);
		thumb.draw(canvas);
	}

	private void drawLogo(Canvas canvas) {
		int pxW = getWidth();
		int pxH = getHeight();

		Path logo = new Path();
		Matrix m = new Matrix();
		// The shape and overlay coordinates below are in a 92 by 70 design space. START scales
		// that space uniformly to fit the thumbnail area and aligns it top-left. The translation
		// then moves it right by twice the padding and down by one padding.
		m.setRectToRect(new RectF(0, 0, 92, 70), // Design width/height
				new RectF(0, 0, pxW - PADDING_PX*2, pxH - PADDING_PX * 3 - TEXT_PX),
				Matrix.ScaleToFit.START);
		m.postTranslate(PADDING_PX*2, PADDING_PX);

		logo.moveTo(6, 32); // Move to left/top
		logo.lineTo(61, 32);
		logo.lineTo(61, 54);
		logo.lineTo(47, 54);
		logo.lineTo(47, 61);
		logo.lineTo(6, 61);
		logo.close();

		logo.transform(m);

		Paint p = new Paint();
		p.setColor(region.color);

		canvas.drawPath(logo, p);

		Drawable d = getResources().getDrawable(R.drawable.uit_overlay);

		// The overlay box goes through the same matrix and is rounded to whole pixels, so it stays
		// aligned with the shape.
		RectF rect = new RectF(10, 35, 41, 56);
		m.mapRect(rect);
		Rect rectDst = new Rect();
		rect.round(rectDst);

		d.setBounds(rectDst);
		d.draw(canvas);
	}

	private void drawText(Canvas canvas) {
		int pxW = getWidth();
		int pxH = getHeight();

		Paint textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(TEXT_PX);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(inverted ? Color.WHITE : Color.BLACK);
		// The baseline sits half a text size above the bottom padding, which is 187 - 8 - 10 = 169
		// in the example above.
		canvas.drawText(region.name, pxW/2, pxH - PADDING_PX - TEXT_PX/2, textPaint);
	}

	public Region getRegion() {
		return region;
	}

	private class PressedDrawable extends Drawable {

		@Override
		public void draw(Canvas canvas) {
			float w = getWidth();
			float h = getHeight();

			Paint p = new Paint();
			p.setColor(inverted ? Color.argb(64, 255, 255, 255) : Color.argb(16, 0, 0, 0));
			canvas.drawPath(getSelectionBackgroundPath(w, h), p);

			// Repainting the button's content here puts the full tile over the pressed tint.
			RegionButton.this.onDraw(canvas);
		}

		@Override
		public int getOpacity() {
			// This drawable reports itself as translucent and ignores alpha and color filters, so
			// the state list cannot fade it.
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

}
