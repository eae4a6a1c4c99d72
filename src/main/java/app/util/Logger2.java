/*
 * Routes messages to Android's Log. debug, info and warn print only when
 * DirectionConditions.isDebugMode is set, while error always prints.
 */
package app.util;

import android.util.Log;

import app.direction.DirectionConditions;

public class Logger2 {

	public static void debug(String tag,String msg) {
		if( DirectionConditions.isDebugMode){
			Log.d(tag, msg);
        }
    }

	public static void info(String tag,String msg) {
		if( DirectionConditions.isDebugMode ) {
			Log.i(tag, msg);
		}
    }
	
	public static void warn(String tag,String msg) {
		if( DirectionConditions.isDebugMode ) {
			Log.w(tag, msg);
        }
    }
	
	public static void error(String tag,String msg) {
		Log.e(tag, msg );
    }
}
