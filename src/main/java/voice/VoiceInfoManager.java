/*
 * Decides which voice rows should play by testing rule rows from a tab-separated file against the
 * current driving and usage state. The outer manager owns one VoiceInfo state, one ConditionStore
 * and one VoiceInfoThread built on that same state. refresh sets the voice id and reloads the
 * rows, findMatchingIds evaluates them, and recordUsage stamps the chosen row so its use cap and
 * cooldown take effect on later passes. While the file is parsed, each row raises check flags, and
 * isMatch runs only the flagged checks, in a fixed order. Rows that have a position and an image
 * name also become map markers through getInfoPlaces.
 */
package voice;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.maps.model.LatLng;

import app.direction.DirectionConditions;
import app.util.CommonUtil;
import app.util.GeoUtils;
import app.util.Logger2;
import info.InfoPlace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Front for the state, the rule store and the updater thread. The store has no rows until refresh
 * has run, so a call to findMatchingIds before that adds nothing to the caller's list.
 */
public class VoiceInfoManager {
    /**
     * One state object serves the updater thread and the matching checks, because
     * collectMatchingIds hands this same instance to isMatch.
     */
    public VoiceInfo state;
    public ConditionStore conditions = null;
    public VoiceInfoThread updater = null;

    public VoiceInfoManager(Context context, Handler handler) {
        this.state = new VoiceInfo(context);
        this.conditions = new ConditionStore();
        // The thread gets the same VoiceInfo object the store reads, so both work on one shared
        // state.
        this.updater = new VoiceInfoThread(handler, this.state, this);
    }

    /**
     * The state is flushed before the updater stops. The loaded rows are left in place, so a later
     * findMatchingIds still evaluates them.
     */
    public void restart() {
        this.state.flush();
        this.updater.stop();
    }

    /**
     * The voice id is set on the state first, then the rule file is cleared and read again. The
     * result is whatever reload returns, and reload returns 0 whether or not the file could be
     * read.
     */
    public int refresh(int destinationInfoId) {
        this.state.changeVoiceId(destinationInfoId);
        return this.conditions.reload(destinationInfoId);
    }

    public VoiceInfo getState() {
        return this.state;
    }

    /**
     * Forwards to the store with the manager's own state. With an empty list, at most one id is
     * added per call. voice_flag true limits the search to rows marked active.
     */
    public int findMatchingIds(List<Integer> managementVoiceInfo, boolean voice_flag) {
        return this.conditions.collectMatchingIds(this.state, managementVoiceInfo, voice_flag);
    }

    /**
     * Builds a fresh marker list on each call. It stays empty until refresh has loaded a file.
     */
    public List<InfoPlace> getInfoPlaces() {
        return this.conditions.buildInfoPlaces();
    }

    /**
     * Increases the use count and stamps the time on the first row whose id matches. Both values
     * feed the use cap and the cooldown in isMatch.
     */
    public void recordUsage(int destinationInfoId) {
        ConditionStore.markUsed(this.conditions, destinationInfoId);
    }

    /**
     * Holds the parsed rows in file order and evaluates them. Order matters: the first match ends
     * the search, and some checks draw random numbers or reset counters in the state, so only rows
     * tested before the match cause those effects.
     */
    public class ConditionStore {
        /**
         * Rows in file order. The list is emptied on each reload and filled as lines are parsed.
         */
        public List<RouteState> conditions = null;

        public ConditionStore() {
            this.conditions = new ArrayList();
        }

        /**
         * voiceId does not appear in the path; the file is always cond.dat in the skin sound
         * directory. Because the list is cleared first, an unreadable file leaves it empty, and a
         * broken line leaves only the rows read before it.
         */
        public int reload(int voiceId) {
            this.conditions.clear();
            String path = CommonUtil.getSkinSoundDirPath() + "/cond.dat";
            readConditionFile(path);
            return 0;
        }

