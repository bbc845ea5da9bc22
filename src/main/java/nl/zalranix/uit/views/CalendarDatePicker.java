/*
 * Shows one month as a horizontal strip of day buttons with back and next arrows, and tracks a
 * selected date. viewedCalendar holds the month on screen and selectedCalendar the chosen day.
 * update redraws the strip from both, and arrows, day clicks and setDate all end in it. The 31
 * CalendarDayButton children are made once in init and reused for every month, with the surplus
 * hidden; a chosen date is reported to the OnDateChangeListener and its button is scrolled to the
 * center.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.zalranix.uit.R;

public class CalendarDatePicker extends LinearLayout implements View.OnClickListener {
	private OnDateChangeListener listener = null;
	private RadioGroup dayGroup;
	private LinearLayout days;
	private HorizontalScrollView dayScroller;
	private Calendar viewedCalendar;
	private Calendar selectedCalendar;
	/**
	 * Passed to every day button in init, so the constructors that take it assign it before
	 * calling init; the others keep white.
	 */
	private int hilightColor = Color.WHITE;
	
	public interface OnDateChangeListener {
		public void onDateChange(CalendarDatePicker view, Date day);
	}
	
	public CalendarDatePicker(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public CalendarDatePicker(Context context) {
		this(context, null);
	}
	
	public CalendarDatePicker(Context context, int hilightColor) {
		super(context);
		this.hilightColor = hilightColor;
		init();
	}

	public CalendarDatePicker(Context context, AttributeSet attr, int hilightColor) {
		super(context, attr);
		this.hilightColor = hilightColor;
		init();
	}
	
	private void init() {
		LayoutInflater factory = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    factory.inflate(R.layout.calendar_picker, this);
	    
	    this.days = (LinearLayout) findViewById(R.id.days);
	    
	    this.viewedCalendar = Calendar.getInstance(TimeZone.getDefault());
	    this.selectedCalendar = (Calendar) viewedCalendar.clone();
	    
	    this.dayScroller = (HorizontalScrollView) findViewById(R.id.dayScroller);

	    this.dayGroup = new RadioGroup(getContext());
	    dayGroup.setOrientation(RadioGroup.HORIZONTAL);
	    this.days.addView(dayGroup);
	    
	    // 31 buttons cover the longest month; update hides those past the month's end.
	    for (int i = 0; i < 31; i++) {
	    	CalendarDayButton b = new CalendarDayButton(getContext(), hilightColor);
	    	b.setOnClickListener(this);
	    	dayGroup.addView(b);
	    }
	    
	    ImageButton prev = (ImageButton) findViewById(R.id.month_back);
	    ImageButton next = (ImageButton) findViewById(R.id.month_next);
	    
	    prev.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Calendar.add keeps the day valid, e.g. March 31 minus one month gives the last
				// day of February; update works from day 1 anyway.
				viewedCalendar.add(Calendar.MONTH, -1);
				update();
			}
		});
	    
	    next.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				viewedCalendar.add(Calendar.MONTH, 1);
				update();
			}
		});
	    
	    // The buttons get their days and the month its label before any date is set from code.
	    update();
	}
	
	private void update() {
		Calendar c = (Calendar) viewedCalendar.clone();
		// Starting from the first of the viewed month, each button gets the next day; e.g. for
		// February 2023 maxDays is 28, so the last three buttons hold March 1 to 3 but are GONE.
		c.set(Calendar.DAY_OF_MONTH, 1);
		
		TextView monthView = (TextView) findViewById(R.id.month);
		SimpleDateFormat month_format = new SimpleDateFormat("MMMM yyyy");
		monthView.setText(month_format.format(viewedCalendar.getTime()));
				
		int maxDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		for (int i = 0; i < 31; i++) {
			CalendarDayButton b = (CalendarDayButton) dayGroup.getChildAt(i);
			// Both day of year and year must match; the 31 buttons hold consecutive days, so at
			// most one is marked.
			boolean current = c.get(Calendar.DAY_OF_YEAR) == selectedCalendar.get(Calendar.DAY_OF_YEAR)
					&& c.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR);
			
			b.setDay(c.getTime());
			b.setVisibility(i < maxDays ? View.VISIBLE : View.GONE);
			b.setSelected(current);
			c.add(Calendar.DAY_OF_MONTH, 1); 
		}
		
		scrollToCurrent();
	}
	
	public void setOnDateChangeListener(OnDateChangeListener l) {
		listener = l;
	}
	
	@Override
	public void onClick(View v) {
		// Centers the clicked button: its midpoint minus half this view's width, e.g. left 440,
		// right 528 and width 360 scroll to 304.
		dayScroller.smoothScrollTo((v.getLeft() + v.getRight()) / 2 - getWidth() / 2, 0);
		setDate(((CalendarDayButton)v).getDay());
	}
	
	/**
	 * Both calendars move to the date, so the strip jumps to its month; the listener is told
	 * before the buttons redraw, and also for dates set from code.
	 */
	public void setDate(Date date) {
		viewedCalendar.setTime(date);
		selectedCalendar.setTime(date);
		if (listener != null)
			listener.onDateChange(this, date);
		update();
	}
	
	public void scrollToCurrent() {
		int day;
		
		// The selected day is centered only when the viewed month and year contain it; otherwise
		// the strip goes to the first day.
		if (viewedCalendar.get(Calendar.MONTH) == selectedCalendar.get(Calendar.MONTH) &&
			viewedCalendar.get(Calendar.YEAR) == selectedCalendar.get(Calendar.YEAR)) {
			day = selectedCalendar.get(Calendar.DAY_OF_MONTH);
		} else {
			day = 1;
		}
		
		// Buttons are in day order from index 0, so day n sits at index n - 1.
		View v = dayGroup.getChildAt(day - 1);
		dayScroller.smoothScrollTo((v.getLeft() + v.getRight()) / 2 - getWidth() / 2, 0);
	}
	
	public Date getDate() {
		// Calendar.getTime returns a new Date, so the caller cannot change the picker's selection
		// through it.
		return selectedCalendar.getTime();
	}
}
