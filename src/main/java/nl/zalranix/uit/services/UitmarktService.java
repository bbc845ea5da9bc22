/*
 * Manages the festival data package and reads its contents. checkServerVersion fetches a remote
 * plist and stores the server version, then chooses an update state, and may post a notification.
 * downloadUitmarkt starts UitmarktDownloader, whose messages come back through the handler to set
 * the state and the installed version. The local and server versions, the update state, the
 * notification and dialog history, and the favorites all live in the "uit.prefs" preferences. The
 * query methods open the SQLite file inside a directory chosen by the local version and map its
 * flat event rows to model objects.
 */
package nl.zalranix.uit.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.activities.SwitchActivity;
import nl.zalranix.uit.markt.activities.MainActivity;
import nl.zalranix.uit.markt.model.Artist;
import nl.zalranix.uit.markt.model.Event;
import nl.zalranix.uit.markt.model.Featured;
import nl.zalranix.uit.markt.model.Genre;
import nl.zalranix.uit.markt.model.Stage;
import nl.zalranix.uit.markt.model.Zone;
import nl.zalranix.uit.markt.services.EventFilter;
import nl.zalranix.uit.services.parsers.Parser;

/**
 * Process-wide singleton obtained through getInstance; init must supply a Context before any
 * preference, notification or database method runs, because they all go through that field.
 */
@SuppressLint("HandlerLeak")
public class UitmarktService implements Event.OnFavoriteListener {
	
	/**
	 * Preference key for the favorite event ids, stored as one string joined with "|".
	 */
	private final static String FAVORITE_PREFERENCE_KEY = "uitmarkt.favorites";
	
	/**
	 * File names on the update server, appended to the same base URL used by checkServerVersion
	 * and downloadUitmarkt.
	 */
	public static final String PACKAGE = "package.zip";
	public static final String VERSION = "version.plist";
	
	public static final String ANNOUNCEMENT_BANNER = "announcement_banner.png";
	public static final String SPONSOR_BANNER = "sponsor.png";
	public static final String MAP_IMAGE = "map.png";
	
	/**
	 * Subdirectories under the local base path: featured images come from "large/" in getFeatured,
	 * and event images from "medium/" in wrapEvent.
	 */
	public static final String FEATURED_IMAGE_PATH = "large/";
	public static final String EVENT_IMAGE_PATH = "medium/";
		
	public static final String EVENT_TABLE = "programma";
	public static final String FEATURED_TABLE = "uitgelicht";
	
	/**
	 * Every column the event mappers read by name; wrapEvent, wrapStage, wrapZone, wrapArtist and
	 * wrapGenre all need these to be present in the cursor.
	 */
	public static final String[] EVENT_COLUMNS = new String[] {"optreden_id", "groep_id", "groep", "groep_url", "podium_id", "podium_naam", "podium_opmerkingen", "podium_adres", "binnen_buiten", "zonenaam", "latitude", "longitude", "genre_id", "genre_naam", "optreden_titel", "datum_optreden", "optreden_extra_info", "optreden_image_groot", "optreden_info", "optreden_unix_start", "optreden_unix_stop", "kaart_zoom", "kaart_offset", "genre_volgorde"};
	
	public static final String[] FEATURED_COLUMNS = new String[] {"uitgelicht_id", "uitgelicht_titel", "uitgelicht_ondertitel", "uitgelicht_beschrijving", "uitgelicht_optreden_id", "uitgelicht_genre_id", "uitgelicht_knop_text", "uitgelicht_volgnummer", "uitgelicht_afbeelding"};	
	
	
	public static final String DEFAULT_EVENT_ORDERING = "optreden_unix_start";
		
	/**
	 * Keys inside "uit.prefs"; the two version keys default to 1 when unset, and 1 means no
	 * package.
	 */
	private static final String PREFS_LOCAL_VERSION = "localVersion";
	private static final String PREFS_SERVER_VERSION = "serverVersion";
	private static final String PREFS_UPDATE_STATE = "updateState";
	private static final String PREFS_NOTIFICATIONS = "notificationsSent";	
	private static final String PREFS_NOTIFICATIONS_DIALOG = "dialogsShown";
	
