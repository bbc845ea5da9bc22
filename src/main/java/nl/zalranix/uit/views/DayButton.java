/*
 * Tab button for one date, labelled with the full weekday name in the default locale and
 * highlighted in the uitmarkt_color resource.
 */
package nl.zalranix.uit.views;

import android.content.Context;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.zalranix.uit.R;

public class DayButton extends TabButton {
	/**
	 * Stays null when a constructor without a date is used, so getDate then returns null.
	 */
	private Date date; 
	
	private static final String WEEKDAY_FORMAT = "EEEE";
	
	public DayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public DayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public DayButton(Context context) {
		super(context);
	}
	
	public DayButton(Context context, Date date) {
		super(context, context.getResources().getColor(R.color.uitmarkt_color));
		
		this.date = date;
		
		SimpleDateFormat date_format = new SimpleDateFormat(WEEKDAY_FORMAT);
		
		this.setText(date_format.format(date));
	}
	
	public Date getDate() {
		return date;
	}
}
