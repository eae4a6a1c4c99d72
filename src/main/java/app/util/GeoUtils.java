/*
 * Provides static geometry helpers for map matching and rerouting: sphere bearings and distances,
 * flat metre offsets of LatLng points, segment projection, bounds boxes and turn checks. The
 * offset helpers end in offsetPoint, which converts metres with metersToLatDegrees and
 * metersToLngDegrees. isGpsDataTolerable averages the raw fixes in a MapMatcher history queue and
 * derives a tolerance box from speed, bearing and interval. It then hands that box to
 * isOutOfRerouteBound. Both read their scan length from DirectionConditions.mmAcrMmlistSize.
 */
package app.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import app.direction.DirectionConditions;
import app.mapmatch.LocationFix;
import app.mapmatch.MapMatcher;

/* 角度計算、距離計算などのViewと無関係なユーティリティメソッド集積*/
public class GeoUtils {

	/**
	 *
	 * @param earth_lat
	 * @param earth_lon
	 * @param bearing_lat
	 * @param bearing_lon
	 * @return
	 */
	public static double calcBearing(double earth_lat, double earth_lon,
			double bearing_lat, double bearing_lon) {
		// 大円コース計算式
		double r_earth_lat = Math.toRadians(earth_lat);
		double r_bearing_lat = Math.toRadians(bearing_lat);
		double d_lon = Math.toRadians(bearing_lon)
				- Math.toRadians(earth_lon);
		double y = Math.sin(d_lon)
				* Math.cos(r_bearing_lat);
		double x = Math.cos(r_earth_lat)
				* Math.sin(r_bearing_lat) - Math.sin(r_earth_lat)
				* Math.cos(r_bearing_lat)
				* Math.cos(d_lon);
		// atan2 yields −180..180. Adding 360 and taking the remainder maps the result to 0..360,
		// so −90 becomes 270.
		double brng = Math.toDegrees(Math.atan2(y, x));
		double azimuth = Math.abs((brng + 360)%360);
		// A fixed 0.5/3600 degree is added to every result. From (0,0) to (0,1), y is sin 1° and x
		// is 0, so the result is 90 + 0.5/3600.
		return azimuth + 0.5 / 3600;

	}

	public static double calcBearingBetween(LatLng src, LatLng dest) {
		return calcBearing(src.latitude, src.longitude, dest.latitude, dest.longitude);
	}

	public static double calcDistance(LatLng src, LatLng dest) {
		double distance = 0;
		// Uses the spherical law of cosines with r = 6378137 m. A null argument gives 0.
		if( src != null && dest != null) {
			// ラジアンに変換
			double r_src_lat = Math.toRadians(src.latitude);
			double r_src_lng = Math.toRadians(src.longitude);
			double r_dest_lat = Math.toRadians(dest.latitude);
			double r_dest_lng = Math.toRadians(dest.longitude);
			double r = 6378137.0;
			if (r_src_lat == r_dest_lat && r_src_lng == r_dest_lng) {
				// 同一地点の場合
				distance = 0.0;
			} else {
				double val = Math.sin(r_src_lat) * Math.sin(r_dest_lat) +
						Math.cos(r_src_lat) * Math.cos(r_dest_lat) * Math.cos(r_dest_lng - r_src_lng);
				// Rounding can push the cosine just above 1, where acos returns NaN. Clamping it
				// to 1 yields 0 m.
				if (val > 1.0) {
					Logger2.debug("calcDistanceSimple", "acos(>1.0)=" + Math.acos(val));
					val = 1.0;
				}

				// 2地点間の距離（ｍ）
				distance = Math.acos(val) * r;
			}

			// Any NaN still left is reported as 0 instead of being returned.
			if (Double.isNaN(distance)) {
				Logger2.debug("calcDistanceSimple", "isNaN in");
				distance = 0.0;
			}
		}
		return distance;
	}