	/**
	 * Fixed notification id, so a new update notification replaces any earlier one still showing.
	 */
	private static final int NOTIFICATION_UITMARKT = 1;
	public static final String BANNER_IMAGE = "UitmarktUpdaterBackground@2x.png";
	
	/**
	 * The digits and colons after the date are literal, so formatting gives the day followed by a
	 * constant midnight text, which matches the datum_optreden column; the constructor sets GMT
	 * for both format and parse.
	 */
	public final static SimpleDateFormat date_format = new SimpleDateFormat("yyyyMMdd 00:00:00", Locale.US);

	
	/**
	 * Persisted by its position in values(), so UPTODATE=0, AVAILABLE=1, UPDATE_AVAILABLE=2,
	 * DOWNLOADING=3, EXTRACTING=4; reordering or inserting constants changes the meaning of values
	 * already stored.
	 */
	public enum UpdateState {
		UPTODATE,
		AVAILABLE,
		UPDATE_AVAILABLE,
		DOWNLOADING,
		EXTRACTING,		
	}
	
	/**
	 * Holder idiom: the instance is created on the first getInstance call, and that is when the
	 * handler field binds to the calling thread's Looper.
	 */
	private static class SingletonHolder{
        public final static UitmarktService instance = new UitmarktService();         	
	}
	
	public static UitmarktService getInstance() {
        return SingletonHolder.instance;
	}
	
	private Context context;
	private SharedPreferences prefs = null;
	private List<String> favorites = new ArrayList<String>();
	/**
	 * Content length of the package, measured only when nothing is installed yet and the server
	 * offers a package.
	 */
	private int updateSize = 0;
	
	/**
	 * Callbacks driven by the handler as UitmarktDownloader reports back; onUpdate always receives
	 * 100 as its maximum.
	 */
	public interface DownloadListener {
		public void onStart();
		public void onUpdate(int progress, int maxprogress);		
		public void onComplete();
		public void onExtract();
	}
	
	private DownloadListener downloadListener;
		
	private UitmarktService() {
		 date_format.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
	
	public void init(Context context) {
		this.context = context;
	}
	
	public String getBannerURL() {
		return "http://www.festival-updates.example/uitmarkt/iphone2/"+ANNOUNCEMENT_BANNER;
	}
	
	public void checkServerVersion() {
		// A version check is skipped while a download or extraction is running, so the state
		// written by the handler is not overwritten mid-install.
		if(getUpdateState() == UpdateState.DOWNLOADING || getUpdateState() == UpdateState.EXTRACTING)
			return;
		
		URL url = null;
		try {
			url = new URL("http://www.festival-updates.example/uitmarkt/iphone2/"+VERSION);
		} catch (MalformedURLException e) {			
			e.printStackTrace();
		}
		
		Resource<Integer> resource = new Resource<Integer>(url, new Parser<Integer>() {

			@Override
			public Integer parse(Resource<Integer>.ResourceTask source, InputStream input, long contentSize) throws Exception {
				// The plist must be a dictionary that holds the version under this key; a missing
				// key or a non-integer value throws here.
				NSDictionary dict = (NSDictionary)PropertyListParser.parse(input);
				NSObject obj = dict.objectForKey("UITUitmarktUpdaterVersionKey");				
				int serverVersion = Integer.parseInt(obj.toString());				
				// A first install only proceeds when external storage is mounted; throwing hands
				// the failure to the load listener's onError path instead of storing a version.
				if(getLocalVersion() == 1 && serverVersion > 1){
					if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					    throw new Exception("External storage is not writable");
					}
					updateSize = checkServerFileSize("http://www.festival-updates.example/uitmarkt/iphone2/"+UitmarktService.PACKAGE);				
				}			
				return serverVersion;
			}
			
		});
		resource.load(new Resource.Listener<Integer>(){

			@Override
			public void onSuccess(Resource<Integer> source, Integer serverVersion) {
				setServerVersion(serverVersion);		        		        
				
				// Example: local 3 and server 1 sets the "delete" flag in "deletePref", while
				// local 1 and server 1 does nothing.
				if(getLocalVersion() > 1 && serverVersion == 1) {
					// server version 1 means the uitmarkt is disabled; flag the local data for deletion
					context.getSharedPreferences("deletePref", Context.MODE_PRIVATE).edit().putBoolean("delete", true).commit();
				}
				
		        // updateAvailable and isAvailable cannot both hold, since one needs local > 1 and
		        // the other local == 1; example: local 3, server 4 gives UPDATE_AVAILABLE and
		        // local 1, server 4 gives AVAILABLE.
		        if(updateAvailable()) {		        	
			        Intent i = new Intent(context, MainActivity.class);
					Util.createNewTopIntent(i);
		        	createUpdateNotification(context.getString(R.string.uitmarkt_update_available), i);
		        	setUpdateState(UpdateState.UPDATE_AVAILABLE);		        	
		        } else if(isAvailable()) {
		        	Intent i = new Intent(context, SwitchActivity.class);
					Util.createNewTopIntent(i);
					i.putExtra(SwitchActivity.RESET_REGION, true);
		        	createUpdateNotification(context.getString(R.string.uitmarkt_available), i);
		        	setUpdateState(UpdateState.AVAILABLE);		        	
		        } else {
		        	setUpdateState(UpdateState.UPTODATE);
		        }
		        		        
			}

			@Override
			public void onError(Resource<Integer> source, Exception error) {			
				error.printStackTrace();
			}
			
		});
	}
	