        /**
         * Walks the rows in file order. With voice_flag false every row is tested; with true only
         * active rows are tested. The first match adds its column 1 id and, since the list then
         * holds an element, the loop ends. For rows A (no match), B (match) and C with an empty
         * list, the result is [B's id] and C is never evaluated. The return value is always 0.
         */
        public int collectMatchingIds(VoiceInfo state, List<Integer> managementVoiceInfo,
                boolean voice_flag) {
            ListIterator l_iListIterator = this.conditions.listIterator();
            while (l_iListIterator.hasNext()) {
                RouteState entry = (RouteState) l_iListIterator.next();
                if (!voice_flag || entry.isActive()) {
                    // isMatch reads the manager's shared state here, the same object the updater
                    // thread holds.
                    if (true == isMatch(entry, VoiceInfoManager.this.state)) {
                        int code = entry.getLanePosition();
                        managementVoiceInfo.add(Integer.valueOf(code));
                        // This stops after one addition even when the caller's list already held
                        // ids.
                        if (1 <= managementVoiceInfo.size()) {
                            break;
                        }
                    } else {
                        continue;
                    }
                }
            }
            return 0;
        }

        /**
         * Returns a new list on each call, empty when no location entry has an image name. An
         * InfoPlace whose icon comes out null is logged and left out.
         */
        public List<InfoPlace> buildInfoPlaces() {
            // Only rows with a latitude in column 9 become markers. Columns 9 and 10 give the
            // position, column 40 the icon name and column 41 the description.
            List<InfoPlace> infoPlaceList = new ArrayList();
            ListIterator l_iListIterator = this.conditions.listIterator();
            while (l_iListIterator.hasNext()) {
                RouteState entry = (RouteState) l_iListIterator.next();
                if (entry.flags.checkLocation) {
                    if (entry.getImageName() != null) {
                        InfoPlace infoPlace = new InfoPlace(
                                new LatLng(entry.getLatitude(), entry.getLongitude()),
                                entry.getImageName(),
                                entry.getPointName());
                        // A null icon only drops the marker after logging. The row stays in the
                        // store and can still match as a voice condition.
                        if (infoPlace.icon == null)
                            Logger2.error("MaplusVoiceInfoCtrl",
                                    "getInfoPlaceInfoList() Add Fail... IconFname:["
                                            + entry.getImageName() + "],"
                                            + " Description:[" + entry.getPointName() + "]");
                        else
                            infoPlaceList.add(infoPlace);
                    }
                }
            }
            return infoPlaceList;
        }

