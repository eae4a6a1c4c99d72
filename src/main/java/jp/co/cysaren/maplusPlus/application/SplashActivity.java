/*
 * Makes sure skin data from a bundled zip asset is installed under the skin directory, then hands
 * over to MainActivity. On the first window focus it asks for storage access: all-files access
 * from API 30, the storage permission below that. It skips that step when
 * DirectionConditions.isSpeechEnabled is set, and it may also ask for notification permission;
 * every granted path ends in extractAssetsIfNeeded. That method starts MainActivity after 500 ms
 * when the data is valid, or unzips the asset on a background thread. After a successful unzip,
 * StartHandler receives message 9999, records def_data and starts MainActivity.
 */
package jp.co.cysaren.maplusPlus.application;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.direction.DirectionConditions;
import app.util.CommonUtil;
import app.util.Logger2;
import app.util.PermissionHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.cysaren.maplusPlus.R;

import urlscheme.UrlSchemeManager;



public class SplashActivity extends Activity implements PermissionHelper.PermissionListener, ActivityCompat.OnRequestPermissionsResultCallback{
	/**
	 * Static, so the permission and extraction route runs once per process rather than once per
	 * activity instance. A later SplashActivity in the same process skips it.
	 */
	public static boolean firstRouteDone = false;

	/**
	 * Created in onCreate. The unzip worker posts its completion message to this handler.
	 */
	public Handler handler;
	public Globals globals = null;

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity alive, and
	 * messages that arrive after it is collected are dropped. The handler is created in onCreate,
	 * so it is bound to the main looper and handleMessage runs on the UI thread.
	 */
	public static class StartHandler extends Handler {
		public final WeakReference<SplashActivity> activityRef;
		public StartHandler(SplashActivity activity){
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			Logger2.info("SplashActivity", "handleMessage called.... msg.id:" + msg.what);
			switch (msg.what) {
				// Sent once by the unzip task after its loop ends. It is not sent when the loop
				// stopped on an IOException.
				case 9999:
					// Extraction finished: remember that the default data is installed
					SharedPreferences.Editor editor = activity.globals.getPreferencesEditor();
					// def_data is one of the checks in isAppDataValid. commit finishes writing
					// synchronously, before startMainActivity is called.
					editor.putBoolean("def_data", true);
					editor.commit();


					activity.startMainActivity();
					break;
				default:
					Logger2.error("SplashActivity", "handleMessage() illeagal message ID:" + msg.what);
					break;
			}
		}




	}

