/*
 * Snaps each GPS fix onto the loaded route and decides whether a reroute should be requested.
 * matchPosition is the entry point. It logs the raw fix, fills in a missing bearing, and while
 * guidance is on (or in demo) calls matchToLink, which gathers candidates from step and link
 * bounding boxes, scores them by distance and heading, and projects the fix onto the best link
 * within 30 m. Every result is pushed to the front of a history queue, so index 0 is the newest
 * entry, and the turn, speed, distance and accuracy tests read that queue. shouldReroute chains
 * these tests and records each accepted reroute in a second queue, which the frequency and
 * distance checks then read. A route must be set through loadRoute or setRoute before matching can
 * correct anything.
 */
package app.mapmatch;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import app.debug.GpsLogWriter;
import app.direction.DirectionConditions;
import app.pathfinder.RoutePathFinder;
import app.util.AngleSmoother;
import app.util.BoundedQueue;
import app.util.CommonUtil;
import app.util.GeoUtils;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.cysaren.maplusPlus.application.Globals;
import voice.VoiceInfo;

public class MapMatcher
{
	/**
	 * Stays null when the constructor gets a null context; matchPosition reads its application
	 * context without a check.
	 */
	public Context context = null;
	/**
	 * The application object, cast from the constructor's context; methods that read it assume a
	 * non-null context was given.
	 */
	public Globals globals = null;
	/**
	 * Replaced only through setRoute, which resets the previous route first.
	 */
	public Route route = null;

	// 一定回数のマップマッチのログを格納
	public BoundedQueue<HistoryEntry> history = null;
	// 最後にマップマッチ補正を行ったリンク番号
	public Integer counter = 0;
	// リルート実行履歴
	public BoundedQueue<RerouteRecord> rerouteHistory = null;
	/**
	 * Opened and closed through changeGpsLoggerState; while loggerState is recording,
	 * matchPosition writes every raw fix to it before any change is made to that fix.
	 */
	public GpsLogWriter gpsLogger = null;
	// マップマッチ補正が行われるとtrueになる
	public boolean rerouted = false;

	// 初回リルート判定に用いる項目
	public int delayLimit = 10;
	// フラグクリアタイミング
	public long clearTime = -1L;
	// 初回リルートに距離を使う場合の距離
	public double firstDelayDist = -1.0;
	/**
	 * The first valid raw position seen by isFirstDelayAllowed since the last reset; null until
	 * one is captured.
	 */
	public LatLng firstDelayPos = null;
	/**
	 * Starts idle and is moved between idle and recording only by changeGpsLoggerState.
	 */
	public DirectionConditions.GpsLoggerState loggerState;

	// コンストラクタ
	public MapMatcher(Context context)
	{
		// With a null context both context and globals stay null, but the queues are still
		// created.
		if (context != null)
		{
			this.context = context;
			globals = (Globals)context;
		}

		// Both queues are created with a capacity of 100; resetFirstDelay later swaps in a fresh
		// reroute queue of the same size.
		setHistory(new BoundedQueue<HistoryEntry>(100));
		setRerouteHistory(new BoundedQueue<RerouteRecord>(100));
		loggerState = DirectionConditions.GpsLoggerState.GPS_LOGGER_IDLE;
	}

	//--------------------------------------------------------------
	// 公開メソッド
	//--------------------------------------------------------------
	public Route getRoute()
	{
		return(route);
	}

	public List<RouteStep> getSections()
	{
		// Null means there is no route or the route has no steps, not an empty list.
		if(getRoute() == null || getRoute().getSteps() == null)
		{
			return null;
		}

		return(getRoute().getSteps());
	}

	public double getGpsToMatchDist()
	{
		// Distance in metres between the home position held by globals and the newest matched
		// point, or -1 when either one is missing.
		LatLng cur = globals.getHomeLatLng();

		double dRet = -1.0;

		if (cur != null)
		{
			// Locking the history keeps the newest entry from being replaced by matchPosition
			// while it is read.
			synchronized(history)
			{
				LatLng match = getLastLatLng();

				if (match != null)
				{
					dRet = GeoUtils.calcDistance(cur, match); //in meters
				}
			}
		}

		return(dRet);
	}

	// 履歴が2件以上ある場合のみ先頭のエントリを返す
	public HistoryEntry getPastEntry()
	{
		// matchPosition calls this before it adds the current fix, so the entry returned is the
		// previous result. With only one entry it returns null, so the second fix after a clear
		// still gets no distance or speed against a past point.
		HistoryEntry entry = null;
		if ((getHistory() != null) && 1 < getHistory().size()) {
			entry = getHistory().getFirst();
		}
		return(entry);
	}

	//直近nCount回数の角度情報を配列に格納する
	public final List<Float> getRecentAngles(int nCount)
	{
		// Walks from the newest entry and inserts each bearing at index 0, so the list comes out
		// oldest first. Entries without a bearing are skipped, so the list can be shorter than
		// nCount.
		List<Float> aRet = new ArrayList<Float>();
		if (getHistory() != null && getHistory().size() > 0) {
			for (int i = 0; i < nCount; i++) {
				// A null from get(i) is taken as the end of the history.
				if (getHistory().get(i) == null) {break;}

				if (getHistory().get(i).getMmPoint().hasBearing()) {
					aRet.add(0,getHistory().get(i).getMmPoint().getBearing());
				}
			}
		}
		return aRet;
	}


	public BoundedQueue<RerouteRecord> getRerouteHistory()
	{
		// The lock covers only the read of the reference; callers then use the queue without it.
		synchronized(rerouteHistory)
		{
			return(rerouteHistory);
		}
	}

	// 指定時間内のリンク角度の累積変化が閾値を超えているかを判定する
	public boolean isCumulativeTurn(float threshold, long time)
	{
		// While any reroute step is in progress the method reports no turn.
		if (DirectionConditions.RerouteStep.REROUTE_NONE != globals.getRerouteState()) {return  false;}

		boolean isTurn = false;
		synchronized(history)
		{
			// The newest matched point must be no older than `time` ms before now, or the method
			// reports no turn.
			if (getHistory() != null && getHistory().size() > 0 && getLastPoint() != null
				&& getLastPoint().getTime() >= (CommonUtil.getCurrentTimeMillis() - time))
			{
				// The reference point is the newest entry at least `time` older than the newest
				// one. When no entry is that old, the oldest entry is used instead.
				LocationFix pastPoint = findPointBefore(time);

				if (pastPoint == null && getHistory().get(getHistory().size() - 1) != null)
				{
					pastPoint = getHistory().get(getHistory().size() - 1).getMmPoint();
				}
				if (pastPoint != null)
				{
					// The link number is read from the satellite-count field, where matchToLink
					// stores it; -1 means no link was recorded.
					int pastLinkNo = pastPoint.getSatelliteCount();
					int latestLinkNo = getLastPoint().getSatelliteCount();

					if ((-1 != pastLinkNo) && (-1 != latestLinkNo) && (null != getLink(pastLinkNo))) {

						float pastLinkAngle = getLink(pastLinkNo).getAngle();
						// latestTime marks the start of the current time window and moves back
						// each time a window closes.
						long latestTime = (getHistory().getFirst().getMmPoint() != null) ? getHistory().getFirst().getMmPoint().getTime() : 0L;
						int  linkNo = -1;
						float  sumAngle = 0;
						float  sumCalSumAngle = 0;
						long timeMs = 0;
						float  baseAngle = pastLinkAngle;
						float  lastSumAngle = baseAngle;

						// Walks from the newest entry toward older ones. If an entry is null,
						// timeMs and linkNo keep their values from the previous pass.
						for (int i = 0; i <= getHistory().size() ; i++)
						{
							if ((getHistory().get(i) != null) && (getHistory().get(i).getMmPoint() != null)){
								timeMs = getHistory().get(i).getMmPoint().getTime();
								linkNo = getHistory().get(i).getMmPoint().getSatelliteCount();
							}

							// Stops at an entry with no link, or once the link tracked so far has
							// dropped below the reference link.
							if (!((latestLinkNo >= pastLinkNo) && (linkNo > -1)))
							{
								break;
							}

							float nx_link_angle = getLink(linkNo).getAngle();

							// baseAngle is -1 right after a window closes, so the next window
							// takes the first link angle it meets as its base.
							if (baseAngle == -1.0f) {baseAngle = nx_link_angle;}

							// Only a change of link adds to sumAngle. Consecutive fixes on one
							// link add nothing.
							if (linkNo != latestLinkNo)
							{
								//角度の変化を即時記録
								sumAngle = sumAngle + GeoUtils.angleDiff(pastLinkAngle, nx_link_angle);
								latestLinkNo = linkNo;
								pastLinkAngle = nx_link_angle;
							}

							long subTimeMS = latestTime - timeMs;

							// A window closes once it spans at least requestTimeoutMs between its
							// start and the current entry.
							if (subTimeMS >= DirectionConditions.requestTimeoutMs)
							{
								//決められた周期ごとに、角度を平均
								float angleRet = sumAngle / DirectionConditions.retryLimit + baseAngle;
								Logger2.debug("MMAPI", "sumAngle: "+ angleRet);
								// Adds the absolute change from the previous window angle. The
								// first window is compared with the reference link's angle.
								sumCalSumAngle += Math.abs(GeoUtils.angleDiff(lastSumAngle, angleRet));

								//累積角度変化が閾値を超えていればその時点でtrue
								if (threshold < sumCalSumAngle)
								{
									isTurn = true;
									break;
								}

								lastSumAngle = angleRet;
								sumAngle = 0;
								latestTime = timeMs;
								baseAngle = -1.0f;
							}
						}
						Logger2.debug("MMAPI", "calSumAngle: "+ sumCalSumAngle);
					}
					else
					{
						// Either link number is -1, or the reference link number is past the end
						// of the link list.
						Logger2.debug("isContinuationCurve", "getMmLinkElmByIndex(pastLinkNo) is NULL, pastLinkNo:" + pastLinkNo + ", latestLinkNo:" + latestLinkNo);
					}
				}
			}
		}
		return(isTurn);
	}


