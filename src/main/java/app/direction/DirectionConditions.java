/*
 * Holds the navigation app's shared settings as public static fields, along with the enums for
 * screen, guide, reroute, location and point states. Two loaders fill these fields from server
 * JSON. loadDirectionApiCond reads data.direction_api_cond through DirectionCondLoader and
 * parseOptionalInt, and leaves a setting unchanged when its value is missing or not an integer.
 * loadMmConditions reads data.mm_cond through MmCondParser, where hasMmCondKey must run before
 * getMmCondValue(null). Both loaders write the isDirectionApiServer field, so whichever runs later
 * decides it; describeDirectionConditions and describeMmConditions render the current values for
 * logging.
 */
package app.direction;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import app.util.ApiResponseParser;
import app.util.GeoUtils;
import app.util.JsonParserBase;
import app.util.Logger2;

import java.util.HashMap;

/**
 * Every member is static, so there is one process-wide copy of each setting. Callers read fields
 * directly or through the getters, and the JSON loaders below overwrite them through the setters.
 */
public class DirectionConditions {
  //
  // Static member variables are summarized in this file

  //Definition of group data
  //display screen state group
  public enum AppScreen{
    NORMAL,        //Normal screen
    GUIDE,         //guide running screen
    ROUTE_EDIT,    //route edit screen
    ROUTE_RESULT,  //Route search result screen
    SEARCH,        //search screen
    SPOT_REGIST,   //Spot registration screen
  };
  //Status of screen (List)
  public enum ListScrollMode{
    NORMAL,
    SCROLL,
  }
  //Screen status (View of screen)
  public enum ViewScreen{
    NORMAL,                   //normal
    GUIDE_PANORAMA,           //Guide running (panoramic view)
    ROUTE_SELECT_PANORAMA,    //Route selection (panoramic view)
    GUIDE_POINT_LIST_DETAIL,  //Guide running (point list detail)
  }
  //map display direction
  public enum MapDirectionMode{
    MAP_DIR_INVALID,
    MAP_DIR_NORTHUP,
    MAP_DIR_HEADUP,
  }
  //guide status
  public enum GuideMode{
    GUIDE_OFF,          //Guide off
    GUIDE_ON,           //Guide running
    GUIDE_REROUTE_EXEC, //Guide running (reroute execution)
    GUIDE_DEMO,         //Guide demo run
  };
  public enum RerouteStep{
    REROUTE_NONE,             //re-route not under execution
    REROUTE_MM_REROUTE_KICK,
    REROUTE_LOCATION_START,
    REROUTE_DIRECTION_RESPONSE_WAIT, //Reroute waiting for search response
    REROUTE_MAKE_CTRL_DATA,
    REROUTE_DONE,             //re-routing completed
    REROUTE_FAIL,             //re-route failed
  }
  //route identification symbol
  public enum RouteSlot {
    ROUTE1,              //1st route
    ROUTE2,              //2nd route
    ROUTE3,              //Third route
  }

  public enum GuideTransitionCause {
    CAUSE_START_DEFAULT,
    CAUSE_START_REROUTE,
    CAUSE_STOP_ERROR,
    CAUSE_STOP_GOAL,
    CAUSE_STOP_GUIDE_EXIT,
    CAUSE_STOP_DEMO_EXIT,
    CAUSE_STOP_REROUTE,
  };
  // location type
  public enum LocationType {
    LOC_TYPE_UNKNOWN,
    LOC_TYPE_GPS,
    LOC_TYPE_NETWORK,
    LOC_TYPE_FUSED,
  }
  // Identification symbol of route point type
  public enum PointType {
    POINT_MANEUVER,         //general guide point
    POINT_HOME,             //Home Point
    POINT_SPOT_REGIST,      //registration spot
  }
  //Position designation
  public enum RelativeDirection {
    STRAIGHT, // Straight ahead
    RIGHT,    //to the right
    LEFT,     //Left
    BACK;     //behind
  }
  public enum GpsLoggerState {
    GPS_LOGGER_IDLE,        // Inactive
    GPS_LOGGER_START_REQ,   // startup request
    GPS_LOGGER_RECORDING,   // recording
    GPS_LOGGER_STOP_REQ,    //Stop request
  }

// ======================================================
// Common to the application
// ======================================================
public static boolean        isSpeechEnabled     = true;
public static boolean        isVoiceGuideEnabled = true;
/**
 * Flags with no initializer start as false by Java default; only isSpeechEnabled,
 * isVoiceGuideEnabled and isTrackingOn start true. Nothing in this class changes these app-wide
 * flags after class load.
 */
public static boolean        isMapRotationEnabled;
public static boolean        isDebugMode;
public static boolean        isAutoStartEnabled;
public static boolean        isAutoZoomEnabled;
public static boolean        isOffRouteEnabled;
public static boolean        isBackgroundGuide;
public static boolean        isHeadingCorrection;
public static boolean        isRerouteBlocked;
public static boolean        isTrackingOn = true;


// ======================================================
// re-route parameters (mm_cond)
// ======================================================
public static boolean        isFrequentReroute = true;
/**
 * Each of these re-route flags defaults to true. loadMmConditions overwrites a flag when mm_cond
 * carries its key, mapping "0" to false and any other integer to true.
 */
public static boolean        isNegativeRerouteDist = true;
public static boolean        isRerouteAccuracy = true;
public static boolean        isDirectionApiServer = true;
public static boolean        isDistFromLastReroute = true;
public static boolean        isFirstDelayReroute = true;