	/**
	 *
	 * @param srcBearing
	 * @param mode
	 * 				１：sin成分
	 * 				２：cos成分
	 * @param duration
	 * @param speedMps
	 * @return
	 */
	public static double calcOffsetComponent(double srcBearing, int mode, double duration, double speedMps) {
		// Mode 1 scales |sin bearing| and mode 2 scales |cos bearing| by speed × duration, and any
		// other mode returns 0. For a bearing of 30°, 10 m/s and 2 s, mode 1 gives 10 m and mode 2
		// about 17.32 m.
		double distance = 0.0;
		if( mode == 1 ) {
			distance = Math.abs(Math.sin(Math.toRadians(srcBearing))) * (speedMps * duration);
		}
		else if( mode == 2 ) {
			distance = Math.abs(Math.cos(Math.toRadians(srcBearing))) * (speedMps * duration);
		}
		return distance;
	}
	
	/**
	 * 緯度方向の距離(m)を角度に直す
	 * @param dist
	 * @return
	 */
	public static double metersToLatDegrees(double dist) {
		// For example, 500 m gives about 0.0044916 degrees.
		return dist * 8.983152841195214e-06;
	}
	
	/**
	 * Divides 1/3600 degree by the metres per arc-second of longitude, which is
	 * 2π·6378137·cos(lat) over 1296000 seconds. At the equator that is about 30.92 m, so 500 m
	 * becomes about 0.00449 degrees.
	 */
	public static double metersToLngDegrees(double lat, double dist) {
		// 1秒あたりの経度方向の距離(m)で割って角度に直す
		return dist * ((1.0 / 3600.0)
				/ (Math.cos((lat / 180.0) * Math.PI) * 2.0 * Math.PI * 6378137.0 / 1296000.0));
	}
	
	public static LatLng offsetPerpendicular(LatLng src, double dir, double dist) {
		// Turns the heading 90° anticlockwise and wraps negatives into 0..360. dir 30 gives 300,
		// so the point moves to the left of the heading.
		double pDir = dir - 90.0;
		if( 0.0 > pDir) { pDir += 360; }
		return offsetPoint(src, pDir, dist);
	}

	public static LatLng offsetPoint(LatLng src, double dir, double dist) {
		double srcLat = src.latitude;
		double srcLon = src.longitude;
		// Flat approximation: dir 0 moves north and 90 moves east. cos(dir) of the distance goes
		// to latitude, and sin(dir) goes to longitude scaled at the source latitude.
		double rad = dir*Math.PI/180.0;
		double x = srcLat + (Math.cos(rad) * (metersToLatDegrees(dist)));
		double y = srcLon + ((Math.sin(rad) * (metersToLngDegrees(srcLat, dist))));

		return new LatLng(x, y);
	}
	
	/**
	 * dirを指定し地点を周る(dirが±0度なら０を基点・指定し、0 - 360度を時計回りで加算)
	 * 
	 * @param src
	 * @param dir 指定地点の進行方向を基点0degとしたときのdir方向
	 * @param bearing 指定地点に対するdir方向のbearing
	 * @param dist
	 * @return
	 */
	public static LatLng offsetPointRelative(LatLng src, double dir, double bearing,
			double dist) {
		// Only sums above 360 are wrapped: dir 300 plus bearing 90 gives 390, then 30. Exactly 360
		// is kept, which offsetPoint treats like 0.
		double vfrom00 = dir + bearing;
		if( 360.0 < vfrom00) {
			vfrom00 -= 360.0;
		}
		return offsetPoint(src, vfrom00, dist);
	}
	
	public static float angleDiff(float baseDeg, float targetDeg) {
		// Gives the signed turn from base to target, folded into −180..180 for inputs in 0..360.
		// Base 350 and target 10 give −340, then +20, a clockwise turn of 20°.
		float diff = targetDeg - baseDeg;
		if( diff > 180) {
			diff -= 360;
		}
		else if( diff < -180 ) {
			diff += 360;
		}
		return diff;
	}

	public static float oppositeBearing(float src) {
		// Expects 0..360: 90 maps to 270 and 200 maps to 20.
		return src < 180.0f ? src + 180.0f : src - 180.0f;
	}

