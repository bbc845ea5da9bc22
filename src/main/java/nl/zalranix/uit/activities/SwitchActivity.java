/*
 * Lets the user pick a region to browse or open the Uitmarkt section, and skips itself when the
 * application already holds a saved event context. onCreate first redirects to that saved context,
 * then starts analytics, asks the location service for a recent fix and loads the region list.
 * setRegions and setLocation share the regions and location fields, so showNearbyRegions runs once
 * both have arrived. The full list fills a three-column table, the three closest regions fill the
 * nearby row, and every region button routes back to onClick. updateUitmarktRegion redraws the
 * Uitmarkt banner from the service's update state on each resume and on download events.
 */
package nl.zalranix.uit.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.zalranix.uit.R;
import nl.zalranix.uit.UitApplication;
import nl.zalranix.uit.markt.model.Uitmarkt;
import nl.zalranix.uit.model.EventContext;
import nl.zalranix.uit.model.Region;
import nl.zalranix.uit.services.RegionService;
import nl.zalranix.uit.services.Resource;
import nl.zalranix.uit.services.UitmarktService;
import nl.zalranix.uit.services.UitmarktService.DownloadListener;
import nl.zalranix.uit.services.UitmarktService.UpdateState;
import nl.zalranix.uit.views.RegionButton;
import nl.zalranix.uit.views.ViewUtils;

public class SwitchActivity extends SherlockActivity implements LocationListener, View.OnClickListener{
	/**
	 * Intent extra key; when its boolean is true, selectContextFirst ignores the saved context and
	 * the region picker is shown.
	 */
	public static final String RESET_REGION = SwitchActivity.class.getCanonicalName() + ".resetRegion";
	
	private final ImageLoader bannerDownloader = ImageLoader.getInstance();
	
	private List<Region> regions;
	private Location location;
	private LocationManager locationManager;
	private GoogleAnalyticsTracker tracker;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The action bar is hidden while the redirect check and setup run and is shown again
    	// below, once the title and colour are set.
    	getSupportActionBar().hide();
    	
        selectContextFirst();
        
        super.onCreate(savedInstanceState);
        
    	tracker = GoogleAnalyticsTracker.getInstance();
		// Opens the analytics session that onDestroy closes with stopSession; the page view below
		// is recorded in it.
		tracker.startNewSession("UA-XXXXXXXX-X", 60, this);
        tracker.trackPageView("/globaal/regios");
        
        getSupportActionBar().show();
        getSupportActionBar().setTitle(R.string.region_label);
        // The shape fills the whole canvas with the Uitmarkt colour, giving the action bar a plain
        // coloured background.
        getSupportActionBar().setBackgroundDrawable(new ShapeDrawable(new Shape() {
			@Override
			public void draw(Canvas canvas, Paint paint) {
				canvas.drawColor(getResources().getColor(R.color.uitmarkt_color));
			}
        }));
    	
        setContentView(R.layout.region);
        
        // Aquire a reference to the system Location Manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Try to get the last known location
        String provider = locationManager.getBestProvider(new Criteria(), false);
        if (provider != null) {
           Location location = locationManager.getLastKnownLocation(provider);
           // 1000 * 60 * 10 is ten minutes in milliseconds: a fix taken 4 minutes ago is used at
           // once, while one from 15 minutes ago, or none, asks for live updates instead.
           if (location != null && new Date().getTime() - location.getTime() < 1000 * 60 * 10) {
              setLocation(location);
           } else {
              // Zero minimum time and distance ask for every fix; onLocationChanged removes the
              // listener after the first one arrives.
              locationManager.requestLocationUpdates(provider, 0, 0, this);
           }
        } else {
           // No provider, we'll hide the nearby selector
           findViewById(R.id.region_nearby_container).setVisibility(View.GONE);
        }
		
        Resource<List<Region>> resource = RegionService.getInstance().getRegions();
        resource.load(new Resource.Listener<List<Region>>() {
			@Override
			public void onSuccess(Resource<List<Region>> res, List<Region> regions) {
				// buildRegionTable sorts this list in place by name, and setRegions then stores
				// the same list, which showNearbyRegions later re-sorts by distance after the
				// table is already built.
				buildRegionTable(regions);
				findViewById(R.id.region_loading).setVisibility(View.GONE);
				setRegions(regions);
			}
			
			@Override
			public void onError(Resource<List<Region>> res, Exception ex) {
				ex.printStackTrace();
				// The dialog's button closes this screen, because without regions there is nothing
				// to choose from.
				ViewUtils.alert(SwitchActivity.this, "Kon de locaties niet ophalen van de server.", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
			}
		});
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs on each resume so the banner reflects a download that moved on while another screen
    	// was in front.
    	updateUitmarktRegion();
    }
    