  /**
   * The build label, logging switch and heading tolerance (degrees, per the name) are plain
   * defaults that no loader in this class touches.
   */
  public static String buildType = "RELEASE";
  public static boolean isLoggingEnabled     = true;
  public static double headingToleranceDeg   = 5.0;
  public static int ROUTE_ALPHA_DAY = 1426063360;    // route line alpha over traffic, day map
  /**
   * Left false by default, so the debug direction line stays off unless some caller sets it.
   */
  public static boolean isDirectionLineEnabled;      // debug two-point direction line

  public static int ROUTE_ALPHA_NIGHT = Integer.MIN_VALUE;  // route line alpha over traffic, night map (top byte)
  public static int ROUTE_COLOR_NIGHT = 60159;       // route line RGB on the night map

  /**
   * Computed once when the class loads by converting 100 metres with GeoUtils.metersToLatDegrees;
   * being final, the value cannot be reloaded from JSON later.
   */
  public static final double referenceSizeX = GeoUtils.metersToLatDegrees(100.0);
  /**
   * Uses the same conversion and distance as referenceSizeX, so the two values are equal.
   */
  public static final double referenceSizeY = GeoUtils.metersToLatDegrees(100.0);

/**
 * Map-matching and re-route thresholds. Each one has an mm_cond key of the same meaning, such as
 * mm_min_history_judge_reroute, that loadMmConditions reads, and describeMmConditions prints them
 * under those key names.
 */
public static int      minHistoryJudgeReroute    = 10;
public static double      minDistToNearlink = 80.0;
/**
 * Held as a long and loaded with Long.parseLong, unlike the int thresholds around it.
 */
public static long      negativeDirMinTime        = 15000L;
public static double      negativeDirMinDist     = 100.0;
/**
 * The short, middle and long tiers each have a seconds, count and max-duration value: 120/8/20,
 * 300/10/30 and 480/11/45 by default. The long tier's accessors use an MmLong prefix while its
 * fields do not.
 */
public static int      shortTimeSec     = 120;
public static int      middleTimeSec    = 300;
public static int      longTimeSec      = 480;
public static int      shortTimeCnt      = 8;
public static int      middleTimeCnt     = 10;
public static int      longTimeCnt       = 11;
public static int      shortTimeMaxDuration = 20;
public static int      middleTimeMaxDuration = 30;
public static int      longTimeMaxDuration = 45;

// ------------------------------------------------------
//  variance of acceleration for mm acr
// ------------------------------------------------------
public static int      mmAcrMmlistSize = 5;
/**
 * Part of the mm_acr group. Each value is set only from the matching mm_acr_* key in mm_cond, and
 * an absent key keeps the default shown here.
 */
public static int      mmAcrMinAcr = 10;
public static int      mmAcrMagNum = 4;
public static int      mmAcrToleranceAcr = 40;
public static int      mmAcrOverAcr = 70;

/**
 * Loaded from mm_reroute_exec_dist_move with Double.parseDouble, so both "80" and "80.5" are
 * accepted.
 */
public static double      rerouteExecDistMove = 80.0;
public static double      rerouteFactorFirstTolerance = 1.2;
/**
 * Loaded from mm_first_tolerance_default_factor. This class only stores the value and never uses
 * it in a calculation.
 */
public static double      mmFirstToleranceDefaultFactor = 1.414;

// ------------------------------------------------------
// direction API setting
// ------------------------------------------------------
public static int retryLimit = 5;
/**
 * 5 * 1000 gives 5000 ms. Neither this value nor retryLimit is read or loaded anywhere in this
 * class.
 */
public static int requestTimeoutMs = 5 * 1000;
// direction api usage flag
public static boolean directionApiFlag = true;
/**
 * These three factors start at 1.0. This class changes them only through their setters and never
 * from JSON.
 */
public static double      guideDistanceFactor = 1.0;
public static double      headingFactor = 1.0;
public static double      speedFactor = 1.0;
public static double      mmDistGuidGoalEnd = 60.0;

  //direction name ---> direction code
  public static HashMap<String, Integer> directionNameToCode;
  //direction code ---> icon file
  public static HashMap<Integer, String> iconFileByCode;

// ======================================================
// direction API parameters (direction_api_cond)
// ======================================================
public static boolean directionApiHeadingEnable = false;
//Enable heading information only on re-routing
public static boolean directionApiHeadingOnlyReroute = true;
//Communication limit flag
public static boolean directionApiLimitHeadingRequest = true;
// communication restriction
public static int      directionApiLimitBySecond = 120;
/**
 * Both limits come from limit_by_second and limit_by_count in direction_api_cond.
 * applyDirectionCond accepts only values of 0 or more, so a negative value keeps the current
 * limit.
 */
public static int      directionApiLimitByCount = 2;

