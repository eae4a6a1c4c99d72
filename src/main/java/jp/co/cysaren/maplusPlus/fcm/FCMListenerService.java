/*
 * Handles Firebase Cloud Messaging for the app. registerPushToken stores a MainActivity in a
 * static field and fetches the current token asynchronously. It reports the result back through
 * notifyPushToken with code 2 on success or 0 when the token is empty. onNewToken reports
 * refreshed tokens with code 1, but only once that activity has been stored. Each incoming message
 * becomes a local notification whose tap opens SplashActivity.
 */
package jp.co.cysaren.maplusPlus.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;
import jp.co.cysaren.maplusPlus.application.SplashActivity;

import app.direction.DirectionConditions;

public class FCMListenerService extends FirebaseMessagingService {

	/**
	 * Shared between registerPushToken's callback and onNewToken. It stays null until
	 * registerPushToken is called.
	 */
	static public MainActivity mainActivity = null;

	static public MainActivity getMainActivity() {
		return FCMListenerService.mainActivity;
	}


	static public void registerPushToken(MainActivity mainActivity) {

		FCMListenerService.mainActivity = mainActivity;
		// Only a success listener is attached. The else branch below covers a successful call that
		// yielded an empty or null token.
		FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
					@Override
					public void onSuccess(String token) {
						Logger2.debug("FCM", "RegID: " + token);
						if (!TextUtils.isEmpty(token)) {
							// 取得成功
							getMainActivity().notifyPushToken( 2, token);

							// The "TOPIC_DEBUG" topic is subscribed only while
							// DirectionConditions.isAutoStartEnabled is set.
							if( true == DirectionConditions.isAutoStartEnabled ){
								// 開発用のトピック設定
								FirebaseMessaging.getInstance().subscribeToTopic("TOPIC_DEBUG");
							}

						} else {
							// Code 0 tells the activity that no usable token was obtained.
							// TextUtils.isEmpty sends both null and "" here.
							getMainActivity().notifyPushToken( 0, null);
						}
					}
				});
	}


	@Override
	public void onMessageReceived(RemoteMessage message) {
		String message_from = message.getFrom();
		String message_msgId = message.getMessageId();

		// Fallbacks used when the message carries no notification payload, or one without a title
		// or body. A data-only message therefore still shows "MAPLUS+" / "お知らせ".
		String msgTitle = "MAPLUS+";
		String msgText = "お知らせ";
		RemoteMessage.Notification notify = message.getNotification();
		if(notify != null) {
			if (notify.getBody() != null) {
				msgText = notify.getBody();
			}
			if (notify.getTitle() != null) {
				msgTitle = notify.getTitle();
			}
		}
		showNotification(msgTitle, msgText);
	}

	@Override
	public void onNewToken(String token) {
		// Code 1 marks a refreshed token, as distinct from 2 for one fetched at registration. With
		// no activity stored yet, the token is simply dropped.
		if (!TextUtils.isEmpty(token)) {
			if(FCMListenerService.mainActivity != null) {
				FCMListenerService.mainActivity.notifyPushToken(1, token);
			}
		}
	}

	public final void showNotification(String title, String body) {
		Intent intent = new Intent(this, SplashActivity.class);

		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing SplashActivity in the
		// task instead of stacking a new one on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 means every notification shares one PendingIntent slot. FLAG_IMMUTABLE is
		// required for apps targeting Android 12 or later.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 , intent, PendingIntent.FLAG_IMMUTABLE);
		Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// The channel must exist before a notification is posted to it (API 26+).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel("pushChannel", "お知らせ", NotificationManager.IMPORTANCE_DEFAULT));
		}

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "pushChannel")
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setSound(defaultSoundUri)
				.setContentIntent(pendingIntent);
		// The fixed id 0 passed to notify means each new message replaces the notification already
		// shown rather than adding another.
		notificationBuilder.setSmallIcon(R.drawable.small_icon);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notificationBuilder.build());
	}

}