        /**
         * Returns true only when every enabled check passes. A row with no flags needs only the
         * entry gate below. Short-circuit evaluation stops at the first failed check, and that
         * decides which side effects run: consumeCounter zeroes the reroute count before the
         * count, nothing, moving, never and cooldown checks, so the reset stands even if one of
         * those later checks fails.
         */
        public final boolean isMatch(RouteState entry, VoiceInfo state) {
            boolean f2 = false;

            // Row id 101 is shut out once the total use time reaches 2. Rows with other ids skip
            // this gate.
            if (101 == entry.getLanePosition()) {
                if (2 <= state.getTotalUseTime())
                    return f2;
            }

            // Entry gate. Column 2 is the play chance in percent and must be above 0. Column 3
            // caps the use count kept in speed; 0 or less means no cap. For example, a cap of 3
            // lets the row match while speed is 0, 1 or 2; after three recordUsage calls speed is
            // 3 and the row stops matching. Sampling comes last, so a row already over its cap
            // costs no random draw.
            if ((0 < entry.getDirection()) &&
                    ((0 >= entry.getTurnAngle())
                            || (entry.getTurnAngle() > entry.getSpeed()))
                    && passesSampling(entry)) {
                if ((false == entry.flags.checkTimeOfDay) || (isTimeOfDay(entry))) {
                    if ((false == entry.flags.checkTimeWindow) || (isInTimeWindow(entry))) {
                        if ((false == entry.flags.checkWeekday) || (matchesWeekday(entry))) {
                            // The location check also needs guidance to be inactive, unless
                            // off-route use is switched on in DirectionConditions. Only then is
                            // the distance measured.
                            if ((false == entry.flags.checkLocation) || (
                                    (true != state.isGuideActive()
                                            || true == DirectionConditions.isOffRouteEnabled)
                                            && (matchesLocation(entry, state)))) {
                                if ((false == entry.flags.checkRegion) || (matchesRegion(entry, state))) {
                                    if ((false == entry.flags.checkElapsedTime) || (matchesElapsedTime(entry, state))) {
                                        if ((false == entry.flags.checkElapsedSinceTrip)
                                                || (matchesElapsedSinceTrip(entry, state))) {
                                            if ((false == entry.flags.checkMinA)
                                                    || (matchesMinA(entry, state))) {
                                                if ((false == entry.flags.checkMinZ)
                                                        || (matchesMinZ(entry, state))) {
                                                    if ((false == entry.flags.checkMinCount)
                                                            || (matchesMinCount(entry, state))) {
                                                        if ((false == entry.flags.checkXRange)
                                                                || (matchesXRange(entry, state))) {
                                                            if ((false == entry.flags.checkDistance)
                                                                    || (matchesDistance(entry,
                                                                            state))) {
                                                                if ((false == entry.flags.checkStatus)
                                                                        || (matchesStatus(entry,
                                                                                state))) {
                                                                    if ((false == entry.flags.checkKind)
                                                                            || (matchesKind(entry,
                                                                                    state))) {
                                                                        if ((false == entry.flags.checkBearing)
                                                                                || (matchesBearing(
                                                                                        entry,
                                                                                        state))) {
                                                                            if ((false == entry.flags.checkXCoord)
                                                                                    || (matchesXCoord(
                                                                                            entry,
                                                                                            state))) {
                                                                                if ((false == entry.flags.checkElapsedSinceStart)
                                                                                        || (matchesElapsedSinceStart(
                                                                                                entry,
                                                                                                state))) {
                                                                                    if ((false == entry.flags.checkCategory)
                                                                                            || (matchesCategory(
                                                                                                    entry,
                                                                                                    state))) {
                                                                                        if ((false == entry.flags.checkMinLevel)
                                                                                                || (matchesMinLevel(
                                                                                                        entry,
                                                                                                        state))) {
                                                                                            if ((false == entry.flags.checkCode)
                                                                                                    || (matchesCode(
                                                                                                            entry,
                                                                                                            state))) {
                                                                                                if ((false == entry.flags.checkDayType)
                                                                                                        || (matchesDayType(
                                                                                                                state))) {
                                                                                                    if ((false == entry.flags.checkBandB)
                                                                                                            || (matchesBandB(
                                                                                                                    entry,
                                                                                                                    state))) {
                                                                                                        if ((false == entry.flags.checkSpeedBand)
                                                                                                                || (matchesSpeedBand(
                                                                                                                        entry,
                                                                                                                        state))) {
                                                                                                            // When this check passes it zeroes the reroute count
                                                                                                            // in the state, so it changes the state even during
                                                                                                            // a pass that does not end in a match.
                                                                                                            if ((false == entry.flags.checkCounter)
                                                                                                                    || (consumeCounter(
                                                                                                                            entry,
                                                                                                                            state))) {
                                                                                                                if ((false == entry.flags.checkCount)
                                                                                                                        || (matchesCount(
                                                                                                                                entry,
                                                                                                                                state))) {
                                                                                                                    // matchesNothing and matchesNever both return false,
                                                                                                                    // so a row with column 31 or column 33 set never
                                                                                                                    // matches.
                                                                                                                    if ((false == entry.flags.checkNothing)
                                                                                                                            || (matchesNothing(
                                                                                                                                    entry,
                                                                                                                                    state))) {
                                                                                                                        if ((false == entry.flags.checkMoving)
                                                                                                                                || (isMoving(
                                                                                                                                        state))) {
                                                                                                                            if ((false == entry.flags.checkNever)
                                                                                                                                    || (matchesNever(
                                                                                                                                            entry,
                                                                                                                                            state))) {
                                                                                                                                // Cooldown compares the current time with the
                                                                                                                                // timestamp written by recordUsage for this row.
                                                                                                                                if ((false == entry.flags.checkCooldown)
                                                                                                                                        || (hasCooldownPassed(
                                                                                                                                                entry))) {
                                                                                                                                    f2 = true;
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return f2;

        }

        /**
         * Passes when the current hour-minute integer lies from column 6 to column 7, both bounds
         * inclusive, compared as plain integers. For example, bounds 900 and 1730 accept 1200 and
         * reject 1731. The range does not wrap, so the start must not exceed the end for any time
         * to pass.
         */
        public final boolean isInTimeWindow(RouteState entry) {
            int nowHHMI = CommonUtil.getHourMinuteInt();
            if (nowHHMI < entry.getGuideType()) {
                return false;
            }
            if (nowHHMI > entry.getRouteState()) {
                return false;
            }
            return true;
        }

        /**
         * 設定されたDate, DateのFromToがある場合
         * 
         * @param entry
         * @return
         */
        public final boolean isTimeOfDay(RouteState entry) {
            // The number of digits in the end value picks the mode. More than 4 digits means full
            // dates compared with getDateInt; otherwise month-day values compared with
            // getMonthDayInt. The start comes from column 4 and the end from column 5.
            boolean ret = false;
            String str = String.valueOf(entry.getRemainingDistance());
            if (4 < str.length()) // Date条件
            {
                // 設定された日付と一致するか
                int nowDate = CommonUtil.getDateInt();
                // 年にわたりない期間の場合
                if ((nowDate >= entry.getDistanceToNext()) &&
                        (nowDate <= entry.getRemainingDistance())) {
                    ret = true;
                }
            } else { // DateFromTo条件
                // 設定された月日と一致するか
                int nowMonthDay = CommonUtil.getMonthDayInt();
                // For example, start 1226 and end 101 take this branch, so 1230 and 105 pass while
                // 600 fails.
                if (entry.getDistanceToNext() > entry.getRemainingDistance()) // 年にわたる期間(例：12/26
                                                                              // -
                                                                              // 1/1)の場合
                {
                    if ((nowMonthDay >= entry.getDistanceToNext())
                            || (nowMonthDay <= entry.getRemainingDistance())) {
                        ret = true;
                    }
                } else { // 年にわたりない期間(例：1/1 - 2/2)の場合
                    if ((nowMonthDay >= entry.getDistanceToNext())
                            && (nowMonthDay <= entry.getRemainingDistance())) {
                        ret = true;
                    }
                }
            }
            return ret;
        }

        /**
         * 実行する曜日かどうかをチェック
         * 
         * @param entry 条件構造体
         * @return 実行Flg
         */
        public final boolean matchesWeekday(RouteState entry) {
            boolean ret = false;
            // 現在曜日と一致しているか
            if (CommonUtil.getDayOfWeek() == entry.getStepIndex()) {
                ret = true;
            }
            return ret;
        }

        /**
         * 移動体かどうかをチェック
         * 
         * @param state 状況
         * @return 実行FlgF
         */
        public final boolean isMoving(VoiceInfo state) {
            // Passes while guidance is active in the state.
            boolean ret = state.isGuideActive();
            return ret;
        }

        /**
         * NOT MATCH LOGIC
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesNever(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            return ret;
        }

        public final boolean matchesRegion(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 11 must equal the state's login count exactly.
            if (state.getLoginCount() == entry.getSpeedKmh()) {
                ret = true;
            }
            return ret;
        }

        /**
         * 自車位置と設定座標との距離が一定距離以下 に到達した場合
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesLocation(RouteState entry, VoiceInfo state) {
            // Two-stage test. The row's screening bounds reject positions outside them before any
            // distance is computed. After that, the distance to the point in columns 9 and 10 must
            // be strictly below the threshold. A null position returns false without logging.
            boolean f = false;

            LatLng entryPoint = new LatLng(entry.getLatitude(), entry.getLongitude());
            LatLng NowPosition = state.getPosition();
            if (null != NowPosition) {
                if (false == entry.containsPoint(NowPosition)) {
                    Logger2.debug("MAPLUS VOICE",
                            "\"#### isMatchLocation"
                                    + "cond" + "Id:" + entry.getLanePosition()
                                    + " NowPosition is not included in Screening bounds!"
                                    + " ---> skip !!!!");
                    return f;
                }

                double dist = GeoUtils.calcDistance(entryPoint, NowPosition);
                // Column 39 sets the threshold, and 0 falls back to 500. With 0 in that column, a
                // distance of 320 passes and a distance of exactly 500 fails, because the
                // comparison is strict.
                int distTh = (0 == entry.getNodeCount()) ? 500 : entry.getNodeCount();
                if (distTh > dist) {
                    f = true;
                }
                Logger2.debug("MAPLUS VOICE", "#### isMatchLocation" + " code:["
                        + entry.getLanePosition() + "]," +
                        " judge:[" + f + "],  dist:[" + dist + "]," +
                        " distTh:[" + distTh + "]");
            }
            return f;
        }

        public final boolean matchesNothing(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            return ret;
        }

        public final boolean matchesMinCount(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 16 is an inclusive minimum on the state's guide distance.
            if (state.getGuideDist() >= entry.getQueueCount()) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesKind(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // 高速平面道判断（自車位置）が一致するかチェック
            if (state.getRoadKindFromApp() == entry.getVoiceCount()) {
                ret = true;
            }

            return ret;
        }

        public final boolean matchesStatus(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // 高速平面道判断（自車位置）が一致するかチェック
            if (state.getRoadKind() == entry.getUnitCount()) {
                ret = true;
            }

            return ret;
        }

        /**
         * 速度が一定超or以下 (km/h,すぐに)
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesXRange(RouteState entry, VoiceInfo state) {
            // Speed must lie between the segment count and the route count (column 18), both inclusive.
            // matchesElapsedSinceStart also reads the segment count, so one value feeds both
            // checks.
            boolean ret = false;
            // 速度が設定値へ超or以下に到達しているかチェック
            if ((state.getSpeed() <= entry.getRouteCount()) &&
                    (state.getSpeed() >= entry.getSegmentCount())) {
                // For example, a segment count of 40 and a route count of 80 accept speeds from 40
                // through 80.
                ret = true;
            }
            return ret;
        }

        public final boolean matchesDistance(RouteState entry, VoiceInfo state) {
            // Column 19 is the lower bound and 200 above it is the upper bound, both inclusive. A
            // value of 100 accepts altitudes from 100 to 300.
            boolean ret = false;
            // 設定値から+200までの範囲内かチェック
            if ((state.getAltitude() <= (entry.getTurnCount() + 200)) &&
                    (state.getAltitude() >= entry.getTurnCount())) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesBearing(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // The battery value must lie within 5 of column 22 on either side, inclusive. A value
            // of 50 accepts 45 through 55.
            if (state.getBattery() <= (entry.getAltitude() + 5) &&
                    state.getBattery() >= (entry.getAltitude() - 5)) {
                return true;
            }
            return ret;
        }

        public final boolean matchesDayType(VoiceInfo state) {
            boolean ret = false;
            // Passes only when today's month-day integer equals the state's age value.
            if (CommonUtil.getMonthDayInt() == state.getAge()) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesCategory(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // 設定された時間を超えているかチェックする
            ret = state.isTimeReached(entry.getXOffset());
            // Column 36 is handed to VoiceInfo.isTimeReached, which makes the comparison.
            return ret;
        }

        public final boolean matchesXCoord(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 34 is handed to VoiceInfo.isDistanceReached, which makes the comparison.
            ret = state.isDistanceReached(entry.getYOffset());
            return ret;
        }

        public final boolean matchesElapsedSinceStart(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Columns 17 and 35 are passed to the state, which decides whether the location has
            // been reached.
            ret = state.isLocationReached(entry.getSegmentCount(), entry.getZoneIndex());
            return ret;
        }

        /**
         * 前回実行時間から一定時間が過ぎた場合
         * 
         * @param entry
         * @return
         */
        public final boolean hasCooldownPassed(RouteState entry) {
            boolean ret = false;
            // 設定された時間を超えているかチェックする
            int time = entry.getMode() * 1000; // Second(設定単位)から msに変換
            // Column 38 is in seconds. A value of 60 with a last-use timestamp T passes from T
            // plus 60000 ms onward.
            if (CommonUtil.getCurrentTimeMillis() >= (entry.getTimestamp() + time)) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesElapsedTime(RouteState entry, VoiceInfo state) {
            // Counts whole minutes since app start, truncated. 119999 ms counts as 1, so a column
            // 12 value of 2 needs a full 120000 ms.
            boolean ret = false;
            // 経過時間(分)が設定値以上かチェックする
            if (((CommonUtil.getCurrentTimeMillis() - state.getAppStartTime()) / (60 * 1000)) >= entry
                    .getZoomLevel()) {
                ret = true;
            }
            return ret;
        }

        /**
         * 走行開始してから一定時間が経過した場合 (min)
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesElapsedSinceTrip(RouteState entry, VoiceInfo state) {
            // Uses the same whole-minute truncation as matchesElapsedTime, measured from the play
            // time against the priority column.
            boolean ret = false;
            // 設定された時間を超えているかチェックする
            if (((CommonUtil.getCurrentTimeMillis() - state.getPlayTime()) / (60 * 1000)) >= entry
                    .getPriority()) {
                // For example, a column 13 value of 5 is met once five full minutes have passed
                // since the play time.
                ret = true;
            }
            return ret;
        }

        /**
         * 総走行時間に達した場合(min,すぐに) 音声案内開始からの利用時間があるか
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesMinA(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // 移動時間
            if (state.getElapsedMinutes() >= entry.getScale()) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesBandB(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 26 starts an inclusive band 30 wide. A value of 10 accepts total use times
            // from 10 through 40.
            if ((state.getTotalUseTime() <= (entry.getDistance() + 30)) &&
                    (state.getTotalUseTime() >= entry.getDistance())) {
                ret = true;
            }
            return ret;
        }

        public final boolean consumeCounter(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            int ReRouteCount = state.getReRouteCount();
            // Column 28 is the reroute threshold. When it is reached the count is zeroed, so the
            // check passes again only after that many further reroutes. With a threshold of 2,
            // counts 0 and 1 fail, and 2 passes and resets the count to 0.
            if (ReRouteCount >= entry.getFrameCount()) {
                state.setReRouteCount(0);
                ret = true;
            }
            return ret;
        }

        /**
         * 総走行距離に達した場合(km,すぐに) 音声案内開始からの総走行距離があるか
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesCount(RouteState entry, VoiceInfo state) {
            // A total distance of 0 or less never matches. Above that, values up to the interval
            // pass, so the setting acts as an upper limit.
            boolean ret = false;
            // AppDistance
            if ((state.getTotalDistance() > 0) &&
                    (state.getTotalDistance() <= entry.getInterval())) {
                // For example, an interval of 100 accepts totals of 50 and 100 and rejects 0 and
                // 101.
                ret = true;
            }
            return ret;
        }

        /**
         * 走行距離に達した場合
         * 
         * @param entry
         * @param state
         * @return
         */
        public final boolean matchesSpeedBand(RouteState entry, VoiceInfo state) {
            // The odometer must lie from the error-code column up to 10000 above it, both inclusive.
            boolean ret = false;
            // 走行距離が設定値に達しているかチェック
            if ((state.getOdoMeter() >= entry.getErrorCode()) &&
                    (state.getOdoMeter() <= (entry.getErrorCode() + 10000))) {
                // For example, a column 27 value of 5000 accepts odometer readings from 5000
                // through 15000.
                ret = true;
            }
            return ret;
        }

        public final boolean matchesMinZ(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 15 is an inclusive minimum on the trip meter.
            if (state.getTripMeter() >= entry.getPhase()) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesMinLevel(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 37 is an inclusive minimum on the state's GPS altitude.
            if ((entry.getWarningCount() <= state.getGpsAltitude())) {
                ret = true;
            }
            return ret;
        }

        public final boolean matchesCode(RouteState entry, VoiceInfo state) {
            boolean ret = false;
            // Column 24 must equal the state's friendly value exactly.
            if (state.getFriendly() == entry.getBaseHeading()) {
                ret = true;
            }
            return ret;
        }

        /*
         * 本条件のPriority判断
         * 
         * @param entry
         * @return
         */
        public final boolean passesSampling(RouteState entry) {
            // A column 2 value of 100 passes without a draw. Any other value passes when the draw
            // from randomInt(0, 100) is at most that value. isMatch never calls this for 0 or
            // below.
            return ((100 == entry.getDirection())
                    || (CommonUtil.randomInt(0, 100) <= entry.getDirection()));
        }

        /**
         * The loop returns at once, so only the first row with this id is updated; later
         * duplicates keep their counts. An id that matches no row changes nothing. Speed holds the
         * use count checked against column 3 in isMatch, and the timestamp starts the column 38
         * cooldown.
         */
        public final void recordUsage(int voiceId) {
            Iterator iterator = this.conditions.iterator();
            while (iterator.hasNext()) {
                RouteState entry = (RouteState) iterator.next();
                if (entry.getLanePosition() == voiceId) {
                    entry.setSpeed(entry.getSpeed() + 1);
                    entry.setTimestamp(CommonUtil.getCurrentTimeMillis());
                    return;
                }

            }
        }

        /**
         * Entry point used by the outer manager; it only forwards to the instance method on the
         * given store.
         */
        public static void markUsed(ConditionStore store, int voiceId) {
            store.recordUsage(voiceId);
        }

        /**
         * 自動案内用情報群。
         * 
         * @param filename 情報群のパス。
         */
        public final void readConditionFile(String filename) {
            // Each line is one row of tab-separated columns in a fixed order. The value -1 leaves
            // a column unset and its check off; any other value is parsed and, for most columns,
            // raises the matching flag. StringTokenizer merges adjacent tabs, so every column
            // needs a value. A line with fewer than 38 columns, or a value that does not parse,
            // throws; the catch below absorbs it, reading stops, and rows already added stay.
            Reader reader = null;
            try {
                String buf;
                String token;

                File file = new File(filename);
                reader = new FileReader(file);
                BufferedReader br = new BufferedReader(reader);

                while ((buf = br.readLine()) != null) {
                    StringTokenizer st = new StringTokenizer(buf, "\t");
                    RouteState array_cond = new RouteState();

                    // Column 1 is the row id. findMatchingIds returns it, recordUsage looks it up,
                    // and isMatch tests it against 101.
                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setLanePosition(Integer.parseInt(token));

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setDirection(Integer.parseInt(token));

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setTurnAngle(Integer.parseInt(token));

                    // Column 4 alone turns on the date check. Its end value in column 5 raises no
                    // flag of its own.
                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setDistanceToNext(Integer.parseInt(token));
                        array_cond.flags.checkTimeOfDay = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setRemainingDistance(Integer.parseInt(token));

                    // Column 6 alone turns on the time window. Its end value in column 7 raises no
                    // flag of its own.
                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setGuideType(Integer.parseInt(token));
                        array_cond.flags.checkTimeWindow = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setRouteState(Integer.parseInt(token));

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setStepIndex(Integer.parseInt(token));
                        array_cond.flags.checkWeekday = true;
                    }

                    // A latitude in column 9 turns on the location check and marker output. The
                    // longitude in column 10 raises no flag of its own.
                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setLatitude(Double.parseDouble(token));
                        array_cond.flags.checkLocation = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.setLongitude(Double.parseDouble(token));

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setSpeedKmh(Integer.parseInt(token));
                        array_cond.flags.checkRegion = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setZoomLevel(Integer.parseInt(token));
                        array_cond.flags.checkElapsedTime = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setPriority(Integer.parseInt(token));
                        array_cond.flags.checkElapsedSinceTrip = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setScale(Integer.parseInt(token));
                        array_cond.flags.checkMinA = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setPhase(Integer.parseInt(token));
                        array_cond.flags.checkMinZ = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setQueueCount(Integer.parseInt(token));
                        array_cond.flags.checkMinCount = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setSegmentCount(Integer.parseInt(token));
                        array_cond.flags.checkXRange = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setRouteCount(Integer.parseInt(token));
                        array_cond.flags.checkRouteCount = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setTurnCount(Integer.parseInt(token));
                        array_cond.flags.checkDistance = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setUnitCount(Integer.parseInt(token));
                        array_cond.flags.checkStatus = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setVoiceCount(Integer.parseInt(token));
                        array_cond.flags.checkKind = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setAltitude(Integer.parseInt(token));
                        array_cond.flags.checkBearing = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setInterval(Integer.parseInt(token));
                        array_cond.flags.checkCount = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setBaseHeading(Integer.parseInt(token));
                        array_cond.flags.checkCode = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setCursor(Integer.parseInt(token));
                        array_cond.flags.checkDayType = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setDistance(Integer.parseInt(token));
                        array_cond.flags.checkBandB = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setErrorCode(Integer.parseInt(token));
                        array_cond.flags.checkSpeedBand = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setFrameCount(Integer.parseInt(token));
                        array_cond.flags.checkCounter = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setGpsCount(Integer.parseInt(token));
                        array_cond.flags.checkGpsCount = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setHeadingCount(Integer.parseInt(token));
                        array_cond.flags.checkHeadingCount = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setJumpCount(Integer.parseInt(token));
                        array_cond.flags.checkNothing = true;
                    }

                    // Columns 32 and 33 store no value. Any token other than -1 only raises the
                    // flag.
                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.flags.checkMoving = true;

                    token = st.nextToken();
                    if (token != null && !token.equals("-1"))
                        array_cond.flags.checkNever = true;

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setYOffset(Integer.parseInt(token));
                        array_cond.flags.checkXCoord = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setZoneIndex(Integer.parseInt(token));
                        array_cond.flags.checkElapsedSinceStart = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setXOffset(Integer.parseInt(token));
                        array_cond.flags.checkCategory = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setWarningCount(Integer.parseInt(token));
                        array_cond.flags.checkMinLevel = true;
                    }

                    token = st.nextToken();
                    if (token != null && !token.equals("-1")) {
                        array_cond.setMode(Integer.parseInt(token));
                        array_cond.flags.checkCooldown = true;
                    }

                    // Columns 39 to 41 are optional as a group. If any token follows column 38,
                    // all three must be present, or the read fails as described above. A value in
                    // column 39 also marks the row active, which is what voice_flag filters on.
                    if (st.hasMoreTokens()) {
                        token = st.nextToken();
                        if (token != null && !token.equals("-1")) {
                            array_cond.setNodeCount(Integer.parseInt(token));
                            array_cond.setActive(true);
                        }

                        token = st.nextToken();
                        if (token != null && !token.equals("-1"))
                            array_cond.setImageName(token);

                        token = st.nextToken();
                        if (token != null && !token.equals("-1"))
                            array_cond.setPointName(token); // Description

                    } else {
                        Logger2.debug("INFO_PLACE",
                                "MaplusVoiceInfoCtrl.readInfoConditionFile not InfoPlace Skin....");
                    }

                    // addCurrentPoint runs only for location rows, and before the row is added to
                    // the list.
                    if (array_cond.flags.checkLocation)
                        array_cond.addCurrentPoint();
                    this.conditions.add(array_cond);
                }

                // Closes the reader on the normal path. The finally block covers the path where an
                // exception skipped this line.
                reader.close();

            } catch (Exception e) {
                // Any failure, including a missing file, ends here with only this output, and
                // reload still returns 0.
                System.out.println("err");
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
            }
            // Logged after every call, whether the read succeeded or not.
            Logger2.debug("INFO_PLACE",
                    "MaplusVoiceInfoCtrl.readInfoConditionFile called....");
        }
    }

}
