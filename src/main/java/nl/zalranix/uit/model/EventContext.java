package nl.zalranix.uit.model;

import android.content.Context;

import java.io.Serializable;

/**
 * The region or festival the user is browsing; it gives the screens their title and colour.
 */
public interface EventContext extends Serializable {
	String getTitle();

	int getColor(Context context);
}
