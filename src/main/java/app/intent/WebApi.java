/*
 * Sends the app's account, shop, usage-log, directions and place-search requests over asynchronous
 * HTTP and routes each parsed response into shared Globals state, UI fragments, dialogs or handler
 * messages. Each call builds RequestParams or a URL and sends it through a fresh AppVersionHeader
 * client. It attaches an anonymous WebApiResponseHandler that times the request with a Firebase
 * Performance HTTP metric, started in onStart and stopped in onSuccess or onFailure. A server
 * header result other than 0 usually becomes a toast of the server's error text. Success becomes
 * Message codes sent through sendHandlerMessage or values written into UserInfo and Globals. The
 * takeover flow chains calls: checkUserTakeOver picks a dialog by check_type, a positive button
 * calls registerUserWithFuid, and that success calls fetchUserMenu, as registerUser's success also
 * does.
 */
package app.intent;

import android.content.Context;
import android.content.DialogInterface;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.direction.DirectionConditions;
import app.fragments.HandOverFragment;
import app.map.Route;
import app.map.Waypoint;
import app.search.SearchHistoryTable;
import app.search.UserInfo;
import app.util.ApiResponseParser;
import app.util.CommonUtil;
import app.util.Logger2;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.HttpMetric;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.FragmentMenu;
import jp.co.cysaren.maplusPlus.application.FragmentSearchMenu;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.SearchSpotFragment;
import jp.co.cysaren.maplusPlus.fcm.FCMListenerService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import urlscheme.UrlSchemeManager;

/**
 * Holds only static methods and no instance state, so separate calls share nothing except Globals,
 * UserInfo and the singletons they reach; each call builds its own client and handler.
 */
public class WebApi {
    /** Base of the app's API URLs; the Java system property webapi.base overrides it. */
    public static final String BASE_URL = "https://api.example/api/";

    /**
     * The property is read on every call, so setting webapi.base at runtime redirects each later
     * request whose URL is built here; the endpoint paths below are appended directly, so the base
     * must end with a slash as BASE_URL does.
     */
    public static String getBaseUrl() {
        return System.getProperty("webapi.base", BASE_URL);
    }

    /**
     * Posts the push token for the user; when the header result is 0 and a data list came back,
     * the push_code returned by the server is stored with its quotes stripped, otherwise the
     * server's error text is shown as a toast.
     */
    public static void registerPushCode(Context context, int userId, String androidPushCode) {
        Logger2.debug("WebApiExec", "##### appApiRegistPushCode");
        // ２．APIを呼び出す。
        RequestParams params = new RequestParams();
        // The user id goes as a decimal string and os is always "0" in these account and shop
        // requests.
        params.put("uid", String.valueOf(userId));
        params.put("a_send_code", androidPushCode);
        params.put("os", "0");
        // The application context must be the Globals subclass; any other Application makes this
        // cast throw ClassCastException before anything is sent.
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        // A new client per request, so headers or state from one call never carry over to another.
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "account/user_reg_push_code.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {
            // Created lazily in onStart and stopped in onSuccess or onFailure; if onStart never
            // ran it stays null, which is why each stop is guarded.
            public HttpMetric metric = null;

            @Override
            public boolean getUseSynchronousMode() { return false; }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The base handler runs first, so whatever it does on failure happens before the
                // metric is closed.
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    // Size and status are recorded only when a body arrived; a failure with no
                    // body, such as a lost connection, still stops the metric so it is never left
                    // open.
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
            }

