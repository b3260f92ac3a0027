/*
 * Reads and writes a few values in the private SharedPreferences file named by the app_name
 * string, which is opened again on every call. Each setter writes with commit, a synchronous disk
 * write on the calling thread whose success result is ignored.
 */
package com.dravilix.calltracerandlocationtracker.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravilix.calltracerandlocationtracker.R;

public class TrackerPreferences {

	public static String getLatitude(Context context) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Coordinates are stored as text. With no saved value the string "0.0" is returned, so
		// callers that parse it get 0.0.
		return pref.getString("lat", "0.0");
	}

	public static String getLongitude(Context context) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		return pref.getString("lon", "0.0");
	}

	public static String getLastUserActivity(Context context) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// An empty string means no activity has been saved.
		return pref.getString("last_user_activity", "");
	}

	public static void setLatitude(Context context, String lat) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		pref.edit().putString("lat", lat).commit();
	}

	public static void setLongitude(Context context, String lng) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		pref.edit().putString("lon", lng).commit();
	}

	public static void setLastUserActivity(Context context, String activity) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		pref.edit().putString("last_user_activity", activity).commit();
	}

	public static void setUpdateTime(Context context, long time) {
		// The key texts here must stay exactly as written, including "reciever" below, or values
		// saved earlier will not be found.
		context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putLong("update_time", time).commit();
	}

	public static void setReceiver(Context context, String name) {
		context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putString("reciever", name).commit();
	}

	public static void setUserMoving(Context context, boolean userMoving) {
		context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE).edit().putBoolean("user_moving", userMoving).commit();
	}

}
