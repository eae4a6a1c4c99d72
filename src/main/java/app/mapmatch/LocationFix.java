/*
 * Holds one position sample together with fields a matcher fills in later, using -1 to mark a
 * value that is absent or not yet set. The constructors fill every field from raw numbers, a
 * LatLng, an android.location.Location or another LocationFix. The has* methods read the -1
 * markers back. Instances are Serializable and mutable, and copyFrom overwrites one fix in place
 * from another.
 */
package app.mapmatch;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import app.direction.DirectionConditions;

// 位置情報クラスです。
public class LocationFix implements Serializable {

	// 緯度
	public double latitude;

	// 経度
	public double longitude;

	// 高度
	public double altitude;

	// 方位角
	public float bearing;

	// 正確さ
	public float accuracy;

	// 速度
	public float speed;

	// 時刻
	public long time;

	// 人口衛星捕捉数
	public int satelliteCount;

	// MMマッチングリンク番号
	public int linkNo;

	// ルートとの距離
	public double distanceToRoute;

	// ルートと沿っての距離
	public double distanceAlongRoute;

	// 遅延
	public double delay;

	// 速度正確さ
	public float speedAccuracy;

	// 方位角正確さ
	public float bearingAccuracy;

	// ロケーション種別
	public DirectionConditions.LocationType locType;

	// / <summary>
	// / 緯度を取得します。
	// / </summary>
	public double getLatitude() {
		return this.latitude;
	}

	// / <summary>
	// / 緯度を設定します。
	// / </summary>
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	// / <summary>
	// / 人口衛星捕捉数を取得します。
	// / </summary>
	public int getSatelliteCount() {
		// Every constructor starts this at -1; only the setter or a copy from another fix changes
		// it.
		return this.satelliteCount;
	}

	// / <summary>
	// / 人口衛星捕捉数を設定します。
	// / </summary>
	public void setSatelliteCount(int satelliteCount) {
		this.satelliteCount = satelliteCount;
	}

	// / <summary>
	// / 経度を取得します。
	// / </summary>
	public double getLongitude() {
		return this.longitude;
	}

	// / <summary>
	// / 経度を設定します。
	// / </summary>
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	// / <summary>
	// / ロケーション種別を取得します。
	// / </summary>
	public DirectionConditions.LocationType getLocType() {
		return this.locType;
	}

	// / <summary>
	// / ロケーション種別を設定します。
	// / </summary>
	public void setLocType(DirectionConditions.LocationType locType) {
		this.locType = locType;
	}

	// / <summary>
	// / 方位の正確さを取得します。
	// / </summary>
	public float getBearingAccuracy() {
		return this.bearingAccuracy;
	}

	// / <summary>
	// / 方位の正確さを設定します。
	// / </summary>
	public void setBearingAccuracy(float bearingAccuracy) {
		this.bearingAccuracy = bearingAccuracy;
	}

	// / <summary>
	// / 遅延を取得します。
	// / </summary>
	public double getDelay() {
		// Delay is the one field the constructors default to 0 rather than -1.
		return this.delay;
	}

	// / <summary>
	// / 遅延を設定します。
	// / </summary>
	public void setDelay(double delay) {
		this.delay = delay;
	}

	// / <summary>
	// / 速度の正確さを取得します。
	// / </summary>
	public float getSpeedAccuracy() {
		return this.speedAccuracy;
	}

	// / <summary>
	// / 速度の正確さを設定します。
	// / </summary>
	public void setSpeedAccuracy(float speedAccuracy) {
		this.speedAccuracy = speedAccuracy;
	}

	// / <summary>
	// / 速度を取得します。
	// / </summary>
	public float getSpeed() {
		return this.speed;
	}

	// / <summary>
	// / 速度を設定します。
	// / </summary>
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	// / <summary>
	// / ルートとの距離を取得します。
	// / </summary>
	public double getDistanceToRoute() {
		return this.distanceToRoute;
	}

