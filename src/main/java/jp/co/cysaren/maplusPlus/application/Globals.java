/*
 * Application object that holds process-wide navigation state and shared components, and wraps the
 * default SharedPreferences for the home point, map direction, API request counters, guide mode,
 * an error counter and a registration id. The constructor builds the route session, map matcher,
 * guide controller and no-op tracker, and onCreate then calls resetState to put them into an idle,
 * not-guiding state. Guide status, reroute state and handleReroute are synchronized on this
 * instance, and both guide-status accessors call notifyAll, so threads waiting on this object wake
 * on each read or write. Screen and event tracking go to two trackers, and each is skipped while
 * null.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.maps.model.LatLng;

import app.debug.DebugDummyLocatorTask;
import app.direction.DirectionConditions;
import app.direction.DirectionConditions.AppScreen;
import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.MapDirectionMode;
import app.direction.DirectionConditions.RerouteStep;
import app.guidance.GuideController;
import app.intent.BannerInfo;
import app.intent.InformationInfo;
import app.intent.SkinCatalog.CatalogData;
import app.intent.SkinCatalog.SubscriptionData;
import app.intent.RankingInfo;
import app.intent.SubscriptionList;
import app.map.RouteSession;
import app.map.Waypoint;
import app.mapmatch.DemoLocatorTask;
import app.mapmatch.LocationFix;
import app.mapmatch.LocationHelper;
import app.mapmatch.MapMatcher;
import app.search.UserInfo;
import app.sensor.OrientationSensor;
import app.skin.download.SkinDownloader;
import app.util.AnalyticsTracker;
import app.util.CommonUtil;
import app.util.Logger2;
import app.util.NoOpAnalyticsTracker;
import voice.VoiceController;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.conf.MpPlusParms;

import billing.BillingManager;

public class Globals extends MultiDexApplication 
		{

	/**
	 * Static, so the flag belongs to the class rather than to this instance, even though it is
	 * read and written through instance methods.
	 */
	public static boolean navigating;
	public BillingManager routeSearch;
	public GuideMode guideStatus;
	public RerouteStep rerouteState;
	/**
	 * Kept in memory and also written to the "guide_mode" preference by setGuideMode; nothing in
	 * this class loads the stored value back into this field.
	 */
	public int guideMode;
	public RouteSession pointStore;
	public MapMatcher routeHolder;
	public GuideController guideController;
	public UserInfo placeSearch = null;
	public NoOpAnalyticsTracker logTracker = null;
	public AnalyticsTracker eventTracker = null;
	public OrientationSensor mapView = null;
	public VoiceController routeSetting = null;
	public BannerInfo routeGuide = null;
	public InformationInfo routeSink = null;
	public RankingInfo voiceGuide = null;
	public SubscriptionList locationState = null;
	/**
	 * Starts as an empty string rather than null, so callers of getCachedAddress get a non-null
	 * value until setCachedAddress stores something else.
	 */
	public String cachedAddress = "";
	public MpPlusParms appParams = null;
	public SkinDownloader routeResult = null;
	public DebugDummyLocatorTask mapOverlay = null;
	public Waypoint myHomePoint = null;
	public DemoLocatorTask routeGuideInfo = null;
	public LocationFix routeInfo = null;
	public AppScreen screenMode = AppScreen.NORMAL;
	public String deviceName = null;
	/**
	 * Integer.MIN_VALUE marks "not read yet"; getAppVersionCode replaces it on first use and
	 * re-reads while the value still equals the sentinel.
	 */
	public int appVersionCode = Integer.MIN_VALUE;

	public CatalogData statusListener = null;
	public SubscriptionData eventListener = null;

	/**
	 * Runs before Android calls onCreate, so the components created here receive this instance
	 * early and are only put into their idle state later, by resetState.
	 */
	public Globals() {
		Logger2.error("Globals", "Constructor called............");
		setLogTracker(new NoOpAnalyticsTracker(this));
		setPointStore(new RouteSession());
		setRouteHolder(new MapMatcher(this));
		setGuideController(new GuideController(this));
		setMapView(null);
		setMapOverlay(null);
		setRouteGuideInfo(null);
	}
	
	/**
	 * Sends the screen name to the log tracker first, then to the event tracker through
	 * sendScreenView.
	 */
	public void trackScreen(String screenName) {
		if (getLogTracker() != null) {
			getLogTracker().trackScreen(screenName);
		}
		sendScreenView(screenName);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger2.error("Globals", "onCreate() called............");
		// resetState dereferences pointStore and guideController, which the constructor has
		// already set.
		resetState();
	}

	/**
	 * Resets in this order: clears the route session, reinitialises the guide route, then sets
	 * guide off, no reroute, the NORMAL screen and not navigating. Setting the NORMAL screen also
	 * reports a "Main" screen view to the trackers.
	 */
	public void resetState() {
		getPointStore().reset();
		getGuideController().initRoute();
		setGuideStatus(GuideMode.GUIDE_OFF);
		setRerouteState(RerouteStep.REROUTE_NONE);
		setScreenMode(AppScreen.NORMAL);
		setNavigating(false);
	}
	
	public final void setRouteHolder(MapMatcher holder) {
		routeHolder = holder;
	}
	
	public final void setGuideController(GuideController controller) {
		guideController = controller;
	}
	
	public RouteSession getPointStore() {
		return pointStore;
	}
	
	public final void setPointStore(RouteSession store) {
		pointStore = store;
	}
	
	public void setMapOverlay(DebugDummyLocatorTask overlay) {
		mapOverlay = overlay;
	}

	public DebugDummyLocatorTask getMapOverlay() {
		return mapOverlay;
	}
	
	public void setMyHome(Waypoint point) {
		// A null point is only logged; nothing is stored.
		if (point == null) {
			Logger2.error("ERROR", "setMyHome() fatail error!!! param[point] is null!");
			return;
		}
		String pname = point.name;
		
		// A null or empty name is replaced with the localized home label, which changes the
		// caller's Waypoint object.
		if (pname == null || pname.length() <= 0) {
			point.name = getString(R.string.common_str_point_myhome);
		}

		/* マイホームに登録します */
		SharedPreferences.Editor edit = getPreferencesEditor();
		// Stored as "lat,lng", e.g. 35.5 and 139.7 become "35.5,139.7". With no location the
		// previously stored coordinate is left in place.
		if (point.location != null) {
			StringBuilder plat = new StringBuilder();
			plat.append(Double.toString(point.location.latitude));
			plat.append(",");
			plat.append(Double.toString(point.location.longitude));
			edit.putString("myhome_ln", plat.toString());
		}
		String paddr = point.address;
		// With no address, the point's name is stored instead, so the address key always receives
		// a value.
		edit.putString("myhome_address", paddr == null ? point.name : paddr);

		edit.commit();
	}

	public String getHomeAddress() {
		SharedPreferences prefs = getPreferences();
		// Falls back to the localized "unknown" string when no home has been registered.
		String value = prefs.getString("myhome_address", getString(R.string.common_str_point_unknown));
		return value;
	}

	/**
	 * マイホームのLatLngを取得する
	 *
	 * @return マイホームのLatLng。未設定の場合 null
	 */
	public LatLng getHomeLatLng() {
		SharedPreferences prefs = getPreferences();
		String value = prefs.getString("myhome_ln", null);

		LatLng ret = null;
		if (value != null) {
			// Double.toString never produces a comma, so a value written by setMyHome splits into
			// exactly two parts; "35.5,139.7" yields lat 35.5 and lng 139.7. A value in any other
			// shape throws from the index or parse.
			String[] loc = value.split(",");
			double lat = Double.parseDouble(loc[0]);
			double lng = Double.parseDouble(loc[1]);
			ret = new LatLng(lat, lng);
		}
		return ret;
	}

	/**
	 * Removes only the stored preferences; the in-memory myHomePoint field is left as it is.
	 */
	public void clearHomeLocation() {
		SharedPreferences.Editor edit = getPreferencesEditor();
		edit.remove("myhome_ln");
		edit.remove("myhome_address");
		edit.commit();
	}
	
	/**
	 * Shares this object's monitor with the guide-status methods and handleReroute, so a reroute
	 * transition cannot interleave with these accessors.
	 */
	public synchronized void setRerouteState(RerouteStep rerouteState) {
		this.rerouteState = rerouteState;
	}

	public synchronized RerouteStep getRerouteState() {
		return rerouteState;
	}
	
	public void reloadParams() {
		// Between this line and the end of the read, getAppParams returns null; the field then
		// holds whatever readDispParamXml returns.
		appParams = null;
		appParams = CommonUtil.readDispParamXml(CommonUtil.getDispParamPath());
	}

	public boolean isRouteReady() {
		return (getGuideController() != null && getGuideController().getRoute() != null);
	}
	
	public boolean isPointReady() {
		return (pointStore != null && pointStore.getRoutes() != null);
	}

	public void setCachedAddress(String value) {
		cachedAddress = value;
	}

	/**
	 * 地図の向き設定を取得する
	 * @return "2" ならヘッドアップ、それ以外はノースアップ
	 */
	public MapDirectionMode getMapDirection() {
		// A stored "2" gives head-up; anything else that parses as an int, including the default
		// "1" for a missing key, gives north-up. A non-numeric stored string throws
		// NumberFormatException.
		MapDirectionMode mode = MapDirectionMode.MAP_DIR_NORTHUP;
		return 2 == Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getString("map_direction_key", "1")) ? MapDirectionMode.MAP_DIR_HEADUP : mode;
	}

	public void setMapDirection(MapDirectionMode mode) {
		SharedPreferences.Editor edit = getPreferencesEditor();
		// Writes the same "2"/"1" strings that getMapDirection parses, so a value set here reads
		// back unchanged.
		edit.putString("map_direction_key", MapDirectionMode.MAP_DIR_HEADUP == mode ? "2" : "1");
		edit.commit();
	}
	
	/**
	 * 住所取得リクエスト数を取得する
	 */
	public int getApiReqGeocoding(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt("API_REQ_GEOCODING", 0);
	}
	
	public void setGeocodingRequests(int value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putInt("API_REQ_GEOCODING", value);
		edit.commit();
		
	}
	
	public void incrementDirectionRequests() {
		// A missing key reads as 0, so the first call stores 1; a stored 4 becomes 5.
		int api = getApiReqDirection();
		setApiReqDirection(++api);		
	}
	
	public int getApiReqDirection() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt("API_REQ_DIRECTION", 0);
	}

	public void setApiReqDirection(int value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putInt("API_REQ_DIRECTION", value);
		edit.commit();
	}
	
	/**
	 * 場所検索リクエストのインクリメント
	 */
	public void incrementPlacesRequests() {
		// Same read-plus-one-then-commit pattern as the direction counter, under "API_REQ_PLACES".
		setPlacesRequests(getApiReqPlaces() + 1);
		
	}
	
	public void setPlaceSearch(UserInfo search) {
		placeSearch = search;
	}
	
	public UserInfo getPlaceSearch() {
		return placeSearch;
	}
	
	/**
	 * 場所検索リクエスト数を取得する
	 */
	public int getApiReqPlaces() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt("API_REQ_PLACES", 0);
	}
	

	/**
	 * 場所検索リクエスト数を設定する
	 */
	public void setPlacesRequests(int value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putInt("API_REQ_PLACES", value);
		edit.commit();
		
	}
	/**
	 * SharedPreferencesオブジェクトを取得する
	 * @return デフォルトのSharedPreferences
	 */
	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}
	
	/**
	 * デフォルトのSharedPreferencesのEditorを取得する
	 * @return Editor
	 */
	public SharedPreferences.Editor getPreferencesEditor() {
		return this.getPreferences().edit();
	}

	public LatLng getCurrentLocation()
	{
		// Prefers the map matcher's last raw position and falls back to LocationHelper only when
		// that is null; routeHolder must be non-null here.
		LatLng last_mm = getRouteHolder().getLastRawLatLng();
		if (last_mm == null) {
			return LocationHelper.getCurrentLatLng(this);
		} else {
			return last_mm;
		}
	}

	public double getHomeDistance() {
		// -1.0 signals that no map matcher is set; otherwise the matcher's GPS-to-matched-point
		// distance is returned.
		final double ERR = -1.0;
		if (getRouteHolder() != null) {
			return getRouteHolder().getGpsToMatchDist();
		}
		return ERR;
	}
	
	public VoiceController getRouteSetting() {
		return routeSetting;
	}
	
	public GuideController getGuideController() {
		return guideController;
	}

	public MapMatcher getRouteHolder() {
		return routeHolder;
	}

	public void setRouteSetting(VoiceController setting) {
		routeSetting = setting;
	}
	
	public SubscriptionList getLocationState() {
		return locationState;
	}

	public void setLocationState(SubscriptionList data) {
		this.locationState = data;
	}

	public SkinDownloader getRouteResult() {
		return routeResult;
	}

	public void setRouteResult(SkinDownloader result) {
		this.routeResult = result;
	}

	public BannerInfo getRouteGuide() {
		return routeGuide;
	}

	public void setRouteGuide(BannerInfo guide) {
		this.routeGuide = guide;
	}
	
	public InformationInfo getRouteSink() {
		return routeSink;
	}

	public void setRouteSink(InformationInfo sink) {
		this.routeSink = sink;
	}

	public RankingInfo getVoiceGuide() {
		return this.voiceGuide;
	}

	public void setVoiceGuide(RankingInfo guide) {
		this.voiceGuide = guide;
	}

	public BillingManager getRouteSearch() {
		return routeSearch;
	}

	public void setRouteSearch(BillingManager search) {
		this.routeSearch = search;
	}

	public DemoLocatorTask getRouteGuideInfo() {
		return routeGuideInfo;
	}

	public void setRouteGuideInfo(DemoLocatorTask info) {
		this.routeGuideInfo = info;
	}

	public LocationFix getRouteInfo() {
		return routeInfo;
	}

	public void setRouteInfo(LocationFix info) {
		this.routeInfo = info;
	}

	public float getRouteBearing() {
		LocationFix fix = getRouteHolder().getLastRawPoint();
		// -1.0F signals that the map matcher has no raw fix yet; routeHolder itself must be
		// non-null.
		return fix != null ? fix.getBearing() : -1.0F;
	}

	public OrientationSensor getMapView() {
		return mapView;
	}

	public void setMapView(OrientationSensor view) {
		this.mapView = view;
	}

	public Waypoint getMyHomePoint() {
		return myHomePoint;
	}

	public void setMyHomePoint(Waypoint point) {
		this.myHomePoint = point;
	}

	public String getCachedAddress() {
		return cachedAddress;
	}

	public MpPlusParms getAppParams() {
		return appParams;
	}

	public int getGuideMode() {
		return guideMode;
	}

	/**
	 * ガイドモードを設定し、設定値にも保存する
	 */
	public void setGuideMode(int mode) {
		// The field changes even if the preference commit fails, since commit's result is not
		// checked.
		guideMode = mode;
		SharedPreferences.Editor edit = getPreferencesEditor();
		edit.putInt("guide_mode", mode);
		edit.commit();
	}

	public boolean isNavigating() {
		return navigating;
	}

	public void setNavigating(boolean value) {
		navigating = value;
	}
	
	/**
	 * ガイド・ステータスのセット
	 * 待機中のスレッドに通知する
	 */
	public synchronized void setGuideStatus(GuideMode guide){
		guideStatus = guide;
		// Wakes every thread waiting on this Globals instance so it can re-check the status.
		notifyAll();
	}
	
	public synchronized GuideMode getGuideStatus(){
		GuideMode mode = guideStatus;
		// Reading also notifies waiters, so a status check by one thread wakes the others waiting
		// on this monitor.
		notifyAll();
		return mode;
	}

	public void startDemoGuide() {
		setGuideStatus(GuideMode.GUIDE_DEMO);
	}	
	
	public int getErrorCount() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		return prefs.getInt("edialogin_err_cnt", 0);
	}
	
	public void incrementErrorCount() {
		// A missing key reads as 0; e.g. a stored 2 becomes 3 under "edialogin_err_cnt".
		setErrorCount(getErrorCount() + 1);
	}
	
	public void setErrorCount(int value) {
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		edit.putInt("edialogin_err_cnt", value);
		edit.commit();
	}

	public void setStatusListener(CatalogData statusListener) {
		 this. statusListener = statusListener;
	}

	public void setEventListener(SubscriptionData eventListener) {
		this.eventListener = eventListener;
	}
	
	/**
	 * 指定イベントを発火する．
	 * @param category
	 * @param action
	 * @param label
	 */
	public void trackEvent(String category, String action, String label) {
		trackEventWithLabel(category,action,label,null);
	}

	/**
	 * 指定イベントを発火する．
	 *
	 * @param category
	 * @param action
	 * @param label
	 * @param variable
	 */
	public void trackEventWithLabel(String category, String action, String label, String variable) {
		if (getLogTracker() != null) {
			getLogTracker().trackEvent(category, action, label);
		}
		
		sendTrackEvent(category, action, label, variable);
	}
	

	/**
	 * アクション種別ごとのイベントを送信し、最後に共通のイベントも送信する
	 */
	public void sendTrackEvent(String category, String action, String label, String variable) {
		
		if (getEventTracker() != null) {
			// A switch on a String throws NullPointerException when action is null. The common
			// trackSelectContent call below receives action after any changes made in the
			// direction case.
			switch (action) {
				case "PLACE_SEARCH":
					getEventTracker().trackSearch(label);
					break;
				case "USE_CHARA":
					getEventTracker().trackCharaUse(label);
					break;
				case "ROUTE_SEARCH(A)":
				case "AUTO_REROUTE(A)": {
					// Builds the reported action name; e.g. "ROUTE_SEARCH(A)" with variable "X"
					// and auto start enabled becomes "ROUTE_SEARCH(A)X_DBG".
					if (variable != null && !variable.isEmpty()) {
						action += variable;
					}
					//デバッグ経路探索リルートを区別するため
					if (DirectionConditions.isAutoStartEnabled) {
						action += "_DBG";
					}
					getEventTracker().trackDirectionApiCall(action);
					break;
				}
				default:
					break;
			}
			getEventTracker().trackSelectContent(category, action, label);
		}

	}
	
	/**
	 * イベントリスナーを返却
	 * @return　リスナー
	 */
	public SubscriptionData getEventListener() {
		return eventListener;
	}
	/**
	 * キャッシュ済みの値を返す。未取得なら読み込む.
	 */
	public String getDeviceName() {
		// Caches the version name from CommonUtil; if that returns null the lookup is repeated on
		// the next call.
		if (this.deviceName == null) {
			this.deviceName = CommonUtil.getAppVersionName(this);
		}
		return this.deviceName;
	}

	/**
	 * 現在のアプリバージョンを取得する.
	 *
	 * @return アプリバージョン
	 */
	public int getAppVersionCode() {
		if (this.appVersionCode == Integer.MIN_VALUE) {
			this.appVersionCode = CommonUtil.getAppVersionCode(this);
		}
		return this.appVersionCode;
	}

	public void registerGcmId(String regId) {
		int appliVerCode = this.getAppVersionCode();
		SharedPreferences.Editor edit = getPreferencesEditor();
		Logger2.info("INFO", "レジストレーションIDを登録。登録時のアプリケーションバージョン: " + appliVerCode);
		edit.putString("gcm_reg_id", regId);
		// The version code is stored next to the id, so the stored pair records which build
		// registered it.
		edit.putInt("gcm_reg_appver", appliVerCode);
		edit.commit();
	}

	public AppScreen getScreenMode() {
		return screenMode;
	}

	public void setScreenMode(AppScreen mode) {
		screenMode = mode;
		String screenName = null;
		// A switch on an enum throws NullPointerException for a null mode. Modes without a case
		// here are stored and logged but not reported as a screen view.
		switch(mode) {
			case NORMAL:
				screenName = "Main";
				break;
			case GUIDE:
				screenName = "Guide";
				break;
			case ROUTE_EDIT:
				screenName = "RouteEdit";
				break;
			case ROUTE_RESULT:
				screenName = "RouteResult";
				break;
			default:
				break;
		}
		
		if (screenName != null)trackScreen(screenName);
		Logger2.debug("setMainActivityStatus", "Change to -> " + mode );
	}

	public final NoOpAnalyticsTracker getLogTracker() {
		return logTracker;
	}

	public final void setLogTracker(NoOpAnalyticsTracker logTracker) {
		this.logTracker = logTracker;
	}

	public AnalyticsTracker getEventTracker() {
		return this.eventTracker;
	}

	public void setEventTracker(AnalyticsTracker eventTracker) {
		this.eventTracker = eventTracker;
	}
	
	public void logEvent(String key, String value) {
		// Sets a user property on the event tracker; without one the call does nothing.
		if (this.getEventTracker() != null) {
			this.getEventTracker().setUserProperty(key, value);
		}
	}
	
	public void sendScreenView(String screenName){
		if(getEventTracker() != null){
			getEventTracker().trackScreen(screenName);
		}
	}
	
	/**
	 * Zeroes the direction, places and geocoding counters, each with its own commit.
	 */
	public void resetRequestCounters() {
		setApiReqDirection(0);
		setPlacesRequests(0);
		setGeocodingRequests(0);
	}
	
	public boolean isRerouteFlagSet() {
		// Reports the map matcher's route-loaded flag, or false when no matcher is set.
		if (this.getRouteHolder() != null) {
			return this.getRouteHolder().isRouteLoaded();
		} else {
			return false;
		}
	}
	
	/**
	 * リルート処理ステータス設定
	 * 
	 * @param rerouteFlug
	 */
	public synchronized void handleReroute(RerouteStep rerouteFlug) {
		/* リルート処理ステータス */
		switch (rerouteFlug) {
		// On a kick the guide goes into reroute execution, and the reroute state keeps the kick
		// value until DONE or FAIL arrives.
		case REROUTE_MM_REROUTE_KICK :	//経路逸脱検知し、リルート処理開始
			setGuideStatus(GuideMode.GUIDE_REROUTE_EXEC);		// リルート開始
			break;

		case REROUTE_DONE :		
			// History is cleared and the step is rewritten to REROUTE_NONE, so NONE rather than
			// DONE is stored below.
			getRouteHolder().clearHistory();
			rerouteFlug = RerouteStep.REROUTE_NONE;
			setGuideStatus(GuideMode.GUIDE_ON);
			// Requires setRouteSetting() to have been called before a REROUTE_DONE arrives,
			// because getRouteSetting() starts out null. Each finished reroute is counted once.
			getRouteSetting().getVoice().addReRouteCount(1);
			break;

		case REROUTE_FAIL :		
			// A failure returns guidance to GUIDE_ON with the old route and, like DONE, stores
			// REROUTE_NONE; no reroute count is added.
			setGuideStatus(GuideMode.GUIDE_ON);
			getRouteHolder().clearHistory();
			rerouteFlug = RerouteStep.REROUTE_NONE;
			break;

		default:
			break;
		}

		// リルート処理ステータス
		setRerouteState(rerouteFlug);

		return;
	}

}
