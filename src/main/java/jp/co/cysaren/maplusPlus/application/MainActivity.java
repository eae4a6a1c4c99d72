/*
 * Hosts the main map screen. On creation it loads the skin and settings, places the voice, user
 * info, analytics, sensor and download helpers in Globals, and attaches the five permanent
 * fragments (or looks them up again after recreation). Locators, voice, web API, billing and
 * downloads all post to one main-thread handler, and the message number chooses the screen to
 * update. Other screens are created on first use and stacked in R.id.fragment_container. Route
 * search, guidance start and end, demo and debug drives, skin change, place search and purchases
 * run from here and share their state through Globals.
 */
package jp.co.cysaren.maplusPlus.application;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.debug.DebugDummyLocatorTask;
import app.debug.GpsLogReader;
import app.debug.GpsLogWriter;
import app.debug.PolylineSettingDialog;
import app.debug.RerouteTestParamDialog;
import app.direction.DirectionConditions;
import app.direction.DirectionConditions.AppScreen;
import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.GuideTransitionCause;
import app.direction.DirectionConditions.RerouteStep;
import app.fragments.FragmentRouteEdit;
import app.fragments.InfoFragment;
import app.fragments.MileageFragment;
import app.fragments.NotificationFragment;
import app.fragments.SearchListFragment;
import app.fragments.ShopFragment;
import app.fragments.TutorialFragment;
import app.intent.SkinCatalog;
import app.intent.SkinItem;
import app.intent.WebApi;
import app.map.Route;
import app.map.Waypoint;
import app.mapmatch.DemoLocatorTask;
import app.mapmatch.LocationFix;
import app.search.UserInfo;
import app.sensor.OrientationSensor;
import app.skin.download.SkinDownloader;
import app.trace.HexTracer;
import app.ui.BaseBillingActivity;
import app.ui.BaseFragment;
import app.ui.ProgressDialogFragment;
import app.util.AnalyticsTracker;
import app.util.CommonUtil;
import app.util.Logger2;
import billing.ProductItem;
import logging.AppLogger;
import urlscheme.NavigateToParam;
import urlscheme.UrlSchemeManager;
import voice.VoiceController;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.fcm.FCMListenerService;

/**
 * メイン画面。
 * 地図・メイン・ガイド・メニュー・検索メニューの各フラグメントを持ち、その他の画面のフラグメントを
 * 生成して渡す。位置情報、音声、Web API、課金、ダウンロードからのメッセージは一つの Handler で受け、
 * 送り手に応じたフラグメントへ渡す。
 */
