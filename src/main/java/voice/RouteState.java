/*
 * Mutable record of route and guidance state: many int, double and string fields with plain
 * accessors, a list of LatLng corners, and a nested set of boolean check flags. Some accessors
 * lock the instance and others do not. The only logic builds a box around a point, sized by
 * nodeCount, and tests points against it. addCurrentPoint or addRangePoints must run exactly once
 * before containsPoint can return true.
 */
package voice;

import com.google.android.gms.maps.model.LatLng;

import app.util.GeoUtils;

import java.util.ArrayList;
import java.util.List;

public class RouteState {
    /**
     * No setter in this class checks a range or updates any other field, so each int starts at 0
     * and holds whatever value was last set.
     */
    public int lanePosition;
    public int direction;
    public int turnAngle;
    public int distanceToNext;
    public int remainingDistance;
    public int guideType;
    public int routeState;
    public int stepIndex;
    /**
     * These two are the point that addCurrentPoint boxes. When both equal -1.0, the position
     * counts as unset and no box is built.
     */
    public double latitude;
    public double longitude;
    public int speedKmh;
    public int zoomLevel;
    public int priority;
    public int scale;
    public int phase;
    public int queueCount;
    public int routeCount;
    public int segmentCount;
    public int turnCount;
    public int unitCount;
    public int voiceCount;
    public int warningCount;
    public int xOffset;
    public int yOffset;
    public int zoneIndex;
    public int altitude;
    public int baseHeading;
    public int cursor;
    public int distance;
    public int errorCode;
    public int frameCount;
    public int gpsCount;
    public int headingCount;
    public int interval;
    public int jumpCount;
    public int keyCount;
    public int lapCount;
    public int mode;
    /**
     * Besides its accessors, nodeCount sets the half-size of the box built by addRangePoints.
     */
    public int nodeCount;
    public String imageName;
    public String pointName;
    /**
     * Holds the corners appended by addRangePoints. Nothing in this class clears the list, and
     * because the field is public and non-final it can be replaced, including with null, which
     * containsPoint tolerates.
     */
    public List<LatLng> routePoints = new ArrayList<>();
    /**
     * These three are static and non-final, so changing one changes the box size for every
     * RouteState built afterwards and for any later addRangePoints call.
     */
    public static double distanceScale = 1.2D;
    /**
     * Worked numbers: with nodeCount 10, range is 10 * 1.2 = 12, so the latitude offset is 12 *
     * 8.983e-6 ≈ 1.078e-4 degrees and the longitude offset is 12 * 1.106e-5 ≈ 1.327e-4 degrees.
     */
    public static double latDegPerMeter = 8.983152841195214E-6D;
    public static double lngDegPerMeter = 1.105924573132149E-5D;
    public boolean active;
    public int speed;
    public long timestamp;
    /**
     * Each RouteState gets its own RouteFlags instance, with every flag starting false.
     */
    public RouteFlags flags = new RouteFlags();

    public int getLanePosition() {
        return this.lanePosition;
    }

    public void setLanePosition(int lanePosition) {
        this.lanePosition = lanePosition;
    }

