/*
 * Draws a headline's title and subtitle in upper case as stacked boxes of text on the region's
 * color, each box as wide as its own line. Both texts are word-wrapped by getLines into at most
 * NUM_LINES_TITLE lines, the last one ending in an ellipsis when words remain. onMeasure sizes the
 * height from the same line counts, and onDraw builds the lines again from the view's width. The
 * size fields start as plain numbers and are replaced with ViewUtils.getPixels results in init.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.Headline;
import nl.zalranix.uit.model.Region;

public class HeadlineView extends View {
	private float TEXT_SIZE = 24;
	private float PADDING = 5;
	/**
	 * Each box starts this far above the bottom of the box before it.
	 */
	private float OVERLAP = PADDING;
	/**
	 * Not converted in init like the others; onMeasure converts it each time.
	 */
	private float MARGIN_BOTTOM = 10;
	/**
	 * Limits the subtitle lines as well as the title lines.
	 */
	private int NUM_LINES_TITLE = 3;
	
	private Headline headline;
	private Region region;
	
	private Paint titlePaint;
	private Paint subtitlePaint;
	
	private Typeface dinBold, dinRegular;
	
	public HeadlineView(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		this.init();
	}
	
	public HeadlineView(Context context) {
		super(context);
		
		this.init();
	}
	
	public HeadlineView(Context context, Headline event, Region region) {
		this(context);
		headline = event;
		this.region = region;
	}
	
	private void init() {
		// init must run only once per view, since it overwrites these fields with their converted
		// values.
		TEXT_SIZE = ViewUtils.getPixels(getContext(), TEXT_SIZE);
		PADDING = ViewUtils.getPixels(getContext(), PADDING);
		OVERLAP = ViewUtils.getPixels(getContext(), OVERLAP);
		
		dinBold = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINB____.TTF");
		dinRegular = Typeface.createFromAsset(getContext().getAssets(), "fonts/DINR____.TTF");
		
		titlePaint = new Paint();
		subtitlePaint = new Paint();
		
		titlePaint.setTypeface(dinBold);
		titlePaint.setTextSize(TEXT_SIZE);
		titlePaint.setColor(Color.WHITE);
		titlePaint.setAntiAlias(true);
		
		subtitlePaint.setTextSize(TEXT_SIZE);
		subtitlePaint.setColor(Color.WHITE);
		subtitlePaint.setAntiAlias(true);
		
		subtitlePaint.setTypeface(dinRegular);
	}
	
	public void setHeadline(Headline headline) {
		this.headline = headline;
	}
	
	public void setRegion(Region region) {
		this.region = region;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = ViewUtils.getPixels(getContext(), MARGIN_BOTTOM);
		int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
		
		List<String> titleLines = getTitleLines(measureWidth);
		List<String> subtitleLines = getSubtitleLines(measureWidth);
		
		// Each line adds text size plus two paddings minus the overlap, and each block one
		// overlap; e.g. with 24, 5 and 5 pixels two title lines add 2 × 29 + 5 = 63, and an empty
		// subtitle still adds 5. += cuts the float sum to int.
		measureHeight += titleLines.size() * (titlePaint.getTextSize() + PADDING * 2 - OVERLAP) + OVERLAP;
		measureHeight += subtitleLines.size() * (subtitlePaint.getTextSize() + PADDING * 2 - OVERLAP) + OVERLAP;
		
		setMeasuredDimension(measureWidth, measureHeight);
	}
	
	
	private String getLine(ListIterator<String> words, Paint paint, int maxWidth, boolean lastLine) {
		if (!words.hasNext())
			return null;
		
		// The first word is always taken, even when wider than maxWidth, so each call consumes at
		// least one word.
		String currentLine = words.next();
		boolean breaked = false;
		
		while (words.hasNext() && !breaked) {
			String nextLine = currentLine + " " + words.next();
			nextLine = nextLine.trim(); // In case nextLine is equal to currentLine +  " "
			
			// Words are added while the joined line stays strictly narrower than maxWidth.
			if (paint.measureText(nextLine) < maxWidth) {
				currentLine = nextLine;
			} else {
				// Steps back so the word that did not fit starts the next line.
				words.previous();
				breaked = true;
			}
		}
		
		// Only the last allowed line gets the ellipsis, and only when words are left over.
		if (lastLine && words.hasNext()) {
			currentLine += "...";
		}
		
		return currentLine;
	}
	
	private List<String> getLines(ListIterator<String> words, Paint paint, int maxWidth) {
		List<String> lines = new ArrayList<String>();
		String line;
		
		// lastLine is true while the third line is built; getLine runs before the size check, so
		// once three lines exist one more line is read and not added.
		while ((line = getLine(words, paint, maxWidth, lines.size() == NUM_LINES_TITLE - 1)) != null && lines.size() < NUM_LINES_TITLE)
			lines.add(line);
			
		return lines;
	}
	
	private List<String> getSubtitleLines(int width) {
		List<String> subtitleLines;
		
		if (headline == null || headline.getSubtitle() == null || headline.getSubtitle().equals("")) {
			subtitleLines = new ArrayList<String>();
		} else {			
			// Text is inset by PADDING on both sides of its box, so lines get the width minus two
			// paddings.
			int maxWidth = (int) (width - PADDING * 2);
			ListIterator<String> artistListIterator = Arrays.asList(headline.getSubtitle().toUpperCase().split(" ")).listIterator();
			subtitleLines = getLines(artistListIterator, subtitlePaint, maxWidth);
		}
		
		return subtitleLines;
	}
	
	private List<String> getTitleLines(int width) {
		List<String> titleLines;
		
		if (headline == null) {
			titleLines = new ArrayList<String>();
		} else {			
			int maxWidth = (int) (width - PADDING * 2);
			// The title is upper-cased in the default locale and split on single spaces.
			ListIterator<String> titleListIterator = Arrays.asList(headline.getTitle().toString().toUpperCase().split(" ")).listIterator();
			titleLines = getLines(titleListIterator, titlePaint, maxWidth);
		}
		
		return titleLines;
	}
	
	private int getColor() {
		// Falls back to the uitmarkt_color resource when no region is set.
		return region == null ? getResources().getColor(R.color.uitmarkt_color) : region.color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
		if (headline != null) {
			int y = 0, w = getWidth();
			
			Paint backPaint = new Paint();
			backPaint.setColor(getColor());
			backPaint.setStyle(Paint.Style.FILL);
			
			for (String line : getTitleLines(w)) {
				float x2 = PADDING * 2 + titlePaint.measureText(line);
				float y2 = titlePaint.getTextSize() + y + PADDING * 2;
				// The box runs from the left edge to the text width plus both paddings and is text
				// size plus two paddings high.
				canvas.drawRect(0, y, x2, y2, backPaint);
				// ascent is negative, so subtracting it puts the baseline one ascent below the top
				// padding, then 5 pixels higher.
				canvas.drawText(line, PADDING, PADDING + y - titlePaint.ascent() - 5, titlePaint);
				y += titlePaint.getTextSize() + PADDING * 2 - OVERLAP;
			}
			
			// Subtitle boxes continue from where the title boxes ended.
			for (String line : getSubtitleLines(w)) {
				float x2 = PADDING * 2 + subtitlePaint.measureText(line);
				float y2 = subtitlePaint.getTextSize() + y + PADDING * 2;
				canvas.drawRect(0, y, x2, y2, backPaint); 
				canvas.drawText(line, PADDING, PADDING + y - subtitlePaint.ascent() - 5, subtitlePaint);
				y += subtitlePaint.getTextSize() + PADDING * 2 - OVERLAP;
			}
		}
	}
}