	// / <summary>
	// / ルートとの距離を設定します。
	// / </summary>
	public void setDistanceToRoute(double distanceToRoute) {
		this.distanceToRoute = distanceToRoute;
	}

	// / <summary>
	// / ルートとの距離(沿っての距離)を取得します。
	// / </summary>
	public double getDistanceAlongRoute() {
		return this.distanceAlongRoute;
	}

	// / <summary>
	// / ルートとの距離(沿っての距離)を設定します。
	// / </summary>
	public void setDistanceAlongRoute(double distanceAlongRoute) {
		this.distanceAlongRoute = distanceAlongRoute;
	}

	// / <summary>
	// / リンクを取得します。
	// / </summary>
	public int getLinkNo() {
		// Stays -1 until a matcher assigns a link; no constructor sets any other starting value.
		return this.linkNo;
	}

	// / <summary>
	// / リンクを設定します。
	// / </summary>
	public void setLinkNo(int linkNo) {
		this.linkNo = linkNo;
	}

	// / <summary>
	// / 時刻を取得します。
	// / </summary>
	public long getTime() {
		// Time is 0 for a fix built from a LatLng and -1 for a copy made from null.
		return this.time;
	}

	// / <summary>
	// / 時刻を設定します。
	// / </summary>
	public void setTime(long time) {
		this.time = time;
	}

	// / <summary>
	// / 正確さを取得します。
	// / </summary>
	public float getAccuracy() {
		return this.accuracy;
	}

	// / <summary>
	// / 正確さを設定します。
	// / </summary>
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	// / <summary>
	// / 高度を取得します。
	// / </summary>
	public double getAltitude() {
		return this.altitude;
	}

	// / <summary>
	// / 高度を設定します。
	// / </summary>
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	// / <summary>
	// / 方位角を取得します。
	// / </summary>
	public float getBearing() {
		return this.bearing;
	}