  /**
   * These getters return the current static values with no copying or checks. Code that reads them
   * sees whatever the most recent loader or setter wrote.
   */
  public static int getMiddleTimeCnt() { return middleTimeCnt; }
  public static int getMiddleTimeMaxDuration() { return middleTimeMaxDuration; }
  public static int getMiddleTimeSec() { return middleTimeSec; }
  public static double getMinDistToNearlink() { return minDistToNearlink; }
  public static int getMinHistoryJudgeReroute() { return minHistoryJudgeReroute; }
  public static double getRerouteExecDistMove() { return rerouteExecDistMove; }
  public static double getNegativeDirMinDist() { return negativeDirMinDist; }
  public static long getNegativeDirMinTime() { return negativeDirMinTime; }
  public static double getRerouteFactorFirstTolerance() { return rerouteFactorFirstTolerance; }
  public static int getShortTimeCnt() { return shortTimeCnt; }
  public static int getShortTimeMaxDuration() { return shortTimeMaxDuration; }
  public static int getShortTimeSec() { return shortTimeSec; }
  public static int getDirectionApiLimitByCount() { return directionApiLimitByCount; }
  public static int getDirectionApiLimitBySecond() { return directionApiLimitBySecond; }
  public static boolean isDirectionApiServer() { return isDirectionApiServer; }
  public static boolean isDistFromLastReroute() { return isDistFromLastReroute; }
  public static boolean isFirstDelayReroute() { return isFirstDelayReroute; }
  public static boolean isFrequentReroute() { return isFrequentReroute; }
  public static boolean isNegativeRerouteDist() { return isNegativeRerouteDist; }
  public static boolean isRerouteAccuracy() { return isRerouteAccuracy; }
  public static int getMmAcrMagNum() { return mmAcrMagNum; }
  public static int getMmAcrMinAcr() { return mmAcrMinAcr; }
  public static int getMmAcrMmlistSize() { return mmAcrMmlistSize; }
  public static int getMmAcrOverAcr() { return mmAcrOverAcr; }
  public static int getMmAcrToleranceAcr() { return mmAcrToleranceAcr; }
  public static boolean isDirectionApiFlag() { return directionApiFlag; }
  public static double getGuideDistanceFactor() { return guideDistanceFactor; }
  public static double getHeadingFactor() { return headingFactor; }
  public static double getSpeedFactor() { return speedFactor; }
  public static double getMmDistGuidGoalEnd() { return mmDistGuidGoalEnd; }
  public static double getMmFirstToleranceDefaultFactor() { return mmFirstToleranceDefaultFactor; }
  public static int getMmLongTimeCnt() { return longTimeCnt; }
  public static int getMmLongTimeMaxDuration() { return longTimeMaxDuration; }
  public static int getMmLongTimeSec() { return longTimeSec; }

  /**
   * None of the setters check ranges. Only applyDirectionCond filters values, and it does so only
   * for the two limits, before calling a setter.
   */
  public static void setSpeedFactor(double value) {
    speedFactor = value;
  }
  public static void setHeadingFactor(double value) {
    headingFactor = value;
  }
  public static void setGuideDistanceFactor(double value) {
    guideDistanceFactor = value;
  }
  public static void setDirectionApiFlag(boolean isDirectionApiFlag) {
    directionApiFlag = isDirectionApiFlag;
  }
  public static void setRerouteFactorFirstTolerance(double value) {
    rerouteFactorFirstTolerance = value;
  }
  /**
   * loadMmConditions calls these one-line setters, one for each mm_cond key it finds.
   */
  public static void setRerouteExecDistMove(double value) { rerouteExecDistMove = value; }
  public static void setNegativeDirMinTime(long value) { negativeDirMinTime = value; }
  public static void setNegativeDirMinDist(double value) { negativeDirMinDist = value; }
  public static void setMinDistToNearlink(double value) { minDistToNearlink = value; }
  public static void setMinHistoryJudgeReroute(int value) { minHistoryJudgeReroute = value; }
  public static void setShortTimeSec(int value) { shortTimeSec = value; }
  public static void setMiddleTimeSec(int value) { middleTimeSec = value; }
  public static void setMmLongTimeSec(int value) { longTimeSec = value; }
  public static void setShortTimeCnt(int value) { shortTimeCnt = value; }
  public static void setMiddleTimeCnt(int value) { middleTimeCnt = value; }
  public static void setMmLongTimeCnt(int value) { longTimeCnt = value; }
  public static void setShortTimeMaxDuration(int value) { shortTimeMaxDuration = value; }
  public static void setMiddleTimeMaxDuration(int value) { middleTimeMaxDuration = value; }
  public static void setMmLongTimeMaxDuration(int value) { longTimeMaxDuration = value; }
  public static void setMmAcrMmlistSize(int value) { mmAcrMmlistSize = value; }
  public static void setMmAcrMinAcr(int value) { mmAcrMinAcr = value; }
  public static void setMmAcrMagNum(int value) { mmAcrMagNum = value; }
  public static void setMmAcrToleranceAcr(int value) { mmAcrToleranceAcr  = value; }
  public static void setMmAcrOverAcr(int value) { mmAcrOverAcr = value; }
  public static void setMmFirstToleranceDefaultFactor(double value) { mmFirstToleranceDefaultFactor = value; }
  public static void setMmDistGuidGoalEnd(double value) { mmDistGuidGoalEnd = value; }
  public static void setIsDirectionApiServer(boolean value) { isDirectionApiServer = value; }
  public static void setIsFrequentReroute(boolean value) { isFrequentReroute = value; }
  public static void setIsNegativeRerouteDist(boolean value) { isNegativeRerouteDist = value; }
  public static void setIsRerouteAccuracy(boolean value) { isRerouteAccuracy = value; }
  public static void setIsDistFromLastReroute(boolean value) { isDistFromLastReroute = value; }
  public static void setIsFirstDelayReroute(boolean value) { isFirstDelayReroute = value; }

