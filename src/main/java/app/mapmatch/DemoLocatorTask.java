/*
 * Simulates driving along a Route for demonstration. A background AsyncTask loop advances a
 * position by the current speed once per tick of about one second. Each position goes to the
 * MapMatcher held by the application object, and the matched fix is posted to the Handler through
 * LocationMessenger. Speed, run state and last position are fields shared with callers on other
 * threads. The loop ends at the route end, on state 0, or at once if the route lacks steps or
 * links; onPostExecute then calls the finish listener.
 */
package app.mapmatch;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.util.Logger2;
import app.util.CommonUtil;
import app.util.GeoUtils;

import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;

// 経路上のデモ用ロケーターです。
public class DemoLocatorTask extends AsyncTask<String, Integer, Long> {

	// タグ
	public final String logTag = "DemoLocatorTsk";

	// コンテキスト
	public Context context = null;

	// ルート
	public Route route = null;

	// 位置供給通知ハンドラ
	public Handler handler = null;

	// 機能状態(0:停止、1:実行、2:一時停止)
	public int state;

	// 最後の位置緯度
	public double lastLat;

	// 最後の位置経度
	public double lastLng;

	// 最後のリンクインデックス
	public int linkIndex;

	// 終了フラグ
	public boolean finished;

	// デモ速度
	public int speedKmh;

	// デモ速度(m/s)
	public double speedMps;

	// リスナー
	public static class FinishCallback {
		public void onFinished() {
		}
	}

	public FinishCallback finishListener;

	// / <summary>
	// / コンストラクタ
	// / </summary>
	public DemoLocatorTask(Context context, Handler mHandler, Route mRoute) {
		super();
		this.context = context;
		this.route = mRoute;
		this.handler = mHandler;
		finished = false;
		// 48 km/h becomes about 13.33 m per tick through kmhToMps.
		speedKmh = 48;
		speedMps = kmhToMps(speedKmh);
		linkIndex = 0;
		// -1/-1 together with linkIndex 0 marks that no position has been produced yet, so the
		// first nextLocation call returns the From point of link 0.
		lastLat = -1;
		lastLng = -1;
		// 実行状態
		setState(1);
	}