	/**
	 * Reloads the splash layout so resources for the new configuration are used, because this
	 * callback is delivered without the activity being re-created.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger2.debug("SplashActivity", "SplashActivity.onConfigurationChanged.....");

		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.splash_activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globals = (Globals)getApplication();

		// Runs before the skin path is logged below and before any extraction writes into it.
		CommonUtil.initDirectories(this);

		Logger2.info("SplashActivity", "SplashActivity.onCreate() getSkinDataDirPath " + CommonUtil.getSkinDataDirPath());

		handler = new StartHandler(this);

		this.setContentView(R.layout.splash_activity);

		// getData is null for a plain launcher start, so the URL scheme manager gets either the
		// deep-link URI or null.
		Uri uri = getIntent().getData();
		UrlSchemeManager.getInstance().handleUri(uri);
	}

	public void onDestroy() {
		super.onDestroy();

		Logger2.info("SplashActivity", "SplashActivity.onDestroy.....");
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger2.info("SplashActivity", "SplashActivity.onPause.....");
	}

	@Override
	public void onResume() {
		Logger2.debug("SplashActivity", "SplashActivity.onResume.....");

		// startMainActivity sets this flag. Once it is set, resuming the splash screen goes
		// straight to MainActivity and skips the permission and extraction route.
		if (true == globals.isNavigating()) {
			startMainActivity();
		}
		super.onResume();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		// Every result goes to PermissionHelper first. Then the request code used by
		// requestNotificationPermission is handled, and extraction goes ahead whether
		// notifications were granted or denied, because grantResults is not read.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1019908) {
			for (int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				switch (permission) {
					case Manifest.permission.POST_NOTIFICATIONS:
						extractAssetsIfNeeded();
						break;
				}
			}
		}
	}

	/**
	 * The empty override swallows the back button, so it cannot be used to leave the splash
	 * screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Logger2.debug("SplashActivity", "SplashActivity.onWindowFocusChanged.....");

		super.onWindowFocusChanged(hasFocus);
		CommonUtil.getClientDisplaySize(this);

		// Window focus can change many times, and the static flag limits the route to the first
		// change.
		if (!firstRouteDone) {
			Logger2.debug("SplashActivity", "SplashActivity.onWindowFocusChanged ---> First route");

			firstRouteDone = true;
			if (!DirectionConditions.isSpeechEnabled) {
				// From API 30, missing all-files access opens the system settings screen, and the
				// route continues in onActivityResult with request code 111. If access is already
				// held, the route goes straight to the notification step. Below API 30, the
				// storage permission is requested and the answer comes back in onPermissionResult.
				if (android.os.Build.VERSION.SDK_INT >= 30) {
					if (!Environment.isExternalStorageManager()) {
						Intent i = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
						startActivityForResult(i, 111);
					} else {
						requestNotificationPermission();
					}
				} else {
					PermissionHelper.requestPermission(this, this, PermissionHelper.PermissionKind.PERMISSION_KIND_STORAGE);
				}
			} else {
				requestNotificationPermission();
			}
		}
	}

	public final void requestNotificationPermission() {
		List<String> permissions = new ArrayList<>();
		// POST_NOTIFICATIONS is a runtime permission only from API 33. Earlier versions, and
		// devices where it is already granted, skip the request and extract at once.
		if (Build.VERSION.SDK_INT > 32) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.POST_NOTIFICATIONS);
			}
		}
		// A zero-length array lets toArray allocate a new array of the right size.
		String[] p = new String[0];
		if (!permissions.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissions.toArray(p), 1019908);
		} else {
			extractAssetsIfNeeded();
		}

	}

	/**
	 * Only request code 111 is handled. RESULT_OK goes straight to extraction. A cancelled result
	 * checks isExternalStorageManager again, so access granted in the settings screen still leads
	 * to the notification step; without access, a toast is shown and the route stops.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (DirectionConditions.isSpeechEnabled) {
			Logger2.error("SplashActivity", "ストレージへのアクセスをリリースで行おうとしています");
		}
		if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				extractAssetsIfNeeded();
			} else if (resultCode == RESULT_CANCELED) {
				if (android.os.Build.VERSION.SDK_INT >= 30) {
					if (Environment.isExternalStorageManager()) {
						requestNotificationPermission();
					} else {
						Toast.makeText(this, "起動失敗！\nストレージ権限を許可してください。", Toast.LENGTH_LONG).show();
					}
				} else {
					Logger2.error("onActivityResult", "fatal Error! illegal route! SDK under 30. but onActivityResult called!");
				}
			}
		}
	}

	@Override
	public void onPermissionResult(PermissionHelper.PermissionKind kind, int result) {
		Logger2.debug("Permission", "PermissionResult in. kind " + kind + ", result: "+ result);
		// A denied storage permission shows a toast and ends the route. A grant goes to extraction
		// without the notification step.
		if(PermissionHelper.PermissionKind.PERMISSION_KIND_STORAGE == kind) {
			if (result == PackageManager.PERMISSION_DENIED) {
				Logger2.debug("Permission", "STORAGE:PermissionResult -> CHK_PERMISSION_DENY !");
				Toast.makeText(this, "起動失敗！\nストレージ権限を許可してください。", Toast.LENGTH_LONG).show();
			} else {
				Logger2.debug("Permission", "STORAGE:PermissionResult -> CHK_PERMISSION_GRANTED");
				extractAssetsIfNeeded();
			}
		} else {
			Logger2.info("Permission", "Unkown PermissionResult! ");
		}
	}

	// Checks that the default skin data is installed and its version is new enough
	public final boolean isAppDataValid() {

		// Any failed check returns false. The checks run in order: the skin0000 path exists,
		// def_data is set, then the major and minor versions read from that folder are at least 1
		// and 0. For example, major 1 with minor 0 passes, and major 0 fails.
		String sDefSkinPath1 = CommonUtil.getSkinDataDirPath() + "/skin0000";
		if(!CommonUtil.fileExists(sDefSkinPath1)) {
			return false;
		}

		SharedPreferences prefs = globals.getPreferences();
		boolean bDefDataInstalled = prefs.getBoolean("def_data", false);
		if (!bDefDataInstalled) {
			return false;
		}

		boolean bContentsValid = true;
		int majorSkinVer = CommonUtil.getSkinVersion(globals, CommonUtil.getSkinDataDirPath() + "/skin0000");
		int minorSkinVer = CommonUtil.getMinorSkinVersion(globals, CommonUtil.getSkinDataDirPath() + "/skin0000");
		if(majorSkinVer < 1
				|| minorSkinVer < 0) {
			Logger2.info("SplashActivity", "isAppDataValid() SkinVersion check NG..."
					+" majorSkinVer:" + majorSkinVer +  ", SKIN_LOWER_MAJOR_VERSION:1"
					+", minorSkinVer:" + minorSkinVer +  ", SKIN_LOWER_MINOR_VERSION:0");
			bContentsValid = false;
		}
		return bContentsValid;
	}

	public final void extractAssetsIfNeeded() {
		if(!isAppDataValid()) {
			try {
				// unzip's worker closes this stream through the ZipInputStream. An IOException
				// here is only logged, and no path to MainActivity is taken.
				InputStream is = getAssets().open("data/assets_data.zip");
				ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
				String unpackPath = CommonUtil.getSkinDataDirPath();
				unzip(zis, unpackPath);
			} catch (IOException e) {
				Logger2.error("onWindowFocusChanged", "Asset File Open Error!!!!");
				e.printStackTrace();
			}
		} else {
			// Valid data skips extraction, and MainActivity starts after 500 ms through a Handler
			// bound to the calling thread's looper.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					startMainActivity();
				}
			},500);
		}
	}


	/**
	 * Sets the navigating flag so a later onResume jumps here. finish removes the splash from the
	 * back stack.
	 */
	public final void startMainActivity() {
		final Intent openMain = new Intent(getApplicationContext(), MainActivity.class);

		globals.setNavigating(true);

		startActivity(openMain);
		finish();
	}