            @Override
            public void onStart() {
                if (null == metric) {
                    // The metric is keyed by the full request URL that the library reports,
                    // including any query the client added.
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger2.debug("WebApiExec", "##### appApiRegistPushCode success");
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                // The body is decoded to a string and parsed into a header, whose result 0 means
                // success in every handler here, and a key/value data list.
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result == 0) {
                    HashMap<String, String> dataList = responseParser.getDataList();
                    if (dataList != null) {
                        // The value is stored without surrounding quotes; a null data list skips
                        // storing entirely without any message.
                        String pushCode = CommonUtil.removeQuotes(dataList.get("push_code"));
                        getGlobals().registerGcmId(pushCode);
                    }
                } else {
                    showToast(responseParser.getHeader().errorStr);
                }
            }
        });
    }
    
    /**
     * Posts one usage-log record for a product id and a contract id; nothing from a successful
     * response is kept, and only a nonzero header result is acted on, by showing the server's
     * error text.
     */
    public static void sendUseLog(Context context, int userId, String pid, String contractPid) {
        // ２．APIを呼び出す。
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(userId));
        params.put("os", "0");
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        // String.valueOf on a String turns null into the literal text "null" rather than omitting
        // the parameter, and the same holds for contract_pid.
        params.put("pid", String.valueOf(pid));
        params.put("contract_pid", String.valueOf(contractPid));
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "sbsc/use_log_register_android.php";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result != 0) {
                    showToast(responseParser.getHeader().errorStr);
                }
            }
        });
    }

    /**
     * Same catalog request, passing null for the fourth argument.
     */
    public static void fetchShopCatalog(Context context, int userId, String pid) {
        fetchShopCatalogWithReceipt(context, userId, pid, null);
    }

    /**
     * Posts a shop catalog request that carries every purchase held by the route-search object as
     * a Base64 receipt, then parses a SkinCatalog from the response, marks subscribed items and
     * hands the result to the UI handler.
     */
    public static void fetchShopCatalogWithReceipt(final Context context, int userId, final String pid, final String statusCode) {
        // ２．APIを呼び出す。
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(userId));
        params.put("os", "0");
        // The Globals cast appears twice, once inline for appver and once kept in g for the
        // receipt lookup below.
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        Globals g = (Globals)context.getApplicationContext();
        // The receipt is attached only when a route-search object exists and holds at least one
        // purchase; otherwise the catalog is requested without it.
        if(null != g.getRouteSearch()){
            List<Purchase> purchases = g.getRouteSearch().getPurchases();
            if(purchases.size() > 0) {
                // For one purchase the encoded text is {"Purchase":[{"Purchase":{...original
                // JSON...},"Signature":"..."}]}, with one array entry per purchase in list order.
                JSONObject j = new JSONObject();
                JSONArray purchaseArray = new JSONArray();
                try {
                    for (Purchase record : purchases) {
                        JSONObject purchaseJson = new JSONObject();
                        // The original purchase JSON is reparsed so it nests as an object instead
                        // of an escaped string; malformed JSON throws JSONException and is caught
                        // below.
                        purchaseJson.putOpt("Purchase", new JSONObject(record.getOriginalJson()));
                        purchaseJson.put("Signature", record.getSignature());
                        purchaseArray.put(purchaseJson);
                    }
                    j.putOpt("Purchase", purchaseArray);
                    // getBytes uses the platform default charset, and NO_WRAP keeps the Base64
                    // text on one line so it fits in a single form field.
                    String ret = Base64.encodeToString(j.toString().getBytes(), Base64.NO_WRAP);
                    params.put("receipt", ret);
                } catch (Exception e) {
                    Logger2.debug("dev", "appApiShopCatalog2 Exception:" + e);
                }
            }
        }
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "shop/catalog_android.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // レスポンスをパースする。
                SkinCatalog skinCatalog = new SkinCatalog();
                // The catalog response goes through SkinCatalog's own parser rather than
                // ApiResponseParser, but exposes the same header result and error text.
                String xmlData = CommonUtil.bytesToString(responseBody);
                skinCatalog.parseResponse(xmlData);

                if (skinCatalog.getHeader().result == 0) {
                    Message msg = Message.obtain();
                    Globals globals = getGlobals();
                    // When pid names an item present in the catalog, message 4002 carries only
                    // that item; a null pid or one not in the catalog falls back to message 4001
                    // with the whole catalog.
                    if(null != pid && null != skinCatalog.findItem(pid)) {
                        // 対象のpidが指定されている時は該当アイテムのみ渡す。
                        msg.what = 4002;
                        msg.obj = skinCatalog.findItem(pid);
                    }else {
                        msg.what = 4001;
                        msg.obj = skinCatalog.getCatalog();
                    }
                    // Subscription pids are marked purchased 1 and purchasedType 1 after msg.obj
                    // is set but before the message is sent; pids absent from the catalog are
                    // skipped.
                    if(globals.getRouteSearch() != null) {
                        for(String s: globals.getRouteSearch().getSubscriptionPids()){
                            SkinItem skinItem = skinCatalog.findItem(s);
                            if(null != skinItem) {
                                skinItem.purchased = 1;
                                skinItem.purchasedType = 1;
                            }
                        }
                    }
                    // The catalog and subscription list are stored on Globals through these
                    // setters before the handler message goes out, so a receiver of 4001 or 4002
                    // can already read them there.
                    globals.setStatusListener(skinCatalog.getCatalog());
                    globals.setEventListener(skinCatalog.getSubscriptions());
                    sendHandlerMessage(msg);
                } else {
                    showToast(skinCatalog.getHeader().errorStr);
                }
            }
        });
    }

    /**
     * Posts a download-key request and returns at once with -1 when purchase type 1 or 4 lacks
     * signedData or signature, otherwise 0. The return value reflects only that check: the request
     * is still posted after -1, without the signed fields. The HTTP outcome arrives later as
     * message 4003 carrying the data list, or as a toast of the server's error text.
     */
    public static int requestDownloadKey(Context context, int userId, int purchasedType
            , String pidOrContractPid, String signedData, String signature, String purchasePid) {
        int retMethodCode = 0;
        RequestParams params = new RequestParams();

        // Types 1 and 4 need the signed purchase data and its signature; for other types both are
        // ignored and never sent.
        if (1 == purchasedType || 4 == purchasedType) {
            if (null == signedData || null == signature) {
                retMethodCode = -1;
                Toast.makeText(context, "有料アイテム：パラメータエラー", Toast.LENGTH_LONG).show();
            } else {
                params.put("signedData", signedData);
                params.put("signature", signature);
            }
        }

        params.put("uid", String.valueOf(userId));
        params.put("purchased_type", String.valueOf(purchasedType));
        // Type 4 sends the second argument as contract_pid and purchasePid as pid; every other
        // type sends the second argument as pid and ignores purchasePid. Example: type 4 with
        // ("c1", ..., "p1") sends pid=p1 and contract_pid=c1.
        if(4 == purchasedType){
            params.put("pid", purchasePid);
            params.put("contract_pid", pidOrContractPid);
        }else{
            params.put("pid", pidOrContractPid);
        }
        params.put("os", "0");
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        // The skin major version is always sent as "1".
        params.put("skinMajorVer", Integer.toString(1));
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "shop/dlkey_android2.php?";
        // This catch covers only exceptions thrown while starting the request; transport and
        // server failures arrive through onFailure instead, and both paths return the same
        // retMethodCode.
        try {
            appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {

                public HttpMetric metric = null;

                @Override
                public boolean getUseSynchronousMode() {
                    return false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    super.onFailure(statusCode, headers, responseBody, error);
                    if (null != metric) {
                        if (null != responseBody) {
                            metric.setResponsePayloadSize(responseBody.length);
                            metric.setHttpResponseCode(statusCode);
                        }
                        metric.stop();
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    if (null == metric) {
                        String url = getRequestURI().toString();
                        metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                        metric.start();
                    }
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    super.onSuccess(statusCode, headers, responseBody);
                    if (null != metric) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                        metric.stop();
                    }
                    // レスポンスをパースする。
                    ApiResponseParser responseParser = new ApiResponseParser();
                    String xmlData = CommonUtil.bytesToString(responseBody);
                    responseParser.parseDataList(xmlData);

                    if (responseParser.getHeader().result == 0) {
                        HashMap<String, String> dataList = responseParser.getDataList();
                        if (dataList != null) {
                            // A second parser reads topic names from the same body; each is
                            // subscribed with FirebaseMessaging before 4003 is sent, and only when
                            // the result is 0 with a data list.
                            ApiResponseParser topicListParser = new ApiResponseParser();
                            topicListParser.parseTopics(CommonUtil.bytesToString(responseBody));

                            for (String topic : topicListParser.getTopics()) {
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                Logger2.debug("appApiShopDlkey", "topic : " + topic);
                            }

                            Message msg = Message.obtain();
                            msg.what = 4003;
                            // The data list map itself is the payload of message 4003.
                            msg.obj = dataList;
                            sendHandlerMessage(msg);
                        }
                    } else {
                        showToast(responseParser.getHeader().errorStr);
                    }
                }
            });
        } catch (Exception e) {
            Logger2.debug("appApiShopDlkey", "excepction : " + e);
        }
        return retMethodCode;
    }

    /**
     * Asks the server how a takeover code relates to this user, then shows the matching dialog. An
     * HTTP failure, a nonzero result or a missing data list each sign out through HandOverFragment
     * and refresh the login views; the two server-side cases also show a toast.
     */
    public static void checkUserTakeOver(final Context context, int userId, final String fuid, final String takeOverCode) {
        // ２．APIを呼び出す。
        RequestParams params = new RequestParams();
        params.put("uid", String.valueOf(userId));
        params.put("os", "0");
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        params.put("uid", String.valueOf(userId));
        // A null fuid is sent as the text "null", and the bundle below stores the same text.
        params.put("fuid", String.valueOf(fuid));
        params.put("take_over_code", takeOverCode);

        // The same values are kept in a Bundle handed to the handler, so onSuccess can read them
        // back and pass them on to the dialogs.
        final Bundle bdlParams = new Bundle();
        bdlParams.putString("uid", String.valueOf(userId));
        bdlParams.putString("fuid", String.valueOf(fuid));
        bdlParams.putString("take_over_code", takeOverCode);

        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "account/user_check.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, bdlParams) {
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
                HandOverFragment.signOut2();
                // 引き継ぎメニューを更新
                HandOverFragment.updateLoginViews();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
                // The progress dialog opens right after the metric starts, so the user sees it for
                // the whole check.
                openDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }

                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result == 0) {
                    HashMap<String, String> dataList = responseParser.getDataList();
                    if (dataList != null) {
                        // Both values were stored with String.valueOf and so are never null here;
                        // requireNonNull on the code throws NullPointerException when the caller
                        // passed a null takeover code.
                        String cuid = bdlParams.get("uid").toString();
                        String cfuid = bdlParams.get("fuid").toString();
                        String takeOverCode = Objects.requireNonNull(bdlParams.getString("take_over_code"));

                        // A check_type outside 1 to 4 shows no dialog and leaves the login state
                        // as it was; the new and update dialogs receive kind 2 and the confirm
                        // dialog kind 1, which becomes the kind sent by registerUserWithFuid.
                        int checkType = CommonUtil.parseIntOrDefault(dataList.get("check_type"));    // 1:新規作成/2:確認/3:上書き/4:登録済み
                        if (checkType == 1) {
                            // 新規作成
                            showTakeoverNewDialog(activity, cuid, takeOverCode, cfuid, 2);
                        } else if (checkType == 2) {
                            // 確認
                            showTakeoverConfirmDialog(activity, cuid, takeOverCode, cfuid, 1);
                        } else if (checkType == 3) {
                            // 上書き
                            showTakeoverUpdateDialog(activity, cuid, takeOverCode, cfuid, 2);
                        } else if (checkType == 4) {
                            // 登録済み
                            showTakeoverAlreadyDialog(activity);
                        }
                    } else {
                        showToast("通信エラーのためログアウトしました(2)");
                        HandOverFragment.signOut2();
                        // 引き継ぎメニューを更新
                        HandOverFragment.updateLoginViews();
                    }
                } else {
                    showToast("通信エラーのためログアウトしました(1)");
                    HandOverFragment.signOut2();
                    // 引き継ぎメニューを更新
                    HandOverFragment.updateLoginViews();
                }
            }
        });
    }

    /**
     * Posts the user's state and API usage counts, then on success copies the returned profile
     * into UserInfo, saves it, registers the push token, shows either a version toast or the
     * notice message, loads reroute conditions and sends message 4004. The kind argument only
     * controls the progress dialog.
     */
    public static void fetchUserMenu(final Context context, final Globals gValues, int userId, final int review, final int kind) {
        // ２．APIを呼び出す。
        RequestParams params = new RequestParams();
        Globals globals = (Globals)context.getApplicationContext();
        params.put("uid", String.valueOf(userId));
        params.put("is_reviewed", String.valueOf(review));
        params.put("os", "0");
        params.put("appver", globals.getAppVersionCode());
        // The point value comes from the user info object's changed-mileage count.
        params.put("point", Integer.toString(globals.getPlaceSearch().getChangeMilage()));
        // API request counters
        params.put("direction_api_cnt", Integer.toString(gValues.getApiReqDirection()));
        // These counters are reset only after a successful response that has a data list, so
        // counts from failed calls are kept and reported again next time.
        params.put("geocoding_api_cnt", Integer.toString(gValues.getApiReqGeocoding()));
        params.put("places_api_cnt", Integer.toString(gValues.getApiReqPlaces()));
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "account/user_menu2.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {
            public HttpMetric metric = null;

            @Override
            public void onStart() {
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
                // kindが1の時のみくるくる表示
                if (1 == kind) {
                    openDialog();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
                // A failure raises the shared error count and sends message 4005 without a toast,
                // so the receiver decides what the user sees.
                gValues.incrementErrorCount();
                Message msg = Message.obtain();
                msg.what = 4005;
                sendHandlerMessage(msg);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result == 0) {
                    HashMap<String, String> dataList = responseParser.getDataList();
                    if (dataList != null) {
                        // reset request counters
                        gValues.resetRequestCounters();

                        // getPlaceSearch returns the UserInfo instance that this handler fills in
                        // and saves below.
                        UserInfo userInfo = getGlobals().getPlaceSearch();

                        // Each numeric field goes through parseIntOrDefault, so a missing or
                        // non-numeric value yields that helper's default instead of an exception.
                        int id = CommonUtil.parseIntOrDefault((dataList.get("uid")));
                        userInfo.setUserId(id);
                        String lastLogin = CommonUtil.removeQuotes(dataList.get("last_login"));
                        userInfo.setLastLogin(lastLogin);
                        int reviewed = CommonUtil.parseIntOrDefault(dataList.get("is_reviewed"));
                        userInfo.setReview(reviewed);
                        String noteUrl = CommonUtil.removeQuotes(dataList.get("info_url"));
                        userInfo.setNote(noteUrl);
                        int milage = CommonUtil.parseIntOrDefault((dataList.get("point")));
                        userInfo.setMilage(milage);
                        String fuid = CommonUtil.removeQuotes(dataList.get("fuid"));
                        userInfo.setReferralCode(fuid);
                        // Crash reports are tagged with the id as stored in UserInfo, read back
                        // after setUserId.
                        FirebaseCrashlytics.getInstance().setUserId(Integer.toString(userInfo.getUserId()));
                        // check PlaceAPI
                        int useState = CommonUtil.parseIntOrDefault(dataList.get("is_web_placeapi"));
                        // A value of -1 turns place API use off; otherwise it is on only for 1.
                        // Example: 1 gives true, 0 gives false.
                        boolean active = (-1 == useState) ? false : (1 == useState);
                        userInfo.setActive(active);
                        // check PlaceAutocomplete
                        useState = CommonUtil.parseIntOrDefault(dataList.get("is_sdk_placeapi_autocomplete_use"));
                        // Here -1 leaves autocomplete enabled, the reverse of the default just
                        // above; otherwise only 1 enables it.
                        boolean validation = (-1 == useState) ? true : (1 == useState);
                        userInfo.setEnabled(validation);
                        // invoke VIEW
                        FragmentSearchMenu fragmentSearchMenu = (FragmentSearchMenu)findFragment(R.id.fragment_main_searchMenu);
                        if (fragmentSearchMenu != null) {
                            fragmentSearchMenu.configureSearchField();
                        }


                        // 保存
                        userInfo.setChanged(true);
                        // setChanged(true) comes before save, so the stored record is marked as
                        // modified when it is written.
                        userInfo.save();

                        // fcm registration key
                        FCMListenerService.registerPushToken(activity);
                        // バージョンチェック
                        String latestVersion = CommonUtil.removeQuotes(dataList.get("latest_ver_name_android"));
                        // When the running version is older than latest_ver_name_android, only the
                        // update toast appears; the notice branch is skipped, so an outdated app
                        // never gets message 4000 from this call.
                        if (CommonUtil.isCurrVersionNameLower(getGlobals(), latestVersion)) {
                            // 最新バージョンを促すToastを表示
                            String messageString = activity.getLocalizedText("appversion_new_version") + latestVersion + activity.getLocalizedText("appversion_upper_ver_available");
                            showToast(messageString);
                        } else {
                            // お知らせダイアログ表示
                            if (noteUrl != null) {
                                // 日付チェックし、既に本日表示済みの場合はお知らせダイアログなし
                                String todayString = CommonUtil.formatTime("yyyy-MM-dd", -1L);
                                String prevDay = userInfo.getLastLoginDay();
                                if (todayString.equals(prevDay)) {
                                    Logger2.debug("Notification", "Notification is already shown today... skip... ");
                                } else if (UrlSchemeManager.getInstance().hasPendingScheme()) {
                                    Logger2.warn("Notification", "2022 Intent: skip Notification Window. becauseOf isPendingSchemeExist!");
                                } else {
                                    Message msg = Message.obtain();
                                    msg.what = 4000;
                                    msg.obj = noteUrl;
                                    sendHandlerMessage(msg);
                                }
                            }
                        }
                        // load for Re-Route
                        DirectionConditions.loadMmConditions(CommonUtil.bytesToString(responseBody));
                        DirectionConditions.loadDirectionApiCond(CommonUtil.bytesToString(responseBody));
                        // Message 4004 is sent only on result 0 with a data list, after the
                        // conditions are loaded.
                        Message msg = Message.obtain();
                        msg.what = 4004;
                        sendHandlerMessage(msg);
                    }
                    // These four objects are built from the raw body whenever the result is 0,
                    // including when the data list is null.
                    getGlobals().setRouteGuide(new BannerInfo(responseBody));
                    getGlobals().setRouteSink(new InformationInfo(responseBody));
                    getGlobals().setVoiceGuide(new RankingInfo(responseBody));
                    getGlobals().setLocationState(new SubscriptionList(responseBody));
                } else if (3 == responseParser.getHeader().result) {
                    // 4100 version upper request
                    Message msg = Message.obtain();
                    // Result 3 sends message 4100 and shows no toast; every other nonzero result
                    // shows the server's error text.
                    msg.what = 4100;
                    sendHandlerMessage(msg);
                } else {
                    showToast(responseParser.getHeader().errorStr);
                }

                // log save
                String logMessage = DirectionConditions.describeMmConditions();
                // Runs after every successful HTTP response whatever the header result, logging
                // the current conditions at error level with a non-error marker.
                Logger2.error("RerouteJudge", "non error[info]\n" + logMessage);
            }
        });
    }

    /**
     * Registers as a new user: kind 0, uid 0 and an empty takeover code, which also keeps the
     * progress dialog off during registration and during the menu fetch that follows.
     */
    public static void registerUserWithDefaults(Context context, Globals globals) {
        registerUser(context, globals, 0, 0, "");
    }

    /**
     * Registers this device, or with kind 1 re-registers an existing uid with a takeover code.
     * Success stores the returned uid and code and fetches the user menu; a nonzero result shows
     * the error, signs out and refreshes the login views. HTTP failure only closes the metric.
     */
    public static void registerUser(Context context, final Globals globals, int userId, int kind, final String takeOverCode) {

        // ２．パラメータ設定
        RequestParams params = new RequestParams();
        params.put("os", "0");
        params.put("kind", String.valueOf(kind));
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        // The uid and takeover code are sent only for kind 1; other kinds register without them.
        if (1 == kind) {
            params.put("uid", String.valueOf(userId));
            params.put("take_over_code", takeOverCode);
        }
        // ４．API呼び出し
        Logger2.debug("WebApiExec", "##### appApiUserRegist start");
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "account/user_regist.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, null) {
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
            }

            @Override
            public void onStart() {
                Logger2.debug("WebApiExec", "##### appApiUserRegist on start");
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
                //　引き継ぎコードが存在する場合はくるくるを表示する
                if (takeOverCode.length() > 0) {
                    openDialog();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger2.debug("WebApiExec", "##### appApiUserRegist on Success");
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }

                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result == 0) {
                    HashMap<String, String> dataList = responseParser.getDataList();
                    if (dataList != null) {
                        UserInfo userInfo = getGlobals().getPlaceSearch();
                        // all clear
                        userInfo.isOpen();
                        // new data
                        int id = CommonUtil.parseIntOrDefault(dataList.get("uid"));
                        userInfo.setUserId(id);
                        userInfo.setTakeOverCode(CommonUtil.removeQuotes(dataList.get("take_over_code")));
                        userInfo.save();

                        // ユーザーメニュー
                        int review = userInfo.isReview();
                        // The menu fetch shows its progress dialog only when a takeover code was
                        // used.
                        fetchUserMenu(activity, globals, userInfo.getUserId(), review, takeOverCode.length() > 0 ? 1 : 0);

                        // 引き継ぎメニューを更新
                        int kind = Integer.parseInt(CommonUtil.removeQuotes(dataList.get("kind")));
                        if(1 == kind){
                            // 引き継ぎが完了したお知らせを表示
                            FragmentMenu fragmentMenu = (FragmentMenu)findFragment(R.id.fragment_menu);
                            if(fragmentMenu.isInformationFragmentAdded()){
                                fragmentMenu.getInformationFragment().onHandOverAgreed(0);
                            }
                        }
                    }
                } else {
                    // A server-side error both shows its text and signs out, so the takeover menu
                    // returns to the logged-out state.
                    showToast(responseParser.getHeader().errorStr);
                    HandOverFragment.signOut2();
                    // 引き継ぎメニューを更新
                    HandOverFragment.updateLoginViews();
                }
            }
        });
    }

    /**
     * Registers with a uid, a takeover code and a fuid, always showing the progress dialog.
     * Success stores the returned uid and code, keeps the passed fuid as referral code, fetches
     * the menu with its progress dialog and shows the completion dialog. A server error or HTTP
     * failure signs out. Each takeover dialog's positive button calls it.
     */
    public static void registerUserWithFuid(final Context context, int userId, final String takeOverCode, final String fuid, final int kind) {
        // ２．パラメータ設定
        RequestParams params = new RequestParams();
        params.put("os", "0");
        params.put("kind", String.valueOf(kind));
        params.put("appver", ((Globals)context.getApplicationContext()).getAppVersionCode());
        params.put("uid", String.valueOf(userId));
        params.put("fuid", String.valueOf(fuid));
        params.put("take_over_code", takeOverCode);

        // The handler reads fuid back from this bundle, not from the response, when setting the
        // referral code.
        final Bundle bdlParams = new Bundle();
        bdlParams.putString("uid", String.valueOf(userId));
        bdlParams.putString("fuid", String.valueOf(fuid));
        bdlParams.putInt("kind", kind);
        bdlParams.putString("take_over_code", takeOverCode);

        // ４．API呼び出し
        Logger2.debug("WebApiExec", "##### appApiUserRegistEx start");
        AsyncHttpClient appClient = new AppVersionHeader(context);
        String apiUrl = getBaseUrl() + "account/user_regist.php?";
        appClient.post(apiUrl, params, new WebApiResponseHandler(context, bdlParams) {
            public HttpMetric metric = null;

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Logger2.debug("WebApiExec", "##### appApiUserRegistEx on Success");
                super.onSuccess(statusCode, headers, responseBody);
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }

                // レスポンスをパースする。
                ApiResponseParser responseParser = new ApiResponseParser();
                String xmlData = CommonUtil.bytesToString(responseBody);
                responseParser.parseDataList(xmlData);

                if (responseParser.getHeader().result == 0) {
                    HashMap<String, String> dataList = responseParser.getDataList();
                    if (dataList != null) {
                        bdlParams.getInt("kind");
                        // This is the String.valueOf text stored above, so a null fuid arrives as
                        // "null".
                        String fuid = bdlParams.getString("fuid");
                        UserInfo userInfo = getGlobals().getPlaceSearch();
                        // all clear
                        userInfo.isOpen();
                        // new data
                        int id = CommonUtil.parseIntOrDefault(dataList.get("uid"));
                        userInfo.setUserId(id);
                        userInfo.setTakeOverCode(CommonUtil.removeQuotes(dataList.get("take_over_code")));
                        // The referral code comes from the request's fuid, while uid and takeover
                        // code come from the response.
                        userInfo.setReferralCode(fuid);
                        userInfo.save();

                        // The menu fetch below gets the application's Globals, taken from the
                        // context passed into this call.
                        Globals globals = (Globals)context.getApplicationContext();
                        // ユーザーメニュー
                        int review = userInfo.isReview();
                        fetchUserMenu(activity, globals, userInfo.getUserId(), review, 1);
                        // 引き継ぎ完了
                        showLoginDialog(activity);

                        // 引き継ぎメニューを更新
                        int regKind = Integer.parseInt(CommonUtil.removeQuotes(dataList.get("kind")));
                        if(1 == regKind){
                            // 引き継ぎが完了したお知らせを表示
                            FragmentMenu fragmentMenu = (FragmentMenu)findFragment(R.id.fragment_menu);
                            if(fragmentMenu.isInformationFragmentAdded()){
                                fragmentMenu.getInformationFragment().onHandOverAgreed(0);
                            }
                        }
                    }
                } else {
                    showToast(responseParser.getHeader().errorStr);
                    HandOverFragment.signOut2();
                    // 引き継ぎメニューを更新
                    HandOverFragment.updateLoginViews();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
                // Unlike registerUser, an HTTP failure here also signs out and refreshes the login
                // views.
                HandOverFragment.signOut2();
                // 引き継ぎメニューを更新
                HandOverFragment.updateLoginViews();
            }

            @Override
            public void onStart() {
                Logger2.debug("WebApiExec", "##### appApiUserRegistEx on start");
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
                // The progress dialog opens for every call, whatever kind was passed.
                openDialog();
            }
        });
    }
    
    /**
     * Builds a directions GET URL by hand and sends it to the app server's proxy or straight to
     * the Google Directions endpoint, as DirectionConditions decides. Kind 1 is a route search:
     * the first route fills in origin, via and destination addresses and is stored, then message
     * 6000 is sent. Kind 2 is a reroute: exactly one route is applied, anything else reports
     * REROUTE_FAIL. Values are joined without URL encoding, so reserved characters must be encoded
     * by the caller.
     */
    public static void requestDirections(Context context, final Globals globals, final int kind, String mode, String departure, String arrival, String waypoints, boolean toll, String alternatives, boolean useCurrentBearing) {
        // Google directions Apiを呼び出す。
        Bundle bdlParam = new Bundle();
        // --- URL CHECK DirectionAPI ---
        boolean useApiServer = DirectionConditions.isDirectionApiServer();
        // The direct URL already ends in an ampersand and the proxy URL in a question mark, so
        // appending sensor=true next joins correctly in both cases.
        String url = (useApiServer) ? getBaseUrl() + "gmapi/direction.php?" :
                "https://maps.googleapis.com/maps/api/directions/json?" + "&key=YOUR_GOOGLE_API_KEY&";

        url = url + "sensor=true";

        // The language code comes from the device's default locale, for example "ja" or "en".
        url = url + "&language=" + Locale.getDefault().getLanguage();

        if (useCurrentBearing) {
            // 現在地方角の利用
            Logger2.debug("ConsiderHeading", "ConsiderHeading start ------------>");
            float currentBearing = globals.getRouteBearing();
            // A bearing of -1.0 means none is known; otherwise it is truncated toward zero.
            // Example: 123.9 gives origin=heading=123:<departure>.
            if (-1.0f != currentBearing) {
                int currentBearingInteger = (int)currentBearing;
                url = url + "&origin=heading=" + currentBearingInteger + ":" + departure;
                Logger2.debug("ConsiderHeading", "ConsiderHeading currentBearingInteger is " + currentBearingInteger);
            } else {
                url = url + "&origin=" + departure;
                Logger2.debug("ConsiderHeading", "ConsiderHeading skip! currentBearing is invalid!");
            }
        } else {
            Logger2.debug("ConsiderHeading", "ConsiderHeading skip!");
            url = url + "&origin=" + departure;
        }

        url = url + "&destination=" + arrival;

        // Waypoints are added only when non-empty and are passed exactly as given.
        if (waypoints != null && waypoints.length() > 0) {
            url = url + "&waypoints=" + waypoints;
        }

        url = url + "&mode=" + mode;

        // The alternatives string is passed through unchanged; with several routes returned, a
        // reroute below fails.
        url = url + "&alternatives=" + alternatives;

        // 高速道路回避のパラメータを作る。
        if ("driving".equals(mode) && false == toll) {
            // Only driving requests with toll false get avoid=tolls|highways (%7C is the encoded
            // pipe), so turning off tolls also avoids highways.
            url = url + "&avoid=tolls%7Chighways";
        }
        
        // APIを呼び出す。（非同期）

        Logger2.debug("ConsiderHeading", "ConsiderHeading GoogleDirectionAPI url: " + url + "\n");

        // The kind travels in the handler's bundle, and both callbacks read it back with getBundle
        // instead of capturing the argument.
        bdlParam.putInt("kind", kind);
        // increment counter
        globals.incrementDirectionRequests();
        AsyncHttpClient appClient = new AppVersionHeader(context);
        // The progress bar appears for every kind except reroute 2, which runs in the background.
        boolean showProgBar = (2 != kind);
        appClient.get(url, new WebApiResponseHandler(context, bdlParam, showProgBar) {
            // Taken from the handler's activity when the handler is created, separately from the
            // globals passed in.
            public final Globals globalsRef = (Globals)activity.getApplication();
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
                BaseBundle bdlParam = getBundle();
                Logger2.error("Error","googleDirectionApi->onFailure() Http Failure");
                if (null == bdlParam) {
                    Logger2.error("Error","googleDirectionApi->onFailure() Fatail Error bdlParam is null");
                } else {
                    // Reroute failures show no toast; they report REROUTE_FAIL so rerouting can
                    // move on, while other kinds tell the user the route could not be set.
                    if (2 == bdlParam.getInt("kind")) {
                        // do not show toast...
                        globalsRef.handleReroute(DirectionConditions.RerouteStep.REROUTE_FAIL);
                        Logger2.info("info","googleDirectionApi->onFailure() Reroute Cancel...");
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.error_route_set_fail), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "GET");
                    metric.start();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BaseBundle bdlParam = getBundle();
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // Parsing counts as complete only when the bundle and body are present and at
                // least one route was parsed; each failure is logged separately.
                boolean parseComplete = true;
                if (null == bdlParam) {
                    Logger2.error("Error","googleDirectionApi->onSuccess() Fatail Error bdlParam is null");
                    parseComplete = false;
                }
                List<Route> sections = null;
                if (null == responseBody) {
                    Logger2.error("Error","googleDirectionApi->onSuccess() Fatail Error response is null");
                    parseComplete = false;
                }
                if (parseComplete) {
                    // The body is parsed as the directions JSON into a list of routes, one Route
                    // each.
                    sections = CommonUtil.parseItemList(CommonUtil.bytesToString(responseBody));
                    if (null == sections || 0 == sections.size()) {
                        Logger2.error("Error","googleDirectionApi->onSuccess() parseDirectionApiData（） Error...");
                        parseComplete = false;
                    }
                }
                // A missing bundle, already logged above, throws NullPointerException here, so the
                // switch never runs without a kind.
                Objects.requireNonNull(bdlParam);
                switch(bdlParam.getInt("kind")) {
                    case 1:
                        // When parsing succeeded but getMapController returns null, the route is
                        // neither applied nor reported with a toast.
                        if (parseComplete && null != activity.getMapController()) {
                            // GoogleDirectionAPIのレスポンスの1番目を利用する
                            Route route =  sections.get(0);
                            globalsRef.getPointStore().getOrigin().address = route.getFirstSectionName();
                            // Section i names via point i, and the last section names the
                            // destination. Example: three sections fill via points 0 and 1, then
                            // the destination; the via list needs one entry per section but the
                            // last.
                            for (int i = 0; i < route.getSections().size(); i++) {
                                if (i == route.getSections().size() - 1) {
                                    Waypoint endPoint = globalsRef.getPointStore().getDestination();
                                    endPoint.address = route.getSectionName(i);
                                    // 検索履歴には目的地の名前をセットする。
                                    if (endPoint.name == null) {
                                        Waypoint shallowCopy = new Waypoint(endPoint);
                                        shallowCopy.name = route.getSectionName(i);
                                        shallowCopy.address = " ";  // アドレスを保存しないようにするためにひとまず空白を入れる。
                                        SearchHistoryTable searchTable = new SearchHistoryTable(activity);
                                        searchTable.saveSearch(shallowCopy);
                                    }
                                } else {
                                    globalsRef.getPointStore().getViaPoints().get(i).address = route.getSectionName(i);
                                }
                            }
                            // Routes are stored before message 6000 is sent, so the handler can
                            // read them from the point store.
                            globalsRef.getPointStore().setRoutes(sections);
                            Message msg = Message.obtain();
                            msg.what = 6000;
                            sendHandlerMessage(msg);
                        }
                        if (!parseComplete) {
                            Toast.makeText(activity, activity.getString(R.string.error_route_set_fail), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case 2:
                        // directionの設定
                        if (parseComplete && 1 == sections.size()) {
                            globalsRef.handleReroute(DirectionConditions.RerouteStep.REROUTE_MAKE_CTRL_DATA);
                            activity.applyReroute(sections);
                        } else {
                            globalsRef.handleReroute(DirectionConditions.RerouteStep.REROUTE_FAIL);
                            Logger2.info("info","googleDirectionApi->onSuccess() Reroute Cancel...");
                        }
                        break;
                    default:
                        // fatal error
                        Logger2.error("Error","googleDirectionApi->onSuccess() Fatail Error bdlParam.kind is invalid value:" + bdlParam.getInt("kind"));
                        break;
                }
                // The base class's onSuccess runs last here, after the route is handled, while
                // most other handlers call it first.
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    /**
     * Posts a place search keyword, biased by the camera target when one is given, and passes the
     * parsed status and results to the search menu or the search-spot screen chosen by
     * answerViewId.
     */
    public static void searchPlaces(Context context, Globals globals, String input, CameraPosition cameraPosition, int answerViewId) {
        RequestParams params = new RequestParams();
        // PlaceAPIにアクセスしてみる
        String keyword = input.replaceAll("　", "+");
        keyword = keyword.replaceAll(" ", "+");
        params.put("keyword", keyword);
        if (null != cameraPosition) {
            // The location is "latitude,longitude" in Java's default double formatting, for
            // example "35.68,139.76"; without a camera position no location is sent.
            String location = cameraPosition.target.latitude + "," + cameraPosition.target.longitude;
            params.put("location", location);
        }
        // event analytics
        globals.trackEvent("USER_ACTION", "PLACE_SEARCH", keyword);
        // increment counter
        globals.incrementPlacesRequests();
        // request execution
        AsyncHttpClient appClient = new AppVersionHeader(context);
        // Unlike the account calls, no uid, os or appver parameters are added to this request.
        String url = getBaseUrl() + "place/place.php?";
        appClient.post(url, params, new WebApiResponseHandler(context, null) {
            public HttpMetric metric = null;

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                super.onFailure(statusCode, headers, responseBody, error);
                if (null != metric) {
                    if (null != responseBody) {
                        metric.setResponsePayloadSize(responseBody.length);
                        metric.setHttpResponseCode(statusCode);
                    }
                    metric.stop();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                if (null == metric) {
                    String url = getRequestURI().toString();
                    metric = FirebasePerformance.getInstance().newHttpMetric(url, "POST");
                    metric.start();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (null != metric) {
                    metric.setResponsePayloadSize(responseBody.length);
                    metric.setHttpResponseCode(statusCode);
                    metric.stop();
                }
                // xml -> parse
                GeocodeResponse response = new GeocodeResponse();
                // The place response is read by GeocodeResponse, which yields the status and
                // result list passed on below.
                response.parseResponse(CommonUtil.bytesToString(responseBody));

                // The result goes back to the search menu when that id was passed; any other id is
                // the search-spot screen, whose container other screens share, so the live
                // screen is asked for rather than the container's top fragment.
                if (R.id.fragment_main_searchMenu == answerViewId) {
                    FragmentSearchMenu fragmentSearchMenu = (FragmentSearchMenu)findFragment(answerViewId);
                    if (fragmentSearchMenu != null) {
                        fragmentSearchMenu.handlePlacesResult(response.getStatus(), response.getResults());
                    }
                } else {
                    SearchSpotFragment fragmentSearchSpot = activity.getSearchSpotFragment();
                    if (fragmentSearchSpot != null) {
                        fragmentSearchSpot.onPlacesApiResult(response.getStatus(), response.getResults());
                    }
                }

                // The base class's onSuccess runs only after the result has been delivered to the
                // fragment.
                super.onSuccess(statusCode, headers, responseBody);
            }
        });
    }

    /**
     * Shows a non-cancelable, single-button dialog that reports login success; the button has no
     * action of its own, so pressing it only closes the dialog.
     */
    public static void showLoginDialog(Context context) {
        //アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.login_dialog_title)
                .setPositiveButton(R.string.login_dialog_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows a non-cancelable notice that the code is already registered; its only button closes it
     * and neither signs out nor registers.
     */
    public static void showTakeoverAlreadyDialog(Context context) {
        //アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.takeover_dialog_already_title)
                .setPositiveButton(R.string.takeover_dialog_already_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // アプリを終了せず、引き継ぎも行わず、何も処理を行わない
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Asks the user to confirm the takeover; yes registers with the checked values, no signs out
     * and refreshes the login views. The dialog cannot be dismissed without choosing.
     */
    public static void showTakeoverConfirmDialog(Context context, final String userId, final String takeOverCode, final String fuid, final int kind) {
        //アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.takeover_dialog_confirm_title)
                .setPositiveButton(R.string.takeover_dialog_confirm_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // userId was produced by String.valueOf(int) in checkUserTakeOver, so
                        // parseInt gets it back unchanged.
                        registerUserWithFuid(context, Integer.parseInt(userId), takeOverCode, fuid, kind);
                    }
                }).setNegativeButton(R.string.takeover_dialog_confirm_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HandOverFragment.signOut2();
                        // 引き継ぎメニューを更新
                        HandOverFragment.updateLoginViews();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same shape as the confirm dialog, but for creating a new takeover; checkUserTakeOver passes
     * kind 2 here.
     */
    public static void showTakeoverNewDialog(Context context, final String userId, final String takeOverCode, final String fuid, final int kind) {
        //アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.takeover_dialog_new_title)
                .setPositiveButton(R.string.takeover_dialog_new_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerUserWithFuid(context, Integer.parseInt(userId), takeOverCode, fuid, kind);
                    }
                }).setNegativeButton(R.string.takeover_dialog_new_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HandOverFragment.signOut2();
                        // 引き継ぎメニューを更新
                        HandOverFragment.updateLoginViews();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }
    
    /**
     * Same shape again, for overwriting an existing takeover; checkUserTakeOver also passes kind 2
     * here.
     */
    public static void showTakeoverUpdateDialog(Context context, final String userId, final String takeOverCode, final String fuid, final int kind) {
        //アラートダイアログ
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        builder.setMessage(R.string.takeover_dialog_update_title)
                .setPositiveButton(R.string.takeover_dialog_update_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerUserWithFuid(context, Integer.parseInt(userId), takeOverCode, fuid, kind);
                    }
                }).setNegativeButton(R.string.takeover_dialog_update_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HandOverFragment.signOut2();
                        // 引き継ぎメニューを更新
                        HandOverFragment.updateLoginViews();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }
}
