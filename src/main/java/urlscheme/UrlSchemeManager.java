/*
 * Turns incoming app URLs into pending actions and runs them later, once the map screen can take
 * them. handleUri sends the navigate and shop-detail paths to handlers that store the parsed
 * parameters and set a pending flag. executeSchemeIfPossible then checks screen state through
 * canExecutePending and runs one action, navigation first. After navigation,
 * executeArrivalDestinationIntent may launch a callback URL built from the stored parameters and
 * then clears them. All state lives in the shared INSTANCE, and setMainActivity must come first
 * because the execute methods use mainActivity without a null check.
 */
package urlscheme;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

import app.util.GeoUtils;
import app.util.Logger2;

import app.intent.WebApi;

import jp.co.cysaren.maplusPlus.application.FragmentMenu;
import jp.co.cysaren.maplusPlus.application.FragmentSearchMenu;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import app.direction.DirectionConditions;

// URLスキーム管理クラス
public class UrlSchemeManager {
    public final String TAG = UrlSchemeManager.class.getSimpleName();

    // ナビゲートスキーム用定数
    public final String SCHEME = "maplus-plus-app";        // URLスキーム名
    public final String NAVIGATE_PATH = "/navigateTo";     // URLスキームパス
    public final String QUERY_PARAM_JSON = "json";         // URLスキームクエリパラメータ名
    public final String ARRIVAL_PATH = "/arrival_destination?poiId=";  // 目的地到着時ナビ完了シーン用パス

    // 店舗詳細スキーム用定数
    public final String SHOP_DETAIL_PATH = "/shopDetailTo";     // URLスキームパス
    public final String QUERY_PARAM_PID = "pid";         // URLスキームクエリパラメータ名

    // ナビゲートスキーム用変数
    public MainActivity mainActivity = null;
    // ナビゲートスキームの実行保留フラグ
    public boolean navigateToPending = false;
    // ナビゲートスキームのパラメータ
    public NavigateToParam navigateToParam = null;
    // 店舗詳細スキームの実行保留フラグ
    public boolean shopDetailPending = false;
    // 店舗詳細スキームのパラメータ
    public ShopDetailParam shopDetailParam = null;

    // シングルトン
    public static final UrlSchemeManager INSTANCE = new UrlSchemeManager();
    public UrlSchemeManager() {
    }
    public static UrlSchemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * URLスキームを保留フラグにし、直後の地図画面表示に委ねる
     */
    public void handleUri(final Uri uri) {
        // A null URI or a different scheme is ignored, and no pending state changes.
        if (null == uri) {
            // InValid URI
        } else {
            String s = uri.getScheme();
            if (!uri.getScheme().equals(SCHEME)) {
                // Invalid Scheme
            } else {
                // Paths must match exactly, so a trailing slash or a different case falls through
                // to the warning branch.
                if (uri.getPath().equals(NAVIGATE_PATH)) {
                    // ナビ指示
                    handleNavigateTo(uri);
                } else if (uri.getPath().equals(SHOP_DETAIL_PATH)) {
                    // 店舗詳細指示
                    handleShopDetailTo(uri);
                } else {
                    Logger2.warn(TAG, "2022 intent unknown intent path: " + uri.getPath());
                }
            }
        }
    }

    /**
     * Only a non-empty json parameter is parsed, and a second navigate URL replaces the stored
     * parameters before the first has run.
     */
    public final void handleNavigateTo(final Uri uri) {
        String param = uri.getQueryParameter(QUERY_PARAM_JSON);
        Logger2.debug(TAG, "getIntent -> uii: " + uri);
        if ((param != null) && !param.isEmpty()) {
            // クエリ文字列のパラメータ復元
            NavigateToParam navigateParam = new NavigateToParam(param);
            Logger2.debug(TAG + " SplashActivity onCreate", "2022 intent getIntent -> navigateToParam: " + navigateParam);
            // 目的地は JSON を最後まで読めたときだけ作られる。読めなかった指示は保留しない
            if (null != navigateParam.destinationInfo) {
                // URLスキーム保留フラグ
                setNavigateToScheme(true);
                setNavigateToParam(navigateParam);
            }
        }
    }

    /**
     * Any non-empty pid is accepted without checks; it sets the pending flag and replaces earlier
     * shop parameters.
     */
    public final void handleShopDetailTo(final Uri uri) {
        String param = uri.getQueryParameter(QUERY_PARAM_PID);
        Logger2.debug(TAG, "getIntent -> uii: " + uri);
        if ((param != null) && !param.isEmpty()) {
            // クエリ文字列のパラメータ復元
            ShopDetailParam shopDetailParam = new ShopDetailParam(param);
            // URLスキーム保留フラグ
            setShopDetailToScheme(true);
            setShopDetailParam(shopDetailParam);
        }
    }