public class MainActivity extends BaseBillingActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is null while no main screen exists.
	 */
	public static MainActivity instance = null;

	/**
	 * Places の検索結果を受け取るコールバック
	 */
	public interface PlaceCallback {
		void onPlaceSelected(Place place);
	}

	/**
	 * onCreate sets these five either by creating them or by looking them up after recreation.
	 */
	public FragmentMapDispWidget fragmentMapDispWidget = null;
	public FragmentMain fragmentMain = null;
	public FragmentGuide fragmentGuide = null;
	public FragmentMenu fragmentMenu = null;
	public FragmentSearchMenu fragmentSearchMenu = null;

	/**
	 * Created on first use by the getters below and kept for the activity's life, so reopening a
	 * screen reuses the same instance and its state.
	 */
	public FragmentRouteResult fragmentRouteResult = null;
	public FragmentRouteEdit fragmentRouteEdit = null;
	public SpotRegistFragment spotRegistFragment = null;
	public SearchSpotFragment searchSpotFragment = null;
	public SearchListFragment searchListFragment = null;
	public ShopFragment shopFragment = null;
	public NotificationFragment notificationFragment = null;
	public TutorialFragment tutorialFragment = null;
	public InfoFragment newsFragment = null;
	public MileageFragment mileageFragment = null;
	public PlacesFragment placesFragment = null;
	/**
	 * The screen this activity last opened in R.id.fragment_container (shop, notice, route result);
	 * the shop detail shown over the shop does not replace it.
	 */
	public BaseFragment currentFragment = null;

	/**
	 * Read and written only inside runOnUiThread bodies, so it tracks the single dialog last
	 * shown.
	 */
	public ProgressDialogFragment progressDialog = null;
	/**
	 * Set by startPlaceSearch and cleared by onPlaceResult, so only the latest search gets an
	 * answer.
	 */
	public PlaceCallback placeCallback = null;
	public ActivityResultLauncher<Intent> placeLauncher = null;
	public BroadcastReceiver downloadReceiver = null;
	/**
	 * True once the user menu has been answered (message 4004); url schemes wait for it.
	 */
	public boolean loggedIn = false;
	/**
	 * This class never changes it; isMenuEnabled returns it.
	 */
	public boolean menuEnabled = true;
	/**
	 * True while the searched route starts at the car because no start was chosen: the start stored
	 * for the search goes again when the result closes.
	 */
	public boolean startAtCurrentPosition = false;
	/**
	 * While DirectionConditions.isDebugMode is on: the hex dump of the web API answers, and the
	 * fixes of the newest GPS log found at the start (replayed along the route when guidance starts).
	 */
	public HexTracer wireTrace = null;
	public List<LocationFix> debugFixes = null;

	/**
	 * The one handler every sender in the tree posts to. Each message number goes to the part its
	 * sender implies. Worker threads (voice info, locators) may still post after onDestroy; those
	 * messages have no screen to go to.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (isDestroyed()) {
				return;
			}
			handleAppMessage(msg);
		}
	};

	/**
	 * 場所検索の上限到達を知らせる画面。戻るキーで閉じる。
	 */
	public static class PlacesFragment extends BaseFragment {
		public PlacesFragment() {
			// rootView comes from BaseFragment; onCreateView and createLayout both return it
			// unchanged.
			layoutResId = R.layout.fragment_places_limit;
		}

		@Override
		public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);
			globals.trackScreen("PlacesLimit");
			return rootView;
		}

		@Override
		public View createLayout() {
			return rootView;
		}

		@Override
		public void releaseViews() {
		}

		@Override
		public boolean handleBack() {
			// closeFragment's answer is passed back, so onBackPressed stops here when this screen
			// was closed.
			return closeFragment(this);
		}

		@Override
		public void onSetup() {
		}
	}

	//---------------------------------------------------------------------
	// static

	public static MainActivity getInstance() {
		return instance;
	}

	/**
	 * Null while no main screen exists.
	 */
	public static Context getAppContext() {
		return (instance != null) ? instance.getApplicationContext() : null;
	}

	//---------------------------------------------------------------------
	// Lifecycle

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first: the location base class may ask for getAppContext() while it starts.
		instance = this;
		super.onCreate(savedInstanceState);
		Logger2.debug("MainActivity", "onCreate called.");

		// スキンと設定値の読み込み
		CommonUtil.initSkinDataRoot(this);
		// The saved skin number sets both the skin paths and, below, the voice id, so the two
		// start matched.
		int skinNumber = getSkinNumber();
		CommonUtil.setSkinPaths(skinNumber);
		globals.reloadParams();

		// Gives the scheme manager this screen; message 4004 later asks it to run any waiting
		// scheme.
		UrlSchemeManager.getInstance().setMainActivity(this);

		// 音声・ユーザー情報・計測・センサー・ダウンロードを生成して Globals へ渡す
		VoiceController voice = new VoiceController(globals, handler);
		voice.setVoiceId(skinNumber);
		globals.setRouteSetting(voice);
		// ユーザー情報は画面を作り直しても同じものを使う (古いものが回収時に保存されないように)
		if (null == globals.getPlaceSearch()) {
			globals.setPlaceSearch(new UserInfo(globals));
		}
		globals.setEventTracker(new AnalyticsTracker(this));
		// getMapView() later returns this OrientationSensor (onResume and onPause register its
		// sensors), and getRouteResult() returns the SkinDownloader set on the next line.
		globals.setMapView(new OrientationSensor(this));
		globals.setRouteResult(new SkinDownloader(this));

		// An activity result launcher must be registered before the activity is started, so it is
		// created here rather than in startPlaceSearch.
		placeLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPlaceResult);

		setContentView(R.layout.activity_main);

		// A fresh start adds the five fragments. After recreation the fragment manager has already
		// restored them, so they are only looked up, because adding them again would duplicate
		// them.
		if (savedInstanceState == null) {
			fragmentMapDispWidget = new FragmentMapDispWidget();
			fragmentGuide = new FragmentGuide();
			fragmentMain = new FragmentMain();
			fragmentSearchMenu = new FragmentSearchMenu();
			fragmentMenu = new FragmentMenu();
			// commitNow attaches the fragments before onCreate continues, for example before the
			// tutorial below is added to the container.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_map_disp_widget, fragmentMapDispWidget)
					.add(R.id.fragment_guide, fragmentGuide)
					.add(R.id.fragment_main, fragmentMain)
					.add(R.id.fragment_main_searchMenu, fragmentSearchMenu)
					.add(R.id.fragment_menu, fragmentMenu)
					.commitNow();
		} else {
			fragmentMapDispWidget = (FragmentMapDispWidget) getSupportFragmentManager().findFragmentById(R.id.fragment_map_disp_widget);
			fragmentGuide = (FragmentGuide) getSupportFragmentManager().findFragmentById(R.id.fragment_guide);
			fragmentMain = (FragmentMain) getSupportFragmentManager().findFragmentById(R.id.fragment_main);
			fragmentSearchMenu = (FragmentSearchMenu) getSupportFragmentManager().findFragmentById(R.id.fragment_main_searchMenu);
			fragmentMenu = (FragmentMenu) getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
		}

		// スキンのダウンロード完了を受け取る
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The id is -1 when the intent carries none; it is passed on unchanged.
				long taskId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
				globals.getRouteResult().finishDownload(taskId, isDownloadSuccessful(taskId), handler);
			}
		};
		// Newer platform versions require a runtime receiver to declare whether it is exported;
		// older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
		} else {
			registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		}

		// デバッグ機能
		if (DirectionConditions.isDebugMode) {
			startDebugTools(savedInstanceState == null);
		}

		// ユーザー登録・ログイン: 保存済みのユーザーはユーザーメニューの取得 (ログイン) だけ
		UserInfo user = globals.getPlaceSearch();
		if (0 != user.getUserId()) {
			WebApi.fetchUserMenu(this, globals, user.getUserId(), user.isReview(), 0);
		} else {
			WebApi.registerUserWithDefaults(this, globals);
		}

		// 初回起動 (利用規約に未同意): チュートリアルを表示する
		if (savedInstanceState == null && 0 == globals.getPreferences().getInt("policy_agree", 0)) {
			addFragmentToContainer(getFragmentTutorial());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The sensors are registered only while the screen is in the foreground and are released
		// again in onPause.
		if (globals.getMapView() != null) {
			globals.getMapView().registerSensors();
		}
	}

	@Override
	public void onPause() {
		// Sensors are released before super.onPause, the reverse of onResume, which registers them
		// after super.onResume.
		if (globals.getMapView() != null) {
			globals.getMapView().unregisterSensors();
		}
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// パネルは新しい向きで配置された後に大きさを調整する。その後(300 ミリ秒後)に新しい向きの
		// 画面サイズを保持し、メイン画面の大きさを合わせる(案内中は案内パネルの横まで)
		handler.postDelayed(() -> {
			CommonUtil.getClientDisplaySize(this);
			getMainFragment().updateDispMode();
		}, 300);
	}

	@Override
	public void onDestroy() {
		Logger2.debug("MainActivity", "onDestroy called.");
		// Locators stop first so they post no more fixes while the rest is torn down.
		stopLocatorTasks();
		if (DirectionConditions.isDebugMode) {
			globals.getRouteHolder().changeGpsLoggerState(DirectionConditions.GpsLoggerState.GPS_LOGGER_STOP_REQ);
		}
		stopAndUnbind();
		if (downloadReceiver != null) {
			// unregisterReceiver throws for a receiver that is not registered, so the field is set
			// to null to keep a second pass from trying again.
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
		if (globals.getRouteSetting() != null) {
			globals.getRouteSetting().terminate();
		}
		// Cleared only if it still points here, so a newer instance created before this one's
		// onDestroy keeps its reference.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// 表示中の画面に戻るキーを渡し、どこも処理しなければ終了する (設定画面はメニューが閉じる)
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// The container screen gets the key first, then the menu, then the search menu; the first
		// that returns true consumes it.
		if (current instanceof BaseFragment && ((BaseFragment) current).handleBack()) {
			return;
		}
		if (fragmentMenu != null && fragmentMenu.handleBack()) {
			return;
		}
		if (fragmentSearchMenu != null && fragmentSearchMenu.handleBack()) {
			return;
		}
		super.onBackPressed();
	}

	//---------------------------------------------------------------------
	// Handler

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Each case casts msg.obj to the type its sender posts. A sender that changes its payload must
	 * change the matching case too, or a ClassCastException follows.
	 */
	public void handleAppMessage(Message msg) {
		switch (msg.what) {
			// 位置情報 (デモ・デバッグロケーター)
			case 1000:
				// Locator fixes serve as both the matched and the raw position, with guidance
				// updates on.
				applyLocationResult((LocationFix) msg.obj, (LocationFix) msg.obj, true);
				break;
			// Only the position marker moves; camera and guidance are left alone.
			case 1050:
				if (getMapController() != null) {
					getMapController().updatePositionMarker((LocationFix) msg.obj);
				}
				break;
			// Requests directions of kind 2 from the given fix; see rerouteFromLocation.
			case 1200:
				rerouteFromLocation((LocationFix) msg.obj);
				break;

			// 音声再生 (キーは案内コード、または案内コード+10000)
			case 2000:
				getMainFragment().showNextInfoText((Integer) msg.obj);
				break;
			case 2001:
				getMainFragment().resetInfoView();
				break;
			// インフォメーション
			case 2002:
				getMainFragment().fetchVoiceTextsByCode((Integer) msg.obj);
				break;
			case 8001:
				getMainFragment().stopGuideInfoPlay();
				break;

			// Web API
			case 4000: {
				// お知らせ
				NotificationFragment notification = getFragmentNotification();
				// The url is loaded before the screen is added, so the same fragment shows the new
				// notice even when it is already open.
				notification.loadUrl((String) msg.obj);
				addFragmentToContainer(notification);
				break;
			}
			case 4001: {
				// ショップ一覧
				ShopFragment shop = getShopFragment();
				// A catalog that arrives while the shop is shown is dropped, so the open list is
				// not replaced.
				if (!shop.isAdded()) {
					shop.setShopItems((SkinCatalog.CatalogData) msg.obj);
					addFragmentToContainer(shop);
				}
				break;
			}
			case 4002: {
				// ショップ詳細
				ShopFragment shop = getShopFragment();
				// The detail screen belongs to the shop fragment and does not become
				// currentFragment (see addFragmentToContainer).
				shop.getShopDetailFragment().setItem((SkinItem) msg.obj);
				addFragmentToContainer(shop.getShopDetailFragment());
				break;
			}
			case 4003: {
				// スキンのダウンロードキー
				@SuppressWarnings("unchecked")
				HashMap<String, String> dataList = (HashMap<String, String>) msg.obj;
				// Quotes are stripped from the string values; item_type goes through
				// parseIntOrDefault.
				String pid = CommonUtil.removeQuotes(dataList.get("pid"));
				globals.getRouteResult().enqueueDownload(pid,
						CommonUtil.parseIntOrDefault(dataList.get("item_type")),
						CommonUtil.removeQuotes(dataList.get("url")),
						CommonUtil.removeQuotes(dataList.get("title")),
						CommonUtil.removeQuotes(dataList.get("desc")),
						false);
				ShopFragment shop = getShopFragment();
				// The detail page is updated only while it is open; the queued download goes on
				// either way.
				if (shop.getShopDetailFragment().isAdded()) {
					shop.getShopDetailFragment().showDownloadingState(pid);
				}
				break;
			}
			case 4004:
				// ユーザー情報取得完了
				loggedIn = true;
				// The mileage is refreshed only when the menu fragment is attached.
				if (getMenuFragment().isAdded()) {
					getMenuFragment().updateMileage();
				}
				// A url scheme that arrived earlier can run now that loggedIn is true.
				UrlSchemeManager.getInstance().executeSchemeIfPossible();
				break;
			case 4005:
				Logger2.error("MainActivity", "user menu failed. error count:" + globals.getErrorCount());
				break;
			case 4010:
				// 購入する商品の詳細
				if (msg.obj != null) {
					launchPurchase((ProductItem) msg.obj);
				} else {
					Toast.makeText(this, R.string.billing_not_sku_detail, Toast.LENGTH_SHORT).show();
				}
				break;
			case 4100: {
				// バージョンアップ要求: ストアのアプリページを開くボタンだけを出し、閉じさせない
				AlertDialog update = new AlertDialog.Builder(this)
						.setMessage(R.string.appversion_update_required)
						.setPositiveButton(R.string.appversion_update_open_store, null)
						.setCancelable(false)
						.show();
				// The click listener is set on the button after show instead of through
				// setPositiveButton, because a listener given there also closes the dialog. This
				// way the dialog stays up after the store opens.
				update.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()))));
				break;
			}

			// 経路
			case 6000:
				// 経路探索結果: 経路編集は結果を閉じるまで外す (onRouteResultClosed が戻す)
				if (!getFragmentRouteResult().isAdded()) {
					closeRouteScreens();
					addFragmentToContainer(getFragmentRouteResult());
				}
				break;
			case 6001:
				// 経路結果画面の表示後に経路を描き、ピンを固定する (clearRouteDisplay が戻す)
				if (getMapController() != null) {
					// Skipped when no map fragment exists yet; in that case these routes are not
					// drawn for this result.
					getMapController().drawRoutes(globals.getPointStore().getRoutes());
					getMapController().getDispObject().setMarkersVisible(false);
				}
				break;

			// スキンの解凍
			case 7000:
			// 7000 and 7001 share the cleanup: the pid leaves the downloading set on success and
			// on failure alike. After that, 7000 marks it owned on an open detail page and 7001
			// shows a toast.
			case 7001: {
				SkinDownloader.TaskInfo info = (SkinDownloader.TaskInfo) msg.obj;
				SkinDownloader.removeDownloading(info.getPid());
				if (7000 == msg.what) {
					ShopFragment shop = getShopFragment();
					if (shop.getShopDetailFragment().isAdded()) {
						shop.getShopDetailFragment().showOwnedState(info.getPid());
					}
				} else {
					Toast.makeText(this, R.string.shop_download_failed, Toast.LENGTH_LONG).show();
				}
				break;
			}

			default:
				// Unknown numbers are only logged, so a new sender without a case here changes
				// nothing but the log.
				Logger2.error("MainActivity", "unknown message: " + msg.what);
				break;
		}
	}

	//---------------------------------------------------------------------
	// Fragments

	public final void addFragmentToContainer(BaseFragment fragment) {
		// Every screen except the shop detail becomes currentFragment, because the detail is shown
		// over the shop, which stays current. getShopFragment creates the shop fragment here if
		// needed.
		if (fragment != getShopFragment().getShopDetailFragment()) {
			currentFragment = fragment;
		}
		// A fragment that is already added is not added again; only currentFragment changes.
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, fragment)
					.commit();
		}
	}

	/**
	 * The map fragment that FragmentMapDispWidget puts into R.id.fragment_map; null until the
	 * widget's view exists.
	 */
	public FragmentMap getMapController() {
		return (FragmentMap) getSupportFragmentManager().findFragmentById(R.id.fragment_map);
	}

	public FragmentMapDispWidget getMapDispWidget() {
		return fragmentMapDispWidget;
	}

	public FragmentMain getMainFragment() {
		return fragmentMain;
	}

	public FragmentGuide getFragmentGuide() {
		return fragmentGuide;
	}

	public FragmentMenu getMenuFragment() {
		return fragmentMenu;
	}

	public FragmentSearchMenu getSearchFragment() {
		return fragmentSearchMenu;
	}

	public FragmentRouteResult getFragmentRouteResult() {
		if (fragmentRouteResult == null) {
			fragmentRouteResult = new FragmentRouteResult();
		}
		return fragmentRouteResult;
	}

	public FragmentRouteEdit getFragmentRouteEdit() {
		if (fragmentRouteEdit == null) {
			fragmentRouteEdit = new FragmentRouteEdit();
		}
		return fragmentRouteEdit;
	}

	public SpotRegistFragment getSpotRegistFragment() {
		if (spotRegistFragment == null) {
			spotRegistFragment = new SpotRegistFragment();
		}
		return spotRegistFragment;
	}

	public SearchSpotFragment getSearchSpotFragment() {
		if (searchSpotFragment == null) {
			searchSpotFragment = new SearchSpotFragment();
		}
		return searchSpotFragment;
	}

	public SearchListFragment getSearchListFragment() {
		if (searchListFragment == null) {
			searchListFragment = new SearchListFragment();
		}
		return searchListFragment;
	}

	public ShopFragment getShopFragment() {
		if (shopFragment == null) {
			shopFragment = new ShopFragment();
		}
		return shopFragment;
	}

	public NotificationFragment getFragmentNotification() {
		if (notificationFragment == null) {
			notificationFragment = new NotificationFragment();
		}
		return notificationFragment;
	}

	public TutorialFragment getFragmentTutorial() {
		if (tutorialFragment == null) {
			tutorialFragment = new TutorialFragment();
		}
		return tutorialFragment;
	}

	public InfoFragment getNewsFragment() {
		if (newsFragment == null) {
			newsFragment = new InfoFragment();
		}
		return newsFragment;
	}

	public MileageFragment getMileageFragment() {
		if (mileageFragment == null) {
			mileageFragment = new MileageFragment();
		}
		return mileageFragment;
	}

	/**
	 * 場所検索の利用上限に達したときの画面
	 */
	public BaseFragment getPlacesFragment() {
		if (placesFragment == null) {
			placesFragment = new PlacesFragment();
		}
		return placesFragment;
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	//---------------------------------------------------------------------
	// Dialogs

	public void showProgressDialog(final String message, final boolean cancelable, final String tag) {
		// runOnUiThread lets worker threads call this; on the UI thread the body runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On the UI thread, runOnUiThread runs dismissProgressDialog's body immediately,
				// so the old dialog is gone before the new one is stored.
				dismissProgressDialog();
				ProgressDialogFragment dialog = new ProgressDialogFragment();
				Bundle args = new Bundle();
				args.putString("message", message);
				dialog.setArguments(args);
				dialog.setCancelable(cancelable);
				dialog.setActivity(MainActivity.this);
				progressDialog = dialog;
				// The tag lets the fragment manager find this dialog later.
				dialog.show(getSupportFragmentManager(), tag);
			}
		});
	}

	public void dismissProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismissSafely();
					progressDialog = null;
				}
			}
		});
	}

	//---------------------------------------------------------------------
	// Screens

	public void showRouteEdit() {
		// The camera is saved before the edit screen opens; with no map fragment yet, nothing is
		// saved.
		if (getMapController() != null) {
			getMapController().saveRouteEditCamera();
		}
		// a pick of the search menu (its rows, lists or the place search) ends here
		if (fragmentSearchMenu != null && fragmentSearchMenu.isMenuShown()) {
			fragmentSearchMenu.hideAnimated();
		}
		addFragmentToContainer(getFragmentRouteEdit());
	}

	/**
	 * 経路結果画面から戻る: 地図の経路表示を消して経路編集に戻す
	 */
	public void onRouteResultClosed() {
		if (getMapController() != null) {
			getMapController().resetRoute();
			getMapController().clearRouteDisplay();
			// Only a search that began at the car clears the start pin; a chosen start stays.
			if (startAtCurrentPosition) {
				getMapController().setStartMarker(null, false);
			}
		}
		addFragmentToContainer(getFragmentRouteEdit());
	}

	public boolean isMenuEnabled() {
		return menuEnabled;
	}

	public boolean isTablet() {
		// The mask keeps the size bits of screenLayout; LARGE and XLARGE count as tablets.
		return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	/**
	 * 文字列リソースを名前で取得する
	 */
	public String getLocalizedText(String key) {
		// getIdentifier returns 0 for an unknown name, and then the key itself is returned. For
		// example, getLocalizedText("no_such_key") gives "no_such_key".
		int id = getResources().getIdentifier(key, "string", getPackageName());
		return (id != 0) ? getString(id) : key;
	}

	//---------------------------------------------------------------------
	// Route and guidance

	/**
	 * 経路探索 (出発地が未設定なら現在地から)
	 */
	public void startRouteSearch() {
		// 出発地は destination、目的地は origin に入っている (FragmentMap の規約)
		Waypoint start = globals.getPointStore().getOrigin();
		Waypoint goal = globals.getPointStore().getDestination();
		// Remembered so that onRouteResultClosed clears the car start pin set on the next lines.
		startAtCurrentPosition = (null == start);
		if (null == start && getMapController() != null) {
			// The car position becomes the start marker; the request below uses
			// globals.getCurrentLocation() for the same case.
			getMapController().setCurrentPointAsStart();
		}
		// A chosen start without coordinates also falls back to the current location.
		LatLng startLatLng = (start != null && start.location != null) ? start.location : globals.getCurrentLocation();

		StringBuilder waypoints = new StringBuilder();
		for (Waypoint via : globals.getPointStore().getViaPoints()) {
			if (waypoints.length() > 0) {
				// %7C is the URL-encoded "|" between via points; for example, two vias give
				// "35.1,139.2%7C35.3,139.4".
				waypoints.append("%7C");
			}
			waypoints.append(toParam(via.location));
		}
		// Guide mode 0 means driving; every other value means walking.
		String mode = (0 == globals.getGuideMode()) ? "driving" : "walking";
		boolean toll = globals.getPreferences().getBoolean("use_toll_road_key", false);
		// A destination must be set, since goal.location is read without a null check. Kind 1
		// marks a new search, and the last argument is true when the search starts at the car.
		WebApi.requestDirections(this, globals, 1, mode, toParam(startLatLng), toParam(goal.location),
				waypoints.toString(), toll, "true", null == start);
	}

	public static String toParam(LatLng ll) {
		// For example, LatLng(35.68, 139.76) gives "35.68,139.76".
		return ll.latitude + "," + ll.longitude;
	}

	/**
	 * 案内開始
	 *
	 * @return true when guidance started
	 */
	public boolean startGuide(boolean resetVoice, GuideTransitionCause cause) {
		// 選択中の経路だけを残して案内する
		Route route = globals.getPointStore().getSelectedRoute();
		// With no selected route, nothing starts and the caller gets false.
		if (route == null) {
			return false;
		}
		globals.getPointStore().keepOnlyRoute(route);
		// 案内データはマップマッチングのリンク距離を読むので、先にマップマッチングへ読み込む
		globals.getRouteHolder().clearHistory();
		globals.getRouteHolder().loadRoute(route);
		// A false here returns before any status change, so guidance stays off.
		if (!globals.getGuideController().loadRoute(route)) {
			return false;
		}
		// startDemo passes true.
		if (resetVoice) {
			globals.getGuideController().resetVoiceFlags();
		}
		Logger2.debug("MainActivity", "startGuide cause:" + cause);
		// Status, voice and screen mode switch only after both loads have succeeded.
		globals.setGuideStatus(GuideMode.GUIDE_ON);
		globals.getRouteSetting().getVoice().setGuideActive(true);
		globals.setScreenMode(AppScreen.GUIDE);
		closeRouteScreens();
		// 案内する経路だけを描き、地図を現在地追従に戻す
		if (getMapController() != null) {
			getMapController().drawRouteList(globals.getPointStore().getRoutes(), false);
			getMapController().setGuidePanorama(false);
		}
		getFragmentGuide().loadGuideAdapter();
		getFragmentGuide().setRootVisible(true);
		getFragmentGuide().setGuideVisible(true);
		getMainFragment().updateDispMode();
		// 地図の表示領域・パディングを案内画面用にする
		getMapDispWidget().updateMapLayout();
		// With logged fixes loaded in debug mode, the replayed drive replaces the device position
		// as soon as guidance starts.
		if (DirectionConditions.isDebugMode && debugFixes != null && !debugFixes.isEmpty()) {
			startDebugDrive();
		}
		return true;
	}

	/**
	 * 案内終了
	 */
	public void stopGuide() {
		// A demo ends through stopDemo, which halts its locator before ending guidance.
		if (GuideMode.GUIDE_DEMO == globals.getGuideStatus()) {
			stopDemo();
			return;
		}
		endGuide();
	}

	public final void endGuide() {
		globals.setGuideStatus(GuideMode.GUIDE_OFF);
		globals.getRouteSetting().getVoice().setGuideActive(false);
		globals.setRerouteState(RerouteStep.REROUTE_NONE);
		// 案内ページは経路の案内リストを共有しているので、リストを空にする前に外す
		getFragmentGuide().clearAdapter();
		getFragmentGuide().guideIndex = 0;
		getFragmentGuide().setDistanceText(null);
		globals.getGuideController().initRoute();
		globals.getPointStore().reset();
		globals.setScreenMode(AppScreen.NORMAL);
		getFragmentGuide().setGuideVisible(false);
		getFragmentGuide().setRootVisible(false);
		getFragmentGuide().setDemoControlsVisible(false);
		if (getMapController() != null) {
			getMapController().resetRoute();
			getMapController().clearRouteDisplay();
			getMapController().getDispObject().resetMarkers(); // the start and goal pins
		}
		getMainFragment().updateDispMode();
		getMapDispWidget().updateMapLayout();
		// Device location resumes, because startDemo and startDebugDrive stop it.
		startLocation();
	}

	/**
	 * デモ走行開始
	 */
	public void startDemo() {
		// When guidance is not on, it is started first, and a failed start cancels the demo. When
		// guidance is already on, the demo drives the route already loaded.
		if (GuideMode.GUIDE_ON != globals.getGuideStatus() && !startGuide(true, GuideTransitionCause.CAUSE_START_DEFAULT)) {
			return;
		}
		// Device location stops so that only the demo's fixes move the car.
		stopLocation();
		// デモ走行がデバッグ走行に代わる
		stopLocatorTasks();
		DemoLocatorTask task = new DemoLocatorTask(globals, handler, globals.getRouteHolder().getRoute());
		// When the demo ends by itself, the task removes itself from globals, so
		// getRouteGuideInfo() is null afterwards.
		task.setFinishListener(new DemoLocatorTask.FinishCallback() {
			@Override
			public void onFinished() {
				globals.setRouteGuideInfo(null);
			}
		});
		globals.setRouteGuideInfo(task);
		globals.startDemoGuide();
		getFragmentGuide().setDemoControlsVisible(true);
		task.startTask();
	}

	/**
	 * デモ走行終了
	 */
	public void stopDemo() {
		// stopLocatorTasks runs first and so always runs. Guidance ends if a demo task was running
		// or the status still says demo.
		if (stopLocatorTasks() || GuideMode.GUIDE_DEMO == globals.getGuideStatus()) {
			endGuide();
		}
	}

	/**
	 * Stops the demo and debug locators.
	 *
	 * @return true when a demo was running
	 */
	public final boolean stopLocatorTasks() {
		boolean demo = false;
		DemoLocatorTask task = globals.getRouteGuideInfo();
		if (task != null) {
			// State 0 is the stop value used for both locators here; each is also removed from
			// globals right away.
			task.setState(0);
			globals.setRouteGuideInfo(null);
			demo = true;
		}
		DebugDummyLocatorTask dummy = globals.getMapOverlay();
		if (dummy != null) {
			dummy.setState(0);
			globals.setMapOverlay(null);
		}
		// Only the demo decides the result; a stopped debug drive alone returns false.
		return demo;
	}

	/**
	 * デバッグ機能を始める (DirectionConditions.isDebugMode のとき): Web API の応答のダンプ、
	 * 最新の GPS ログの読み込み (案内開始で再生する)、GPS ログの記録、探索パラメータと経路線の設定ダイアログ
	 *
	 * @param showDialogs false when the dialogs are restored with the screen
	 */
	public final void startDebugTools(boolean showDialogs) {
		AppLogger wireLog = new AppLogger("WEB API");
		wireLog.debugEnabled = true;
		wireTrace = new HexTracer(wireLog, "response");

		// ログのファイル名は記録開始時刻なので、名前順の最後が最新
		File[] logs = new File(GpsLogWriter.LOG_DIR).listFiles();
		if (logs != null && logs.length > 0) {
			Arrays.sort(logs);
			// The reader takes a path relative to external storage, so the storage prefix is cut
			// off LOG_DIR.
			debugFixes = new GpsLogReader(GpsLogWriter.LOG_DIR.substring(CommonUtil.getExternalStoragePath().length())
					+ "/" + logs[logs.length - 1].getName()).getLocations();
		}
		// ensureDirectory は一段しか作らないので、親から作る
		CommonUtil.ensureDirectory(new File(GpsLogWriter.LOG_DIR).getParent());
		// The logger starts only after the directory exists; onDestroy sends the matching stop
		// request.
		globals.getRouteHolder().changeGpsLoggerState(DirectionConditions.GpsLoggerState.GPS_LOGGER_START_REQ);

		if (showDialogs) {
			// 地図が入ってから開く (経路線の設定ダイアログは地図がないと色を変えない)
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The post may run after the screen has closed; a destroyed activity skips the
					// dialogs.
					if (!isDestroyed()) {
						RerouteTestParamDialog.newInstance().show(getSupportFragmentManager(), "RerouteTestParam");
						PolylineSettingDialog.newInstance().show(getSupportFragmentManager(), "PolylineSetting");
					}
				}
			});
		}
	}

	/**
	 * 読み込んだ GPS ログで経路を走る。走行中は端末の位置を使わない。
	 */
	public final void startDebugDrive() {
		// Any earlier debug drive is stopped, so only one replays at a time.
		if (globals.getMapOverlay() != null) {
			globals.getMapOverlay().setState(0);
		}
		final DebugDummyLocatorTask dummy = new DebugDummyLocatorTask(this, handler, debugFixes);
		dummy.setCallback(new DebugDummyLocatorTask.FinishCallback() {
			@Override
			public void onFinished() {
				// Cleared only if it is still the current drive, so an old drive that finishes
				// late does not remove a newer one.
				if (globals.getMapOverlay() == dummy) {
					globals.setMapOverlay(null);
				}
			}
		});
		globals.setMapOverlay(dummy);
		// Device location stops before the replay starts, so the two do not both move the car.
		stopLocation();
		dummy.start();
	}

	/**
	 * Web API の応答をダンプする (デバッグ機能の開始後のみ)
	 */
	public void traceResponse(byte[] body) {
		// Does nothing until startDebugTools has created the tracer, which happens only in debug
		// mode.
		if (wireTrace != null && body != null) {
			try {
				wireTrace.logInput(body);
			} catch (IOException e) {
				Logger2.error("MainActivity", "traceResponse: " + e);
			}
		}
	}

	public final void closeRouteScreens() {
		// The getters create the fragments when needed, so both checks work before either screen
		// was ever opened.
		if (getFragmentRouteResult().isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(getFragmentRouteResult()).commit();
		}
		if (getFragmentRouteEdit().isAdded()) {
			getSupportFragmentManager().beginTransaction().remove(getFragmentRouteEdit()).commit();
		}
	}

	/**
	 * リルート結果を案内に反映する
	 */
	public void applyReroute(List<Route> sections) {
		// sections must not be empty. The first section becomes the guided route, while all
		// sections are stored and drawn.
		Route route = sections.get(0);
		globals.getPointStore().setRoutes(sections);
		globals.getRouteHolder().loadRoute(route);
		// Only a route the guide controller accepts refreshes the guide list and the map;
		// otherwise the reroute is reported as failed.
		if (globals.getGuideController().loadRoute(route)) {
			getFragmentGuide().clearAdapter();
			getFragmentGuide().loadGuideAdapter();
			if (getMapController() != null) {
				getMapController().drawRouteList(sections, false);
			}
			globals.handleReroute(RerouteStep.REROUTE_DONE);
		} else {
			globals.handleReroute(RerouteStep.REROUTE_FAIL);
		}
	}

	/**
	 * URL スキームの目的地へ経路探索する
	 */
	public void navigateTo(NavigateToParam param) {
		Waypoint goal = new Waypoint(new LatLng(param.lat, param.lng), param.poiName, param.address);
		param.destinationInfo = goal;
		// A null origin makes startRouteSearch start from the car.
		globals.getPointStore().setOrigin(null);
		globals.getPointStore().setDestination(goal);
		startRouteSearch();
	}

	//---------------------------------------------------------------------
	// Skin

	public final int getSkinNumber() {
		// 0 when no skin number was ever saved.
		return globals.getPreferences().getInt("skin_number", 0);
	}

	/**
	 * スキンを切り替える
	 *
	 * @param skinNumber スキン番号
	 * @param save true なら次回起動時にも使う
	 */
	public void changeSkin(int skinNumber, boolean save) {
		if (save) {
			// commit writes synchronously, so the choice is stored before the screens switch.
			globals.getPreferences().edit().putInt("skin_number", skinNumber).commit();
		}
		// Paths, params and voice follow the same order as in onCreate; each permanent screen then
		// runs onSetup again to pick up the new skin.
		CommonUtil.setSkinPaths(skinNumber);
		globals.reloadParams();
		globals.getRouteSetting().setVoiceId(skinNumber);
		getMainFragment().onSetup();
		getFragmentGuide().onSetup();
		getMenuFragment().onSetup();
		getMapDispWidget().onSetup();
		if (getMapController() != null) {
			getMapController().getDispObject().onSkinChanged();
		}
	}

	//---------------------------------------------------------------------
	// Places

	public void startPlaceSearch(CameraPosition position, String text, PlaceCallback callback) {
		placeCallback = callback;
		Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
				Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
		builder.setInitialQuery(text);
		if (position != null) {
			// カメラ位置の周辺 (約 0.1 度四方) を優先する
			LatLng target = position.target;
			// 0.05 degrees either side gives a box about 11 km from north to south. East to west
			// it narrows with latitude, to about 9 km at 35 degrees.
			builder.setLocationBias(RectangularBounds.newInstance(
					new LatLng(target.latitude - 0.05, target.longitude - 0.05),
					new LatLng(target.latitude + 0.05, target.longitude + 0.05)));
		}
		placeLauncher.launch(builder.build(this));
	}

	public final void onPlaceResult(ActivityResult result) {
		// The callback is cleared whatever the result, so a cancelled search never answers a later
		// one.
		if (RESULT_OK == result.getResultCode() && result.getData() != null && placeCallback != null) {
			placeCallback.onPlaceSelected(Autocomplete.getPlaceFromIntent(result.getData()));
		}
		placeCallback = null;
	}

	//---------------------------------------------------------------------
	// Billing

	/**
	 * 商品詳細から購入画面を開く (サブスクリプションは最初のオファーで)
	 */
	public final void launchPurchase(ProductItem item) {
		BillingFlowParams.ProductDetailsParams.Builder details = BillingFlowParams.ProductDetailsParams.newBuilder()
				.setProductDetails(item.productDetails);
		if ("subs".equals(item.productType)) {
			// Subscriptions need an offer token, and the first offer is used, so a subscription
			// must have at least one offer.
			details.setOfferToken(item.productDetails.getSubscriptionOfferDetails().get(0).getOfferToken());
		}
		BillingFlowParams params = BillingFlowParams.newBuilder()
				.setProductDetailsParamsList(Collections.singletonList(details.build()))
				.build();
		getBillingHelper().getBillingClient().launchBillingFlow(this, params);
	}

	//---------------------------------------------------------------------
	// Push

	/**
	 * @param kind 2 = token from getToken, 1 = refreshed token, 0 = no token
	 */
	public void notifyPushToken(int kind, String token) {
		Logger2.debug("MainActivity", "notifyPushToken kind:" + kind);
		// Kind 0 or a null token registers nothing; the user id comes from the saved user info.
		if (0 != kind && token != null && globals.getPlaceSearch() != null) {
			WebApi.registerPushCode(this, globals.getPlaceSearch().getUserId(), token);
		}
	}

	//---------------------------------------------------------------------
	// Download

	public final boolean isDownloadSuccessful(long taskId) {
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		boolean success = false;
		// A query by one id yields at most one row. No row, as for an unknown id or -1, counts as
		// a failure.
		android.database.Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(taskId));
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
				success = (DownloadManager.STATUS_SUCCESSFUL == status);
			}
			cursor.close();
		}
		return success;
	}

	//---------------------------------------------------------------------
	// BaseLocationActivity / BaseBillingActivity

	/**
	 * True keeps the location service out of the foreground while this screen is shown.
	 */
	@Override
	public boolean shouldRequestHighAccuracy() {
		return true;
	}

	@Override
	public void applyLocationResult(LocationFix matched, LocationFix raw, boolean updateNavi) {
		// The map follows every fix. Guidance data below is built only when updateNavi is true and
		// the guide status is on or demo.
		globals.setRouteInfo(matched);
		FragmentMap map = getMapController();
		if (map != null) {
			map.updateCamera(matched, globals.getMapDirection(), getMapDispWidget().getState());
		}
		globals.getRouteHolder().updateNavDisplay(raw);

		GuideMode status = globals.getGuideStatus();
		if (!updateNavi || (GuideMode.GUIDE_ON != status && GuideMode.GUIDE_DEMO != status)) {
			return;
		}
		// A null bundle means this fix changes nothing in the guidance.
		Bundle params = globals.getGuideController().buildLocationBundle(matched);
		if (params == null) {
			return;
		}
		FragmentGuide guide = getFragmentGuide();
		// The key is present when a new step begins, and then the guide list, the direction lines
		// and the character all advance to that step.
		if (params.containsKey("STEP_CHANGE")) {
			int step = params.getInt("STEP_CHANGE");
			guide.setGuidePosition(step);
			if (map != null) {
				map.drawDirectionPolyLines(step);
			}
			getMainFragment().onCharaAdvance();
		}
		guide.setDistanceText(params.getString("STEP_DIST"));
		guide.setGoalTexts(params.getString("ALL_DIST"), params.getString("ARRIVAL_TIME"));

		ArrayList<Integer> voiceCodes = params.getIntegerArrayList("GUIDE_VOICE_CODE");
		if (voiceCodes != null && !voiceCodes.isEmpty()) {
			getMainFragment().fetchInfoTexts(voiceCodes);
		}
		// On arrival, the destination name and the camera target are sent back, not the fix. With
		// no map nothing is sent, but guidance still stops.
		if (params.getBoolean("IS_GUIDE_END", false)) {
			// 到着: URL スキームで呼ばれた案内なら呼び出し元アプリへ戻る
			if (map != null && map.getGoogleMap() != null) {
				UrlSchemeManager.getInstance().executeArrivalDestinationIntent(globals.getPointStore().getDestinationName(),
						map.getGoogleMap().getCameraPosition().target);
			}
			stopGuide();
		}
	}

	@Override
	public void rerouteFromLocation(LocationFix fix) {
		Waypoint goal = globals.getPointStore().getDestination();
		// With no destination the reroute fails at once, and no directions are requested.
		if (goal == null || goal.location == null) {
			globals.handleReroute(RerouteStep.REROUTE_FAIL);
			return;
		}
		String mode = (0 == globals.getGuideMode()) ? "driving" : "walking";
		boolean toll = globals.getPreferences().getBoolean("use_toll_road_key", false);
		// Kind 2 and null via points set this apart from startRouteSearch's kind 1, and the fix
		// itself is the start.
		WebApi.requestDirections(this, globals, 2, mode, fix.getLatitude() + "," + fix.getLongitude(),
				toParam(goal.location), null, toll, "false", true);
	}

	/**
	 * 購入完了: 商品のダウンロードキーを署名付きで取得する。payload があればサブスクリプションで
	 * 使う商品 (purchased_type 4)、なければ有料商品 (1)。商品を伴わないサブスクリプションはカタログを
	 * 取り直して購入状態を反映する。
	 */
	@Override
	public Purchase onPurchaseFinished(int result, String sku, Purchase purchase, String payload) {
		Logger2.debug("billing", "onPurchaseFinished result:" + result + " sku:" + sku);
		// A non-zero result or a missing purchase returns at once, with no server call.
		if (0 != result || purchase == null) {
			return purchase;
		}
		int userId = globals.getPlaceSearch().getUserId();
		if (payload != null && !payload.isEmpty()) {
			WebApi.requestDownloadKey(this, userId, 4, sku, purchase.getOriginalJson(), purchase.getSignature(), payload);
		} else if ("subs".equals(getProductTypeName(sku))) {
			WebApi.fetchShopCatalog(this, userId, null);
		} else {
			WebApi.requestDownloadKey(this, userId, 1, sku, purchase.getOriginalJson(), purchase.getSignature(), null);
		}
		return purchase;
	}
}