	public static LatLngBounds boundsOf(List<LatLng> points) {
		LatLngBounds lb = null;
		// A null or empty list returns null, which isInsideBounds turns into false.
		if( points != null && points.size() > 0) {
			LatLngBounds.Builder b = new LatLngBounds.Builder();
			for( LatLng ll: points) {
				b.include(ll);
			}
			lb = b.build();
		}
		return lb;
	}

	public static List<LatLng> expandBounds(List<LatLng> points, double dLatMargin, double dlngMargin) {
		List<LatLng> expandedPoints = null;
		if( points != null ) {
			// The result is not the input points but two corners. The north-east corner is pushed
			// out by the margins and the south-west corner is pulled out by them.
			expandedPoints = new ArrayList<LatLng>();
			LatLngBounds box = boundsOf(points);
			expandedPoints.add(new LatLng(box.northeast.latitude + dLatMargin, box.northeast.longitude + dlngMargin));
			expandedPoints.add(new LatLng(box.southwest.latitude - dLatMargin, box.southwest.longitude - dlngMargin));
		}
		return expandedPoints;
	}

	/**
	 * Both steps are computed once when the class loads. The longitude step uses the fixed
	 * latitude 35.681382, not the current position.
	 */
	public static double latStep500m = GeoUtils.metersToLatDegrees(500.0f); // 500m変位
	public static double lngStep500m = GeoUtils.metersToLngDegrees(35.681382,500.0f);

	public static double getLatStep500m() {
		return latStep500m;
	}

	public static double getLngStep500m() {
		return lngStep500m;
	}

	/**
	 * 任意の点pの線分plP-plQ上への最近接点（垂線の足）を取得する
	 *
     * @param plP
     * @param plQ
     * @param p
     * @return
     */
	public static LatLng projectPointOnSegment(LatLng plP, LatLng plQ, LatLng p) {
		// Treats longitude as x and latitude as y in raw degrees, and b is the projection
		// parameter along P→Q, clamped to the endpoints. With P=(0,0), Q=(0,2) and p=(1,1) as
		// (lat,lng): v=(2,0), w=(1,1) and b=2/4=0.5. The foot is therefore (0,1).
		double vX = plQ.longitude - plP.longitude;
		double vY = plQ.latitude - plP.latitude;
		double wX = p.longitude - plP.longitude;
		double wY = p.latitude - plP.latitude;
		double c1 = (wX * vX) + (wY * vY);
		double c2 = (vX * vX) + (vY * vY);
		double b = c1/c2;

		if( 0.0 >= b ) {
			return plP;
		}
		if( b >= 1.0 ) {
			return plQ;
		}

		return new LatLng(plP.latitude + (b *  vY), plP.longitude + (b * vX));
	}

	public static LatLng moveAlongLine(double dDistMet,
			double lat1, double lng1, double lat2, double lng2) {
		double dIadX = lng2 - lng1;
		double dIadY = lat2 - lat1;
		// Normalises the direction in degree space, then scales its longitude and latitude parts
		// by dDistMet converted at lat1. This moves from (lat1,lng1) towards (lat2,lng2).
		double dRtFact = Math.sqrt((dIadX * dIadX) + (dIadY * dIadY));
		double x = lng1 + (dIadX / dRtFact)*metersToLngDegrees(lat1, dDistMet);
		double y = lat1 + (dIadY / dRtFact) * metersToLatDegrees(dDistMet);
		return new LatLng(y, x);
	}



	public static boolean isInsideBounds(LatLng checkPoint, List<LatLng> expandedPoints) {
		// expandedPoints is reduced to its bounding box, so any point list works. A null or empty
		// list gives false.
		LatLngBounds bounds = GeoUtils.boundsOf(expandedPoints);
		return bounds != null ? bounds.contains(checkPoint) : false;
	}


