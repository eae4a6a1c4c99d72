/*
 * Replays a list of LocationFix records on a background thread as if they were live fixes. Each
 * fix is stamped with the current time, map-matched through the application's route holder and
 * sent to a Handler along with the raw fix. Callers build the task, set a FinishCallback, then
 * call start. Other threads pause, resume or stop the replay through setState, which the loop
 * checks before each fix. Pacing follows the gap between consecutive recorded times, or a fixed
 * 1000 ms when the shared timing flag is off.
 */
package app.debug;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.mapmatch.LocationFix;
import app.mapmatch.LocationMessenger;
import app.util.CommonUtil;
import app.util.GeoUtils;
import app.util.Logger2;

import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;

/**
 * ダミーGPS発射タスク<br>
 *
 */

public class DebugDummyLocatorTask extends AsyncTask<String, Integer, Long> {

	/** TAG */
	public final String tag = "DebugDummyLocatorTsk";

	//--------------------------------------------------------
	// フィールド
	//--------------------------------------------------------

	/** コンテキスト */
	public Context context;

	/** 送信対象のやつ */
	public List<LocationFix> locations;

	/** 送信対象のハンドラ */
	public Handler handler;

	//↓-----------------------------------------
	// 状態

	/** 動作ステータス (0: 終了, 2: 一時停止) */
	public int state;

	/** タイミングモード true: 次の座標までの経過時間  */
	public static boolean useNextPointTiming = true;

	//↓-----------------------------------------
	// コールバック

	/** 終了コールバックインタフェース */
	public FinishCallback callback;