    /**
     * 目的地POI名が異なる場合、地図中心位置と目的地の距離が一定距離を超えていれば未到着と見做す。
     * 条件が満たされていればarrival-destination用起動を行う。
     *
     * @param arrivalPoiName ナビゲート後、到着済の目的地POI名
     * @param mapCenter 地図中心座標
     * @return true: 外部URLスキームの起動ができた / false: URLスキームが無い or 起動できなかった
     */
    public boolean executeArrivalDestinationIntent(String arrivalPoiName, LatLng mapCenter) {
        Logger2.debug(TAG,"2022 intent execArrivalDestinationIntent arrivalPoiName: " + arrivalPoiName + "LatLng(" + mapCenter.latitude + ", " + mapCenter.longitude + ")");

        boolean isExec = false;
        // Stored navigate parameters count as a scheme even after executeNavigateToIfPossible has
        // cleared the pending flag, because only this method resets them to null.
        boolean hasScheme = (getNavigateToParam() != null);;

        // 条件チェック
        if (hasScheme
                && !getNavigateToParam().poiName.equals(arrivalPoiName)) {
            // 目的地と到着POI名が異なる場合は距離で判定する
            Logger2.debug(TAG, "2022 intent arrivalPoiName is not match: "
                    + arrivalPoiName
                    + " NavigateTo.PoiName: "
                    + getNavigateToParam().poiName);

            // 目的地と地図中心座標の距離を算出し、一定距離超過時は未到着と見做す
            double distance = GeoUtils.calcDistance(getNavigateToParam().destinationInfo.location, mapCenter);
            // Arrival counts when the distance is at most rangeReturnMeters; with the default of
            // 200, a distance of 150 launches the callback and 250 does not.
            if (getNavigateToParam().rangeReturnMeters < distance) {
                // 一定距離を超過（ナビ未完了）
                Logger2.debug(TAG, "2022 intent distance over!: " + distance + " intent not send!");
            } else {
                Logger2.debug(TAG,"2022 intent distance withIn: " + distance);
                isExec = hasScheme;
            }
        } else {
            // Reached when the names match or no parameters are stored, so isExec simply equals
            // hasScheme.
            isExec = hasScheme;
        }

        // urlスキーム呼び出し実行 (arrival-destination)
        if (isExec) {
            String schemeStr = getNavigateToParam().schemeName + "://"
                    + getNavigateToParam().hostName + ARRIVAL_PATH
                    + getNavigateToParam().poiId;
            Logger2.debug(TAG,"2022 intent schemeStr: " + schemeStr);

            isExec = startIntent(schemeStr);
            // The parameters are cleared even when the launch fails, so the callback is tried at
            // most once per navigate URL.
            setNavigateToParam(null);   // 1回使用したら消す（排他制御）
            Logger2.debug(TAG,"2022 intent send intent to StampRallyApp isExec: " + isExec);
        }

        return isExec;
    }