    /**
     * Returns true after starting a redirect and finishing this activity. A Uitmarkt context opens
     * the Uitmarkt main screen, a Region context opens MainActivity with the region passed as
     * CHANGE_CONTEXT, and any other context type leaves this screen showing.
     */
    private boolean selectContextFirst() {
    	// Check if we have a saved context we should select
    	UitApplication app = (UitApplication)getApplication();
    	EventContext ctx = app.getEventContext();
    	boolean redirect = false;
    	
    	if(ctx != null &&
    			(getIntent().getExtras() == null || !getIntent().getExtras().getBoolean(RESET_REGION))) {
    		if(ctx instanceof Uitmarkt) {
    			startActivity(new Intent(this, nl.zalranix.uit.markt.activities.MainActivity.class));
    			redirect = true;
    		}
    		else if(ctx instanceof Region) {
    			Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra(ContextActivity.CHANGE_CONTEXT, ctx);
				
				startActivity(intent);
				redirect = true;
    		}
    		
    		if(redirect) {
    			finish();
    			return true;
    		}
    	}
    	
    	return false;
    }
    
    private void setRegions(List<Region> regions) {
    	this.regions = regions;
    	if(location != null)
    		showNearbyRegions();
    }
    
    /**
     * Counterpart of setRegions: whichever of the two arrives second triggers the nearby list.
     */
    private void setLocation(Location location) {
    	this.location = location;
    	if(regions != null)
    		showNearbyRegions();
    }
    