	//------------------------------------------
	//パブリックメソッド

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 * @param handler 送信対象ハンドラ
	 * @param locations 座標リスト
	 *
	 */
	public DebugDummyLocatorTask(Context context, Handler handler, List<LocationFix> locations) {
		// チェックなしコンストラクタ
		this.context = context;
		// The list is kept as given, not copied, and each replayed fix has its time overwritten,
		// so the caller's list is changed by the replay.
		this.locations = locations;
		this.handler = handler;

		// 状態更新
		setState(1);
	}
	/**
	 * 実行スタート
	 */
	public void start() {
		// Runs on the thread pool executor rather than the default serial one, so the replay does
		// not queue behind other AsyncTasks; the string argument is only logged.
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "GPS_Dummy");
	}

	/**
	 * pre処理<br>
	 */
	@Override
	public void onPreExecute() {
		Logger2.debug(this.tag, "onPreExecute");
	}

	/**
	 * 主処理<br>
	 *
	 * @param params ダミー文字
	 */
	@Override
	public Long doInBackground(String... params) {
		Logger2.debug(this.tag, "doInBackground - "+params[0]);

		long startTimeMillis = -1;
		long sleepTimeMillis = -1;

		// 取り出し分だけ処理する
		for(LocationFix location : locations){

			// 一時停止中は待機する
			if(2 == getState()) {
				// While the state stays 2 the loop polls once a second; any other value resumes
				// it, and a 0 set during the pause is caught by the check just below.
				while (true) {
					if (2 == getState()) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						break;
					}
				}
			}

			/** 動作状態チェック */
			if(0 == getState()) {
				break;
			}

			if(context != null) {
				//----------------------------------------------------------------------
				// 送信タイマ
				//----------------------------------------------------------------------
				if(useNextPointTiming) {
					int nextIndex = locations.indexOf(location) + 1;

					// The interval is read here, before setTime below overwrites this fix's
					// recorded time. Example: recorded times 1000 and 3000 give 2000 ms; the last
					// fix has no successor and gets the -1 sentinel, which leads to a 300 ms
					// pause.
					if(nextIndex < locations.size()) {
						startTimeMillis = CommonUtil.getCurrentTimeMillis();
						sleepTimeMillis = locations.get(nextIndex).getTime() - location.getTime();
					} else {
						startTimeMillis = -1;
						sleepTimeMillis = -1;
					}
				} else {
					// 次の座標までの経過時間を使わない場合は送信間隔は1000ms固定
					startTimeMillis = CommonUtil.getCurrentTimeMillis();
					sleepTimeMillis = 1000;
				}


				//----------------------------------------------------------------------
				// 送信
				//----------------------------------------------------------------------
				// 送信時点のタイムスタンプをセットする
				location.setTime(CommonUtil.getCurrentTimeMillis());

				Globals global = (Globals) context.getApplicationContext();

				LocationFix locationForNavi = global.getRouteHolder().matchPosition(location);
				// 実際の座標とマップマッチ後の座標を送る(確定座標なので、引数2つ)
				LocationMessenger.sendLocation(handler, locationForNavi, location,true);
				/*************************************************************************************/
				/* DEBUG : オフセット・リルート */
				if (DirectionConditions.RerouteStep.REROUTE_MM_REROUTE_KICK == global.getRerouteState()) {
					// Only with logging on, a loaded route and a bearing is a new LocationFix
					// built from this one and moved sideways from its heading, with
					// headingToleranceDeg as the offset argument; otherwise the raw fix is sent.
					// In both cases handleReroute then moves the reroute step to
					// REROUTE_LOCATION_START.
					if (DirectionConditions.isLoggingEnabled && global.getRouteHolder().isRouteLoaded() && location.hasBearing()) {
						LocationFix offsetLocation = new LocationFix(location);
						double lat_Org = offsetLocation.getLatitude();
						double lon_Org = offsetLocation.getLongitude();
						float bearing = offsetLocation.getBearing();
						LatLng srcLatLng = new LatLng(lat_Org, lon_Org);
						LatLng locOffseted = GeoUtils.offsetPerpendicular(srcLatLng, bearing, DirectionConditions.headingToleranceDeg);
						Logger2.debug("DEBUG", "---OFFSET REROUTE Start---- befor Latlng: " + lat_Org + "," +
								lon_Org + ", after LatLng: " + locOffseted.latitude + "," + locOffseted.longitude);
						offsetLocation.setLatitude(locOffseted.latitude);
						offsetLocation.setLongitude(locOffseted.longitude);
						LocationMessenger.sendNavigationLocation(handler, offsetLocation);
					} else {
						LocationMessenger.sendNavigationLocation(handler, location);
					}
					global.handleReroute(DirectionConditions.RerouteStep.REROUTE_LOCATION_START);
				}
			} else {
				startTimeMillis = -1;
				sleepTimeMillis = -1;
			}

			/*************************************************************************************/
			//----------------------------------------------------------------------
			// スリープ
			//----------------------------------------------------------------------
			try{
				// Time spent sending is subtracted from the target gap: a 2000 ms gap with 150 ms
				// of work sleeps 1850 ms, and a gap already used up gives no sleep at all.
				long sleep = -1 != sleepTimeMillis ?
						sleepTimeMillis - (CommonUtil.getCurrentTimeMillis() - startTimeMillis) : 300;
				if(0 < sleep){
					Thread.sleep(sleep);
				}
			}catch(InterruptedException e){
				// An interrupt only cuts the current wait; the loop goes on with the next fix.
				Logger2.debug(this.tag, "InterruptedException in doInBackground");
			}
		}

		return 1L;

	}
	/**
	 * post処理<br>
	 *
	 * @param result doInBackgroundの戻り値
	 */
	@Override
	public void onPostExecute(Long result) {
		// callback is used without a null check, so setCallback has to be called before the loop
		// ends.
		callback.onFinished();
		Logger2.debug(this.tag, "onPostExecute - "+result);
	}

	//↓----------------------------------------------------
	// ゲッターセッター

	/**
	 * 終了コールバック逃がし<br>
	 *
	 * @param callback 終了コールバック
	 */
	public void setCallback(FinishCallback callback) {
		this.callback = callback;
	}
	/**
	 * 状態取得
	 *
	 * @return 動作ステータス
	 */
	public synchronized int getState() {
		// Synchronized with setState so a value written on another thread is seen by the polling
		// loop.
		int state = this.state;
		notifyAll();
		return state;
	}
	/**
	 * 状態セッタ
	 *
	 * @param state 動作ステータス
	 */
	public synchronized void setState(int state) {
		this.state = state;
		notifyAll();
	}
	/**
	 * The flag is static, shared by every instance and read at each fix, so a running replay
	 * changes pacing from its next fix on.
	 */
	public boolean toggleTimingMode() {
		if(useNextPointTiming) {
			useNextPointTiming = false;
		} else {
			useNextPointTiming = true;
		}
		return useNextPointTiming;
	}

	public static class FinishCallback {
		public void onFinished() {
		}
	}
}