  /**
   * Builds a new loader on each call. All parse and lookup errors are caught and logged inside the
   * loader, so no exception reaches the caller.
   */
  public static void loadDirectionApiCond(String jsonStr) {
    new DirectionCondLoader().loadFromJson(jsonStr);
  }
  public static boolean isDirectionApiHeadingEnable() {
    return directionApiHeadingEnable;
  }
  public static boolean isDirectionApiLimitHeadingRequest() {
    return directionApiLimitHeadingRequest;
  }
  public static boolean isDirectionApiHeadingOnlyReroute() {
    return directionApiHeadingOnlyReroute;
  }

  public static void setDirectionApiHeadingEnable(boolean bVal) {
    directionApiHeadingEnable = bVal;
  }
  public static void setDirectionApiLimitHeadingRequest(boolean bVal) {
    directionApiLimitHeadingRequest = bVal;
  }
  public static void setDirectionApiHeadingOnlyReroute(boolean bVal) {
    directionApiHeadingOnlyReroute = bVal;
  }
  public static void setDirectionApiLimitByCount(int value) {
    directionApiLimitByCount = value;
  }
  public static void setDirectionApiLimitBySecond(int value) {
    directionApiLimitBySecond = value;
  }

  /**
   * Delegates to parseOptionalInt, so the null-on-failure rule there applies here too.
   */
  public static Integer parseIntValue(JsonNode node, String jsonElement) {
    return parseOptionalInt(node, jsonElement);
  }

  // Reads an integer element; null when it is missing, empty or not a number
  @Nullable
  public static Integer parseOptionalInt(@NonNull JsonNode node, @NonNull String jsonElement) {
    // JsonNode.path never returns null. A missing element yields a missing node whose text is
    // empty, so the missing case falls into the else branch and returns null.
    String text = node.path(jsonElement).asText();
    if (text != null && !text.isEmpty()) {
      try {
        // A numeric node such as 3, or the text "3", parses to 3. Text like "1.5" or "abc" throws,
        // and the catch logs it and falls through to return null.
        return Integer.parseInt(text);
      } catch (Exception ex) {
        Logger2.error("directionCond", "parseIntWithCheck[" + jsonElement + "] parseInt Error!: [" + text + "]");
      }
    } else {
      Logger2.error("directionCond", "parseIntWithCheck[" + jsonElement + "] Invalid Value Error!: [" + text + "]");
    }
    return null;
  }

  /**
   * direction_api_cond JSON ---> direction API conditions
   */
  public static class DirectionCondLoader extends ApiResponseParser {
    /**
     * Gains parseJson from ApiResponseParser; this class adds no state of its own.
     */
    public DirectionCondLoader() {
      super();
    }

    /**
     * Expects the path data.direction_api_cond. A null root skips all work, and an exception
     * anywhere in the lookup is caught and logged instead of being thrown.
     */
    public void loadFromJson(String jsonStr) {
      try {
        // API response JSON text ---> node parse
        JsonNode nRootNode = parseJson(jsonStr);

        // Data Node ---> Condition Node Parse
        JsonNode nCondNode = null;
        if (nRootNode != null) {
          // direction_api_cond
          nRootNode = nRootNode.get("data");
          nCondNode = nRootNode.get("direction_api_cond");
          if (nCondNode != null) {
            // Reached only when direction_api_cond exists. When it is absent, the current settings
            // are logged unchanged so the values in effect are still recorded.
            applyDirectionCond(nCondNode);
          }
          else {
            Logger2.error("directionCond", "ediaApiUserLogin direction_api_cond is not exist.");
            Logger2.error("directionCond", describeDirectionConditions());
          }
        }
      } catch (Exception ex) {
        Logger2.error("directionCond", "Error! loadJson() : " + ex);
      }
    }

