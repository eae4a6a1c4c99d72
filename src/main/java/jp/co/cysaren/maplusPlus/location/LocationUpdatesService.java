/*
 * Bound service that streams fused location fixes to the rest of the app. onCreate builds the
 * client, the callback and a high-accuracy 500 ms request, and starts a one-off query to prime
 * lastLocation. A client binds through LocationBinder and calls requestLocationUpdates, which
 * registers once and, unless useLake is true, promotes the service to the foreground with an
 * ongoing notification. Every fix is stored in lastLocation and sent as a local broadcast. The
 * requestingLocationUpdates flag guards start and stop so the callback is neither registered twice
 * nor removed when absent.
 */
package jp.co.cysaren.maplusPlus.location;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.util.PermissionHelper;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class LocationUpdatesService extends Service {
	public static final String TAG = "LocationUpdatesService";


	public FusedLocationProviderClient fusedLocationClient;
	public LocationCallback locationCallback;
	public LocationRequest.Builder locationRequestBuilder;
	/**
	 * Written both by the one-off getLastLocation query and by every broadcast fix, so it holds
	 * whichever arrived last and may be null early on.
	 */
	public Location lastLocation;

	/**
	 * Returned from every onBind. getService gives bound clients this same instance so they can
	 * call its public methods directly.
	 */
	public final IBinder binder = new LocationBinder();

	public class LocationBinder extends Binder {
		public LocationUpdatesService getService() {
			return LocationUpdatesService.this;
		}
	}

	/**
	 * True from a successful registration in requestLocationUpdates until removeLocationUpdates.
	 * updateForegroundState also reads it before entering foreground mode.
	 */
	public boolean requestingLocationUpdates  = false;

	public final void createLocationRequest() {
		Logger2.info(TAG, "in createLocationRequest()");

		// The builder is given a 500 ms interval, and the same 500 is the minimum update interval.
		locationRequestBuilder = new LocationRequest.Builder(500);
		locationRequestBuilder.setMinUpdateIntervalMillis(500);
		// Lets the first update be delayed until an accurate fix is available rather than
		// delivering a coarse one.
		locationRequestBuilder.setWaitForAccurateLocation(true);
		// 適切な取得方法(最高精度優先)
		locationRequestBuilder.setPriority(Priority.PRIORITY_HIGH_ACCURACY);
    }

	public final void getLastLocation() {
		Logger2.info(TAG, "in getLastLocation()");
		try {
			// Asynchronous: lastLocation stays unchanged when onCreate returns and is set only if
			// the task succeeds with a non-null fix. A missing permission shows up as a
			// SecurityException.
			fusedLocationClient.getLastLocation()
					.addOnCompleteListener(new OnCompleteListener<Location>() {
						@Override
						public void onComplete(@NonNull Task<Location> task) {
							if (task.isSuccessful() && task.getResult() != null) {
								lastLocation = task.getResult();
							} else {
								Logger2.warn(TAG, "Failed to get location.");
							}
						}
					});
		} catch (SecurityException unlikely) {
			Logger2.error(TAG, "Lost location permission." + unlikely);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Logger2.info(TAG, "in onBind()");
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Logger2.info(TAG, "in onUnbind: Last client unbound from service");
		// Returning true makes the system call onRebind, not onBind, when a client binds again
		// later.
		return true;
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		Logger2.info(TAG, "in onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Logger2.info(TAG, "in onCreate()");

		// The client, callback and request must all exist before requestLocationUpdates runs.
		// Clients reach that method only after binding, which follows onCreate.
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(@NonNull LocationResult locationResult) {
				super.onLocationResult(locationResult);

				// Only the newest fix in a batch is forwarded. Earlier fixes in the same result
				// are not broadcast.
				Location location = locationResult.getLastLocation();
				broadcastLocation(location);
			}
		};

		// Locationの設定
		createLocationRequest();
		// LastLocationの取得
		getLastLocation();
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger2.info(TAG, "in onStartCommand Service started");
		// Service終了時に再起動しない
		return START_NOT_STICKY;
	}

	/**
	 * LocationUpdatesを実行する（フォアグランドで実施）
	 */
	@SuppressLint("MissingPermission")
	public void requestLocationUpdates(boolean useLake) {
		Logger2.info(TAG, "in requestLocationUpdates() Requesting location updates");
		try {
			// When updates are already running, the whole call, including the foreground switch,
			// is skipped.
			if( false == requestingLocationUpdates ){
				// Callbacks are delivered on the looper of the thread calling this method.
				fusedLocationClient.requestLocationUpdates(locationRequestBuilder.build(),
						locationCallback,
						Looper.myLooper());
				// trueにすることで複数Locationの上書きを防止
				requestingLocationUpdates = true;

				// フォアグランドで起動する
				updateForegroundState(useLake);
			}
		} catch (SecurityException unlikely) {
			Logger2.error(TAG, "Lost location permission. Could not request updates. " + unlikely);
		}
	}

	/**
	 * LocationUpdatesを終了する
	 */
	public void removeLocationUpdates() {
		Logger2.info(TAG, "in removeLocationUpdates() Removing location updates");
		try {
			// Skipped when no updates are registered, so stopForeground runs only after an actual
			// removal.
			if( true == requestingLocationUpdates ) {
				fusedLocationClient.removeLocationUpdates(locationCallback);
				requestingLocationUpdates = false;
				// 通知サービスを終了
				stopForeground(true);
			}
		} catch (SecurityException unlikely) {
			Logger2.error(TAG, "Lost location permission. Could not remove updates. " + unlikely);
		}
	}


	/**
	 * フォアグラウンド状態を切り替える
	 */
	public void updateForegroundState(boolean useLake) {
		// useLake true leaves foreground mode whether or not updates run. False enters foreground
		// mode only while updates are registered, and otherwise just logs.
		if(useLake){
			Logger2.info(TAG, "★ Stopping foreground service ----> normal Service !");
			// LeaveForeground
			stopForeground(true);
		} else if(requestingLocationUpdates) {
			// Android 10以上で権限なしの場合はreturnする
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				// On Android 10 and later without background location permission, the service
				// stays a normal service and no notification is posted. The check uses
				// MainActivity's static instance.
				if(!PermissionHelper.hasPermission(MainActivity.getInstance(), PermissionHelper.PermissionKind.PERMISSION_KIND_BACKGROUND)){
					Logger2.warn(TAG, "isBackgroundLocationPermissionGranted : return false...");
					return;
				}
			}

			try {
				// 通知サービスを開始
				Logger2.info(TAG, "★ Starting foreground service !");
				Intent intent = new Intent(this, LocationUpdatesService.class);
				// The service first starts itself so that it stays running after clients unbind,
				// then calls startForeground with a fixed notification id. An exception from
				// either call is logged, not rethrown.
				startForegroundService(intent);
				startForeground(556700510, createNotification());
			} catch (Exception e){
				Logger2.error(TAG, "startForeground error! : " + e);
			}

		} else {
			// LocationUpdateが動いていないのに来てる時 ！
			Logger2.info(TAG, "★ LocationUpdate stopped! -> Ignore! [Starting foreground service]");
		}
	}

	@Override
	public void onDestroy() {
		Logger2.info(TAG, "in onDestroy");
	}

	/**
	 * サービスを停止する
	 */
	public void stopLocationService(){
		Logger2.info(TAG, "in stopLocationService()");
		// stopSelf ends only the started state. While clients remain bound, the service keeps
		// running until they unbind.
		stopSelf();
	}

	@Override
	public void onRebind(Intent intent) {
		Logger2.info(TAG, "in onRebind()");
		super.onRebind(intent);
	}


	/**
	 * Channel shared by every foreground notification. Creating it again with the same id reuses
	 * the existing channel rather than adding one.
	 */
	public static final String CHANNEL_ID = "channel_id_001";

	public final Notification createNotification() {
		String CHANNEL_DESCRIPTION = "バックグラウンド即位通知";
		String CHANNEL_NAME = "Background notification";
		NotificationChannel channel;

		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		// IMPORTANCE_LOW makes the ongoing foreground notice silent.
		channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);

		// Configure the notification channel.
		channel.setDescription(CHANNEL_DESCRIPTION);
		channel.setLightColor(Color.GREEN);
		// VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		notificationManager.createNotificationChannel(channel);

		String CONTENT_TITLE = getString(R.string.location_service_notification_title);
		String CONTENT_TEXT = getString(R.string.location_service_notification_text);

		Notification.Builder builder = new Notification.Builder(this, CHANNEL_ID)
				.setContentTitle(CONTENT_TITLE)
				.setContentText(CONTENT_TEXT)
				.setOngoing(true);
		builder.setSmallIcon(R.drawable.small_icon);
		builder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher));
		builder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.color_notification));
		// A tap opens MainActivity. FLAG_IMMUTABLE is required for apps targeting Android 12 or
		// later.
		builder.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_IMMUTABLE));

		return builder.build();
	}

	public final void broadcastLocation(Location location) {
		Logger2.info(TAG, "[Location] New location: " + location);
		lastLocation = location;

		// Receivers must register for this action and read the Location from the extra key below.
		// setPackage and LocalBroadcastManager together keep delivery inside this app's process.
		Intent intent = new Intent("jp.co.cysaren.maplusPlus.broadcast");
		intent.putExtra("jp.co.cysaren.maplusPlus.location", location);
		intent.setPackage(getApplicationContext().getPackageName());
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

}
