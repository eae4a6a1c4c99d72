/*
 * Keeps per-voice usage statistics (distances, turn and reroute counts, login count, intimacy
 * level, total use time) in memory and persists them through a VoiceStatusTable row keyed by
 * voiceId. changeVoiceId drives the lifecycle: it saves the current id's row, switches the id, and
 * reload resets the counters, restores the stored totals, derives login count and friendly from
 * the days since the stored date, then writes the row back. Route-based checks and distance
 * queries go through the Globals route holder and return false or 0 when there is no route holder.
 * Most counter accessors are synchronized on the instance, while login count, friendly, the times
 * and the flags are not.
 */
package voice;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.mapmatch.MapMatcher;
import app.search.VoiceStatusTable;
import app.util.CommonUtil;

import java.util.HashMap;

import jp.co.cysaren.maplusPlus.application.Globals;

public class VoiceInfo {
	public VoiceStatusTable database;
	public int         voiceId;
	public long        playTime;
	public long        touchTime;
	public int         loginCount;   // ログイン回数
	public int         tripMeter;    // 走行距離
	public int         guideDist;    // 案内中の走行距離
	public int         altitude;     // 標高
	public int         speed;        // 速度
	public int         roadKind;     // 道路種別
	public int         battery;
	public int         useTimeAll;   // 総利用時間(分) 
	public int         odoMeter;     // 総走行距離
	public int         rightTurnCount; // 右折回数
	public int         leftTurnCount;  // 左折回数
	public int         reRouteCount; // 再探索回数
	public int         friendly;     // 親密度
	public boolean     guideActive;  // 案内中の表示 ON/OFF
	public long        appStartTime; // アプリ起動時刻
	public int         age;          // 誕生日の月日(MMDD)から求めた値, 誕生日なしは1
	public String      birthday;     // 誕生日
	public boolean     initialized;
	public MapMatcher guide;
	public Globals app;

	public VoiceInfo(Context context) {
		database    = null;
		app         = null;
		guide       = null;
		// -1 means no voice id has been chosen yet; changeVoiceId skips saving the previous id
		// while it holds this value.
		voiceId     = -1; // init値（異常値）
		playTime    = 0;
		touchTime   = 0;
		loginCount  = 0;
		tripMeter   = 0;
		guideDist   = 0;
		altitude    = 0;
		speed       = 0;
		roadKind    = 0;
		battery     = 0;
		useTimeAll  = 0;
		odoMeter    = 0;
		rightTurnCount   = 0;
		leftTurnCount    = 0;
		reRouteCount     = 0;
		// Starts at 2, the same value reload sets before looking up a stored row; getFriendlyRank
		// maps it to rank 2.
		friendly    = 2;
		guideActive = false;
		appStartTime= 0;
		age         = 0;
		birthday    = "";
		initialized = false;
		
		// The context must be the Globals application object, otherwise this cast throws
		// ClassCastException.
		app = (Globals)context;
		database = new VoiceStatusTable(context);
		// The start time is taken here so getElapsedMinutes counts from construction until reload
		// resets it.
		setAppStartTime(CommonUtil.getCurrentTimeMillis());
	}

	//アプリ起動からの経過時間
	public long getElapsedMinutes() {
		// Integer division truncates to whole minutes, e.g. 150000 ms elapsed gives 2.
		return (CommonUtil.getCurrentTimeMillis() - getAppStartTime()) / (60*1000);
	}

	//総起動時間(分)
	public long getTotalUseTime(){
		// reload restores useTimeAll from the saved total and resets appStartTime at the same
		// moment, so minutes already saved are not added a second time.
		return getUseTimeAll()+getElapsedMinutes();
	}

	//累計使用時間(分)
	public synchronized int getUseTimeAll() {
		return useTimeAll;
	}

	//秒で指定した起動時間未満か？
	public boolean isTimeReached(int seconds) {
		// Delegates with the current Bearing.bearing and the window in milliseconds; the long cast
		// keeps seconds*1000 from overflowing int.
		if (app.getRouteHolder() != null) {
			//アクティブなルートがある場合
			return app.getRouteHolder().isCumulativeTurn(Bearing.bearing,
					(long)seconds*1000);
		} else {
			//無い場合
			return false;
		} //if
	}