	// 指定時間以上、速度が閾値以上のまま走行しているかを判定するメソッド
	public boolean isStableHeading( float fThreshold, long nMaxInterval )
	{
		// True only when the newest point is within nMaxInterval of now, every newer entry has
		// speed at or above fThreshold, and an entry at or older than the cut-off exists. With a
		// 5000 ms interval and a threshold of 10, entries 1 s and 3 s old at speeds 12 and 11,
		// followed by one 6 s old, give true.
		boolean isStable = false;
		synchronized(history)
		{
			if ( getHistory() != null && getHistory().size() > 0 )
			{
				long nTargetTime = CommonUtil.getCurrentTimeMillis() - nMaxInterval;
				if ( getLastPoint().getTime() >= nTargetTime )
				{
					boolean	isCompleted = false;
					for ( int i=0; i<getHistory().size(); ++i )
					{
						LocationFix pastPoint = getHistory().get(i).getMmPoint();
						// Reaching an entry at or before the cut-off means the whole interval has
						// been checked.
						if ( pastPoint.getTime() <= nTargetTime ) {
							isCompleted = true;
							break;
						}
						// One slow fix inside the interval ends the scan with isCompleted still
						// false.
						if ( fThreshold > pastPoint.getSpeed() ) {
							break;
						}
					}
					isStable = isCompleted;
				}
			}
		}
		return isStable;
	}

	// 直前のマップマッチング後の座標と指定時間前の座標との距離が指定距離未満かを判定するメソッド
	public boolean isMovedAway( double dMaxMove, long nMinDiffTime, long nMaxSpeed )
	{
		// An empty history gives false, and a newest point older than nMinDiffTime gives true.
		// Otherwise the result is true only if a point at least nMinDiffTime older than the newest
		// exists and lies less than dMaxMove from it.
		boolean isMovedAway;
		synchronized(history)
		{
			if ( getHistory() != null && getHistory().size() > 0 )
			{
				long nLastPointTime = getLastPoint().getTime();
				long nTargetTime = CommonUtil.getCurrentTimeMillis() - nMinDiffTime;
				isMovedAway = true;
				if ( nLastPointTime < nTargetTime ) {
					if ( -1 != nMaxSpeed ) {
						long nLastTime = getLastPoint().getTime();
						long nCurTime = CommonUtil.getCurrentTimeMillis();
					}
				}
				else {
					LatLng curMmPos = new LatLng( getLastPoint().getLatitude(), getLastPoint().getLongitude() );
					LocationFix pastPoint = findPointBefore(nMinDiffTime);
					// dMaxMove 20 with a past point 12 m away keeps true; 25 m, or no such past
					// point, gives false.
					if ( pastPoint == null || !( dMaxMove > GeoUtils.calcDistance(curMmPos, new LatLng( pastPoint.getLatitude(), pastPoint.getLongitude() )) ) ) {
						isMovedAway = false;
					}
				}
			}
			else
			{
				isMovedAway = false;
			}
		}
		return isMovedAway;
	}

	// 初回リルートの遅延判定
	public final boolean isFirstDelayAllowed(double dist)
	{
		// Only applies until rerouted is set by a map-match correction. With dist -1 the test uses
		// the distance from the first valid raw position. The first such call sets firstDelayDist
		// to mmFirstToleranceDefaultFactor * 100 and refuses. Later calls allow the reroute once the raw
		// position is at least rerouteFactorFirstTolerance * firstDelayDist away.
		boolean isAllowed = true;
		// Once a map-match correction has set rerouted, every call allows the reroute.
		if (!isRerouted())
		{
			LatLng rawPos = getLastRawLatLng();
			// A coordinate of -1 in latitude or longitude is treated as no raw fix.
			if (rawPos != null && rawPos.latitude != -1.0 && rawPos.longitude != -1.0)
			{
				if (firstDelayPos == null)
				{
					// Captured only once; later calls measure from this same position until a
					// reset clears it.
					firstDelayPos = getLastRawLatLng();
				}
			}
			else
			{
				rawPos = null;
			}

			double dLimit;
			if (-1.0 == dist)
			{
				// This 0 is used only in the log line when no baseline position exists.
				dLimit = 0.0;
				if (firstDelayPos != null)
				{
					if (rawPos != null && firstDelayDist != -1.0)
					{
						dist = GeoUtils.calcDistance(firstDelayPos, rawPos);
						// For example, with firstDelayDist 500 and a factor of 2 the limit is
						// 1000, so a raw position 800 m from the start is refused.
						dLimit = DirectionConditions.rerouteFactorFirstTolerance * firstDelayDist;
						if (dLimit > dist)
						{
							Logger2.debug("RerouteJudge", "isFirstDelayReroute1:false");
							isAllowed = false;
						}
					}
					else
					{
						firstDelayDist = DirectionConditions.mmFirstToleranceDefaultFactor * 100.0;
						Logger2.debug("RerouteJudge", "isFirstDelayReroute2:false");
						isAllowed = false;
					}
				}
				else
				{
					// With no valid raw fix captured yet, nothing blocks the reroute here.
					Logger2.debug("RerouteJudge", "isFirstDelayReroute3:true");
				}
			}
			else
			{
				// With a given dist, the first call stores it as the baseline and refuses. Later
				// calls allow once dist reaches rerouteFactorFirstTolerance times that baseline.
				dLimit = firstDelayDist * DirectionConditions.rerouteFactorFirstTolerance;
				if (-1.0 == firstDelayDist)
				{
					firstDelayDist = dist;
					isAllowed = false;
				}
				else if (dist < firstDelayDist * DirectionConditions.rerouteFactorFirstTolerance)
				{
					isAllowed = false;
				}
			}

			// clearTime is set by the reset methods. For delayLimit (10) ms afterwards every call
			// refuses. Before any reset clearTime is -1, so the gap is the full current time and
			// this test does not block.
			if (CommonUtil.getCurrentTimeMillis() - clearTime < delayLimit)
			{
				isAllowed = false;
			}
			Logger2.debug("RerouteJudge", "isFirstDelayReroute:" + isAllowed + " at " + dist + " vs " + dLimit);
		}
		return isAllowed;
	}


	public boolean isRerouted()
	{
		return rerouted;
	}