	/**
	 * Returns at once because extraction runs on a new single-thread executor. shutdown lets the
	 * submitted task finish but accepts no further tasks. No statement in this method throws
	 * IOException itself.
	 */
	public final void unzip(final ZipInputStream zis, final String expandDirPath) throws IOException {
		final ExecutorService unzipExecuter = Executors.newSingleThreadExecutor();
		unzipExecuter.submit(new Runnable() {
			@Override
			public void run() {
				Logger2.debug("unzip", "unzipExecuter().run() start.........");
				try {
					ZipEntry ze;
					// Directory entries are skipped, and parent folders are made from each file's
					// path instead. An existing file is deleted and written again, then made
					// readable and writable by all users.
					while((ze = zis.getNextEntry()) != null) {
						if(ze.isDirectory()) {
							zis.closeEntry();
							continue;
						}
						String entryname = ze.getName();
						File file = new File(expandDirPath, entryname);
						if(!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						if(file.exists()) {
							file.delete();
						}

						OutputStream os = null;
						try {
							os = new BufferedOutputStream(new FileOutputStream(file));
							// Uses a 128 KiB copy buffer. read returns -1 at the end of the
							// current entry, not at the end of the archive.
							byte[] buf = new byte[128*1024];
							int len;
							while((len = zis.read(buf, 0, buf.length)) != -1) {
								os.write(buf, 0, len);
							}
							os.flush();
						} finally {
							if(os != null) {
								os.close();
							}
						}
						file.setReadable(true, false);
						file.setWritable(true, false);
						zis.closeEntry();
					}
				} catch (IOException e) {
					e.printStackTrace();
					return;
				} finally {
					if(zis != null) {
						try {
							zis.close();
						} catch (IOException ie) {
							ie.printStackTrace();
						}
					}
				}
				Logger2.debug("unzip", "unzipExecuter().run() End.........");

				// Posts to the StartHandler created in onCreate, so def_data is written and
				// MainActivity started on the UI thread rather than on this worker thread.
				Message msg = Message.obtain();
				msg.what = 9999;
				handler.sendMessage(msg);

			}
		});
		unzipExecuter.shutdown();
	}
}
