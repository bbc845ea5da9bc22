package nl.zalranix.uit.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nl.zalranix.uit.R;
import nl.zalranix.uit.Util;
import nl.zalranix.uit.activities.SwitchActivity;

/**
 * Started service that downloads a zip to external storage, extracts it into the directory for
 * serverVersion, then deletes the directory of localVersion. Progress goes to the caller through
 * the Messenger passed in the start intent.
 */
public class UitmarktDownloader extends Service {
	
	/**
	 * This is the older start entry point. Both entry points hand the intent to handleCommand.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
        handleCommand(intent);
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleCommand(intent);
        // With START_STICKY the system may restart the service with a null intent, which
        // handleCommand ignores.
        return START_STICKY;
    }
    
    /**
     * The download and extraction notifications use different ids so each can be updated and
     * cancelled on its own.
     */
    private static final int NOTIFICATION_UITMARKT_DOWNLOAD = 1;
    private static final int NOTIFICATION_UITMARKT_EXTRACT = 2;
    
    /**
     * Values sent in Message.arg1. MESSAGE_PROGRESS carries a 0-100 percentage in arg2, and
     * MESSAGE_FINISH carries the installed version in arg2. MESSAGE_ERROR tells that the download
     * or the extraction failed.
     */
    public static final int MESSAGE_START = 1;
    public static final int MESSAGE_PROGRESS = 2;
    public static final int MESSAGE_EXTRACT = 3;
    public static final int MESSAGE_FINISH = 4;
    public static final int MESSAGE_ERROR = 5;

    private int serverVersion;
    private int localVersion;
    