	//---------------------------------------------------------------------------------------------------//
	// リルートに対する条件判定
	//---------------------------------------------------------------------------------------------------//
	// 一定時間内のリルート回数が上限を超えているかを判定する
	public final Boolean isFrequentReroute()
	{
		// Long, middle and short windows are tried in that order, and the first one that trips
		// makes the result true. A window trips when its reroute count reaches its limit, unless
		// the latest reroute is more than that window's maximum duration ago.
		Boolean isReroute = Boolean.FALSE;

		long nCurrentTime = CommonUtil.getCurrentTimeMillis();

		int	nDuration;
		if ( null != getRerouteHistory().getFirst() ) {
			//直前のリルートからの経過秒数
			nDuration = (int)( nCurrentTime - getRerouteHistory().getFirst().getTime() ) / 1000;
			Logger2.debug("RerouteJudge", "isFrequentReroute() Duration from last Reroute Exec time: [" + nDuration + " sec]" );
		}
		else {
			// -1 means no reroute is recorded, so the duration exemption never applies.
			nDuration = -1;
		}

		//LONGTIME
		int nLongTimeCount = getCountRerouteExecDuration( DirectionConditions.longTimeSec, nCurrentTime );
		if ( DirectionConditions.longTimeCnt <= nLongTimeCount ) {

			if ( -1 != nDuration &&
				DirectionConditions.longTimeMaxDuration < nDuration )
			{
				Logger2.debug("RerouteJudge", "isFrequentReroute() LongTime reroute max over.. But Duration Limit Over!!! --> Duration: [" + nDuration + " sec]" );
			}
			else
			{
				isReroute = Boolean.TRUE;

				Logger2.debug("RerouteJudge", "isFrequentReroute() LongTime reroute max over! --> [" +
					nLongTimeCount + " times], [" + DirectionConditions.longTimeSec + "sec, " + DirectionConditions.longTimeCnt + " Max]" );
			}
		}

		//MIDDLETIME
		if ( !isReroute ) {

			int nMiddleTimeCount = getCountRerouteExecDuration( DirectionConditions.middleTimeSec, nCurrentTime );
			if ( DirectionConditions.middleTimeCnt <= nMiddleTimeCount ) {

				if ( -1 != nDuration &&
					DirectionConditions.middleTimeMaxDuration < nDuration )
				{
					Logger2.debug("RerouteJudge", "isFrequentReroute() MiddleTime reroute max over.. But Duration Limit Over!!! --> Duration: [" + nDuration + " sec]" );
				}
				else
				{
					isReroute = Boolean.TRUE;

					Logger2.debug("RerouteJudge", "isFrequentReroute() MiddleTime reroute max over! --> [" +
						nMiddleTimeCount + " times], [" + DirectionConditions.middleTimeSec + "sec, " + DirectionConditions.middleTimeCnt + " Max]" );
				}
			}
		}

		//SHORTTIME
		if ( !isReroute ) {

			int nShortTimeCount = getCountRerouteExecDuration( DirectionConditions.shortTimeSec, nCurrentTime );
			if ( DirectionConditions.shortTimeCnt <= nShortTimeCount ) {

				if ( -1 != nDuration &&
					DirectionConditions.shortTimeMaxDuration < nDuration )
				{
					Logger2.debug("RerouteJudge", "isFrequentReroute() ShortTime reroute max over.. But Duration Limit Over!!! --> Duration: [" + nDuration + " sec]" );
				}
				else
				{
					isReroute = Boolean.TRUE;

					Logger2.debug("RerouteJudge", "isFrequentReroute() ShortTime reroute max over! --> [" +
						nShortTimeCount + " times], [" + DirectionConditions.shortTimeSec + "sec, " + DirectionConditions.shortTimeCnt + " Max]" );
				}
			}
		}

		return isReroute;
	}

	//直前リルートのフラグを返す
	public boolean isLastRerouteFlag()
	{
		// False when no reroute has been recorded.
		boolean isRecent;
		synchronized(rerouteHistory)
		{
			isRecent = ( null != getLastRerouteRecord() ? getLastRerouteRecord().isRecent() : false );
		}
		return isRecent;
	}

	public boolean isRouteLoaded()
	{
		return(getRoute() != null ? getRoute().hasRoute() : false);
	}

	//リルート発動条件判定（発動する場合はリルート履歴に記録する）
	public final boolean shouldReroute()
	{
		//マップマッチ処理回数が不十分の場合は判定処理しない
		if (getHistory() != null && (DirectionConditions.minHistoryJudgeReroute <= getHistory().size() || ( rerouted && 5 <= getHistory().size())))
		{
			// The raw position of the newest fix is checked against the last reroute position and
			// stored in any new reroute record. The method gets this far only after
			// minHistoryJudgeReroute entries, or after 5 once a correction has happened.
			LocationFix rawPoint = getLastEntry().getRawPoint();
			LatLng curRawGpsPos = new LatLng( rawPoint.getLatitude(), rawPoint.getLongitude() );

			boolean isReroute = true;

			// 直近でマップマッチ補正されていればリルートしない
			for (int ix = 0; ix < 5; ix++)
			{
				// A correction in any of the five newest entries blocks the reroute.
				if (HistoryEntry.isMmCorrected(getHistory().get(ix)))
				{
					isReroute = false;
					break;
				}
			}

			double nearLinkDist;
			if (isReroute)
			{
				// 最寄りのリンクとの距離を取得する
				nearLinkDist = getHistory().get(0).getScore();

				// The stored score is the distance of the chosen candidate, or of the nearest
				// candidate beyond 30 m, or -1 when no candidate was found.
				Logger2.debug("RerouteJudge", "NearLinkDist value:" + nearLinkDist);

				//最寄りリンクが近い場合はリルートしない
				if ( (-1 != nearLinkDist) &&
					( DirectionConditions.minDistToNearlink > nearLinkDist ) )
				{
					Logger2.debug("RerouteJudge", "NearLinkDist under value:" + nearLinkDist);
					isReroute = false;
				}
			}
			else
			{
				// -1 tells isFirstDelayAllowed to measure from the raw positions instead.
				nearLinkDist = -1.0;
			}

			//最後のリルートからの経過時間が短いか
			boolean isLastReroute;

			//逆方向走行によるリルートか
			boolean isBackwardRerouteDirection;

			if (isReroute)
			{
				// True when the last reroute was under 20 s ago. With no record the time is -1, so
				// the gap is large and the flag is false.
				isLastReroute = ( 20000L > (CommonUtil.getCurrentTimeMillis() - getLastRerouteTime()) );

				// A counter of -1, set after loadRoute or clearHistory, falls back to link 0.
				int curLink = (-1 != getCounter()) ? getCounter() : 0;
				float dLastLinkAngle = getLink(curLink).getAngle();

				// The smoothed heading of up to three recent matched bearings is compared with the
				// current link's angle; a sharp difference counts as travel against the route.
				List<Float> pastAngles = getRecentAngles(3);

				float	travelingDir = new AngleSmoother(pastAngles).getAngle();

				boolean isNegative = GeoUtils.isSharpTurn(dLastLinkAngle, travelingDir);

				Logger2.debug("RerouteJudge", "isNegativeDirection() call : result:" + isNegative + "dLastLinkAngle:" + dLastLinkAngle + " :: travelingDir:" + travelingDir);

				if (isNegative)
				{
					long nRerouteDiffTime = (CommonUtil.getCurrentTimeMillis() - getLastRerouteTime());

					// Backward travel does not trigger a new reroute within negativeDirMinTime of
					// the last one.
					if ( DirectionConditions.negativeDirMinTime > nRerouteDiffTime)
					{
						Logger2.debug("RerouteJudge", "isNegativeDirection() call : result:false for time:" + nRerouteDiffTime/1000.0 + "s");
						isBackwardRerouteDirection = true;
						isReroute = false;
					}
					else if (!DirectionConditions.isNegativeRerouteDist || !(DirectionConditions.negativeDirMinDist > nearLinkDist) || -1.0 == nearLinkDist)
					{
						// Backward travel is allowed to reroute when the distance test is off,
						// when the nearest link is at least negativeDirMinDist away, or when no
						// distance is known.
						Logger2.debug("RerouteJudge", "isNegativeDirection() call : result:true");
						isBackwardRerouteDirection = true;
					}
					else
					{
						Logger2.debug("RerouteJudge", "isNegativeDirection() call : result:false for dist:" + nearLinkDist + "m");
						// Travel is still marked backward even though the reroute is refused.
						isBackwardRerouteDirection = true;
						isReroute = false;
					}
				}
				else
				{
					isBackwardRerouteDirection = false;
				}
			}
			else
			{
				isLastReroute = false;
				isBackwardRerouteDirection = false;
			}

			//最後のリルート位置からの距離が許容距離内ならリルートしない
			if ((DirectionConditions.isDistFromLastReroute) && isReroute)
			{
				// Refuses when the raw position is still within rerouteExecDistMove of the last
				// reroute position.
				isReroute = isFarFromLastReroute(curRawGpsPos);
			}

			if ((DirectionConditions.isFrequentReroute) && isReroute && isFrequentReroute())
			{
				isReroute = false;         //リルート頻発の為発動不許可にする
			}

			// At or above mmAcrOverAcr the reroute is refused. Between mmAcrToleranceAcr and
			// mmAcrOverAcr the decision goes to isGpsDataTolerable.
			if (isReroute && (DirectionConditions.isRerouteAccuracy))
			{
				// A fix with no accuracy counts as the over-limit value, so missing accuracy alone
				// can block the reroute.
				double dMaxAcc = getMaxGpsAccuracy();
				if (DirectionConditions.mmAcrOverAcr <= dMaxAcc)
				{
					Logger2.debug("RerouteJudge", "neighborhood GPS Data are out of Border. dMaxAcc:" + dMaxAcc + " / " + DirectionConditions.mmAcrOverAcr);

					isReroute = false;
				}
				else if (DirectionConditions.mmAcrToleranceAcr <= dMaxAcc)
				{
					// In the middle band the history as a whole decides.
					if ( GeoUtils.isGpsDataTolerable( getHistory() ) )
					{
						Logger2.debug("RerouteJudge", "neighborhood GPS Data are Torelance!");
						isReroute = true;
					}
					else{
						isReroute = false;
					}
				}
			}

			if ((DirectionConditions.isFirstDelayReroute) && isReroute)
			{
				// nearLinkDist is -1 whenever no candidate distance was found, which switches
				// isFirstDelayAllowed to its raw-position mode.
				isReroute = isFirstDelayAllowed(nearLinkDist);
			}

			if ( isReroute )
			{
				// addFirst keeps the newest record at index 0. getLastRerouteRecord and
				// getCountRerouteExecDuration depend on that order.
				getRerouteHistory().addFirst(new RerouteRecord( CommonUtil.getCurrentTimeMillis(), isLastReroute, isBackwardRerouteDirection, curRawGpsPos ));
			}

			return isReroute;
		}

		//マップマッチ処理回数が不足の場合、リルート発動条件未判定ログ出力
		Logger2.debug("RerouteJudge", "reroute skip caused by MM_HISTORY.  MM_HISTORY size[" + getHistory().size() + " / " + DirectionConditions.minHistoryJudgeReroute);
		return false;
	}