	/**
	 * 急ターンかどうか
	 * @param currentDir
	 * @param nextDir
	 * @return
	 */
	public static boolean isSharpTurn(float currentDir, float nextDir) {
		// A turn counts as sharp when the shortest turn exceeds 120°. 10° to 150° is 140°, so it
		// counts.
		float fDiff = Math.abs(GeoUtils.angleDiff(currentDir,nextDir));
		return (120 < fDiff);
	}

	/**
	 * @param histories 位置補正前の生GPSデータ
	 * @param mmAcrDLat area逸脱値 緯度方向
	 * @param mmAcrDLng area逸脱値 経度方向
	 * @param bndCntLatLng エリアの範囲の中心座標
	 * @return 生GPSのデータが探索エリアから逸脱しているならTrue
	 */
	public static boolean isOutOfRerouteBound(BoundedQueue<MapMatcher.HistoryEntry> histories, double mmAcrDLat, double mmAcrDLng,
			LatLng bndCntLatLng) {
		// Scans indices 0 to mmAcrMmlistSize − 1. Because get returns null past the queue end, a
		// short queue is simply skipped over, and a null queue returns false.
		int bufSize = DirectionConditions.mmAcrMmlistSize;
		if( histories != null) {
			for (int i = 0; bufSize > i; i++) {

				if( histories.get(i) != null && histories.get(i).getRawPoint() != null) {
					LocationFix gpsRaw = histories.get(i).getRawPoint();
					// North-south and east-west distances are measured separately by moving only
					// one coordinate of the centre to the fix. The check is therefore a rectangle
					// in metres, not a circle.
					double latUd = Math.abs(GeoUtils.calcDistance(
											new LatLng(bndCntLatLng.latitude, bndCntLatLng.longitude),
											new LatLng(gpsRaw.getLatitude(), bndCntLatLng.longitude)));
					double lngUd = Math.abs(GeoUtils.calcDistance(
											new LatLng(bndCntLatLng.latitude, bndCntLatLng.longitude),
											new LatLng(bndCntLatLng.latitude, gpsRaw.getLongitude())));
					Logger2.debug("RerouteJudge", "isRecentGPSDataOutBound() call: idx: " + i
							+ " 重心からの距離 緯度方向: " + latUd + "/" + mmAcrDLat
							+ ", 経度方向: " + lngUd + "/" + mmAcrDLng);
					// Returns at the first fix outside either half-width. The latitude side is
					// checked first.
					if (latUd > mmAcrDLat) {
						Logger2.debug("RerouteJudge", " isRecentGPSDataOutBound() call: distanceLat is Out of Border. distanceLat: "
								+ latUd + ", dLatBound: " + mmAcrDLat + ".");
						return true;
					} else if (lngUd > mmAcrDLng) {
						Logger2.debug("RerouteJudge", " isRecentGPSDataOutBound() call: distanceLng is Out of Border. distanceLng: "
								+ lngUd + ", dLngBound: " + mmAcrDLng + ".");
						return true;
					}
				}
			}
		}
		return false;
	}



