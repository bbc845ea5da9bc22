/*
 * Day button for the calendar strip that shows the weekday and day number of its date and marks
 * today and past days with extra drawable states. init sets a state-driven background, text colors
 * and a fixed size. setDay stores the date, rewrites the label and refreshes the drawable state;
 * onCreateDrawableState then adds the today or past state that the background and colors react to.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.view.Gravity;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.zalranix.uit.R;

public class CalendarDayButton extends TabButton {
	private Date day;

	/**
	 * Each set holds two attributes, matching the two spare slots reserved in
	 * onCreateDrawableState.
	 */
	private final static int[] TODAY_STATE_SET = {R.attr.state_today, android.R.attr.state_enabled};
	private final static int[] PAST_STATE_SET = {R.attr.state_past, android.R.attr.state_enabled};
	
	public CalendarDayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CalendarDayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CalendarDayButton(Context context, int hilightColor) {
		super(context, hilightColor);
	}
	
	public CalendarDayButton(Context context) {
		super(context);
	}
	
	@Override
	protected void init() {
		// StateListDrawable uses the first added state that matches, so pressed wins over
		// selected, selected over today and today over past.
		StateListDrawable sld = new StateListDrawable();
		
		sld.addState(Button.PRESSED_ENABLED_STATE_SET, new Pressed());
		sld.addState(Button.ENABLED_SELECTED_STATE_SET, new Selected());
		sld.addState(TODAY_STATE_SET, new Today());
		sld.addState(PAST_STATE_SET, new Past());
		sld.addState(StateSet.WILD_CARD, new Default());
		
		// ColorStateList also takes the first match, but here today and past come before selected,
		// so a selected past day keeps the gray text.
		ColorStateList colors = new ColorStateList(
                new int[][] { Button.PRESSED_ENABLED_STATE_SET, TODAY_STATE_SET, PAST_STATE_SET, Button.ENABLED_SELECTED_STATE_SET, StateSet.WILD_CARD },
                new int[] { Color.WHITE, Color.WHITE, Color.parseColor("#666666"), Color.WHITE, Color.WHITE }
        );
		
		this.setBackgroundDrawable(sld);
		this.setTextColor(colors);
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setTextSize(12);
		
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		this.setMinWidth(0);
		// 44 dp rounded to the nearest pixel, e.g. density 1.5 gives 66.5, cut to 66.
		this.setWidth((int) ((44 * metrics.density) + 0.5f));
		this.setPadding(0,
				(int) ((3 * metrics.density) + 0.5f),
				0,
				(int) ((8 * metrics.density) + 0.5f)
		);
	}
	
	private static Date getDay(Date date) {
		// Gives back a Date for the same instant as the one passed; the time of day is kept.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		
		calendar.setTime(date);
		
		return calendar.getTime();
	}
	
	@Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // The two extra slots leave room for the two attributes of TODAY_STATE_SET or
        // PAST_STATE_SET.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        
        Date today = getDay(Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTime());

        // Today is tested first, so a day that is today never gets the past state; with no day
        // set, neither state is added.
        if (day != null && DateUtils.isToday(day.getTime())) {
            mergeDrawableStates(drawableState, TODAY_STATE_SET);
        } else if (day != null && today.after(day)) {
        	mergeDrawableStates(drawableState, PAST_STATE_SET);
        }

        return drawableState;
    }
	
	private void update() {
		if (day != null) {			
			Calendar c = Calendar.getInstance();
			c.setTime(day); 
			// The label is the short weekday name in the default locale, a line break and the day
			// of the month, e.g. Mon above 5.
			SimpleDateFormat day_format = new SimpleDateFormat("E");
			
			String dayName = day_format.format(day);
			
			this.setText(dayName + "\n" + c.get(Calendar.DATE));			
		}
	}
	
	public void setDay(Date date) {
		this.day = CalendarDayButton.getDay(date);
		update();
		// Needed so the today or past state is worked out again for the new day.
		refreshDrawableState();
	}
	
	public Date getDay() {
		return this.day;
	}
	
	private class Pressed extends AbstractDrawable {
		public void draw(Canvas canvas) {
			Paint p = new Paint();
			// White at alpha 64 of 255, about a quarter, over the whole bounds.
			p.setColor(Color.argb(64, 255, 255, 255));
	        p.setStyle(Paint.Style.FILL);
	        
	        canvas.drawRect(getBounds(), p);
	        drawDivider(this, canvas);	        
		}
	}
	
	private class Past extends AbstractDrawable {

		@Override
		public void draw(Canvas canvas) {
			drawDivider(this, canvas);
		}
		
	}
	
	private class Today extends AbstractDrawable {

		@Override
		public void draw(Canvas canvas) {
			drawHandle(this, canvas, Color.parseColor("#666666"));
			drawDivider(this, canvas);
		}
		
	}
}