	// 前回のマップマッチ位置からの移動距離で移動中かを判定する（1.5m以内なら停止中）
	public final boolean isMoving(LocationFix curLocaitonData)
	{
		// Only guide mode 0 checks for a stop; every other mode always reports moving.
		if (0 == globals.getGuideMode()) {
			HistoryEntry pastEntry = getPastEntry();

			if (pastEntry != null) {
				double dMoveDist = GeoUtils.calcDistance( new LatLng(curLocaitonData.getLatitude(), curLocaitonData.getLongitude()),
															new LatLng( pastEntry.getMmPoint().getLatitude(), pastEntry.getMmPoint().getLongitude() ) );

				// A move of 1.5 m or less from the previous matched point counts as stopped: 1.2 m
				// is stop, 1.6 m is move.
				if(1.5 >= dMoveDist)
				{
					Logger2.debug("mmdev++", "judgeMove [STOP] -- dMoveDist: " + dMoveDist + ", gpsSpeed: " + String.format("%6.2f", curLocaitonData.getSpeed() * 3.6f ) + "km/h --> " + curLocaitonData.getSpeed() + "m/s");

					return false;
				}
				Logger2.debug("mmdev++", "judgeMove [MOVE] -- dMoveDist: " + dMoveDist + ", gpsSpeed: " + String.format("%6.2f", curLocaitonData.getSpeed() * 3.6f ) + "km/h --> " + curLocaitonData.getSpeed() + "m/s");
			}
		}
		return(true);
	}

	// 前回の生座標からの移動距離と速度を設定する
	public final boolean updateMoveStats( LocationFix curLocaitonData )
	{
		// Stores the distance from the previous raw fix in the delay field, and the speed in km/h
		// derived from it in the bearing-accuracy field. It returns true in every case.
		HistoryEntry pastEntry = getPastEntry();

		if (pastEntry != null) {
			curLocaitonData.setDelay(GeoUtils.calcDistance( new LatLng( curLocaitonData.getLatitude(), curLocaitonData.getLongitude() ),
																					   new LatLng( pastEntry.getRawPoint().getLatitude(), pastEntry.getRawPoint().getLongitude() ) ));
			curLocaitonData.setBearingAccuracy(GeoUtils.calcSpeedKmh( curLocaitonData.getTime() - pastEntry.getRawPoint().getTime(), curLocaitonData.getDelay() ));
		}
		return(true);
	}

	// 現在位置を含むステップ・リンクから、投影点を候補として集める
	public final List<Candidate> buildCandidates(LocationFix currentPoint)
	{
		// Candidates pass two bounding-box tests: the point must be inside the step's box, then
		// inside a link's box. Only links in the step's range, from linkStart for linkCount links,
		// are tried. The list is empty when no route is loaded or no box contains the point.
		List<Candidate> candidates = new ArrayList<Candidate>();
		LatLng position = new LatLng(currentPoint.getLatitude(), currentPoint.getLongitude());

		if (isRouteLoaded())
		{
			List<RouteLink> links = getRoute().getLinks();

			//get neighbors candidates, strictly from boundaries
			for(RouteStep section : getRoute().getSteps())
			{
				//Bounds of LatLng
				List<LatLng> sectionBounds = new ArrayList<LatLng>();
				sectionBounds.add(section.getNorthEast());
				sectionBounds.add(section.getSouthWest());

				//check if point is inside section boundaries
				if(GeoUtils.isInsideBounds(position, sectionBounds))
				{
					List<Candidate> candidateArray = new ArrayList<Candidate>();

					int linkStart = section.getLinkStart();
					for(int k = 0; section.getLinkCount() > k; k++)
					{
						RouteLink link = links.get(linkStart + k);

						List<LatLng> linkBounds = new ArrayList<LatLng>();
						linkBounds.add(link.getNorthEast());
						linkBounds.add(link.getSouthWest());

						if(GeoUtils.isInsideBounds(position, linkBounds))
						{
							// The candidate's position is the foot of the point on the link
							// segment, and its distance is in metres; the score stays at the
							// maximum until scoreCandidates runs.
							LatLng foot = GeoUtils.projectPointOnSegment(link.getFrom(), link.getTo(), position);
							double fromFoot = GeoUtils.calcDistance(position, foot);
							candidates.add(new Candidate(link.getLinkNo(), foot, fromFoot, Double.MAX_VALUE));
						}
					}
				}
			}
		}
		return candidates;
	}

