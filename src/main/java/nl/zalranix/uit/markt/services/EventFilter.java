package nl.zalranix.uit.markt.services;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;

import nl.zalranix.uit.services.UitmarktService;

/**
 * A selection of festival events that travels in intents: the where clause with its ? arguments
 * and an optional ordering.
 */
public class EventFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String selection;
	private String[] selectionArgs;
	private String order;

	public EventFilter(String selection, String[] selectionArgs) {
		this(selection, selectionArgs, null);
	}

	public EventFilter(String selection, String[] selectionArgs, String order) {
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.order = order;
	}

	/**
	 * Queries the event table; without an ordering of its own the filter uses defaultOrdering.
	 */
	public Cursor getCursor(SQLiteDatabase db, String[] columns, String defaultOrdering) {
		return db.query(UitmarktService.EVENT_TABLE, columns, selection, selectionArgs, null, null,
				order == null ? defaultOrdering : order);
	}
}
