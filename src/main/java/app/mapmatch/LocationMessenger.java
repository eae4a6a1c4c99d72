package app.mapmatch;

import android.os.Handler;
import android.os.Message;

import app.direction.DirectionConditions;

public class LocationMessenger {

	/**
	 * The what 1000 message with location is always posted. The what 1050 message with navLocation
	 * follows only when auto zoom is enabled globally and requested. handler must not be null.
	 */
	public static void sendLocation(Handler handler, LocationFix location, LocationFix navLocation, boolean autoZoom) {
		Message msg;
		Message navMsg;

		// Post the message.
		msg = Message.obtain();

		// 位置情報更新の通知
		msg.what = 1000;

		msg.obj = location;

		// メッセージを送信します。
		handler.sendMessage(msg);

		// オートズームが有効かつ要求ありの場合、ナビ用位置も通知します。
		if (DirectionConditions.isAutoZoomEnabled && autoZoom) {
			// Post the message.
			navMsg = Message.obtain();

			// 位置情報更新の通知
			navMsg.what = 1050;

			navMsg.obj = navLocation;

			// メッセージを送信します。
			handler.sendMessage(navMsg);
		}
	}

	// <summary>
	// ナビ用の位置情報を通知します。
	// </summary>
	// <param name="location">供給された位置情報</param>
	public static void sendNavigationLocation(Handler handler, LocationFix location) {
		Message msg;

		// Post the message.
		msg = Message.obtain();

		// 位置情報更新の通知
		msg.what = 1200;

		msg.obj = location;

		// メッセージを送信します。
		handler.sendMessage(msg);
	}
}