    /**
     * Any exception from parsing the URI or starting the activity is logged and returned as false
     * instead of propagating; this includes no app handling the URI and a null mainActivity.
     */
    public final boolean startIntent(final String schemeStr) {
        boolean isExec = false;

        try {
            Uri uri = Uri.parse(schemeStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mainActivity.startActivity(intent);
            isExec = true;
        } catch (Exception e) {
            Logger2.error(TAG, "2022 intent execIntent: exception!: " + e);
        }

        return isExec;
    }

    public final NavigateToParam getNavigateToParam() { return navigateToParam; }

    public final ShopDetailParam getShopDetailParam() { return shopDetailParam; }

    /**
     * Checks run in order and stop at the first failure: the map controller and GoogleMap exist,
     * the user is logged in, the side menu is closed, and the notification and tutorial fragments
     * are not added.
     */
    public final boolean canExecutePending() {
        // 開始条件
        //  ・MapFragmentが表示済み
        //  ・ログイン済み
        //  ・ハンバーガーメニュー表示中ではない
        boolean canExecute = mainActivity.getMapController() != null && mainActivity.getMapController().getGoogleMap() != null;
        if (!canExecute) {
            Logger2.debug("isInhibitPendingCheck", "2022 intent GoogleMap is not initialized...");
        }

        if (canExecute) {
            // ログインチェック
            canExecute = mainActivity.isLoggedIn();
            if (!canExecute) {
                Logger2.debug("isInhibitPendingCheck", "2022 intent isAcmeLogin: false...");
            }
        }

        if (canExecute) {
            FragmentMenu fragmentMenu = mainActivity.getMenuFragment();
            // A null menu fragment counts as closed.
            if (fragmentMenu != null && fragmentMenu.isMenuShown()) {
                Logger2.debug("isInhibitPendingCheck", "2022 intent FragmentMenu opened.: false...");
                canExecute = false;
            }
        }
        //  ・通知表示中ではない
        if (canExecute) {
            if (true == mainActivity.getFragmentNotification().isAdded()) {
                Logger2.debug("isInhibitPendingCheck", "2022 intent FragmentNotification opened.: false...");
                canExecute = false;
            }
        }
        //  ・チュートリアル表示中ではない
        if(canExecute) {
            if(true == mainActivity.getFragmentTutorial().isAdded()) {
                Logger2.debug("isInhibitPendingCheck", "2022 intent FragmentTutorial opened.: false...");
                canExecute = false;
            }
        }

        return canExecute;
    }

    public boolean isNavigateToScheme() {
        return navigateToPending;
    }

    /**
     * True while either action is waiting; both can be pending at the same time.
     */
    public boolean hasPendingScheme() { return isNavigateToScheme() || isShopDetailToScheme(); }

    public final boolean isShopDetailToScheme() {
        return shopDetailPending;
    }

    // ナビゲート指示がある場合はナビ検索を実行し、trueリターン
    public final boolean executeNavigateToIfPossible() {
        // Returns true whenever navigation was pending, without checking whether navigateTo
        // succeeded; the flag is cleared afterwards, but the parameters stay stored for the
        // arrival check.
        boolean onExec = false;
        if (isNavigateToScheme()) {
            onExec = true;
            Logger2.debug("navigateToExecuteIfPossible", "[2022 intent] isNavigateToScheme: true");

            // ナビ検索条件処理
            mainActivity.navigateTo(getNavigateToParam());
            // URLスキームOFF
            setNavigateToScheme(false);
        }
        return onExec;
    }

    public final void setNavigateToScheme(boolean onAction) { navigateToPending = onAction; }

    public final void setShopDetailToScheme(boolean onAction) { shopDetailPending = onAction; }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public final void setNavigateToParam(NavigateToParam navigateToParam) {
        this.navigateToParam = navigateToParam;
    }

    public final void setShopDetailParam(ShopDetailParam shopDetailParam) {
        this.shopDetailParam = shopDetailParam;
    }


    public final boolean executeShopDetailToIfPossible() {
        // Returns true whenever a shop action was pending, even when nothing is fetched because
        // spot registration or route results are showing or guidance is active; the flag is
        // cleared in each of these cases, so a blocked request is dropped and not retried.
        boolean execFlag = false;
        if (isShopDetailToScheme()) {
            execFlag = true;
            Logger2.debug("shopDetailToExecuteIfPossible", "[2022 intent] isShopDetailToScheme: true");

            Globals g = (Globals) mainActivity.getApplication();

            if (true == mainActivity.getSpotRegistFragment().isAdded()) {
                // 店舗登録画面表示中は禁止
                Logger2.debug("shopDetailToExecuteIfPossible", "[2022 intent] isShopDetailToScheme cancel: FragmentSpotRegist added.");
            } else if(true == mainActivity.getFragmentRouteResult().isAdded()) {
                Logger2.debug("shopDetailToExecuteIfPossible", "[2022 intent] isShopDetailToScheme cancel: FragmentRouteResult added.");
            } else if (DirectionConditions.GuideMode.GUIDE_OFF == g.getGuideStatus()) {
                // optional店舗詳細表示
                Logger2.debug("shopDetailToExecuteIfPossible", "[2022 intent] pid: " + getShopDetailParam().pid);
                String pid = getShopDetailParam().pid;
                // Only the text after the last dot is sent as the place id; for example, pid
                // "a.b.123" gives "123", and a pid with no dot is used whole because lastIndexOf
                // returns -1.
                String placeid = pid.substring(pid.lastIndexOf(".") + 1);
                WebApi.fetchShopCatalog(mainActivity, g.getPlaceSearch().getUserId(), placeid);
            }

            // URLスキームOFF
            setShopDetailToScheme(false);
        }
        return execFlag;
    }

    // ナビ指示がある場合は、ナビ検索を行う
    public boolean executeSchemeIfPossible() {
        // When canExecutePending fails, nothing runs and the pending state is kept for a later
        // call. Otherwise any open search menu is closed first. Navigation takes priority, and the
        // shop action runs only when no navigation was pending, so it waits for a later call.
        boolean canExecute = false;
        if (hasPendingScheme()) {
            // 実行可能かチェック
            if (!canExecutePending()) {
                return false;
            }

            FragmentSearchMenu fragmentSearchMenu = mainActivity.getSearchFragment();
            if (fragmentSearchMenu != null && fragmentSearchMenu.isMenuShown()) {
                fragmentSearchMenu.setVisibleAnimated(false);
                Logger2.warn("UrlSchemeManager", "2022 intent stampRallySchemeExecuteIfPossible: searchMenuFragment is open -> force close!");
            }

            canExecute = executeNavigateToIfPossible();
            if (!canExecute) {
                canExecute = executeShopDetailToIfPossible();
            }
        }

        return canExecute;
    }
}