	// マップマッチアルゴリズム
	public synchronized LocationFix matchPosition(LocationFix currentPoint)
	{
		// The whole method is synchronized on this matcher, so two fixes are never matched at
		// once.
		Globals appGlobals = (Globals)context.getApplicationContext();
		int guide_mode = appGlobals.getGuideMode();

		float deg_compass;
		// コンパス方位を採用する
		if ( (1 == guide_mode) && appGlobals.getMapView() != null && (DirectionConditions.GuideMode.GUIDE_DEMO != appGlobals.getGuideStatus()) )
		{
			// In compass mode the map view's heading is kept in the speed-accuracy field, so
			// matchToLink can put it back as the bearing afterwards.
			deg_compass = appGlobals.getMapView().averageHeading(200);
			currentPoint.setSpeedAccuracy(deg_compass);

			if (DirectionConditions.isHeadingCorrection)
			{
				Logger2.debug("DEBUG", "mmExec()" + "  guideMode:" + guide_mode + ", fCompassAngle:" + currentPoint.getSpeedAccuracy());
			}
		}
		else
		{
			// -1 marks that no compass heading is in use.
			deg_compass = -1.0f;
		}

		// 位置情報記録を行う
		if ((DirectionConditions.GpsLoggerState.GPS_LOGGER_RECORDING == getLoggerState()) && (getGpsLogger() != null) )
		{
			// The fix is logged as received, before any bearing or position is changed.
			getGpsLogger().writeRecord(currentPoint);
		}

		// 方位が無い場合は前回のマップマッチ方位を引き継ぐ
		if (-1.0f == currentPoint.getBearing())
		{
			// A bearing of -1 means none; the previous matched bearing is copied in when two
			// entries exist.
			HistoryEntry pastEntry = getPastEntry();
			if (pastEntry != null) {
				currentPoint.setBearing( pastEntry.getMmPoint().getBearing() );
			}
		}

		DirectionConditions.GuideMode guideOn = DirectionConditions.GuideMode.GUIDE_ON;
		DirectionConditions.GuideMode guideStatus = appGlobals.getGuideStatus();
		Candidate candidateNearest = null;
		LocationFix resultPoint;
		boolean isMatchedMove;
		boolean mmCorrected;
		// With guidance off and no demo, no matching is done: the raw fix is returned, with the
		// compass bearing when mode 1 supplies one.
		if ((guideOn != guideStatus) && (DirectionConditions.GuideMode.GUIDE_DEMO != appGlobals.getGuideStatus()))
		{
			resultPoint = new LocationFix(currentPoint);
			if (1 == guide_mode && -1.0f != deg_compass)
			{
				resultPoint.setBearing(deg_compass);
			}
			mmCorrected = false;
			isMatchedMove = false;
		}
		else
		{
			// Also fills the raw move distance and speed fields of currentPoint, which are stored
			// in history with it.
			isMatchedMove = updateMoveStats(currentPoint);

			LocationFix	currentPointMatched;

			if ( false == isMatchedMove ) {
				if (null == getLastEntry() ) {
					currentPointMatched = null;
					mmCorrected = false;
				}
				else {
					// 前回のエントリがある場合は補正関係を引き継ぐ
					mmCorrected = HistoryEntry.isMmCorrected(getLastEntry());
					currentPointMatched = new LocationFix( getLastPoint() );
				}
			}
			else {
				// Matching works on a copy, so currentPoint stays raw for the raw side of the
				// history entry.
				currentPointMatched = copyPoint(currentPoint);
				candidateNearest = new Candidate();

				// candidateNearest comes back filled with the chosen candidate, or with the
				// nearest one beyond 30 m when none was in range.
				mmCorrected = matchToLink(currentPointMatched, null, candidateNearest, guide_mode);
			}

			if( true == mmCorrected)
			{
				resultPoint = new LocationFix(currentPointMatched);
				// Setting rerouted also turns off the first-delay check for later reroute
				// decisions.
				setRerouted(true);

				// The link number is in the satellite-count field written by matchToLink.
				setCounter(currentPointMatched.getSatelliteCount());
			}
			else
			{
				resultPoint = new LocationFix(currentPoint);
			}
		}

		// 前回の結果を取得
		HistoryEntry pastEntry = getPastEntry();
		if (pastEntry != null)
		{
			// The delay field now holds the distance between this matched point and the previous
			// one, replacing any raw distance copied from currentPoint.
			resultPoint.setDelay( GeoUtils.calcDistance(new LatLng(resultPoint.getLatitude(), resultPoint.getLongitude()),
			                                                      new LatLng(pastEntry.getMmPoint().getLatitude(), pastEntry.getMmPoint().getLongitude())));

			long dTimeMs = resultPoint.getTime() - pastEntry.getMmPoint().getTime();
			float dSpdKmh = GeoUtils.calcSpeedKmh(dTimeMs, resultPoint.getDelay());

			// The bearing-accuracy field carries the speed in km/h between matched points, which
			// the bearing filter below and updateNavDisplay read.
			resultPoint.setBearingAccuracy(dSpdKmh);

			Logger2.debug("DEBUG", "beforeT:" + pastEntry.getMmPoint().getTime() + ", afterT:" + resultPoint.getTime() + ", time:" + dTimeMs + ", dist:" + resultPoint.getDelay() + ", speed:" + dSpdKmh + "km/h");
		}

		// The bearing filter runs only in guide mode 0 with guidance on and a previous result
		// available.
		if ((0 == guide_mode) && (guideOn == appGlobals.getGuideStatus()) && (pastEntry != null))
		{
			float dRawDegNow = currentPoint.getBearing();
			float dMmDegNow = resultPoint.getBearing();
			float dMmDegLast = pastEntry.getMmPoint().getBearing();
			double dMmDist = resultPoint.getDelay();
			// GPS speed in m/s times 3.6 gives km/h, so 5 m/s is 18 km/h.
			float dSpd = currentPoint.getSpeed() * 3.6f;
			float dSpdPs = resultPoint.getBearingAccuracy();

			Logger2.debug("mmdev", "dMmDist:" + String.format("%7.2f", dMmDist) + " fRawDegNow:" + String.format("%6.2f", dRawDegNow) + " fMmDegLast:" + String.format("%6.2f", dMmDegLast) + " fLogicalSpd:" + String.format("%6.2f", dSpdPs) + " fSpd:" + String.format("%6.2f", dSpd));

			if (DirectionConditions.directionApiFlag) {
				Logger2.debug("mmdev",  " -> FILTER_DIST(" + DirectionConditions.guideDistanceFactor + ") >= " + String.format("%7.2f", dMmDist) + " || FILTER_SPEED_LOGICAL(" + DirectionConditions.speedFactor + ") >= " + String.format("%6.2f", dSpdPs) + " || FILTER_SPEED(" + DirectionConditions.headingFactor + ") >= " + String.format("%6.2f", dSpd));

				//距離・速度のいずれかがしきい値以下なら前回の方位を維持する
				if ((DirectionConditions.guideDistanceFactor >= dMmDist) || (DirectionConditions.speedFactor >= dSpdPs) || (DirectionConditions.headingFactor >= dSpd))
				{
					// At low distance or speed the heading is noisy, so the previous matched
					// bearing is kept.
					Logger2.debug("mmdev",  "  -> 1 deg:" + String.format("%6.2f", dMmDegNow) + " -> "  + String.format("%6.2f", dMmDegLast));
					resultPoint.setBearing(dMmDegLast);
				}
				else if (Double.compare(0.0, dMmDist) == 0 && Float.compare(-1.0f, dSpdPs) == 0)
				{
					// Zero movement with no speed value also keeps the previous bearing.
					Logger2.debug("mmdev",  "  -> 2 deg:" + String.format("%6.2f", dMmDegNow) + " -> "  + String.format("%6.2f", dMmDegLast));
					resultPoint.setBearing(dMmDegLast);
				}
			}
			else
			{
				Logger2.debug("mmdev",  " *** MM_BEARING_FILTER is FALSE ***");
			}

			Logger2.debug("mmdev","+++++++");
		}

		// -1 when matching did not run, which shouldReroute reads as an unknown distance.
		double dCandScore = (candidateNearest != null) ? candidateNearest.distance : -1.0;

		synchronized(history) {
			// HistoryEntry copies both points, so later changes to resultPoint or currentPoint do
			// not alter the stored entry.
			getHistory().addFirst(new HistoryEntry(mmCorrected, isMatchedMove, resultPoint, currentPoint, null, dCandScore));
		}

		updateNavDisplay(resultPoint);

		//リルート処理を行う
		if((guideOn == appGlobals.getGuideStatus()) && (0 == guide_mode) && shouldReroute())
		{
			// shouldReroute has already added a reroute record by the time this request is made.
			globals.handleReroute(DirectionConditions.RerouteStep.REROUTE_MM_REROUTE_KICK);
		}
		return(resultPoint);
	}


	// 座標を経路のリンクに投影する
	public final boolean matchToLink(LocationFix currentPoint, RouteLink link, Candidate candidateNearest, int guide_mode)
	{
		// Returns true when the point was moved onto a link, or copied from a previous corrected
		// position.
		boolean mmCorrected;

		if (isRouteLoaded())
		{
			// 投影前のLatLng(GPS)保存
			double dRawLat = currentPoint.getLatitude();
			double dRawLng = currentPoint.getLongitude();

			//自車位置と距離で移動判定
			boolean  isMoveJudge = isMoving(currentPoint);

			mmCorrected = false;
			// 停止状態の時は前回の補正位置を採用する
			if( false == isMoveJudge)
			{
				// When stopped, a previously corrected position is reused as a whole. If the last
				// entry was not corrected, the point stays raw and false is returned.
				if ( null != getLastEntry() ) {
					mmCorrected = HistoryEntry.isMmCorrected(getLastEntry());
					if( mmCorrected )
					{
						currentPoint.copyFrom(getLastPoint());
						HistoryEntry.getLinkOf(getLastEntry());
						Logger2.debug("mmdev+++", "before :" + currentPoint.getLatitude() + "," + currentPoint.getLongitude());
					}
				}
			}
			// 移動状態の時
			else {
				List<Candidate> candidates = buildCandidates(currentPoint);

				// An empty list skips scoring, so mmCorrected stays false.
				boolean mmProc = (null != candidates && 0 < candidates.size()) ? true : false;

				if ( DirectionConditions.isHeadingCorrection)
				{
					Logger2.debug("Debug",  "Location (" + Double.toString(currentPoint.getLatitude()) + "," + Double.toString(currentPoint.getLongitude()));

					for (Candidate c : candidates)
					{
						Logger2.debug("DEBUG", c.toString());
					}
				}

				if (mmProc)
				{
					mmProc = scoreCandidates(candidates, currentPoint);
				}

				// ** 補正距離によるマップマッチ有効無効 **
				if (mmProc)
				{
					// Candidates beyond 30 m get the maximum score and the out-of-range flag, and
					// the nearest of them is copied to candidateNearest. Any candidate within 30 m
					// makes the fix corrected. For distances 12, 40 and 55, the 40 m candidate is
					// copied first, then the correction is accepted.
					double	distance = Double.MAX_VALUE;
					for (Candidate c : candidates)
					{
						double	dDistCand = c.distance;
						if( 30.0 < dDistCand )
						{
							c.score = Double.MAX_VALUE;
							c.mmMaxDistOver = true; // 範囲外
							if (distance > dDistCand)
							{
								c.copyTo(candidateNearest);
								distance = dDistCand;
							}
							continue;
						}
						mmCorrected = true;
					}
				}
				else
				{
					mmCorrected = mmProc;
				}

				if (mmCorrected)
				{
					// Every out-of-range candidate has the maximum score, so when a correction is
					// accepted the best candidate is one within 30 m.
					getBestCandidate(candidates).copyTo(candidateNearest);

					// linkNo indexes the route's link list directly.
					RouteLink currentLink = getRoute().getLinks().get(candidateNearest.linkNo);

					currentPoint.setLatitude(candidateNearest.position.latitude);
					currentPoint.setLongitude(candidateNearest.position.longitude);

					// The link angle is reversed when it points sharply against the fix's own
					// bearing.
					currentPoint.setBearing(adjustHeading(currentPoint, currentLink.getAngle()));	// MapMatch結果の角度をいれる

					// matchPosition and isCumulativeTurn read the link number back from this
					// satellite-count field.
					currentPoint.setSatelliteCount(candidateNearest.linkNo);
					int stepIdx = currentLink.getStepIndex();

					// The link-number field receives the step index, not the link number.
					currentPoint.setLinkNo(stepIdx);
					// distanceToRoute is the route's distance for this link and point;
					// distanceAlongRoute adds the remaining distance from the next step on.
					currentPoint.setDistanceToRoute(getRoute().distanceFromPoint(currentLink.getLinkNo(), new LatLng( currentPoint.getLatitude(), currentPoint.getLongitude())));
					currentPoint.setDistanceAlongRoute(currentPoint.getDistanceToRoute() + getRoute().remainingDistance(stepIdx + 1));
				}
			}

			// コンパス利用時は生座標とコンパス方位に戻す
			if ((1 == guide_mode) && (-1.0f != currentPoint.getSpeedAccuracy()))
			{
				// In compass mode the link fields stay filled, but the position and bearing go
				// back to the raw coordinates and the compass heading.
				if (DirectionConditions.isHeadingCorrection)
				{
					Logger2.debug("DEBUG", "mmLogic() "
							+ " rawLatLng:(" + dRawLat + "," + dRawLng
							+ ", mmLatLng:(" + currentPoint.getLatitude() + "," + currentPoint.getLongitude()
							+ ", compassDeg:" + currentPoint.getSpeedAccuracy() + ", mmDeg:" + currentPoint.getBearing()
					);
				}
				currentPoint.setLatitude( dRawLat );
				currentPoint.setLongitude( dRawLng );
				currentPoint.setBearing(currentPoint.getSpeedAccuracy());
			}

		}
		else
		{
			// With no route the point is left unchanged but still reported as corrected.
			mmCorrected = true;
		}
		return mmCorrected;
	}