    /**
     * All six elements are parsed first, then applied one by one. A null from parseIntValue means
     * missing or unparsable, and that setting keeps its current value.
     */
    public final void applyDirectionCond(JsonNode nCondNode) {
      try {   // Overall Catch
        // ------------------------------------------------------
        // JSON String ---> Parsing ---> Integer (null when invalid)
        // ------------------------------------------------------
        Integer isApiEdiaServer = parseIntValue(nCondNode, "is_api_edia_server");
        Integer isHeadingEnable = parseIntValue(nCondNode, "is_heading_enable");
        Integer isHeadingOnlyReroute = parseIntValue(nCondNode, "is_heading_only_relroute");
        Integer isLimitCommRequest = parseIntValue(nCondNode, "is_limit_heading_request");
        Integer limitBySecond = parseIntValue(nCondNode, "limit_by_second");
        Integer limitByCount = parseIntValue(nCondNode, "limit_by_count");

        // ------------------------------------------------------
        // Data ---> Action Content Setting
        // ------------------------------------------------------

        // is_api_edia_server
        if (isApiEdiaServer != null) {
          // Any non-zero integer enables this flag. For example, 2 gives true and 0 gives false.
          setIsDirectionApiServer((isApiEdiaServer != 0));
        }

        // is_heading_enable
        if (isHeadingEnable != null) {
          // Unlike the other flags, this one needs exactly 1. A value of 2 enables
          // is_api_edia_server, is_heading_only_relroute and is_limit_heading_request, but turns
          // heading off here.
          setDirectionApiHeadingEnable((isHeadingEnable == 1));
        }

        // is_heading_only_relroute
        if (isHeadingOnlyReroute != null) {
          setDirectionApiHeadingOnlyReroute((isHeadingOnlyReroute != 0));
        }

        // is_limit_heading_request
        if (isLimitCommRequest != null) {
          setDirectionApiLimitHeadingRequest((isLimitCommRequest != 0));
        }

        // limit_by_second
        if (limitBySecond != null && limitBySecond >= 0) {
          // The >= 0 check lets 0 through but ignores -1, so a negative limit leaves the previous
          // limit in place.
          setDirectionApiLimitBySecond(limitBySecond);
        }

        // limit_by_count
        if (limitByCount != null && limitByCount >= 0) {
          setDirectionApiLimitByCount(limitByCount);
        }

        // ------------------------------------------------------
        // Output Final Data in LogCat

        Logger2.error("directionCond",describeDirectionConditions());

        // ------------------------------------------------------
      } catch (Exception ex) {
        // Setters run in order, so if an exception arrives after some setters have run, those
        // earlier values stay applied.
        Logger2.error("directionCond", "Error! loadJson() : " + ex);
      }
    }
  }

  /**
   * Both loadFromJson and applyDirectionCond log the state through this method, so a single call
   * site controls the format.
   */
  public static String describeDirectionConditions() {
    return describeHeadingConditions();
  }
  /**
   * Reads the values through the getters, so the text matches what callers of those getters see at
   * the moment of the call.
   */
  public static String describeHeadingConditions() {
    // Heading conditions ---> Internal State Output
    return "ConsiderHeading DirectionAPI Heading Conditions (non error.) ----> \n" +
            " is_direction_api_server: " + isDirectionApiServer() + "\n" +
            " IS_DIRECTION_API_HEADING_ENABLE: " + isDirectionApiHeadingEnable() + "\n" +
            " IS_DIRECTION_API_HEADING_ONLY_REROUTE: " + isDirectionApiHeadingOnlyReroute() + "\n" +
            " IS_DIRECTION_API_LIMIT_HEADING_REQUEST: " + isDirectionApiLimitHeadingRequest() + "\n" +
            " IS_DIRECTION_API_LIMIT_BY_SECOND: " + getDirectionApiLimitBySecond() + "\n" +
            " IS_DIRECTION_API_LIMIT_BY_COUNT: " + getDirectionApiLimitByCount() +
            "\n---------------------------------------------------->";
  }
  //********************************
  public static class MmCondParser extends JsonParserBase {
    /**
     * Null until loadMmCondJson runs. Before that, hasMmCondKey returns false and getMmCondValue
     * returns null.
     */
    public JsonNode mmCondNode;
    /**
     * Written only when hasMmCondKey finds a key, so a failed lookup leaves the previous match in
     * place.
     */
    public String  matchedKey  = null;
    // constructor
    public MmCondParser() {
      super();
    }

    // null key reads the key last matched by hasMmCondKey
    public String getMmCondValue(String getKey) {
      // Passing null reads matchedKey. Because loadMmConditions calls this only after hasMmCondKey
      // returns true, the null form reads exactly the key that was just checked.
      String retVal = null;
      if (getKey == null) getKey = matchedKey;
      if ((mmCondNode != null) && (mmCondNode.get(getKey) != null)) {
        // asText turns a numeric node such as 80 into "80". That lets the caller parse every value
        // from text, whatever its JSON type.
        retVal = mmCondNode.get(getKey).asText();
      }
      return retVal;
    }

    /**
     * Must be called before getMmCondValue(null), because that is what records the key the null
     * form will read.
     */
    public boolean hasMmCondKey(String key) {
      if ((mmCondNode != null) && (mmCondNode.get(key) != null)) {
        matchedKey = key;
        return true;
      }
      return false;
    }