    private Messenger outMessenger;
    
	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound. It only talks to the messenger given in the start intent.
		return null;
	}

    /**
     * Reads the url, the versions and the messenger from the intent, then downloads and extracts
     * on an AsyncTask. Any exception ends the task with MESSAGE_ERROR. The service stops itself
     * when the task is over.
     */
    public void handleCommand(Intent intent) {

    	if(intent != null) {
        	String url = intent.getStringExtra("url");
            // When an extra is missing, the value from an earlier command is kept.
            serverVersion = intent.getIntExtra("serverVersion", serverVersion);
            localVersion = intent.getIntExtra("localVersion", localVersion);
    		// The intent must carry a "messenger" extra, because every status message is sent to
    		// it.
    		outMessenger = (Messenger)intent.getExtras().get("messenger");

            AsyncTask<Void, Void, Boolean> autoDownloader = new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                	try {
                        // send a hook that we are starting
                        Message msg = Message.obtain();
                        msg.arg1 = MESSAGE_START;
                        outMessenger.send(msg);
                        
                        // check if the storage is not mounted
                        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                        	throw new Exception("External storage is not writable");
                        }
                        
                        // get local uitmarkt path
                        String path = getLocalBasePath(serverVersion);
                        
                        // create notification
                        Notification notification = createNotification(NOTIFICATION_UITMARKT_DOWNLOAD, R.string.uitmarkt_updating);
                        
                        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        
                        // create the request
                        HttpURLConnection conn = doRequest(url);
                        InputStream in = conn.getInputStream();
                        // getContentLength gives -1 when the server sends no length. In that case
                        // the body is copied once, to its end, with no ranged retry.
                        long totalSize = conn.getContentLength();
                        long readSize = 0;
                        
                        // file
                        File sdCard = Environment.getExternalStorageDirectory();
                        // The file name is fixed at the storage root, so each download overwrites
                        // any earlier temp.zip.
                        File outputFile = new File(sdCard, "temp.zip");
                        FileOutputStream out = new FileOutputStream(outputFile);

                        // timestamp to throttle the notification updates
                        long mark = System.currentTimeMillis();
                        
                        byte[] buffer;
                        int count;
                        
                        // An IOException while reading ends the inner loop. The outer loop then
                        // resumes from readSize with a ranged request until the announced length
                        // has arrived.
                        do {
                        	buffer = new byte[4096];
                        	try {
                            	// copy buffer to our output
                                while((count = in.read(buffer)) != -1) {
                                	out.write(buffer, 0, count);
                                	readSize += count;
                                	
                                	// check if we should update the notification
                                	if (System.currentTimeMillis() - mark > 1000) {
                                		// update the progress bar
                                		notification.contentView.setProgressBar(R.id.status_progress, (int)totalSize, (int)readSize, false);
                                		mNotificationManager.notify(NOTIFICATION_UITMARKT_DOWNLOAD, notification);
                                		mark = System.currentTimeMillis();
                                		
                                		// notify ui about the progress
                                		msg = Message.obtain();
                                		msg.arg1 = MESSAGE_PROGRESS;
                                		// Computed in float so readSize*100 cannot overflow; e.g.
                                		// 2,500,000 of 10,000,000 bytes gives 25.
                                		msg.arg2 = (int)(((float)readSize/(float)totalSize)*100f);
                                		outMessenger.send(msg);
                                    }
                                }
                                
                                in.close();
                        	}
                        	catch(IOException e) {
                        	}

                        	// if we failed, retry again
                        	if(readSize < totalSize) {
	                        	HttpURLConnection ranged = doRequestRanged(url, readSize, totalSize);
	                        	in = ranged.getInputStream();
	                        	// a server that ignores the range sends the whole file: start over
	                        	if(ranged.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
	                        		out.close();
	                        		out = new FileOutputStream(outputFile);
	                        		readSize = 0;
	                        	}
                        	}
                        } while(readSize < totalSize);
                        
                		out.close();
                        
                        // clear notification
                        mNotificationManager.cancel(NOTIFICATION_UITMARKT_DOWNLOAD);
                        notification = createNotification(NOTIFICATION_UITMARKT_EXTRACT, R.string.uitmarkt_extracting);
                        
                        // notify ui about the progress indeterminate
                		msg = Message.obtain();
                		msg.arg1 = MESSAGE_EXTRACT;
                		outMessenger.send(msg);
                		
                		InputStream zipFile = new FileInputStream(outputFile);
                		ZipInputStream zin = new ZipInputStream(new BufferedInputStream(zipFile));
                		buffer = new byte[4096];
                		readSize = 0;
                		// The canonical base path ends with a separator so the prefix check cannot
                		// match a sibling; e.g. ".../uitmarkt1/" does not prefix
                		// ".../uitmarkt12/x".
                		String basePath = new File(path).getCanonicalPath() + File.separator;
                		
                		// get entry
                		ZipEntry ze = null;
                		while((ze = zin.getNextEntry()) != null) {
                			String filename = ze.getName();
                			// Extraction progress counts the compressed bytes of the entries seen,
                			// measured against the zip's downloaded length.
                			readSize += ze.getCompressedSize();
                			
                			// skip entries that would end up outside the target directory
                			if (!new File(path + filename).getCanonicalPath().startsWith(basePath)) {
                				zin.closeEntry();
                				continue;
                			}
                			
                			// output file
                			if (ze.isDirectory()) {
                				// create the dir if not already there
                				if (!new File(path + filename).exists()) {
                					new File(path + filename).mkdirs();
                				}
                			}
                			else {
                				// extract the file, creating its folders when the archive lists none
                				File temp = new File(path + filename);
                				temp.getParentFile().mkdirs();
    	                    	// An existing file at this path is overwritten.
    	                    	FileOutputStream tempFileOutputStream = new FileOutputStream(temp);
    	                        while ((count = zin.read(buffer)) != -1) {
    	                        	tempFileOutputStream.write(buffer, 0, count);
    	                        }
    	                        tempFileOutputStream.close(); 
                			}
                			
                		    zin.closeEntry();

                		    // check if we should update the notification
	                		if (System.currentTimeMillis() - mark > 1000) {
	                			// update the progress bar
	                			notification.contentView.setProgressBar(R.id.status_progress, (int)totalSize, (int)readSize, false);
	                			mNotificationManager.notify(NOTIFICATION_UITMARKT_EXTRACT, notification);
	                			mark = System.currentTimeMillis();
	                    		
	                    		// notify ui about the progress
	                            msg = Message.obtain();
	                    		msg.arg1 = MESSAGE_PROGRESS;
	                    		msg.arg2 = (int)(((float)readSize/(float)totalSize)*100f);
	                    		outMessenger.send(msg);
	                        }
                		}

                		// The temp zip is deleted only after a complete extraction. After an
                		// exception it stays on storage.
                		zin.close();
                        mNotificationManager.cancel(NOTIFICATION_UITMARKT_EXTRACT);
                        outputFile.delete();
                        
                        // remove the previous uitmarkt
                        deleteRecursive(localVersion);

                		// notify ui that we are finished
                        msg = Message.obtain();
                		msg.arg1 = MESSAGE_FINISH;
                		msg.arg2 = serverVersion;
                		outMessenger.send(msg);
            		}
                	catch(Exception e) {
                		// clear the notifications and tell the caller that the download failed
                		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                		mNotificationManager.cancel(NOTIFICATION_UITMARKT_DOWNLOAD);
                		mNotificationManager.cancel(NOTIFICATION_UITMARKT_EXTRACT);
                		Message msg = Message.obtain();
                		msg.arg1 = MESSAGE_ERROR;
                		try {
                			outMessenger.send(msg);
                		} catch (RemoteException remoteException) {
                		}
                	}
                	
                	stopSelf();
                    return null;
                }
            };
            autoDownloader.execute();
    	}
    }
    
    /**
     * Returns null if the URL cannot be parsed or opened. The connection is not made until the
     * caller reads the input stream, so network errors surface there.
     */
    private HttpURLConnection doRequest(String url) {
    	HttpURLConnection connection = null;
    	
    	try {
        	URL u = new URL(url);
        	connection = (HttpURLConnection)u.openConnection(); 
        	connection.setRequestMethod("GET");
        	connection.setUseCaches(false);
		} catch (Exception e) {
			connection = null;
		}
		
		return connection;
    }
    
    /**
     * Same as doRequest, plus a Range header to resume a partial download.
     */
    private HttpURLConnection doRequestRanged(String url, long start, long end) {
    	HttpURLConnection connection = null;
    	
    	try {
        	URL u = new URL(url);
        	connection = (HttpURLConnection)u.openConnection(); 
        	// For example, resuming after 4096 of 10000 bytes asks for "bytes=4096-10000".
        	connection.setRequestProperty("Range", "bytes=" + start + "-" + end);
        	connection.setRequestMethod("GET");
        	connection.setUseCaches(false);
		} catch (Exception e) {
			connection = null;
		}
		
		return connection;
    }
    
    /**
     * Builds an ongoing notification with a progress bar at 0 of 100, posts it under id, and
     * returns it so the caller can update the bar and post it again.
     */
    private Notification createNotification(int id, int text) {
    	// add notification to status bar
        Notification notification = new Notification(R.drawable.ic_launcher_uit, getString(text), System.currentTimeMillis());
        // Marked ongoing so the user cannot dismiss it while the task runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        // get notification view and set stuff
        notification.contentView = new RemoteViews(getPackageName(), R.layout.download_notification);
        notification.contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher_uit);
        notification.contentView.setTextViewText(R.id.status_text, getString(text));
        notification.contentView.setProgressBar(R.id.status_progress, 100, 0, false);
        
        // set intent
        Intent intent = new Intent(this, SwitchActivity.class);
        intent.setAction(Intent.ACTION_RUN);
        Util.createNewTopIntent(intent);
        // Tapping the notification opens SwitchActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        
        // apply the changes
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, notification);
        
        return notification;
    }
    
	/**
	 * For example, version 3 gives <external
	 * storage>/Android/data/nl.zalranix.uit/files/uitmarkt3/. The trailing slash lets callers
	 * append zip entry names directly.
	 */
	public static String getLocalBasePath(int version) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/nl.zalranix.uit/files/uitmarkt" + version + "/"; 
	}
	
    /**
     * Deletes depth first, children before their directory, because File.delete fails on a
     * non-empty directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
    
    /**
     * Removes the whole extracted directory for the given version.
     */
    public static void deleteRecursive(int version) {
    	String path = getLocalBasePath(version);
    	deleteRecursive(new File(path));
    }
}