	public void setRerouted(boolean rerouted)
	{
            this.rerouted = rerouted;
	}

	/**
	 * Closes any current logger before replacing it; passing null only closes.
	 */
	public void setGpsLogger(final GpsLogWriter gpsLog_)
	{
            if(getGpsLogger() != null)
            {
            	getGpsLogger().close();
            	gpsLogger = null;
            }

            gpsLogger = gpsLog_;
	}

	public String changeGpsLoggerState(DirectionConditions.GpsLoggerState req)
	{
		// Returns the file path of the logger in use before the request, or null.
		String mPath = (getGpsLogger() != null) ? getGpsLogger().getFilePath() : null;

    	switch(req)
    	{
    		case GPS_LOGGER_START_REQ:
    		{
    			// A start request only takes effect when idle, so repeating it does not replace a
    			// running logger.
    			if (DirectionConditions.GpsLoggerState.GPS_LOGGER_IDLE == getLoggerState())
    			{
    				setGpsLogger(new GpsLogWriter());
    				loggerState = DirectionConditions.GpsLoggerState.GPS_LOGGER_RECORDING;
    			}
    			break;
    		}
    		case GPS_LOGGER_STOP_REQ:
    		{
    			setGpsLogger(null);
    			loggerState = DirectionConditions.GpsLoggerState.GPS_LOGGER_IDLE;
    			break;
    		}
    		default:
    		{
    			// Any state other than the two requests is only logged, and the state is left
    			// unchanged.
    			Logger2.error("ERROR", "getGpsLoggerSts() default root Error! :" + req);
    			break;
    		}
    	}
    	return mPath;
	}


    // 移動距離・標高・速度を案内情報に反映する
    public final void updateNavDisplay(final LocationFix currentPoint)
    {
    	// Runs only with route settings present, and only when auto start is on or neither the map
    	// overlay nor the route guide info exists.
    	Globals appGlobals = globals;
    	if (appGlobals != null && appGlobals.getRouteSetting() != null && (DirectionConditions.isAutoStartEnabled || (globals.getMapOverlay() == null && globals.getRouteGuideInfo() == null)))
    	{
            VoiceInfo guideInfo = globals.getRouteSetting().getVoice();
            if(null != guideInfo){
                // Distance is added only when a speed was computed (not -1) and is under 200 km/h,
                // so jumps of unlikely speed are left out.
                if(-1.0f != currentPoint.getBearingAccuracy() && 200.0f > currentPoint.getBearingAccuracy()){
            	    guideInfo.addDistance((int)currentPoint.getDelay());
                }
            	if(currentPoint.hasAltitude()){
                    guideInfo.setAltitude((int)currentPoint.getAltitude());
            	}
            	if(currentPoint.hasSpeed()){
                    // m/s times 3600 / 1000 is km/h; 10 m/s gives 36.
                    guideInfo.setSpeed((int)(currentPoint.getSpeed() * 3600.0f / 1000.0));
            	}
            }
    	}
    }

    public void setCounter(final int counter_)
    {
    	counter = counter_;
    }

    public void setHistory(final BoundedQueue<HistoryEntry> history_)
    {
    	// The lock is taken on the new queue, not the one being replaced.
    	synchronized(history_)
    	{
    		history = history_;
    	}
    }

    public final LocationFix copyPoint(final LocationFix latLng)
    {
    	return new LocationFix(latLng);
    }

    //--------------------------------------------------------------
    // オンルートマップマッチ用経路の設定
    //--------------------------------------------------------------
    public void setRoute(Route route)
    {
    	// The previous route is reset before the new one takes its place.
    	if(getRoute() != null)
    	{
    		getRoute().reset();
    		this.route = null;
    	}

    	this.route = route;
    }

	//---------------------------------------------------------------------------------------------------//
	// リルートに対する判定（距離）
	//---------------------------------------------------------------------------------------------------//
	//最後のリルート位置から許容移動距離内にあるかどうか
	//TRUE: 距離的にリルートして良い
	//FALSE: 距離的にもうリルートしちゃだめ
	public final boolean isFarFromLastReroute(LatLng currentGpsPos)
	{
		// False for a null position, or when the position is within rerouteExecDistMove of the last
		// reroute position. True when no reroute position is recorded.
		boolean	bIsReroute = false;
		if ( null == currentGpsPos )
		{
			Logger2.debug("RerouteJudge", "checkMoveDistFromLastRerouteExec() Fatail Error！！ currentGpsPos is nil!!!");
		}
		else
		{
			// With no reroute recorded, the answer is true.
			if ( getRerouteHistory().size() > 0 )
			{
				LatLng	lastReroutePos = getLastRerouteRecord().getPosition();
				if ( null != lastReroutePos )
				{
					double	dMoveDist = GeoUtils.calcDistance( currentGpsPos, lastReroutePos );
					// With rerouteExecDistMove 100, a move of 100 m or less gives false and 150 m
					// gives true. A record with no position also falls through to true.
					if ( !( DirectionConditions.rerouteExecDistMove >= dMoveDist ) )
					{
						bIsReroute = true;
					}

					Logger2.debug("RerouteJudge", "checkMoveDistFromLastRerouteExec() isReroute[" + bIsReroute + "], moveDist[" + dMoveDist + "m, " + DirectionConditions.rerouteExecDistMove + "m Max]");
					return( bIsReroute );
				}
			}
			bIsReroute = true;
		}

		return( bIsReroute );
	}

   	// 候補ごとに距離と角度差からスコアを計算する（小さいほど良い）
   	public final boolean scoreCandidates(List<Candidate> candidates, final LocationFix currentLocation)
   	{
   		boolean status = false;

   		for (Candidate c : candidates)
   		{
   			final RouteLink link = getLink(c.linkNo);
   			// Lower is better: twice the distance plus 0.2 of the absolute angle difference. A
   			// candidate 10 m away with a difference of 45 scores 29, while one 5 m away with a
   			// difference of 170 scores 44, so the heading can outweigh the distance.
   			c.score = c.distance * 2.0 + Math.abs(GeoUtils.angleDiff(link.getAngle(), currentLocation.getBearing())) * 0.2;
   			status = true;
   		}
   		return status;
   	}