    private void updateUitmarktRegion() {
    	RelativeLayout uitmarkt = (RelativeLayout)findViewById(R.id.region_uitmarkt);
    	final LinearLayout uitmarktDownload = (LinearLayout)uitmarkt.findViewById(R.id.region_uitmarkt_download);
    	// Made visible first and then hidden again by every state except DOWNLOADING and
    	// EXTRACTING.
    	uitmarktDownload.setVisibility(View.VISIBLE);
		final ProgressBar uitmarktProgress = (ProgressBar)uitmarktDownload.findViewById(R.id.region_uitmarkt_progress);
		TextView uitmarktStatus = (TextView)findViewById(R.id.region_uitmarkt_status);
    	
		boolean showUitmarkt = UitmarktService.getInstance().shouldShowBanner();
		uitmarkt.setVisibility(showUitmarkt ? View.VISIBLE : View.GONE);
    	
		if(showUitmarkt) {
	    	final UpdateState state = UitmarktService.getInstance().getUpdateState();
	    	Button uitmarktButton = (Button)uitmarkt.findViewById(R.id.region_uitmarkt_button);
	    	Button uitmarktDownloadButton = (Button)uitmarkt.findViewById(R.id.region_uitmarkt_download_button);
	    	ImageView banner = (ImageView)uitmarkt.findViewById(R.id.region_uitmarkt_banner);
	
	    	// Cancelling a pending load from an earlier call keeps an older request from landing
	    	// on the banner after this one.
	    	bannerDownloader.cancelDisplayTask(banner);
	    	bannerDownloader.displayImage(UitmarktService.getInstance().getBannerURL(), banner);
	    	// Final reference so the anonymous listeners below can reach the activity.
	    	final SwitchActivity activity = this;
	    	
	    	switch(state) {
	    		case AVAILABLE:
	    			uitmarktButton.setVisibility(View.GONE);
	    			uitmarktDownload.setVisibility(View.GONE);
	    			uitmarktDownloadButton.setVisibility(View.VISIBLE);
	    			uitmarktDownloadButton.setText(activity.getString(R.string.region_uitmarkt_download));
	    			break;
	    		case DOWNLOADING:
	    			uitmarktButton.setVisibility(View.GONE);
	    			uitmarktDownloadButton.setVisibility(View.GONE);
	    			uitmarktDownload.setVisibility(View.VISIBLE);
	    			uitmarktProgress.setProgress(UitmarktService.getInstance().getUpdateProgress());
					uitmarktProgress.setMax(100);
					uitmarktProgress.setIndeterminate(false);
					uitmarktStatus.setText(R.string.uitmarkt_updating);
					break;
	    		case EXTRACTING:
	    			uitmarktButton.setVisibility(View.GONE);
	    			uitmarktDownloadButton.setVisibility(View.GONE);
	    			uitmarktDownload.setVisibility(View.VISIBLE);
	    			uitmarktProgress.setProgress(UitmarktService.getInstance().getUpdateProgress());
					uitmarktProgress.setMax(100);
					uitmarktProgress.setIndeterminate(false);
					uitmarktStatus.setText(R.string.uitmarkt_extracting);
					break;
	    		default:
	    			uitmarktButton.setVisibility(View.VISIBLE);
	    			uitmarktDownload.setVisibility(View.GONE);
	    			uitmarktDownloadButton.setVisibility(View.GONE);
	    			break;
	    	}
	    	uitmarktDownloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// state is the value read when this method last ran; each refresh installs new
					// listeners holding the current state.
					if(state == UpdateState.AVAILABLE) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						// Dividing by 1024 twice turns the update size into megabytes for the
						// prompt, e.g. 52428800 becomes 50.
						builder.setMessage(activity.getString(R.string.uitmarkt_download_confirm) + " (" + UitmarktService.getInstance().getUpdateSize()/1024/1024 + " MB)?");
						builder.setCancelable(true);
						builder.setPositiveButton(activity.getString(R.string.uitmarkt_download_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// An exception from starting the download is told to the user.
								try {
									UitmarktService.getInstance().downloadUitmarkt(activity);
								} catch (Exception downloadException) {
									ViewUtils.alert(activity, activity.getString(R.string.uitmarkt_download_failed));
								}
							}
						});
						builder.setNegativeButton(activity.getString(R.string.uitmarkt_download_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
	    	uitmarktButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the Uitmarkt only when no update is waiting, matching the default
					// case, the only one that shows this button.
					if(state != UpdateState.AVAILABLE) {
						Intent intent = new Intent(activity, nl.zalranix.uit.markt.activities.MainActivity.class);
						intent.putExtra(ContextActivity.CHANGE_CONTEXT, new Uitmarkt());
						activity.startActivity(intent);
					}
				}
			});
	    	// onUpdate only moves the progress bar, while start, extract and complete rebuild the
	    	// whole banner, since they change which state is shown.
	    	UitmarktService.getInstance().setDownloadListener(new DownloadListener() {
				@Override
				public void onUpdate(int current, int max) {
					uitmarktProgress.setMax(max);
	    			uitmarktProgress.setProgress(current);
					uitmarktProgress.setIndeterminate(false);
				}
				@Override
				public void onExtract() {
					updateUitmarktRegion();
				}
				@Override
				public void onStart() {
					updateUitmarktRegion();
				}
				@Override
				public void onComplete() {
					updateUitmarktRegion();
				}
			});
		}
    }
    
    /**
     * Lays the buttons out three per row: with 7 regions, rows start at i = 0, 3 and 6, holding 3,
     * 3 and 1 buttons. Because i = 0 always creates a row first, row is set before any addView.
     */
    private void buildRegionTable(List<Region> regions) {
    	// Sort the regions alphabetically
        Collections.sort(regions, new Comparator<Region>() {
			@Override
			public int compare(Region first, Region second) {
				return first.name.compareTo(second.name);
			}        	
        });
        
		TableLayout table = (TableLayout)findViewById(R.id.region_all);
		TableRow row = null;
		
    	for(int i = 0; i < regions.size(); i++) {
    		Region region = regions.get(i);
    		
    		if(i % 3 == 0) {
    			row = new TableRow(this);
    			row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    			table.addView(row);
    		}
    		
    		RegionButton button = new RegionButton(region, this);
    		button.setOnClickListener(this);
    		row.addView(button);
    	}
    }
    
    private void showNearbyRegions() {
    	// Copied into a final local so the anonymous comparator can capture it.
    	final Location location = this.location;
    	Collections.sort(regions, new Comparator<Region>() {
			@Override
			public int compare(Region first, Region second) {
				// Orders regions closest first by their distance to the current fix.
				return first.getDistanceTo(location) < second.getDistanceTo(location) ? -1 : 1;
			}        	
        });
    	
	  	TableLayout table = (TableLayout)findViewById(R.id.region_nearby);
		TableRow row = new TableRow(this);
		row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		table.addView(row);
		// Takes at most three regions: with only 2 known regions, both are shown.
		for(Region region : regions.subList(0, Math.min(3, regions.size()))) {
			RegionButton button = new RegionButton(region, this, true);
			row.addView(button);
			button.setOnClickListener(this);
		}
		
    	// The nearby spinner stays up until both the regions and a location exist.
    	findViewById(R.id.region_nearby_loading).setVisibility(View.GONE);
    }
    
	@Override
	public void onLocationChanged(Location location) {
		setLocation(location);
		// Only the first fix is needed, so updates stop once it has been stored.
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onProviderDisabled(String provider) {}
	
	@Override
	public void onProviderEnabled(String provider) {}
	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public void onClick(View v) {
		// The cast holds because this listener is set only on the RegionButtons made in
		// buildRegionTable and showNearbyRegions.
		Region region = ((RegionButton)v).getRegion();
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra(ContextActivity.CHANGE_CONTEXT, region);
		
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix that never came leaves this activity registered for updates.
		locationManager.removeUpdates(this);
		tracker.stopSession();
	}
}