    /**
     * Replaces any earlier mmCondNode with data.mm_cond from the new JSON. The parser therefore
     * reflects only the most recent load.
     */
    public void loadMmCondJson(String jsonStr) {
      JsonNode rootNode = parseJson(jsonStr);
      JsonNode dataNode = rootNode.get("data");
      mmCondNode = dataNode.get("mm_cond");
    }
  }

  /**
   * Reads the fields directly and labels each with its mm_cond key name. This lets a logged dump
   * be compared line by line with the JSON that loadMmConditions consumed.
   */
  public static String describeMmConditions() {
    return  "is_direction_api_server: " + isDirectionApiServer + "\n" +
            " is_frequent_reroute: " + isFrequentReroute + "\n" +
            " is_negative_reroute_dist: " + isNegativeRerouteDist + "\n" +
            " is_reroute_accuracy: " + isRerouteAccuracy + "\n" +
            " is_dist_from_last_reroute: " + isDistFromLastReroute + "\n" +
            " is_first_delay_reroute: " + isFirstDelayReroute + "\n" +
            " mm_min_dist_to_nearlink: " + minDistToNearlink + "\n" +
            " mm_min_history_judge_reroute: " + minHistoryJudgeReroute + "\n" +
            " mm_negative_dir_min_time: " + negativeDirMinTime + "\n" +
            " mm_negative_dir_min_dist: " + negativeDirMinDist + "\n" +
            " mm_short_time_sec: " + shortTimeSec + "\n" +
            " mm_short_time_cnt: " + shortTimeCnt + "\n" +
            " mm_short_time_max_duration: " + shortTimeMaxDuration + "\n" +
            " mm_middle_time_sec: " + middleTimeSec + "\n" +
            " mm_middle_time_cnt: " + middleTimeCnt + "\n" +
            " mm_middle_time_max_duration: " + middleTimeMaxDuration + "\n" +
            " mm_long_time_sec: " + longTimeSec + "\n" +
            " mm_long_time_cnt: " + longTimeCnt + "\n" +
            " mm_long_time_max_duration: " + longTimeMaxDuration + "\n" +
            " mm_acr_mmlist_size: " + mmAcrMmlistSize + "\n" +
            " mm_acr_min_acr: " + mmAcrMinAcr + "\n" +
            " mm_acr_mag_num: " + mmAcrMagNum + "\n" +
            " mm_acr_tolerance_acr: " + mmAcrToleranceAcr + "\n" +
            " mm_acr_over_acr: " + mmAcrOverAcr + "\n" +
            " mm_reroute_exec_dist_move: " + rerouteExecDistMove + "\n" +
            " mm_reroute_factor_first_tolerance: " + rerouteFactorFirstTolerance + "\n" +
            " mm_dist_guid_goal_end: " + mmDistGuidGoalEnd + "\n" +
            " mm_first_tolerance_default_factor: " + mmFirstToleranceDefaultFactor;
  }