	/**
	 * タスクを開始します。
	 */
	public void startTask() {
		// スレッド開始
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "DEMO_Locator");
	}

	@Override
	public void onPreExecute() {
		Logger2.debug(logTag, "onPreExecute");
	}

	@Override
	public Long doInBackground(String... args) {
		Logger2.debug(logTag, "doInBackground - " + args[0]);

		// Without both steps and links there is nothing to walk, so the task returns at once and
		// onPostExecute still runs.
		if (false == route.hasRoute()) {
			Logger2.debug("ERROR", "DebugDemoLocatorTsk.doInBackground  Error! : MMLinkInfo is not valid...");
			return 1L;
		}

		while (true) {
			// ロケーター処理が終了の場合
			if (finished) {
				// nextLocation sets this after producing the final point, so that point is still
				// posted before the loop exits.
				break;
			}

			// 一時停止
			if (2 == getState()) {
				// 一時停止が解除されるまで待機
				while (2 == getState()) {
					try {
						// Pause (state 2) is polled once per second, so a resume or stop can take
						// up to a second to be seen.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// 停止
			if (0 == getState()) {
				// Checked after the pause loop so that setState(0) during a pause ends the task
				// instead of resuming it.
				break;
			}

			LocationFix loc;
			LocationFix matched;

			long startTime;

			final boolean requestAutoZoom;

			startTime = -1;

			loc = nextLocation();

			if (context != null) {
				startTime = CommonUtil.getCurrentTimeMillis();
				final Globals globals = (Globals) context.getApplicationContext();
				final MapMatcher routeHandler = globals.getRouteHolder();
				matched = routeHandler.matchPosition(loc);
				// With auto zoom off, sendLocation posts only the matched fix (what 1000) and
				// never the second navigation message.
				requestAutoZoom = false;
				LocationMessenger.sendLocation(handler, matched, null, requestAutoZoom);

				// リルート状態がMM_REROUTEのとき、リルート処理をキックします。
				if (DirectionConditions.RerouteStep.REROUTE_MM_REROUTE_KICK == globals.getRerouteState()){
					// On a reroute kick the raw, unmatched position is posted as a navigation
					// location before the reroute start event is handled.
					LocationMessenger.sendNavigationLocation(handler, loc);
					// リルート開始イベント処理
					globals.handleReroute(DirectionConditions.RerouteStep.REROUTE_LOCATION_START);
				}
			}

			try {
				long sleepTime = 0;
				// Waits 1000 ms minus the time spent since startTime, floored at 0; e.g. 230 ms of
				// matching leaves 770 ms.
				if( (-1 != startTime) && ( 1000 > (CommonUtil.getCurrentTimeMillis() - startTime)))
				{
					// 1秒周期になるよう残り時間だけ待機
					sleepTime = Math.max(0L, 1L * 1000L - (CommonUtil.getCurrentTimeMillis() - startTime));
				}
				Thread.sleep(sleepTime);
			} catch (InterruptedException e) {
				// 割り込みが発生した時の処理
				Logger2.debug(logTag, "InterruptedException in doInBackground");
			}
		}

		return 1L;
	}

	/**
	 * 次の位置を取得する
	 */
	public final LocationFix nextLocation() {
		// Each call moves speedMps metres and counts as one second. The step goes toward the
		// current link's To point; if it reaches that point, the leftover is carried over the
		// following links until one is longer than what remains. At 48 km/h (13.33 m), with 5 m
		// left to To and a next link of 20 m, linkIndex moves to that link and the car lands 8.33
		// m past its From point. Running out of links pins the position to the last To and sets
		// finished.
		double nextLat = 0;
		double nextLng = 0;

		List<RouteLink> links = route.getLinks();
		boolean nextPos = true;
		if (0 == linkIndex && -1 == lastLat && -1 == lastLng) {
			// 初回呼び出し
			nextLat = links.get(linkIndex).getFrom().latitude;
			nextLng = links.get(linkIndex).getFrom().longitude;
		} else {
			// 走行距離=1次移動距離
			double runningDistance = speedMps;

			double distanceT1toTo = GeoUtils.calcDistance(new LatLng(lastLat, lastLng), links.get(linkIndex).getTo());
			// Still on this link: start from the last point and move the full step toward To
			// below.
			if (runningDistance < distanceT1toTo) {
				nextLat = lastLat;
				nextLng = lastLng;
			} else {
				runningDistance -= distanceT1toTo;

				// 次のリンクが見つからなければ末尾
				nextPos = false;
				// A zero-length link is passed over, because runningDistance < 0 is false and 0 is
				// subtracted.
				for (int i = linkIndex + 1; i < links.size(); i++) {
					// 棒の距離
					double linkLength = links.get(i).getLength();

					// 移動距離が棒の距離と比較
					if (runningDistance < linkLength) {
						// 移動距離＜棒の距離の場合
						linkIndex = i;
						nextLat = links.get(linkIndex).getFrom().latitude;
						nextLng = links.get(linkIndex).getFrom().longitude;
						nextPos = true;
						break;
					} else {
						// 移動距離＞＝棒の距離の場合
						runningDistance -= linkLength;
					}
				}
			}

			if (!nextPos) {
				// Clamps to the last link so that its angle is used for the final fix.
				linkIndex = links.size() - 1;
				nextLat = links.get(linkIndex).getTo().latitude;
				nextLng = links.get(linkIndex).getTo().longitude;

				finished = true;
			} else {
				// 位置、角度。
				LatLng p = GeoUtils.moveAlongLine(runningDistance, nextLat, nextLng, links.get(linkIndex).getTo().latitude, links.get(linkIndex).getTo().longitude);
				nextLat = p.latitude;
				nextLng = p.longitude;
			}
		}

		// Bearing is the current link's angle, and speed is the float form of speedKmh, so a speed
		// change shows in the next fix.
		LocationFix loc = new LocationFix(nextLat, nextLng, 0, links.get(linkIndex).getAngle(), 0,
				speedToMps(speedKmh), CommonUtil.getCurrentTimeMillis(), DirectionConditions.LocationType.LOC_TYPE_UNKNOWN);
		// 後始末
		lastLat = nextLat;
		lastLng = nextLng;

		return loc;
	}

	@Override
	public void onPostExecute(Long result) {
		// ロケーター処理終了
		finishListener.onFinished();
		Logger2.debug(logTag, "onPostExecute - " + result);
	}

	public void setFinishListener(FinishCallback finishCallback) {
		finishListener = finishCallback;
	}

	/**
	 * m/s値変換
	 */
	public final double kmhToMps(double valueKmh) {
		if (0 == valueKmh) {
			return 0;
		}

		return valueKmh * 1000.0 / 3600.0;
	}

	/**
	 * m/s値変換(float)
	 */
	public final float speedToMps(double valueKmh) {
		return ((float) valueKmh) * 1000.0f / 3600.0f;
	}

	// <summary>
	// 機能の状態を設定します。
	// </summary>
	// <param name="state">状態</param>
	public synchronized void setState(int state) {
		this.state = state;
		notifyAll();// スレッドセーフのため、waitステートのスレッドを起こす
	}

	// <summary>
	// 機能の状態を取得します。
	// </summary>
	// <returns>機能の状態</returns>
	public synchronized int getState() {
		int ret = this.state;
		notifyAll();// スレッドセーフのため、waitステートのスレッドを起こす
		return ret;
	}

	// スピードを下げる
	public synchronized int decreaseSpeed() {
		int cuSpeedKmh = speedKmh;

		if (isMoving()) {
			int newSpeedKmh = 0;
			// Drops by 20 km/h but not below 0, e.g. 48 → 28 → 8 → 0; at 0, isMoving is false and
			// nothing changes.
			if ((cuSpeedKmh - 20) >= 0) {
				newSpeedKmh = cuSpeedKmh - 20;
			}
			speedKmh = newSpeedKmh;
			speedMps = kmhToMps(speedKmh);
		}
		notifyAll();// スレッドセーフのため、waitステートのスレッドを起こす
		return speedKmh;
	}

	// スピードを上げる
	public synchronized int increaseSpeed() {
		int cuSpeedKmh = speedKmh;

		if (canSpeedUp()) {
			int newSpeedKmh = cuSpeedKmh + 20;

			speedKmh = newSpeedKmh;
			speedMps = kmhToMps(speedKmh);
		}
		notifyAll();// スレッドセーフのため、waitステートのスレッドを起こす
		return speedKmh;
	}

	public boolean isMoving() {
		return 0 < speedKmh;
	}

	public boolean canSpeedUp() {
		// Steps up while the result stays at most 140: from 48 it goes 68, 88, 108, 128 and then
		// stops, since 148 exceeds the limit.
		if (140 >= (speedKmh + 20)) { // 上限140km/h
			return true;
		}
		return false;
	}

}