	// / <summary>
	// / 方位角を設定します。
	// / </summary>
	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	public LocationFix(double latitude, double longitude, double altitude, float bearing, float accuracy, float speed, long time,
			DirectionConditions.LocationType locType) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.bearing = bearing;
		this.accuracy = accuracy;
		this.speed = speed;
		this.time = time;
		// Fields that are not passed in start at their absent marker -1, except delay, which
		// starts at 0.
		this.setSatelliteCount(-1);
		this.setLinkNo(-1);
		this.setDistanceToRoute(-1);
		this.setDistanceAlongRoute(-1);
		this.setDelay(0);
		this.setSpeedAccuracy(-1);
		this.setBearingAccuracy(-1);
		this.setLocType(locType);
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	// / <param name="latlng">GmmLatLng</param>
	public LocationFix(LatLng latlng) {
		// Altitude, bearing, accuracy and speed come out as 0, not -1, so hasAltitude, hasBearing,
		// hasAccuracy and hasSpeed all return true for such a fix.
		this(latlng.latitude, latlng.longitude, 0, 0, 0, 0, 0, DirectionConditions.LocationType.LOC_TYPE_GPS);
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	// / <param name="location">AndroidLocation</param>
	public LocationFix(Location location, DirectionConditions.LocationType locType) {
		this.setLatitude(location.getLatitude());
		this.setLongitude(location.getLongitude());

		// Each optional Location value falls back to -1 when the provider did not report it, which
		// is what the has* methods test.
		if (location.hasAltitude()) {
			this.setAltitude(location.getAltitude());
		} else {
			this.setAltitude(-1);
		}
		// A bearing reported as exactly 0 is turned into -1 at the end of this constructor,
		// through isBearingValid.
		if (location.hasBearing()) {
			this.setBearing(location.getBearing());
		} else {
			this.setBearing(-1);
		}
		if (location.hasAccuracy()) {
			this.setAccuracy(location.getAccuracy());
		} else {
			this.setAccuracy(-1);
		}
		if (location.hasSpeed()) {
			this.setSpeed(location.getSpeed());
		} else {
			this.setSpeed(-1);
		}

		this.setTime(location.getTime());
		this.setSatelliteCount(-1);
		this.setLinkNo(-1);
		this.setDistanceToRoute(-1);
		this.setDistanceAlongRoute(-1);
		this.setDelay(0);
		this.setSpeedAccuracy(-1);
		this.setBearingAccuracy(-1);
		this.setLocType(locType);

		// 方位ありで値が0の場合は無効とします。
		if (!isBearingValid(location))
			this.setBearing(-1);
	}

	// 方位が有効であるかを確認します。
	public final boolean isBearingValid(Location location) {
		// False only for a reported bearing of exactly 0: hasBearing true with 0.0 gives false,
		// 12.5 gives true, and no bearing at all gives true.
		return (true != location.hasBearing() || 0 != location.getBearing());
	}

	public void copyFrom(final LocationFix _location)
	{
		// A null source leaves this fix unchanged.
		if ( _location != null)
		{
			this.latitude  = _location.latitude;
			this.longitude = _location.longitude;
			this.altitude  = _location.altitude;
			this.bearing  = _location.bearing;
			this.accuracy  = _location.accuracy;
			this.speed  = _location.speed;
			this.time  = _location.time;
			this.setSatelliteCount(_location.getSatelliteCount());
			this.setLinkNo(_location.getLinkNo());
			this.setDistanceToRoute(_location.getDistanceToRoute());
			this.setDistanceAlongRoute(_location.getDistanceAlongRoute());
			this.setDelay(_location.getDelay());
			this.setSpeedAccuracy(_location.getSpeedAccuracy());
			this.setBearingAccuracy(_location.getBearingAccuracy());
			this.setLocType(_location.getLocType());
		}
	}

	// / <summary>
	// / コピーコンストラクタ
	// / </summary>
	// / <param name="location">位置情報</param>
	public LocationFix(final LocationFix _location) {
		// Starts from all -1 markers with type LOC_TYPE_GPS, so copying null yields a fix with
		// every value absent except delay 0.
		this(-1, -1, -1, -1, -1, -1, -1,
				DirectionConditions.LocationType.LOC_TYPE_GPS);
		if ( _location != null)
		{
			this.latitude  = _location.latitude;
			this.longitude = _location.longitude;
			this.altitude  = _location.altitude;
			this.bearing  = _location.bearing;
			this.accuracy  = _location.accuracy;
			this.speed  = _location.speed;
			this.time  = _location.time;
			this.setSatelliteCount(_location.getSatelliteCount());
			this.setLinkNo(_location.getLinkNo());
			this.setDistanceToRoute(_location.getDistanceToRoute());
			this.setDistanceAlongRoute(_location.getDistanceAlongRoute());
			this.setDelay(_location.getDelay());
			this.setSpeedAccuracy(_location.getSpeedAccuracy());
			this.setBearingAccuracy(_location.getBearingAccuracy());
			this.setLocType(_location.getLocType());
		}
	}

	// 位置情報の正確さが正当か確認します
	public boolean hasAccuracy() {
		// Compares exactly with the -1 marker; any other value, 0 included, counts as present. The
		// three checks below work the same way.
		if (-1 != this.getAccuracy()) {
			return true;
		}
		return false;
	}

	// 位置情報の高度が正当か確認します
	public boolean hasAltitude() {
		if (-1 != this.getAltitude()) {
			return true;
		}
		return false;
	}

	// 位置情報の方角が正当か確認します
	public boolean hasBearing() {
		if (-1 != this.getBearing()) {
			return true;
		}
		return false;
	}

	// 位置情報の速度が正当か確認します
	public boolean hasSpeed() {
		if (-1 != this.getSpeed()) {
			return true;
		}
		return false;
	}
}