	//1回のGPS情報取得での移動距離(m)
	public boolean isLocationReached(int velocity,int movedist) {
		// velocity*1000/3600 is integer arithmetic, so 36 becomes 10 and any value below 4 becomes
		// 0; movedist is scaled by 1000 before delegating.
		if (app.getRouteHolder() != null) {
			//アクティブなルートがある場合
			return app.getRouteHolder().isStableHeading(velocity*1000/3600, movedist*1000);
		} else {
			//無い場合
			return false;
		} //if
	}

	//何GPS取得かを設けた指標
	public boolean isDistanceReached(int visitcount) {
		// Passes 10.0, visitcount scaled by 1000 and a fixed 180000; VoiceInfoThread calls this
		// with 10, giving 10000.
		if (app.getRouteHolder() != null) {
			//アクティブなルートがある場合
			return app.getRouteHolder().isMovedAway(10.0, visitcount*1000,180*1000);
		} else {
			//無い場合
			return false;
		} //if
	}

	public boolean isGuideActive() {
		return guideActive;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void flush() {
		save();
	}

	// driver id の変更あり
	public final void reload() {
		// Every session counter is reset first, so when no row exists for voiceId the saved values
		// are login count 1, friendly 2 and zero totals.
		setPlayTime(0);
		setGuideDist(0);
		setReRouteCount(0);
		setTripMeter(0);
		setUseTimeAll(0);
		setOdoMeter(0);
		setRightTurnCount(0);
		setLeftTurnCount(0);

		setLoginCount(1);
		setFriendly(2);
		setInitialized(false);

		updateTouchTime();
		setAppStartTime(CommonUtil.getCurrentTimeMillis());   // アプリ起動時間

		CommonUtil.getDateString();	//日付更新
		HashMap<String,String> map = database.findByVoiceId(voiceId);
		// A null map is treated as no stored row, and the defaults just set are saved unchanged.
		if (map != null) {
			// DBに保存済みのデータから前回起動日時を参照し
			// ログイン回数, 親密度 を更新
			String lastUpdate = map.get(VoiceStatusTable.columnNames[1]);
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric stored
			// column, which stops reload before anything is saved.
			int savedLoginCount   =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[2]));
			int savedFriendly   =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[3]));
			int savedUseTimeAll   =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[4]));
			int savedOdoMeter     =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[5]));
			int savedRightTurnCount     =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[6]));
			int savedLeftTurnCount     =
				Integer.parseInt(map.get(VoiceStatusTable.columnNames[7]));

			/**************************
			 * 前回起動日時からの経過時間を算出
			 **************************/
			int day_count = CommonUtil.daysBetween(lastUpdate, CommonUtil.getDateString());
			// Login count grows only on consecutive days: the same day keeps the stored count, one
			// day later adds 1, and any other gap, including a negative one, restarts at 1.
			if (0 == day_count) {
				// 同日
				setLoginCount(savedLoginCount);
			} else if (1 == day_count) {
				// 前日
				setLoginCount(savedLoginCount+1);
			} else {
				// 2日以上経過
				setLoginCount(1);
			}

			/**************************
			 * 親密度を更新
			 **************************/
			if (0 == day_count) {
				// 同日
				setFriendly(savedFriendly);
			} else if (3 > day_count) {
				// Any nonzero day_count below 3 lands here, so 1 or 2 days and a negative count
				// all give 4; later branches give 3 for 3 to 6 days, 2 for 7 to 13, 1 for 14 to 29
				// and 0 from 30 on.
				setFriendly(4);
			} else if (3 <= day_count  &&  7 > day_count) {
				setFriendly(3);
			} else if (7 <= day_count  &&  14 > day_count) {
				setFriendly(2);
			} else if (14 <= day_count  &&  30 > day_count) {
				setFriendly(1);
			} else if (30 <= day_count) {
				setFriendly(0);
			} else {
				setFriendly(0);
			}

			/**************************
			 * 総走行距離等を復帰
			 **************************/
			setUseTimeAll(savedUseTimeAll);
			setOdoMeter(savedOdoMeter);
			setRightTurnCount(savedRightTurnCount);
			setLeftTurnCount(savedLeftTurnCount);

			// Writing the restored values back also stamps the row with today's date for the next
			// reload.
			save();
		} else {
			save();
		} 
	}

	/**************************
	 * DBへ保存
	 **************************/
	public final void save() {
		// Stores getTotalUseTime rather than useTimeAll, folding this session's minutes into the
		// stored total, next to today's date string that reload later compares.
		database.saveStatus(
				voiceId,
				CommonUtil.getDateString(),
				getLoginCount(),
				getFriendly(),
				getTotalUseTime(),
				getOdoMeter(),
				getRightTurnCount(),
				getLeftTurnCount());
	}

	// public setter methods
	public synchronized void setAltitude(int altitude) {
		this.altitude = altitude;
	}

	public synchronized void addDistance(int distance) {
		tripMeter += distance;
		odoMeter += distance;

		// guideDist grows only while the guide status is not GUIDE_OFF; trip and odometer always
		// grow.
		if (DirectionConditions.GuideMode.GUIDE_OFF != app.getGuideStatus()) {
			guideDist += distance;
		}//if
	}

	public void setAppStartTime(long now) {
		appStartTime = now;
	}

	public synchronized void setBattery(int battery) {
		this.battery = battery;
	}

	public void setFriendly(int friendly) {
		this.friendly = friendly;
	}

	public void setGuideDist(int guideDist) {
		this.guideDist = guideDist;
	}

	public void setGuideActive(boolean isActive) {
		guideActive = isActive;
	}

	public synchronized void setLeftTurnCount(int leftTurnCount) {
		this.leftTurnCount = leftTurnCount;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public synchronized void setOdoMeter(int total_dist) {
		this.odoMeter = total_dist;
	}

	public void startPlayTime() {
		setPlayTime(CommonUtil.getCurrentTimeMillis());
	}

	public void setPlayTime(long playTime) {
		this.playTime = playTime;
	}

	public synchronized void setRightTurnCount(int rightTurnCount) {
		this.rightTurnCount = rightTurnCount;
	}

	public synchronized void setReRouteCount(int reRouteCount) {
		this.reRouteCount = reRouteCount;
	}

	public synchronized void setRoadKind(int roadKind) {
		this.roadKind = roadKind;
	}

	public synchronized void setSpeed(int speed) {
		this.speed = speed;
	}

	public void setInitialized(boolean init) {
		initialized = init;
	}

	public void updateTouchTime() {
		setTouchTime(CommonUtil.getCurrentTimeMillis());
	}

	//左折回数（リアルタイムキャラ用）
	public synchronized void addLeftTurnCount(int plus){
		leftTurnCount += plus;
	}

	public void setTouchTime(long touchTime) {
		this.touchTime = touchTime;
	}

	//右折回数（リアルタイムキャラ用）
	public synchronized void addRightTurnCount(int TurnCount){
		rightTurnCount += TurnCount;
	}

	public synchronized void setTripMeter(int tripMeter) {
		this.tripMeter = tripMeter;
	}

	public synchronized void setUseTimeAll(int useTime) {
		this.useTimeAll = useTime;
	}

	public synchronized void addReRouteCount(int addcount) {
		this.reRouteCount += addcount;
	}

	// driver ID の変更
	public void changeVoiceId(int voice_id) {

		// save keys the row by the current voiceId, so it must run before the id changes; reload
		// then runs for the new id in both branches.
		if(-1 != voiceId){
			save(); // 変更前のドライバーID データをDB保存
			voiceId = voice_id; // driver id の変更
		}else{
			voiceId = voice_id; // driver id の変更
		}
		reload();
	}

	public synchronized int getAltitude() {
		return altitude;
	}

	public long getAppStartTime() {
		return appStartTime;
	}

	public synchronized int getBattery() {
		return battery;
	}

	/**
	 * 誕生日の月日(MMDD)を数値で返す
	 * 一度求めた値は、誕生日(設定値)が変わるまで継続して返す
	 * @return   1:誕生日なし 正数:誕生日の月日。うるう年では2/29生まれは228を返す
	 */
	public int getAge() {
		/**************************
		 * 設定した「誕生日(設定値)」と保持値が異なる場合は算出し直す
		 **************************/
		if("" == birthday) {
			SharedPreferences preferences;
			preferences = app.getPreferences();
			birthday = preferences.getString("user_birthday", null);
		}
		String setting = app.getPreferences().getString("user_birthday", "");
		// When the setting differs from the cached birthday, with null counted as empty, the cache
		// is replaced (empty becoming null) and age is recomputed; when they match, a positive
		// cached age is returned, so age stays fixed until the setting changes.
		if(!setting.equals(null == birthday ? "" : birthday)) {
			birthday = setting.isEmpty() ? null : setting;
			/**************************
			 * 「誕生日(設定値)」が無い場合 age=1
			 **************************/
		} else if (age > 0) {
			return age;
		}//if

		/**************************
		 * 誕生日の月日を求める
		 **************************/
		if(null != birthday){
			final String leapDay = "0229";
			// Reads the characters from index 4 on as the month-day number, so the setting needs
			// four leading characters before MMDD; a tail of 0315 gives 315.
			age = Integer.parseInt(birthday.substring(4));

			if(age == Integer.parseInt(leapDay)){
				// 2/29生まれでうるう年の場合は1日減算する
				int year = Integer.parseInt((CommonUtil.getDateString()).substring(0, 4)); // 現在の年を取得
				// Leap year means divisible by 4 and not by 100, or divisible by 400, with the
				// current year taken from the first four characters of getDateString; in such a
				// year 229 becomes 228, otherwise it stays 229.
				if (0 == year % 4) {  // うるう年か?
					if (0 == year % 100) {
						if (0 == year % 400) {  // 400で割り切れる場合はうるう年
							age -= 1;
						}
					} else {
						age -= 1;
					}
				}//if
			}//if
		}else{/* 誕生日が登録されていない */
			// This 1 is then returned from the cache on later calls for as long as the setting
			// stays empty.
			age = 1;
		}//if
		return age;
	}

	/**************************
	 * VoiceInfoThreadからコールするとき呼び出される
	 **************************/
	public int getGpsAltitude() {
		if (app.getRouteHolder() != null) {
			// Returns the route holder's getCurrentDist truncated to int, which VoiceInfoThread
			// uses as a distance; 0 without a route holder.
			return (int)app.getRouteHolder().getCurrentDist();
		} else {
			return 0;
		} //if
	}

	public int getFriendly() {
		return friendly;
	}

	/** 親密度を返す
	 *  (*) 返す値は 0 から 4 までで、0 が最低、4 が最大
	 *  (*) ログイン回数とは別の値
	 */
	public int getFriendlyRank() {
		int rank;
		int friendly_index = getFriendly();
		// Inverts the stored value: friendly 4 gives rank 0 and friendly 0 gives rank 4; values
		// outside 0 to 4 also give 4.
		switch (friendly_index) {
		case 4: rank = 0; break;    // 1~2日
		case 3: rank = 1; break;    // 3~6日
		case 2: rank = 2; break;    // 7~13日
		case 1: rank = 3; break;    // 14~29日
		case 0: rank = 4; break;    // 30日以上
		default: rank = 4; break;
		}
		return rank;
	}

	public int getGuideDist() {
		return guideDist;
	}

	/**************************
	 * アプリケーションからコールするとき呼び出される
	 **************************/
	public synchronized int getRoadKindFromApp(){
		// Returns the app's guide mode, not the stored roadKind; VoiceInfoThread compares it with
		// 1.
		return app.getGuideMode();
	}

	public synchronized int getLeftTurnCount() {
		return leftTurnCount;
	}

	public synchronized LatLng getPosition() {
		return app.getRouteHolder().getLastLatLng();
	}

	public int getLoginCount() {
		return loginCount;
	}

	public synchronized int getTotalDistance() {
		// Returns the app's home distance truncated to int, independent of tripMeter and odoMeter.
		return (int)app.getHomeDistance();
	}

	public synchronized int getOdoMeter() {
		return odoMeter;
	}

	public long getPlayTime() {
		return playTime;
	}

	public synchronized int getRightTurnCount() {
		return rightTurnCount;
	}

	public synchronized int getReRouteCount() {
		return reRouteCount;
	}

	public synchronized int getRoadKind() {
		return roadKind;
	}

	public synchronized int getSpeed() {
		return speed;
	}

	public long getTouchTime() {
		return touchTime;
	}

	public synchronized int getTripMeter() {
		return tripMeter;
	}

	@Override
	public String toString() {
		return String.format("mVoiceId: %d, mPlayTime: %d, mTouchTime: %d, mLoginCnt: %d, mTripMeter: %d, mGuideDist: %d, mAltitude: %d, mSpeed: %d, mRoadKind: %d, mBattery: %d, mUseTimeAll: %d, mOdoMeter: %d, mRTurnCnt: %d, mLTurnCnt: %d, mReRouteCnt: %d, mFriendly: %d, mAppStartTime: %d",
				voiceId,
				playTime,
				touchTime,
				loginCount,
				tripMeter,
				guideDist,
				altitude,
				speed,
				roadKind,
				battery,
				useTimeAll,
				odoMeter,
				rightTurnCount,
				leftTurnCount,
				reRouteCount,
				friendly,
				appStartTime
				);
	}
}