	/**
	 * The history is a comma-separated list of version numbers; a version counts as notified once
	 * its text appears as a whole element.
	 */
	private boolean isUpdateNotificationSent(int version) {
		List<String> notified = Arrays.asList(TextUtils.split(context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getString(PREFS_NOTIFICATIONS, ""), ","));
		return notified.contains(""+version);
	}
	
	/**
	 * Appends the version only if it is absent, so repeated calls leave the stored list unchanged.
	 */
	private void sentNotification(int version) {
		List<String> notified = new ArrayList<String>(Arrays.asList(TextUtils.split(context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getString(PREFS_NOTIFICATIONS, ""), ",")));
		String sversion = ""+version;
		if(!notified.contains(sversion)) {
			notified.add(sversion);
			context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).edit().putString(PREFS_NOTIFICATIONS, TextUtils.join(",", notified)).commit();
			
		}
	}
	
	/**
	 * Server version 1 counts as already shown, so no dialog is offered when no package exists.
	 */
	public boolean isUpdateDialogShown() {
		int version = getServerVersion();
		String notified = context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getString(PREFS_NOTIFICATIONS_DIALOG, "");
		return version == 1 || Arrays.asList(TextUtils.split(notified, ",")).contains(""+version);
	}
	
	/**
	 * Records the current server version in the dialog history, which isUpdateDialogShown consults
	 * next time.
	 */
	public void shownDialog() {
		int version = getServerVersion();
		List<String> notified = new ArrayList<String>(Arrays.asList(TextUtils.split(context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getString(PREFS_NOTIFICATIONS_DIALOG, ""), ",")));
		String sversion = ""+version;
		if(!notified.contains(sversion)) {
			notified.add(sversion);
			context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).edit().putString(PREFS_NOTIFICATIONS_DIALOG, TextUtils.join(",", notified)).commit();			
		}
	}
	
	/**
	 * At most one notification per server version: the history is checked first and written after
	 * notify, so a second check reporting the same version posts nothing.
	 */
	private void createUpdateNotification(String message, Intent intent) {
		
		if(isUpdateNotificationSent(getServerVersion())) {
			return;
		}
		
		int icon = R.drawable.ic_launcher_uit;
	    CharSequence tickerText = message;
	    long when = System.currentTimeMillis();
	   
	    Notification notification = new Notification(icon, tickerText, when);

	    Context context = this.context;
	    CharSequence contentTitle = "Uitmarkt";
	    CharSequence contentText = message;
	    
	    intent.setAction("android.intent.action.RUN");
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
	    notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);	    
	    
	    // Auto-cancel dismisses the notification when it is tapped, and only-alert-once keeps a
	    // replacement under the same id from sounding again.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;	    
	    
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(NOTIFICATION_UITMARKT, notification);
	    
	    this.sentNotification(this.getServerVersion());
	}
	
	public String getBannerPath() {
		return getLocalBasePath()+BANNER_IMAGE;
	}
	
	/**
	 * Default 1 means no package is installed; every path derived from getLocalBasePath uses this
	 * value.
	 */
	public int getLocalVersion() {		
		return context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getInt(PREFS_LOCAL_VERSION, 1);
	}
	
	public boolean setLocalVersion(int version) {
		return context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).edit().putInt(PREFS_LOCAL_VERSION, version).commit();
	}
	
	public int getServerVersion() {
		return context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getInt(PREFS_SERVER_VERSION, 1);		
	}
	
	private boolean setServerVersion(int version) {
		return context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).edit().putInt(PREFS_SERVER_VERSION, version).commit();		
	}
	
	public boolean shouldShowBanner() {
		return getServerVersion() > 1;
	}
	
	public boolean updateAvailable() {
		int localVersion = getLocalVersion();
		// Both sides are read from preferences, so the answer reflects the last successful
		// checkServerVersion, not a live server query.
		return localVersion > 1 && localVersion < getServerVersion();
	}
	
	public boolean isAvailable() {
		return getLocalVersion() == 1 && getServerVersion() > 1;
	}
	
	public void setUpdateState(UpdateState state) {
		// Stores the enum's index; getUpdateState turns it back into a constant through values().
		context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).edit().putInt(PREFS_UPDATE_STATE, Arrays.asList(UpdateState.values()).indexOf(state)).commit();
	}
	
	public UpdateState getUpdateState() {
		int updateState = context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE).getInt(PREFS_UPDATE_STATE, UpdateState.UPTODATE.ordinal());
		// An index beyond the current enum size would throw here, so stored values must stay in
		// step with the constant list.
		return UpdateState.values()[updateState];
	}
	
	public int getUpdateSize() {
		return updateSize;
	}
	
	/**
	 * Returns the Content-Length header of a GET: -1 when the server sends none, and 0 when the
	 * connection throws.
	 */
	private int checkServerFileSize(String url) {
		int filesize = 0;
		try {			
	    URL serverUrl = new URL(url);
	    HttpURLConnection urlConnection = (HttpURLConnection) serverUrl.openConnection();    	   
	    urlConnection.setRequestMethod("GET");
	    filesize = urlConnection.getContentLength();
	    urlConnection.disconnect();
		} catch(Exception ex) {
			
		}
	    return filesize;
	}
	
	public void setDownloadListener(DownloadListener listener) {
		this.downloadListener = listener;
	}
	
	/**
	 * Last percentage from a MESSAGE_PROGRESS message, 0 until the first one arrives.
	 */
	public int getUpdateProgress() {
		return progress;
	}

	// arg1 is one of UitmarktDownloader's MESSAGE_ values; the last branch is MESSAGE_FINISH (arg2 the new version)
	private Handler handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
        	 if(msg.arg1 == UitmarktDownloader.MESSAGE_START) {
	        	setUpdateState(UpdateState.DOWNLOADING);
	     		if(downloadListener != null)
	        		downloadListener.onStart();
        	 }else if(msg.arg1 == UitmarktDownloader.MESSAGE_PROGRESS) {
        		progress = msg.arg2;
        		if(downloadListener != null) {
        			downloadListener.onUpdate(msg.arg2, 100);
        		}
        	 }else if(msg.arg1 == UitmarktDownloader.MESSAGE_EXTRACT) {
	        	setUpdateState(UpdateState.EXTRACTING);
		        	if(downloadListener != null)
	        		downloadListener.onExtract();
	        	}else if(msg.arg1 == UitmarktDownloader.MESSAGE_ERROR) {
	        	// the download failed, so it is offered again
	        	setUpdateState(updateAvailable() ? UpdateState.UPDATE_AVAILABLE : isAvailable() ? UpdateState.AVAILABLE : UpdateState.UPTODATE);
	        	if(downloadListener != null)
	        		downloadListener.onComplete();
	        	}else {
	        	setUpdateState(UpdateState.UPTODATE);
	        	// arg2 becomes the installed version, which also moves getLocalBasePath to the new
	        	// package directory, for example from ".../uitmarkt1/" to ".../uitmarkt3/".
	        	setLocalVersion(msg.arg2);
	        	if(downloadListener != null)
	        		downloadListener.onComplete();	        		        	
	        	}
         }
	};
	
	Messenger messenger = null;
	int progress = 0;
	
	/**
	 * Hands the package URL, both versions and a Messenger around the handler to the downloader
	 * service; all progress and completion reaches this class through that Messenger.
	 */
	public void downloadUitmarkt(Context context) throws Exception {		
		Intent intent = new Intent(context, UitmarktDownloader.class);
		
		intent.putExtra("url", "http://www.festival-updates.example/uitmarkt/iphone2/"+PACKAGE);
		intent.putExtra("serverVersion", getServerVersion());
		intent.putExtra("localVersion", getLocalVersion());
		Messenger messenger = new Messenger(handler);
		intent.putExtra("messenger", messenger);		
		
		context.startService(intent);	
	}
	
	/**
	 * Opens a new read-write connection on each call; every query method below closes its own
	 * cursor and database before returning.
	 */
	private SQLiteDatabase getDatabase() {
		return SQLiteDatabase.openDatabase(
				new StringBuilder(getLocalBasePath()).append("uitmarkt.db").toString(),
				null,
				SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * Matches on the formatted day text, so the Date must be interpreted in GMT like date_format.
	 */
	public EventFilter getEventFilter(Date date) {
		String selection = "datum_optreden=?";
		String[] selectionArgs = new String[]{date_format.format(date)};
		return new EventFilter(selection, selectionArgs);
	}

	public EventFilter getEventFilter(Stage stage) {
		String selection = "podium_id=?";
		String[] selectionArgs = new String[]{""+stage.id};
		return new EventFilter(selection, selectionArgs);
	}

	public EventFilter getEventFilter(Artist artist) {
		String selection = "groep_id=?";
		String[] selectionArgs = new String[]{""+artist.id};
		return new EventFilter(selection, selectionArgs);
	}

	public EventFilter getEventFilter(Genre genre) {
		String selection = "genre_id=?";
		String[] selectionArgs = new String[]{""+genre.id};
		return new EventFilter(selection, selectionArgs);
	}

	public EventFilter getEventFilterCurrent() {
		// events overlapping the hour starting at the current half-hour block
		long now = (new Date()).getTime() / 1000;		
		// Rounds down to a 30-minute boundary; example: now = 1000000 gives 1000000 % 1800 = 1000,
		// so half = 999000 and end = 1002600.
		long half = now-now%(30*60);
		long end = half + 60*60;
		// Overlap test: an event counts if it starts no later than end and stops after half.
		String selection = " optreden_unix_start <= ? AND optreden_unix_stop > ? ";
		String[] selectionArgs = new String[]{""+end, ""+half};
		return new EventFilter(selection, selectionArgs, DEFAULT_EVENT_ORDERING);
	}
	
	/**
	 * Every whitespace-separated word must match at least one of six text columns; example: "jazz
	 * park" gives two bracketed groups joined by AND and twelve arguments, six "%jazz%" then six
	 * "%park%".
	 */
	public EventFilter searchEvents(String query) {
		// Consecutive or leading whitespace yields empty tokens, and each becomes "%%", which
		// matches any non-null text.
		String[] bits = query.split("\\s");
		List<String> selectionArgs = new ArrayList<String>();
		String selection = "";
		String single_bit_selection = "(groep LIKE ? OR podium_naam LIKE ? "
				+ " OR genre_naam LIKE ? OR optreden_titel LIKE ? OR "
				+ "optreden_extra_info LIKE ? OR optreden_info LIKE ? )";

		for (String bit : bits) {
			bit = "%" + bit + "%";
			if (selection.equals(""))
				selection = selection + single_bit_selection;
			else
				selection = selection + " AND " + single_bit_selection;
			// Six arguments per word, one for each LIKE placeholder in single_bit_selection, in
			// the same order.
			for (int i = 0; i < 6; i++)
				selectionArgs.add(bit);
		}
		return new EventFilter(selection, selectionArgs.toArray(new String[0]));
	}
	
	private Genre wrapGenre(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex("genre_id"));
		String name = cursor.getString(cursor.getColumnIndex("genre_naam"));
		int sortOrder = cursor.getInt(cursor.getColumnIndex("genre_volgorde"));
		return new Genre(id, name, sortOrder);
	}
	
	private Artist wrapArtist(Cursor cursor){
		int id = cursor.getInt(cursor.getColumnIndex("groep_id"));
		String name = cursor.getString(cursor.getColumnIndex("groep"));
		String url = cursor.getString(cursor.getColumnIndex("groep_url"));
		return new Artist(id, name, url);
	}
	
	private Event wrapEvent(Cursor cursor) {
		int id = cursor.getInt(cursor.getColumnIndex("optreden_id"));
		String title = cursor.getString(cursor.getColumnIndex("optreden_titel"));
		String description = cursor.getString(cursor.getColumnIndex("optreden_extra_info"));
		// Stored times are Unix seconds, multiplied by 1000 for Date's milliseconds.
		Date startDatetime = new Date(cursor.getLong(cursor.getColumnIndex("optreden_unix_start"))*1000);
		Date endDatetime = new Date(cursor.getLong(cursor.getColumnIndex("optreden_unix_stop"))*1000);
		
		String imageFileName = cursor.getString(cursor.getColumnIndex("optreden_image_groot"));	
		String image = null;
		// A blank or null file name leaves the image null; otherwise the path is base path +
		// "medium/" + trimmed name.
		if(imageFileName != null && !imageFileName.trim().equals(""))
			image = new StringBuilder(getLocalBasePath()).append(EVENT_IMAGE_PATH).append(imageFileName.trim()).toString();
		
		// Stage, artist and genre are built from the same row, so the cursor must carry their
		// columns too; the favorite flag always starts false here.
		return new Event(id, title, description, startDatetime, endDatetime, wrapStage(cursor), wrapArtist(cursor), wrapGenre(cursor), image, false);
	}
	
	private Stage wrapStage(Cursor cursor) {		
		Zone zone = wrapZone(cursor);		
		
		int id = cursor.getInt(cursor.getColumnIndex("podium_id"));
		String name = cursor.getString(cursor.getColumnIndex("podium_naam"));
		String note = cursor.getString(cursor.getColumnIndex("podium_opmerkingen"));
		boolean inside = cursor.getInt(cursor.getColumnIndex("binnen_buiten")) > 0;
		
		return new Stage(id, name, note, inside, zone);
	}
	
	private Zone wrapZone(Cursor cursor) {
		String name = cursor.getString(cursor.getColumnIndex("zonenaam"));
		double lat = cursor.getDouble(cursor.getColumnIndex("latitude"));
		double lng = cursor.getDouble(cursor.getColumnIndex("longitude"));
		// The zoom column is read as an integer and widened to float, so any fractional part is
		// lost.
		float mapZoom = cursor.getInt(cursor.getColumnIndex("kaart_zoom"));
		String mapOffset = cursor.getString(cursor.getColumnIndex("kaart_offset"));
		return new Zone(name, lat, lng, mapZoom, mapOffset);
	}
	
	public List<Date> getEventDates() {
		SQLiteDatabase db = this.getDatabase();
		// DISTINCT on the day column, ordered by its text; the yyyyMMdd prefix makes text order
		// match date order.
		Cursor cursor = db.query(true, EVENT_TABLE, new String[]{"datum_optreden"}, null, null, null, null, "datum_optreden", null);
		List<Date> dates = new ArrayList<Date>();
		while(cursor.moveToNext()) {
			try {
				dates.add(date_format.parse(cursor.getString(cursor.getColumnIndex("datum_optreden"))));
			} catch (ParseException e) {
				// skip unparseable dates
			}
		}
		cursor.close();
		db.close();
		return dates;
	}
		
	public List<Event> getEvents(EventFilter filter) {
		SQLiteDatabase db = getDatabase();
		// The filter supplies the selection and arguments; DEFAULT_EVENT_ORDERING is passed as the
		// ordering, which the filter may replace.
		Cursor cursor = filter.getCursor(db, EVENT_COLUMNS, DEFAULT_EVENT_ORDERING);
		List<Event> events = new ArrayList<Event>();
		while(cursor.moveToNext()) {
			Event event = wrapEvent(cursor);
			events.add(event);
		}
		cursor.close();
		db.close();
		return events;
	}
	
	public List<Stage> getStages() {
		SQLiteDatabase db = this.getDatabase();
		String[] columns = {"podium_id", "podium_naam", "podium_opmerkingen", "podium_adres", "binnen_buiten", "zonenaam", "latitude", "longitude", "kaart_zoom", "kaart_offset"};
		// DISTINCT over all stage columns, so a stage whose rows differ in any of these columns
		// appears more than once.
		Cursor cursor = db.query(true, EVENT_TABLE, columns, null, null, null, null, "podium_id", null);
		List<Stage> stages = new ArrayList<Stage>();
		while(cursor.moveToNext()) {			
			Stage stage = wrapStage(cursor);
			stages.add(stage);
		}
		cursor.close();
		db.close();
		return stages;
	}
	
	public List<Zone> getZones() {
		SQLiteDatabase db = this.getDatabase();
		String[] columns = {"zonenaam", "latitude", "longitude", "kaart_zoom", "kaart_offset"};
		// No ordering is given, so zones come back in whatever order SQLite returns them.
		Cursor cursor = db.query(true, EVENT_TABLE, columns, null, null, null, null, null, null);
		List<Zone> zones = new ArrayList<Zone>();
		while(cursor.moveToNext()) {	
			Zone zone = wrapZone(cursor);
			zones.add(zone);
		}
		cursor.close();
		db.close();
		return zones;
	}
	
	public List<Genre> getGenres() {
		SQLiteDatabase db = this.getDatabase();
		String[] columns = {"genre_id", "genre_naam", "genre_volgorde"};
		Cursor cursor = db.query(true, EVENT_TABLE, columns, null, null, null, null, "genre_volgorde", null);
		List<Genre> genres = new ArrayList<Genre>();
		while(cursor.moveToNext()) {			
			Genre genre = wrapGenre(cursor);
			genres.add(genre);
		}
		cursor.close();
		db.close();
		return genres;
	}
	
	public List<Artist> getArtists() {
		SQLiteDatabase db = this.getDatabase();
		String[] columns = {"groep_id", "groep", "groep_url"};
		Cursor cursor = db.query(true, EVENT_TABLE, columns, null, null, null, null, "groep", null);
		// The TreeSet removes duplicates and sorts according to Artist's own comparison, which
		// sets the final order, not the SQL ordering.
		SortedSet<Artist> artists = new TreeSet<Artist>();
		while(cursor.moveToNext()) {			
			Artist artist = wrapArtist(cursor);
			artists.add(artist);
		}
		cursor.close();
		db.close();
		return new ArrayList<Artist>(artists);
	}
	
	public List<Featured> getFeatured() {
		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = db.query(true, FEATURED_TABLE, FEATURED_COLUMNS, null, null, null, null, "uitgelicht_volgnummer", null);
		List<Featured> featured = new ArrayList<Featured>();
		while(cursor.moveToNext()) {
			int id = cursor.getInt(cursor.getColumnIndex("uitgelicht_id"));
			int order = cursor.getInt(cursor.getColumnIndex("uitgelicht_volgnummer"));
			String title = cursor.getString(cursor.getColumnIndex("uitgelicht_titel"));
			String subTitle = cursor.getString(cursor.getColumnIndex("uitgelicht_ondertitel"));
			String description = cursor.getString(cursor.getColumnIndex("uitgelicht_beschrijving"));
			String image = null;
			String imageFileName = cursor.getString(cursor.getColumnIndex("uitgelicht_afbeelding"));
			if(imageFileName != null && !imageFileName.trim().equals("")) {
				image = new StringBuilder(getLocalBasePath()).append(FEATURED_IMAGE_PATH).append(imageFileName.trim()).toString();
			}
			String buttonLabel = cursor.getString(cursor.getColumnIndex("uitgelicht_knop_text"));
		
			// Each featured row runs two more queries, each opening and closing its own
			// connection; either result is null when no event row matches the id.
			Genre genre = this.getGenreById(cursor.getInt(cursor.getColumnIndex("uitgelicht_genre_id"))); 
			Event event = this.getEventById(cursor.getInt(cursor.getColumnIndex("uitgelicht_optreden_id"))); 
			featured.add(new Featured(id, order, title, subTitle, description, image, buttonLabel, genre, event));
		}
		cursor.close();
		db.close();
		return featured;
	}
	
	private Genre getGenreById(int id) {
		SQLiteDatabase db = this.getDatabase();
		String[] columns = {"genre_id", "genre_naam", "genre_volgorde"};
		Cursor cursor = db.query(true, EVENT_TABLE, columns, "genre_id=?", new String[]{""+id}, null, null, null, null);
		Genre genre = null;
		// Only the first matching row is used; null when the genre id occurs in no event.
		if(cursor.moveToNext()) {			
			genre = wrapGenre(cursor);
		}
		cursor.close();
		db.close();
		return genre;
	}
	
	public Event getEventById(int id) {
		SQLiteDatabase db = this.getDatabase();
		Cursor cursor = db.query(true, EVENT_TABLE, EVENT_COLUMNS, "optreden_id=?", new String[]{""+id}, null, null, null, null);
		Event event = null;
		if(cursor.moveToNext()) {			
			event = wrapEvent(cursor);
		}
		cursor.close();
		db.close();
		return event;
	}
	
	/**
	 * The base directory is tied to the version, so data for each installed version sits in its
	 * own uitmarkt<version>/ folder.
	 */
	protected String getLocalBasePath() {
		return this.getLocalBasePath(this.getLocalVersion());
	}
	
	protected String getLocalBasePath(int version) {
		return new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Android/data/nl.zalranix.uit/files/uitmarkt").append(version).append("/").toString();
	}
	
	public String getSponsorBannerPath() {
		return new StringBuilder(getLocalBasePath()).append(SPONSOR_BANNER).toString();
	}
	
	public String getMapImagePath() {
		return new StringBuilder(getLocalBasePath()).append(MAP_IMAGE).toString();
	}

	/**
	 * Must run before onFavorite, because it is the only place prefs is set; ids are merged into
	 * the in-memory list without duplicates, and the "|" is escaped because the separator is a
	 * regex.
	 */
	public void loadFavorites(Context context) {
		prefs = context.getSharedPreferences("uit.prefs", Context.MODE_PRIVATE);
		String[] ids = TextUtils.split(prefs.getString(FAVORITE_PREFERENCE_KEY, ""), "\\|");
		for(String id : ids) {
			if(!favorites.contains(id)) {
				favorites.add(id);
			}	
		}			
	}
	
	public boolean isFavorite(Event event) {
		// Ids are kept as strings, so the int id is converted to text before the lookup.
		return favorites.contains(""+event.id);
	}
	
	public boolean isFavorite(String id) {
		return favorites.contains(id);
	}
	
	/**
	 * Builds one "?" per stored id; example: three favorites give "optreden_id IN (?,?,?)" with
	 * the ids as arguments.
	 */
	public EventFilter getFavorites() {
		String placeholders = "";
		for(int i =0 ;i < favorites.size(); i++) {
			if(placeholders.equals(""))
				placeholders = placeholders + "?";
			else
				placeholders = placeholders + ",?";				
		}
		String selection = "optreden_id IN ("+placeholders+")";
		return new EventFilter(selection, favorites.toArray(new String[0]));
	}

	@Override
	public void onFavorite(Event source, boolean favorite) {
		String id = ""+source.id;
		if(favorite && !favorites.contains(id)) {
			favorites.add(id);
		} else if(!favorite && favorites.contains(id)) {
			favorites.remove(id);
		}
		prefs.edit().putString(FAVORITE_PREFERENCE_KEY, TextUtils.join("|", favorites)).commit();
	}
	
}