    // clearFirstDelayReroute
	public void resetFirstDelay()
	{
		// Clearing rerouted switches the first-delay check back on for the next reroute decision.
		setRerouted(false);

		firstDelayDist = -1.0;

		firstDelayPos = null;

		clearTime = CommonUtil.getCurrentTimeMillis();	//クリアタイムをセット

		Logger2.debug("RerouteJudge", "clearFirstDelayReroute");

		//リルート履歴クリア
		rerouteHistory.clear();
		// A fresh queue restarts every frequency count and drops the last reroute position.
		setRerouteHistory(new BoundedQueue<RerouteRecord>(100));
	}

	public void setRerouteHistory(final BoundedQueue<RerouteRecord> rerouteHistory_)
	{
		synchronized(rerouteHistory_)
		{
			rerouteHistory = rerouteHistory_;
		}
	}

    // 初回リルート判定の基準位置だけを再設定する
	public void resetFirstDelayPosition()
	{
		// Unlike resetFirstDelay, this keeps the rerouted flag and the reroute history.
		firstDelayPos = null;

		firstDelayDist = -1.0;

		clearTime = CommonUtil.getCurrentTimeMillis();	//クリアタイムをセット

		Logger2.debug("RerouteJudge", "clearFirstDelayReroutePosition");
	}

    public void loadRoute(app.map.Route mbcRoute)
    {
		setRoute(new Route(mbcRoute));
    	// -1 marks that no link has been matched on the new route yet.
    	setCounter(-1);
    }


	public void clearHistory()
	{
		synchronized(history)
		{
			history.clear();
		}

		synchronized(counter)
		{
			// A counter of -1 makes shouldReroute fall back to link 0.
			setCounter(-1);
		}
	}

    //--------------------------------------------------------------
    // 進行方向の調整 (狭角なら逆方向にする、方位が無い場合は現在の方位)
    //--------------------------------------------------------------
	public final float adjustHeading(final LocationFix currentLocation, float angle)
	{
		if(currentLocation.hasBearing())
		{
			// A sharp difference between the fix's bearing and the link angle returns the link's
			// opposite direction.
			if(GeoUtils.isSharpTurn(currentLocation.getBearing(), angle))
			{
				//逆角に
				angle = GeoUtils.oppositeBearing(angle);
			}
		}
		else
		{
			// With no bearing on the fix, the fix's own bearing value is returned in place of the
			// link angle.
			angle = currentLocation.getBearing();
		}

		return(angle);
	}


	//最もポイントスコアが小さいものを返す
	public final Candidate getBestCandidate(List<Candidate> scored)
	{
		Candidate result = null;
		if (scored != null && scored.size() > 0)
		{
			// Sorts the caller's list in place, in ascending score order. Collections.sort is
			// stable, so equal scores keep their earlier order.
			Collections.sort(scored, new ScoreComparator());
			result = scored.get(0);
		}
		return(result);
	}

    // 探索位置を基準に、左右(270度・90度)と前方(0度)の点からなる矩形の座標を返す（最初と最後が同じ座標）
    public List<LatLng> getBoundaryPoints( RoutePathFinder pathFinder )
    {
    	List<LatLng> retPoints = new ArrayList<LatLng>();

    	// Returns the point width to the left, the point length ahead, the point width to the
    	// right, and then the first point again to close the shape.
    	LatLng currentPoint = GeoUtils.offsetPointRelative(pathFinder.getPosition(), pathFinder.getAngle(), 270.0, pathFinder.getWidth());
    	retPoints.add(currentPoint);

        retPoints.add(GeoUtils.offsetPointRelative(pathFinder.getPosition(), pathFinder.getAngle(), 0.0, pathFinder.getLength()));
        retPoints.add(GeoUtils.offsetPointRelative(pathFinder.getPosition(), pathFinder.getAngle(), 90.0, pathFinder.getWidth()));
        retPoints.add(currentPoint);

    	return( retPoints );
    }

   	//durationSecで渡された時間内にリルートが何度発生したかを数えるメソッド
	public int getCountRerouteExecDuration(final long durationSec, long currentTime)
	{
		int count = 0;

		synchronized(rerouteHistory)
		{
			int rerouteHist_size = getRerouteHistory().size();
			if (rerouteHist_size > 0)
			{
				for (int ix = 0; ix < getRerouteHistory().size(); ix++)
				{
					RerouteRecord tmpRerouteRecord = getRerouteHistory().get(ix);

					// The scan stops at the first record outside the window, which relies on
					// newest-first order. With a 60 s window and records 10, 50 and 70 s old, the
					// count is 2.
					if ( durationSec > (currentTime - tmpRerouteRecord.getTime()) / 1000L )
					{
						count++;
					}
					else
					{
						break;
					}
				}
			}
		}
		Logger2.debug("RerouteJudge", "getCountRerouteExecDuration() durationSec:" + durationSec + ", count:" + count + ")");
		return count;
	}

    //最新のマップマッチ位置の経路上の距離を返す
    public double getCurrentDist()
    {
    	double dDist;
    	synchronized(history)
    	{
    		// -1 when the history has no matched point.
    		dDist = ( null != getLastPoint() ) ? getLastPoint().getDistanceToRoute() : -1.0;
    	}

    	return dDist;
    }

    public GpsLogWriter getGpsLogger()
    {
    	return gpsLogger;
    }

    public DirectionConditions.GpsLoggerState getLoggerState()
    {
    	return loggerState;
    }

    public HistoryEntry getLastEntry()
    {
    	// The newest entry, or null when there is no history queue.
    	return (getHistory() != null) ? getHistory().getFirst() : null;
    }

    public LocationFix getLastPoint()
    {
    	// The matched point of the newest entry, or null when none exists.
    	return (getHistory().getFirst() != null && getHistory().getFirst().getMmPoint() != null) ? getHistory().getFirst().getMmPoint() : null;
    }

    public LatLng getLastLatLng()
    {
    	LocationFix point = getLastPoint();
    	return (point != null) ? new LatLng(point.getLatitude(), point.getLongitude()) : null;
    }

    public int getCounter()
    {
    	return counter;
    }

    public LatLng getLastRawLatLng()
    {
    	LocationFix point = getLastRawPoint();
    	return (point != null) ? new LatLng(point.getLatitude(), point.getLongitude()) : null;
    }

    public LocationFix getLastRawPoint()
    {
    	// The raw point of the newest entry, or null when none exists.
    	return (getHistory().getFirst() != null && getHistory().getFirst().getRawPoint() != null) ? getHistory().getFirst().getRawPoint() : null;
    }

    public RerouteRecord getLastRerouteRecord()
    {
    	RerouteRecord record;
    	synchronized(rerouteHistory)
    	{
    		// Index 0 is the newest record, because shouldReroute adds records with addFirst.
    		record = (getRerouteHistory() != null && getRerouteHistory().size() > 0) ? getRerouteHistory().get(0) : null;
    	}
    	return record;
    }

    public long getLastRerouteTime()
    {
    	long time;
    	synchronized(rerouteHistory)
    	{
    		// -1 when no reroute is recorded, which makes gaps measured against it very large.
    		time = (getLastRerouteRecord() != null) ? getLastRerouteRecord().getTime() : -1L;
    	}
    	return time;
    }

    // 指定リンクから後方backDist、前方forwardDistの範囲の経路座標を返す（指定時は先端に矩形を追加）
    public List<LatLng> getRoutePoints(int linkIndex, double backDist, double forwardDist, boolean withBoundary, RoutePathFinder pathFinder)
    {
    	// The list runs from behind the link to ahead of it.
    	List<LatLng> points = new ArrayList<LatLng>();
    	int backIndex = linkIndex - 1;
    	RouteLink backLink;
    	// Walks back, inserting each link's end point at the front and subtracting its length.
    	// With 150 m back and 100 m links, link i-1 adds its end and leaves 50. Link i-2 then adds
    	// its end, and a point 50 m back from that end closes the walk.
    	for (; 0.0 < backDist && backIndex >= 0; backDist -= backLink.getLength(), backIndex--)
    	{
    		backLink = getRoute().getLink(backIndex);
    		if (backLink == null)
    		{
    			break;
    		}
    		points.add(0, backLink.getTo());
    		if (0.0 > backDist - backLink.getLength())
    		{
    			points.add(0, GeoUtils.offsetPointRelative(backLink.getTo(), getRoute().getLink(backIndex).getAngle(), 180.0, backDist));
    			break;
    		}
    	}

    	double endAngle;
    	while (true)
    	{
    		RouteLink forwardLink;
    		// endAngle stays at the maximum value when the forward distance is used up, or the
    		// index runs past the links; no boundary is then added.
    		if (!(0.0 < forwardDist) || linkIndex >= getLinks().size() || (forwardLink = getRoute().getLink(linkIndex)) == null)
    		{
    			endAngle = Double.MAX_VALUE;
    			break;
    		}
    		points.add(forwardLink.getFrom());
    		// A link shorter than the remaining distance adds its start point and moves on. The
    		// last link of the route ends the walk even with distance left over.
    		if (!(0.0 > forwardDist - forwardLink.getLength()))
    		{
    			int nextIndex = linkIndex + 1;
    			if (nextIndex != getLinks().size())
    			{
    				forwardDist -= forwardLink.getLength();
    				linkIndex = nextIndex;
    				continue;
    			}
    		}
    		endAngle = getRoute().getLink(linkIndex).getAngle();
    		// The tip is offset from the start of the final link by the remaining forward
    		// distance, along that link's angle.
    		points.add(GeoUtils.offsetPointRelative(forwardLink.getFrom(), endAngle, 0.0, forwardDist));
    		break;
    	}

    	if (withBoundary && 2 <= points.size() && Double.MAX_VALUE != endAngle)
    	{
    		// The boundary shape is placed at the tip, facing along the final link's angle.
    		pathFinder.setPosition(points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude);
    		pathFinder.setAngle(endAngle);
    		points.addAll(getBoundaryPoints(pathFinder));
    	}
    	return points;
    }