    public int getDirection() {
        return this.direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getTurnAngle() {
        return this.turnAngle;
    }

    public void setTurnAngle(int turnAngle) {
        this.turnAngle = turnAngle;
    }

    public int getDistanceToNext() {
        return this.distanceToNext;
    }

    public void setDistanceToNext(int distanceToNext) {
        this.distanceToNext = distanceToNext;
    }

    public int getRemainingDistance() {
        return this.remainingDistance;
    }

    public void setRemainingDistance(int remainingDistance) {
        this.remainingDistance = remainingDistance;
    }

    public int getGuideType() {
        return this.guideType;
    }

    public void setGuideType(int guideType) {
        this.guideType = guideType;
    }

    public int getRouteState() {
        return this.routeState;
    }

    public void setRouteState(int routeState) {
        this.routeState = routeState;
    }

    public int getStepIndex() {
        return this.stepIndex;
    }

    public void setStepIndex(int stepIndex) {
        this.stepIndex = stepIndex;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getSpeedKmh() {
        return this.speedKmh;
    }

    public void setSpeedKmh(int speedKmh) {
        this.speedKmh = speedKmh;
    }

    public int getZoomLevel() {
        return this.zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Accessors marked synchronized lock this instance. The plain ones do not, so only the
     * synchronized fields get the lock's visibility guarantee between threads.
     */
    public synchronized int getScale() {
        return this.scale;
    }

    public synchronized void setScale(int scale) {
        this.scale = scale;
    }

    public synchronized int getPhase() {
        return this.phase;
    }

    public synchronized void setPhase(int phase) {
        this.phase = phase;
    }

    public int getQueueCount() {
        return this.queueCount;
    }

    public void setQueueCount(int queueCount) {
        this.queueCount = queueCount;
    }

    public synchronized int getRouteCount() {
        return this.routeCount;
    }

    public synchronized void setRouteCount(int routeCount) {
        this.routeCount = routeCount;
    }

    public synchronized int getSegmentCount() {
        return this.segmentCount;
    }

    public synchronized void setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public synchronized int getTurnCount() {
        return this.turnCount;
    }

    public synchronized void setTurnCount(int turnCount) {
        this.turnCount = turnCount;
    }

    public synchronized int getUnitCount() {
        return this.unitCount;
    }

    public synchronized void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public int getVoiceCount() {
        return this.voiceCount;
    }

    public void setVoiceCount(int voiceCount) {
        this.voiceCount = voiceCount;
    }

    public int getWarningCount() {
        return this.warningCount;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    public int getXOffset() {
        return this.xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return this.yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public int getZoneIndex() {
        return this.zoneIndex;
    }

    public void setZoneIndex(int zoneIndex) {
        this.zoneIndex = zoneIndex;
    }

    public synchronized int getAltitude() {
        return this.altitude;
    }

    public synchronized void setAltitude(int altitude) {
        this.altitude = altitude;
    }

    public int getBaseHeading() {
        return this.baseHeading;
    }

    public void setBaseHeading(int baseHeading) {
        this.baseHeading = baseHeading;
    }

    /**
     * cursor, gpsCount, headingCount and jumpCount have setters but no getters in this class, so
     * they can be read only through their public fields.
     */
    public synchronized void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public synchronized int getDistance() {
        return this.distance;
    }

    public synchronized void setDistance(int distance) {
        this.distance = distance;
    }

    public synchronized int getErrorCode() {
        return this.errorCode;
    }

    public synchronized void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public synchronized int getFrameCount() {
        return this.frameCount;
    }

    public synchronized void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public synchronized void setGpsCount(int gpsCount) {
        this.gpsCount = gpsCount;
    }

    public synchronized void setHeadingCount(int headingCount) {
        this.headingCount = headingCount;
    }

    public int getInterval() {
        return this.interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setJumpCount(int jumpCount) {
        this.jumpCount = jumpCount;
    }

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getNodeCount() {
        return this.nodeCount;
    }

    public void setNodeCount(int nodeCount) {
        this.nodeCount = nodeCount;
    }

    public String getImageName() {
        return this.imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getPointName() {
        return this.pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    /**
     * The active flag starts false. Nothing in this class sets it except setActive.
     */
    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getSpeed() {
        return this.speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Returns true only when the list holds exactly two points, and then delegates to
     * GeoUtils.isInsideBounds with those two corners. A second addRangePoints call makes four
     * points, and this method then returns false for every point.
     */
    public boolean containsPoint(LatLng point) {
        return this.routePoints != null && 2 == this.routePoints.size() ? GeoUtils.isInsideBounds(point, this.routePoints) : false;
    }

    public void addCurrentPoint() {
        // Boxes the stored latitude and longitude. Call this only after both are set, or the box
        // is built around 0, 0.
        this.addRangePoints(this.latitude, this.longitude);
    }

    // Adds two opposite corners of a box around the given point
    public void addRangePoints(double lat, double lng) {
        // The box is skipped only when both coordinates are -1.0. If just one is -1.0, points are
        // still added.
        if (lat != -1.0D || lng != -1.0D) {
            // nodeCount 0 gives range 0, so both corners equal the given point. A negative
            // nodeCount swaps which corner is lower.
            double range = this.getNodeCount() * distanceScale;
            // The first corner has the lower latitude and longitude and the second the higher, as
            // long as range is positive.
            this.routePoints.add(new LatLng(lat - latDegPerMeter * range, lng - lngDegPerMeter * range));
            this.routePoints.add(new LatLng(lat + latDegPerMeter * range, lng + lngDegPerMeter * range));
        }
    }

    /**
     * Inner, non-static class, so every instance is tied to the RouteState that created it. All
     * flags are plain public booleans with no logic here.
     */
    public class RouteFlags {
        public boolean checkTimeOfDay;
        public boolean checkTimeWindow;
        public boolean checkWeekday;
        public boolean checkLocation;
        public boolean checkRegion;
        public boolean checkElapsedTime;
        public boolean checkElapsedSinceTrip;
        public boolean checkMinA;
        public boolean checkMinZ;
        public boolean checkMinCount;
        public boolean checkXRange;
        public boolean checkRouteCount;
        public boolean checkDistance;
        public boolean checkStatus;
        public boolean checkKind;
        public boolean checkBearing;
        public boolean checkCount;
        public boolean checkCode;
        public boolean checkDayType;
        public boolean checkBandB;
        public boolean checkSpeedBand;
        public boolean checkCounter;
        public boolean checkGpsCount;
        public boolean checkHeadingCount;
        public boolean checkNothing;
        public boolean checkMoving;
        public boolean checkNever;
        public boolean checkXCoord;
        public boolean checkElapsedSinceStart;
        public boolean checkCategory;
        public boolean checkMinLevel;
        public boolean checkCooldown;
    }
}