  /**
   * Each key follows the same steps: test with hasMmCondKey, read with getMmCondValue(null),
   * parse, then call the setter. Keys absent from mm_cond keep their current values.
   */
  public static void loadMmConditions(String jsonStr) {
    // data ---> mm_cond ---> [parameter] ---> Settings accept
    MmCondParser mmCondParser = new MmCondParser();
    // Keys are handled in a fixed order. If a parse throws, the exception leaves this method, and
    // the keys handled before it stay applied.
    mmCondParser.loadMmCondJson(jsonStr);
    String value = null;

    // is_direction_api_server---------------------------------
    if (mmCondParser.hasMmCondKey("is_direction_api_server")) {
      // The null argument reads matchedKey, which the hasMmCondKey call just above has set to
      // is_direction_api_server.
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        // Integer.parseInt must succeed first, then 0 maps to false and any other integer to true.
        // For example, "1" or "2" gives true and "0" gives false.
        setIsDirectionApiServer(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // is_frequent_reroute---------------------------------
    if (mmCondParser.hasMmCondKey("is_frequent_reroute")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setIsFrequentReroute(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // is_negative_reroute_dist---------------------------------
    if (mmCondParser.hasMmCondKey("is_negative_reroute_dist")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setIsNegativeRerouteDist(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // is_reroute_accuracy---------------------------------
    if (mmCondParser.hasMmCondKey("is_reroute_accuracy")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setIsRerouteAccuracy(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // is_dist_from_last_reroute---------------------------------
    if (mmCondParser.hasMmCondKey("is_dist_from_last_reroute")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setIsDistFromLastReroute(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // is_first_delay_reroute---------------------------------
    if (mmCondParser.hasMmCondKey("is_first_delay_reroute")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setIsFirstDelayReroute(Integer.parseInt(value) == 0 ? false : true);
      }
    }

    // mm_min_dist_to_nearlink---------------------------------
    if (mmCondParser.hasMmCondKey("mm_min_dist_to_nearlink")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        // Distance thresholds are parsed as double, so decimal text is accepted here but would not
        // be for the int keys.
        setMinDistToNearlink(Double.parseDouble(value));
      }
    }
    // mm_min_history_judge_reroute
    if (mmCondParser.hasMmCondKey("mm_min_history_judge_reroute")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMinHistoryJudgeReroute(Integer.parseInt(value));
      }
    }
    // mm_negative_dir_min_time
    if (mmCondParser.hasMmCondKey("mm_negative_dir_min_time")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        // Parsed with Long.parseLong to match the long field; with the default this holds 15000.
        setNegativeDirMinTime(Long.parseLong(value));
      }
    }
    // mm_negative_dir_min_dist
    if (mmCondParser.hasMmCondKey("mm_negative_dir_min_dist")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setNegativeDirMinDist(Double.parseDouble(value));
      }
    }
    // mm_short_time_sec
    if (mmCondParser.hasMmCondKey("mm_short_time_sec")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setShortTimeSec(Integer.parseInt(value));
      }
    }
    // mm_short_time_cnt
    if (mmCondParser.hasMmCondKey("mm_short_time_cnt")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setShortTimeCnt(Integer.parseInt(value));
      }
    }
    // mm_short_time_max_duration
    if (mmCondParser.hasMmCondKey("mm_short_time_max_duration")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setShortTimeMaxDuration(Integer.parseInt(value));
      }
    }
    // mm_middle_time_sec
    if (mmCondParser.hasMmCondKey("mm_middle_time_sec")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMiddleTimeSec(Integer.parseInt(value));
      }
    }
    // mm_middle_time_cnt
    if (mmCondParser.hasMmCondKey("mm_middle_time_cnt")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMiddleTimeCnt(Integer.parseInt(value));
      }
    }
    // mm_middle_time_max_duration
    if (mmCondParser.hasMmCondKey("mm_middle_time_max_duration")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMiddleTimeMaxDuration(Integer.parseInt(value));
      }
    }
    // mm_long_time_sec
    if (mmCondParser.hasMmCondKey("mm_long_time_sec")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        // The key mm_long_time_sec reaches the longTimeSec field through setMmLongTimeSec. The
        // same prefix mismatch applies to the other two long-tier keys.
        setMmLongTimeSec(Integer.parseInt(value));
      }
    }
    // mm_long_time_cnt
    if (mmCondParser.hasMmCondKey("mm_long_time_cnt")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmLongTimeCnt(Integer.parseInt(value));
      }
    }
    // mm_long_time_max_duration
    if (mmCondParser.hasMmCondKey("mm_long_time_max_duration")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmLongTimeMaxDuration(Integer.parseInt(value));
      }
    }
    // mm_acr_mmlist_size
    if (mmCondParser.hasMmCondKey("mm_acr_mmlist_size")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmAcrMmlistSize(Integer.parseInt(value));
      }
    }
    // mm_acr_min_acr
    if (mmCondParser.hasMmCondKey("mm_acr_min_acr")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmAcrMinAcr(Integer.parseInt(value));
      }
    }
    // mm_acr_mag_num
    if (mmCondParser.hasMmCondKey("mm_acr_mag_num")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmAcrMagNum(Integer.parseInt(value));
      }
    }
    // mm_acr_tolerance_acr
    if (mmCondParser.hasMmCondKey("mm_acr_tolerance_acr")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmAcrToleranceAcr(Integer.parseInt(value));
      }
    }
    // mm_acr_over_acr
    if (mmCondParser.hasMmCondKey("mm_acr_over_acr")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmAcrOverAcr(Integer.parseInt(value));
      }
    }
    // mm_reroute_exec_dist_move
    if (mmCondParser.hasMmCondKey("mm_reroute_exec_dist_move")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setRerouteExecDistMove(Double.parseDouble(value));
      }
    }
    // mm_reroute_factor_first_tolerance
    if (mmCondParser.hasMmCondKey("mm_reroute_factor_first_tolerance")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setRerouteFactorFirstTolerance(Double.parseDouble(value));
      }
    }
    // mm_dist_guid_goal_end
    if (mmCondParser.hasMmCondKey("mm_dist_guid_goal_end")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        setMmDistGuidGoalEnd(Double.parseDouble(value));
      }
    }
    // mm_first_tolerance_default_factor
    if (mmCondParser.hasMmCondKey("mm_first_tolerance_default_factor")) {
      value = mmCondParser.getMmCondValue(null);
      if (value != null) {
        // Last key handled. Nothing here logs the result, so a caller wanting a record would need
        // describeMmConditions.
        setMmFirstToleranceDefaultFactor(Double.parseDouble(value));
      }
    }
  }

  static {
    //HashMap initialization
    directionNameToCode = new HashMap<>();

    // Filled once when the class loads. The named directions map to codes 11 through 30, so
    // "turn-left" gives 12 and "ferry-train" gives 30.
    directionNameToCode.put("", 0);
    directionNameToCode.put("straight", 11);
    directionNameToCode.put("turn-left", 12);
    directionNameToCode.put("turn-slight-left", 13);
    directionNameToCode.put("turn-sharp-left", 14);
    directionNameToCode.put("turn-right", 15);
    directionNameToCode.put("turn-slight-right", 16);
    directionNameToCode.put("turn-sharp-right", 17);
    directionNameToCode.put("merge", 18);
    directionNameToCode.put("fork-left", 19);
    directionNameToCode.put("fork-right", 20);
    directionNameToCode.put("ramp-left", 21);
    directionNameToCode.put("ramp-right", 22);
    directionNameToCode.put("uturn-left", 23);
    directionNameToCode.put("uturn-right", 24);
    directionNameToCode.put("roundabout-left", 25);
    directionNameToCode.put("roundabout-right", 26);
    directionNameToCode.put("keep-left", 27);
    directionNameToCode.put("keep-right", 28);
    directionNameToCode.put("ferry", 29);
    directionNameToCode.put("ferry-train", 30);


    // Keyed by code from 0 to 51. A lookup chains through both maps, so "turn-left" gives 12,
    // which gives "img_naviarrow_turn-left.png"; codes outside 0 to 51 find no entry.
    iconFileByCode = new HashMap<>();

    // Codes 0, 11, 50 and 51 all map to the same straight-arrow file.
    iconFileByCode.put(0, "img_naviarrow_straight.png");
    iconFileByCode.put(1, "img_map_start.png");
    iconFileByCode.put(2, "img_naviarrow_goal.png");
    iconFileByCode.put(3, "turn_w1.png");
    iconFileByCode.put(4, "turn_w2.png");
    iconFileByCode.put(5, "turn_w3.png");
    iconFileByCode.put(6, "turn_w4.png");
    iconFileByCode.put(7, "turn_w5.png");
    iconFileByCode.put(8, "turn_w6.png");
    iconFileByCode.put(9, "turn_w7.png");
    iconFileByCode.put(10, "turn_w8.png");
    iconFileByCode.put(11, "img_naviarrow_straight.png");
    iconFileByCode.put(12, "img_naviarrow_turn-left.png");
    iconFileByCode.put(13, "img_naviarrow_turn-slight-left.png");
    iconFileByCode.put(14, "img_naviarrow_turn-sharp-left.png");
    iconFileByCode.put(15, "img_naviarrow_turn-right.png");
    iconFileByCode.put(16, "img_naviarrow_turn-slight-right.png");
    iconFileByCode.put(17, "img_naviarrow_turn-sharp-right.png");
    // Code 18 comes from "merge" in the name map, and the file name is used here exactly as
    // written.
    iconFileByCode.put(18, "img_naviarrow_marge.png");
    iconFileByCode.put(19, "img_naviarrow_fork-left.png");
    iconFileByCode.put(20, "img_naviarrow_fork-right.png");
    iconFileByCode.put(21, "img_naviarrow_ramp-left.png");
    iconFileByCode.put(22, "img_naviarrow_ramp-right.png");
    iconFileByCode.put(23, "img_naviarrow_uturn-left.png");
    iconFileByCode.put(24, "img_naviarrow_uturn-right.png");
    iconFileByCode.put(25, "img_naviarrow_roundabout-left.png");
    iconFileByCode.put(26, "img_naviarrow_roundabout-right.png");
    iconFileByCode.put(27, "img_naviarrow_keep-left.png");
    iconFileByCode.put(28, "img_naviarrow_keep-right.png");
    iconFileByCode.put(29, "img_naviarrow_ferry.png");
    iconFileByCode.put(30, "img_naviarrow_ferry-train.png");
    // Codes 31 through 35 share one file and 36 through 40 share another. No name in
    // directionNameToCode produces these codes, so they can be reached only by code.
    iconFileByCode.put(31, "img_naviarrow_oudan.png");
    iconFileByCode.put(32, "img_naviarrow_oudan.png");
    iconFileByCode.put(33, "img_naviarrow_oudan.png");
    iconFileByCode.put(34, "img_naviarrow_oudan.png");
    iconFileByCode.put(35, "img_naviarrow_oudan.png");
    iconFileByCode.put(36, "img_naviarrow_road.png");
    iconFileByCode.put(37, "img_naviarrow_road.png");
    iconFileByCode.put(38, "img_naviarrow_road.png");
    iconFileByCode.put(39, "img_naviarrow_road.png");
    iconFileByCode.put(40, "img_naviarrow_road.png");
    iconFileByCode.put(41, "img_naviarrow_up.png");
    iconFileByCode.put(42, "img_naviarrow_down.png");
    iconFileByCode.put(43, "img_naviarrow_Bridge_up.png");
    iconFileByCode.put(44, "img_naviarrow_Bridge_down.png");
    iconFileByCode.put(45, "img_naviarrow_escalator_up.png");
    iconFileByCode.put(46, "img_naviarrow_escalator_down.png");
    iconFileByCode.put(47, "img_naviarrow_elevator_up.png");
    iconFileByCode.put(48, "img_naviarrow_elevator_down.png");
    iconFileByCode.put(49, "img_naviarrow_house.png");
    iconFileByCode.put(50, "img_naviarrow_straight.png");
    iconFileByCode.put(51, "img_naviarrow_straight.png");
  }

}