    // 直近のGPS精度の最大値を返す（精度が無い、または上限以上の場合は上限値）
    public final double getMaxGpsAccuracy()
    {
    	// Checks the mmAcrMmlistSize newest raw fixes. A fix without accuracy counts as
    	// mmAcrOverAcr. The first fix at or above mmAcrOverAcr returns its own value at once.
    	double dMaxAcc = 0.0;
    	// With mmAcrOverAcr 50, accuracies 8, 12 and 60 return 60 at once. A missing accuracy sets
    	// the running maximum to 50, but the scan goes on.
    	for (int i = 0; i < DirectionConditions.mmAcrMmlistSize; i++)
    	{
    		if (getHistory().get(i) != null && getHistory().get(i).getRawPoint() != null && getHistory().get(i).getRawPoint().hasAccuracy())
    		{
    			double dAcc = getHistory().get(i).getRawPoint().getAccuracy();
    			if (dAcc > dMaxAcc)
    			{
    				dMaxAcc = dAcc;
    			}
    			if (dAcc >= DirectionConditions.mmAcrOverAcr)
    			{
    				return dAcc;
    			}
    		}
    		else
    		{
    			dMaxAcc = DirectionConditions.mmAcrOverAcr;
    		}
    	}
    	return dMaxAcc;
    }

    public BoundedQueue<HistoryEntry> getHistory()
    {
    	// The lock covers only the read of the reference, not its later use.
    	synchronized(history)
    	{
    		return history;
    	}
    }

    // 最新の位置から指定時間以上前のマップマッチ位置を返す
    public LocationFix findPointBefore(long time)
    {
    	if (getHistory() != null)
    	{
    		long latestTime = -1L;
    		HistoryEntry first = getHistory().getFirst();
    		if (first != null)
    		{
    			LocationFix firstPoint = first.getMmPoint();
    			if (firstPoint != null)
    			{
    				latestTime = firstPoint.getTime();
    			}
    		}
    		if (latestTime != -1L)
    		{
    			// Returns the newest entry whose matched time is at least `time` before the
    			// newest; null when none is that old.
    			for (int i = 0; i < getHistory().size(); i++)
    			{
    				long diff = latestTime - getHistory().get(i).getMmPoint().getTime();
    				// Entries are logged only for the 60000 ms case.
    				if (time == 60000L)
    				{
    					Logger2.debug("MMAPI", " latestTime " + latestTime + " HistoryTime " + getHistory().get(i).getMmPoint().getTime());
    				}
    				if (time <= diff)
    				{
    					return getHistory().get(i).getMmPoint();
    				}
    			}
    		}
    	}
    	return null;
    }

    public List<RouteLink> getLinks()
    {
    	if (getRoute() != null && getRoute().getLinks() != null)
    	{
    		return getRoute().getLinks();
    	}
    	return null;
    }

    public RouteLink getLink(int index)
    {
    	// Null past the end of the link list, or when no route is loaded.
    	if (getLinks() != null && index < getLinks().size())
    	{
    		return getLinks().get(index);
    	}
    	return null;
    }

    // マップマッチ履歴の1件分
    public static class HistoryEntry
    {
        /**
         * Whether this entry's position was moved onto a link, or copied from a corrected one.
         */
        public boolean mmCorrected;
        public boolean matchedMove;
        public LocationFix mmPoint;
        public LocationFix rawPoint;
        public RouteLink link;
        /**
         * Distance of the chosen or nearest candidate, or -1; shouldReroute reads it as the
         * near-link distance.
         */
        public double score;

        public HistoryEntry(boolean mmCorrected, boolean matchedMove, LocationFix mmPoint, LocationFix rawPoint, RouteLink link, double score)
        {
            setMmCorrected(mmCorrected);
            setMatchedMove(matchedMove);
            // Both points are copied, so later changes to the caller's objects do not reach the
            // history.
            setMmPoint(new LocationFix(mmPoint));
            setRawPoint(new LocationFix(rawPoint));
            if (link != null)
            {
                setLink(new RouteLink(link));
            }
            else
            {
                setLink(null);
            }
            setScore(score);
        }

        public static boolean isMmCorrected(HistoryEntry entry)
        {
            // Static accessor; the entry must not be null.
            return entry.mmCorrected;
        }

        public static RouteLink getLinkOf(HistoryEntry entry)
        {
            return entry.link;
        }

        public double getScore()
        {
            return score;
        }

        public LocationFix getRawPoint()
        {
            return rawPoint;
        }

        public LocationFix getMmPoint()
        {
            return mmPoint;
        }

        public void setScore(double score)
        {
            this.score = score;
        }

        public void setRawPoint(LocationFix rawPoint)
        {
            this.rawPoint = rawPoint;
        }

        public void setMatchedMove(boolean matchedMove)
        {
            this.matchedMove = matchedMove;
        }

        public void setMmCorrected(boolean mmCorrected)
        {
            this.mmCorrected = mmCorrected;
        }

        public void setLink(RouteLink link)
        {
            this.link = link;
        }

        public void setMmPoint(LocationFix mmPoint)
        {
            this.mmPoint = mmPoint;
        }
    }

    // マップマッチ候補
    public class Candidate
    {
        /**
         * Set when the candidate is over 30 m from the fix; copyTo does not carry it over.
         */
        public boolean mmMaxDistOver;
        public int linkNo;
        public LatLng position;
        public double distance; //ポイントから道路への距離
        public double score; //スコア

        public Candidate(int nLinkNo, LatLng lnPos, double dDist, double dScore)
        {
            linkNo = nLinkNo;
            position = lnPos;
            distance = dDist;
            score = dScore;
        }

        /**
         * Copies every field but the out-of-range flag; a null destination is ignored.
         */
        public void copyTo(Candidate dest)
        {
        	if (dest != null)
        	{
                dest.linkNo = linkNo;
                dest.position = position;
                dest.distance = distance;
                dest.score = score;
    		}
        }

        @Override
        public String toString()
        {
            // Prints longitude before latitude.
            return "nLinkNo:" + linkNo + ", lnPos:(" + position.longitude + "," + position.latitude + "), "  + "dDist:" + distance + ", dScore:" + score +"isMmMaxDistOver:" + mmMaxDistOver;
        }

        public Candidate()
        {
        	// Distance -1 is what matchPosition records as the score when no candidate was copied
        	// in.
        	this(-1, null, -1.0, -1.0);
        }
    }

    // リルート実行の記録
    public class RerouteRecord
    {
        public long time;
        /**
         * True when this reroute came within 20 s of the previous one.
         */
        public boolean recent;
        /**
         * True when the reroute was judged against travel along the route.
         */
        public boolean backward;
        public LatLng position;

        public RerouteRecord(long time, boolean recent, boolean backward, LatLng position)
        {
            this.time = time;
            this.recent = recent;
            this.backward = backward;
            this.position = position;
        }

        public LatLng getPosition()
        {
            return position;
        }

        public long getTime()
        {
            return time;
        }

        public boolean isRecent()
        {
            return recent;
        }

        public boolean isBackward()
        {
            return backward;
        }
    }

    // スコアの昇順に並べる
    public class ScoreComparator implements Comparator<Candidate>
    {
        @Override
        public int compare(Candidate a, Candidate b)
        {
                double d1 = a.score;
                double d2 = b.score;

                // Ascending order, so the lowest, best score sorts first.
                if(d1<d2)
                {
                        return -1;
                }
                else if(d1==d2)
                {
                        return 0;
                }
                else
                {
                        return 1;
                }
        }
    }
}
