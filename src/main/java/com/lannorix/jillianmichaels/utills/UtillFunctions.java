/*
 * Static helpers used across the app: styling of spannable text, connectivity and storage checks,
 * stream, zip and date conversions, unit conversion, and cleanup of downloaded video files with
 * matching Media updates in the database. The Kumulos helpers read a manifest flag on each call.
 * When the flag is true, they associate the logged-in user's workout and subscription data with
 * the install before any event is tracked. Most methods stand alone; freeAvailableSpace and
 * clearCache both cancel downloads before deleting files through deleteFile.
 */
package com.lannorix.jillianmichaels.utills;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.Log;

import com.lannorix.jillianmichaels.db.DBSearchUtils;
import com.lannorix.jillianmichaels.engine.utils.UserPreferences;
import com.lannorix.jillianmichaels.model.Media;
import com.lannorix.jillianmichaels.model.MemeType;
import com.lannorix.jillianmichaels.model.history.CompletedWorkout;
import com.lannorix.jillianmichaels.model.history.WorkoutHistoryObject;
import com.lannorix.jillianmichaels.services.LoloDownloadManagerService;
import com.lannorix.jillianmichaels.services.SubscriptionManagerService;
import com.kumulos.android.Kumulos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UtillFunctions {
	private static final String TAG = UtillFunctions.class.getSimpleName();

	public static final String JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	/**
	 * Span end is exclusive, so startIndex 0 and endIndex 5 color the first five characters.
	 */
	private static void changeTextColor(SpannableString styledDescription, int startIndex, int endIndex, int color) {
		ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(color); 
		styledDescription.setSpan(foreColorSpan, startIndex, endIndex , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private static void getBoldText(SpannableString styledDescription, int startIndex, int endIndex) {
		//Making the description text bold
		StyleSpan boldText = new StyleSpan(Typeface.BOLD);
		styledDescription.setSpan(boldText, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}


	/**
	 * optString with a null fallback means a missing ab_token key stores null rather than an empty
	 * string.
	 */
	public static void storeAbToken(JSONObject jsonObject) {
		String abToken = jsonObject.optString("ab_token", null);
		UserPreferences.setAbToken(abToken);
	}
	
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    // Counts a network that is still connecting as connected, not only a fully established
	    // one.
	    if(activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
	    	return true;
	    }
	    
	    Log.e(TAG, "checkConnection - no connection found");
	    return false;
	}
	
	public static void writeExtractedFileToDisk(InputStream in, OutputStream out) throws IOException {

        // Copies in 1 KB chunks until read reports end of stream. Both streams are closed in the
        // finally blocks even when a copy fails, output first, then input.
        byte[] zipBuffer = new byte[1024];

        int len;
        try {
            while ((len = in.read(zipBuffer)) > 0) {
                out.write(zipBuffer, 0, len);
            }

            out.flush();
        } finally {
            try {
                out.close();
            } finally {
                in.close();
            }
        }
    }
	
	public static ZipInputStream getFileFromZip(InputStream zipFile) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipFile);
        ZipEntry ze;

        // The loop body returns on the first entry, so the stream is left positioned at that
        // entry's data and later entries are not reached here; an archive with no entries gives
        // null.
        while ((ze = zis.getNextEntry()) != null) {
            Log.w(TAG, "extracting file: '" + ze.getName() + "'...");
            return zis;
        }
        
        return null;
    }
	
	//function to convert the first alphabet to capital
	public static String convertFirstAlphabetToCapital(String name) {
	    // Splits on single spaces and capitalizes the first character of each word. For example,
	    // "hello  world" splits into hello, an empty token and world, and becomes "Hello  World"
	    // with the double space kept. Null or empty input returns null.
	    StringBuffer sb = null;
	    if (!TextUtils.isEmpty(name)) {
		    String[] valArr = name.split(" ");
	
		    for (int i=0; i < valArr.length; i++)
		    {
	    		if(sb == null){
	    			sb = new StringBuffer();
	    		}
		    	String val = valArr[i];
		    	if(i > 0){
		    		sb.append(" ");
		    	}
		    	if(!val.isEmpty()){
		    		sb.append(val.substring(0,1).toUpperCase());
		    		sb.append(val.substring(1));
		    	}
		    }
	    }
	    return sb != null ? sb.toString() : null;
	}

	public static String convertStreamToString(java.io.InputStream is) {
	    // The \A delimiter matches only at the start of input, so next returns the whole stream as
	    // one token; an empty stream makes next throw NoSuchElementException.
	    java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
	    return s.next();
	}
	
	public static boolean isMobileData(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo info = cm.getActiveNetworkInfo();
	    // Returns true both on a mobile network and when there is no active network at all; it
	    // returns false only for an active non-mobile network such as Wi-Fi.
	    if (info != null && info.getType() != ConnectivityManager.TYPE_MOBILE) {
	        return false;
	    }
	    
	    Log.e(TAG, "User is on Mobile Data!");
	    return true;
	}
	
	//Function used to get date in format "YYYY-MM-DD'T'HH:MM:SS.SSSZ
	public static String getDateInFormat_YYYY_MM_DD_T_HH_MM_SS_SSSZ(Calendar calendar){
		String strDate = null;
		if(null != calendar){
			Date date = calendar.getTime();
			// Formats in the device's default time zone and locale, and the Z pattern writes the
			// offset as +hhmm, for example +0530. A null calendar gives null.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(JSON_DATE_FORMAT);
			strDate = simpleDateFormat.format(date);
		}
		return strDate;
	}

    public static Date getTimeInMillisFromFormattedDate_YYYY_MM_DD_T_HH_MM_SS_SSSZ(String date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(JSON_DATE_FORMAT);
        Date dateObj = null;
        try {
            // Expects the JSON_DATE_FORMAT pattern, including milliseconds and an offset such as
            // +0000; any mismatch is logged and null is returned.
            dateObj = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dateObj;
    }
	
	public static void getStyledDescription(SpannableString styledDescription, int startIndex, int endIndex, boolean isBold, boolean isColor, int color) {
		// With both flags set, color and then bold are applied over the same range; with neither
		// set, the string is left untouched.
		if (isBold & isColor) {
			UtillFunctions.changeTextColor(styledDescription, startIndex, endIndex, color);
			UtillFunctions.getBoldText(styledDescription, startIndex, endIndex);
		} else if (isBold) {
			UtillFunctions.getBoldText(styledDescription, startIndex, endIndex);
		} else if (isColor) {
			UtillFunctions.changeTextColor(styledDescription, startIndex, endIndex, color);
		}
	}
		
	public static float dp2px(Resources resources, float dp) {
	  final float scale = resources.getDisplayMetrics().density;
	  // The 0.5 makes a later int cast round rather than truncate. For example, 3 dp at density
	  // 1.5 gives 4.5 + 0.5 = 5.0, cast to 5.
	  return  dp * scale + 0.5f;
	}
	
	public static float sp2px(Resources resources, float sp){
	    final float scale= resources.getDisplayMetrics().scaledDensity;
	    // Uses scaledDensity, which includes the user's font-size setting, and adds no rounding
	    // offset, unlike dp2px.
	    return sp * scale;
	}
	
	public static <P, T extends AsyncTask<P,?,?>> void execute(T task, P... params) {
	    // THREAD_POOL_EXECUTOR lets tasks run in parallel instead of one after another on
	    // AsyncTask's default serial executor.
	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
	
	public static long getTotalSpaceInMB(File path){
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long totalBlocks = stat.getBlockCountLong();
		// 1048576 is 1024 * 1024 bytes, and integer division truncates. For example, 4096-byte
		// blocks times 300 blocks is 1228800 bytes, reported as 1.
		return blockSize * totalBlocks / 1048576L;
	}
	
	public static long getAvailableSpaceInMB(File path){
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		return blockSize * availableBlocks / 1048576L;
	}
	
	public static boolean isAsianLocale() {
		String countryName = UserPreferences.getCountryName();
		// A plain case-sensitive substring test: any stored country name containing "IN" counts.
		if (!TextUtils.isEmpty(countryName) && countryName.contains("IN")) {
			return true;
		}
		return false;
	}
	
	public static boolean isFromUSA() {
		String currencyCode = UserPreferences.getCurrencyCode();
		return !TextUtils.isEmpty(currencyCode) && currencyCode.equalsIgnoreCase("USD");
	}
	
	//Convert the bitmap image to base64 string format
	 public static String convertBitmapToBase64String(Bitmap bitmapImage){
		 String encodedImage = null;
		 if(null != bitmapImage){
			 ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			 // JPEG at quality 40 keeps the payload small; Base64.DEFAULT output includes line
			 // breaks.
			 bitmapImage.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
			 byte[] byteArray = byteArrayOutputStream .toByteArray();
			 encodedImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
		 }
		 return encodedImage;
	 }
	 
	public static Intent getLauncherActivityIntent(Context context) {
		// Requires the package to have a launcher entry. makeRestartActivityTask marks the intent
		// to clear the existing task and start the launcher activity as its root.
		Intent mainIntent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
		return mainIntent;
	}

	/**
	 * Method to check if the app is a fresh install or an update.
	 * @param context Can be Activity or Service context.
	 * @return Returns true: if the app is a newly installed, false if otherwise.
	 */
	public static boolean isFreshInstall(Context context){
		boolean isFreshInstall = false;
		try {
			PackageManager packageManager = context.getApplicationContext().getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			long insallationTimeStamp = packageInfo.firstInstallTime;
			long lastUpdateTimestamp = packageInfo.lastUpdateTime;
			// Install and last-update timestamps are equal until the first update replaces the
			// package; if the package lookup fails, the result is false.
			isFreshInstall = (insallationTimeStamp == lastUpdateTimestamp);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			isFreshInstall = false;
		}

		return isFreshInstall;
	}

	/**
	 * Deletes the video files in the external storage whose media ids are not in the given list
	 * and marks the media of the removed files as missing in the DB.
	 * @param resourceMap ArrayList having the resource ids to keep.
     */
	public static void freeAvailableSpace(Context context, ArrayList<Integer> resourceMap){
		if(context == null){
			return;
		} else {

            // Pending downloads are cancelled before any file in the video folder is deleted.
            LoloDownloadManagerService.cancelDownloadAction(context);
        }

		File externalFilesDir = context.getExternalFilesDir(".Videos");

		List<Integer> mediaIdsRemovedList = new ArrayList<>();

		if(null != externalFilesDir && externalFilesDir.exists() && externalFilesDir.isDirectory()){
			File[] files = externalFilesDir.listFiles();

			for(File file : files){
				boolean isFileNameParseable = true;
				boolean shouldDelete = true;

				String fileName = file.getName();//Its formated as "resourceId.mp4"
				// Splitting on ".mp4" turns "123.mp4" into "123", which parses to id 123 and is
				// kept only if resourceMap contains it. A name such as "cover.png" fails to parse
				// and is deleted with no database change.
				String[] tokenizedFileName = fileName.split("\\.mp4");

				Integer mediaId = null;
				if(tokenizedFileName != null && tokenizedFileName.length > 0){
					try{
						int resourceVal = Integer.parseInt(tokenizedFileName[0]);
						mediaId = new Integer(resourceVal);
						shouldDelete = !resourceMap.contains(mediaId);
					} catch (NumberFormatException nExc){
						isFileNameParseable = false;
					}
				}

				if(!isFileNameParseable){
					shouldDelete = true;
				}


				if(shouldDelete){
					deleteFile(file);

					//Add the mediaId for which the file was removed.
					if(mediaId!=null){
						mediaIdsRemovedList.add(mediaId);
					}
				}
			}
		}

		//Mark those media asset files in the DB which have missing video files.
		for(int missingResourceId : mediaIdsRemovedList){
			// Only ids parsed from deleted file names reach here; each matching Media is reset to
			// DOWNLOAD_MISSING with an Android download id of -1.
			Media media = DBSearchUtils.GetObjectWithID(Media.class, missingResourceId);
			if(media != null){
				media.downloaded = Media.DOWNLOAD_MISSING;
				media.androidDownloadId = -1L;
				media.update();
			}
		}
	}

	public static void clearCache(Context context){
		if(context != null){
			// Cancels every download, then deletes the whole external files directory, itself
			// included, and marks every Media row as missing, so the database matches the emptied
			// disk.
			LoloDownloadManagerService.cancelAllDownloadAction(context);

			File externalFilesDir = context.getExternalFilesDir(null);
			deleteFile(externalFilesDir);

			List<Media> allDownloadedMedia = DBSearchUtils.GetAllObjects(Media.class);
			for(Media media : allDownloadedMedia){
                media.downloaded = Media.DOWNLOAD_MISSING;
                media.androidDownloadId = -1L;
                media.update();
			}

			//Set all the asset media as missing
			MemeType.markAssetMedia();

			//Reset the static download setting
			UserPreferences.setStaticDownloadMillis(-1);
		}
	}
	
	public static void deleteFile(File file){
		// Deletion is depth-first: a directory's contents are removed before the directory,
		// because File.delete fails on a non-empty directory. Failures are not reported.
		if(file!= null && file.exists()){
			if(file.isDirectory()){
				File[] filesInDir = file.listFiles();
				if(filesInDir != null){
					for(File fileInDir : filesInDir){
						deleteFile(fileInDir);
					}
				}
				file.delete();
			} else{
				file.delete();
			}
		}
	}

 	/**
 	 * Reads the manifest meta-data on every call rather than caching it.
 	 */
 	private static boolean kumulosEnabled(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// The manifest meta-data value must be the boolean true to enable tracking. A missing
			// package, missing meta-data or any other value returns false.
			return bundle != null && Boolean.TRUE.equals(bundle.get("kumulos"));
		} catch (PackageManager.NameNotFoundException e) {
			Log.w(TAG, "kumulos meta-data not found in AndroidManifest.xml");
			return false;
		}
	}

	/**
	 * Backend service for Kumulos analytics service. This handler is to track meaningful events from the app.
	 * @param context Activity or service context
     * @param eventName Name of the event to be tracked
     * @param params Parameter object having detailed description of the sub event the user encountered. Can be NULL to track generic event.
     */
	public static void logKumulosEvent(Context context, String eventName, JSONObject params){

        if (context == null) return;

        // Tracking does nothing for a null context or when the manifest flag is off; otherwise
        // user info is pushed before every event.
        if (!kumulosEnabled(context)) return;
		
		//Before tracking anything associate the user with the device.
		updateKumulosUserInfo(context);

        // A null event name still updates the user info but tracks nothing.
        if (eventName != null) {
            Kumulos.trackEvent(context, eventName, params);
        }
	}
	
	public static void updateKumulosUserInfo(Context context){
		if (context == null) return;
		
		if (!kumulosEnabled(context)) return;
		
		 // Nothing is sent unless an email is stored. The last workout time prefers the end date
		 // and falls back to the start date.
		 String email = UserPreferences.getEmail();
		 
		 int totalWorkouts = UserPreferences.getTotalNoOfWorkoutsCompleted();
         boolean paidUser = SubscriptionManagerService.hasValidSubscription();
		 
		 final WorkoutHistoryObject lastObject = CompletedWorkout.getLastCompletedWorkout();

		 Date timeStarted = null;
		 if(lastObject != null){
			 timeStarted = lastObject.getEndDate();

             if (timeStarted == null){
                 timeStarted = lastObject.getStartDate();
             }
		 }
		 
		 //if user has logged in, store their analytic info in the SDK.
         if (TextUtils.isEmpty(email) == false) {
        	 JSONObject attributes = new JSONObject();
        	 try {
        		 //converting boolean value to 1 or 0.
        		 int paid = (paidUser)?1:0;
        		 int debug = 0;
        		 attributes.put("paid", paid);
        		 attributes.put("numWorkouts", totalWorkouts);
        		 attributes.put("debug", debug);

                if (timeStarted != null) {
                    // Date.getTime is in milliseconds, so dividing by 1000 gives whole seconds;
                    // for example, 1500250 ms becomes 1500.
                    attributes.put("lastWorkoutCompletedSecs", timeStarted.getTime() / 1000);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}

             if(attributes != null){
                 Kumulos.associateUserWithInstall(context, email, attributes);
            } else {
                 Kumulos.associateUserWithInstall(context, email);
            }

         }
	}

	public static List<String> splitSqlScript(String script, char delim) {
		List<String> statements = new ArrayList<String>();

		StringBuilder sb = new StringBuilder();
		boolean inLiteral = false;
		// Double quotes toggle a literal flag, so a delimiter inside quotes stays in the
		// statement. For example, with ';' the script a;b";"c; yields a and b";"c. Consecutive
		// delimiters add nothing, and each statement is trimmed.
		char[] content = script.toCharArray();

		for (int i = 0; i < script.length(); i++) {
			if (content[i] == '"') {
				inLiteral = !inLiteral;
			}
			if ((content[i] == delim) && !inLiteral) {
				// Length is checked before trimming, so a run of only spaces between delimiters
				// adds an empty string.
				if (sb.length() > 0) {
					statements.add(sb.toString().trim());
					sb = new StringBuilder();
				}
			} else {
				sb.append(content[i]);
			}
		}
		if (sb.length() > 0) {
			statements.add(sb.toString().trim());
		}
		return statements;
	}

	public static String getDeviceModelString(){
		// Joins manufacturer, brand and model with underscores into one identifier string.
		return new StringBuilder(Build.MANUFACTURER).append("_").append(Build.BRAND).append("_").append(Build.MODEL).toString();
	}
}