	/**
	 * 生GPSデータが不正・不足している場合、または探索エリアから逸脱していない場合にtrue
	 * @param histories 位置補正前の生GPSデータ
	 * @return
	 */
	public static boolean isGpsDataTolerable(BoundedQueue<MapMatcher.HistoryEntry> histories) {
		// Starts false, so a null queue skips the scan and reaches the bound check with zero
		// averages. isOutOfRerouteBound then returns false, and the method returns true.
		boolean hasNoData = false;
		float fAveDeg = 0.0f;
		double dAveTime = 0.0;
		double dAveLat = 0.0;
		double dAveLng = 0.0;
		double dAveSpeed = 0.0;

		// invalid data のある状態か、GPSデータが存在しない状態かを調べる
		if( histories != null ) {
			int bufSize = DirectionConditions.mmAcrMmlistSize;
			double dSumSpeed = 0.0;
			double dSumTime = 0.0; // rawGPS同士の時間差の合計(ms単位)
			int i = 0;
			int cnt = 0;
			for (; bufSize > i; i++) {

				if (histories.get(i) != null) {
					LocationFix fix = histories.get(i).getRawPoint();
					if (fix != null) {
						// The scan stops and marks the data unusable at the first fix that lacks
						// speed or bearing, has a negative or NaN speed, or has a bearing not
						// above 0 (0 included).
						if( fix.hasSpeed() && fix.hasBearing()) {
							if( !(0.0f <= fix.getSpeed()) ||
									!(0.0f < fix.getBearing())) {
								hasNoData = true;
								break;
							}
						}
						else {
							hasNoData = true;
							break;
						}
						dSumSpeed += fix.getSpeed();
						fAveDeg += fix.getBearing();
						dAveLat += fix.getLatitude();
						dAveLng += fix.getLongitude();
						cnt++;

						// Entries are newest first because of addFirst, so this fix minus the next
						// one is a positive interval in milliseconds. The sum is later divided by
						// the number of valid fixes, not by the number of intervals.
						if (histories.get(i + 1) != null && histories.get(i + 1).getRawPoint() != null) {
							// 実際の時系列は + to - となっている
							dSumTime += (double)(fix.getTime() - histories.get(i + 1).getRawPoint().getTime());
						}
					}
				}
			}
			if( 0 < cnt ) {
				dAveTime = dSumTime / (double)cnt;
				dAveLng = dAveLng / (double)cnt;
				fAveDeg = fAveDeg / (float)cnt;
				dAveSpeed = dSumSpeed / (double)cnt;
				dAveLat = dAveLat / (double)cnt;
			}
			else {
				// No valid fix at all counts as missing data.
				hasNoData = true;
			}
			Logger2.debug("RerouteJudge", "isRecentGpsDataTorelance() " +
					"dAveLat: " + dAveLat + ", dAveLng: " + dAveLng + ", dAveSpeed: " + dAveSpeed +
					",  dAveTime: " + dAveTime + ", fAveDeg: " + fAveDeg);
		}
		if( hasNoData == false ) {
			double dInAverageSpeedMps = dAveSpeed;
			double dMovedX = GeoUtils.calcOffsetComponent(
					fAveDeg, 1, dAveTime/1000.0, dInAverageSpeedMps);
			double dMovedY = GeoUtils.calcOffsetComponent(
					fAveDeg, 2, dAveTime/1000.0, dInAverageSpeedMps);

			int dMininumDistOffset = DirectionConditions.mmAcrMinAcr;
			// Each movement component is raised to at least mmAcrMinAcr and then multiplied by
			// mmAcrMagNum. The cos (north-south) part becomes the latitude tolerance and the sin
			// (east-west) part the longitude tolerance. For a bearing of 90°, 10 m/s and a 1000 ms
			// mean interval, X is 10 m and Y is about 0, so the latitude tolerance is floored at
			// mmAcrMinAcr.
			double dUnmatchAcr = (dMininumDistOffset > dMovedX) ?  dMininumDistOffset*DirectionConditions.mmAcrMagNum : dMovedX*DirectionConditions.mmAcrMagNum;
			double dUnmatchAcr2nd = (dMininumDistOffset > dMovedY) ? dMininumDistOffset*DirectionConditions.mmAcrMagNum : dMovedY*DirectionConditions.mmAcrMagNum;
			if( isOutOfRerouteBound(histories, dUnmatchAcr2nd, dUnmatchAcr, new LatLng(dAveLat, dAveLng)) ) {
				return false;
			}
			return true;
		}
		// Reached only when hasNoData is true, so missing or invalid data also yields true. False
		// comes only from the bound check.
		return hasNoData;
	}

	// Speed in km/h of distM metres covered in timeMs milliseconds; -1 when the time is not positive
	public static float calcSpeedKmh(long timeMs, double distM) {
		if (timeMs <= 0) {
			return -1.0f;
		}
		// For example, 100 m in 10000 ms is 10 m/s, and times 3.6 that gives 36 km/h.
		return (float) (distM / (timeMs / 1000.0) * 3.6);
	}

}
