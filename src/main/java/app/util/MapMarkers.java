/*
 * Builds Google Maps overlays: markers with skin-resolved, dp-scaled bitmap icons, route markers
 * delegated to Route, polygons and camera fits, plus zoom-keyed step tables. The marker builders
 * resolve an icon through CommonUtil.getSkinImagePath and scale it with loadScaledBitmap to dp
 * sizes converted by dpToPx. They then add the marker to the given map. A missing input or an
 * unloadable bitmap yields a null marker, so callers must check the result.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.List;

import app.direction.DirectionConditions;
import app.map.Route;
import jp.co.cysaren.maplusPlus.application.Globals;

public class MapMarkers {

	public static Marker createMarker(Context context, GoogleMap map, LatLng latLng, String iconFileName,String title, String snippet,boolean isSmallIcon) {
		Marker routeMarker = null;
		if( latLng == null || iconFileName == null) {
			Logger2.error("ERROR","createMarkerCommon() Pram Error! latlng or iconFileName is null! ");
		}
		else {
			/* 引数で切り替え*/
			int imgW;
			int imgH;
			// Small icons are 30×30 dp, and all others are 80×80 dp.
			if (isSmallIcon) {
				imgW = 30;
				imgH = 30;
			} else {
				imgW = 80;
				imgH = 80;
			}
			String resolvedFileName = CommonUtil.getSkinImagePath(iconFileName);
			Bitmap bmp = CommonUtil.loadScaledBitmap(resolvedFileName,CommonUtil.dpToPx(context, imgW), CommonUtil.dpToPx(context, imgH));
			if( bmp != null ) {
				MarkerOptions mkops;
				mkops = new MarkerOptions();
				mkops.position(latLng);
				mkops.draggable(false);
				mkops.icon(BitmapDescriptorFactory.fromBitmap(bmp));
				// Title and snippet are attached only when DirectionConditions.isAutoStartEnabled
				// is true; otherwise the marker carries the icon alone.
				if( DirectionConditions.isAutoStartEnabled == true ) {
					if (title != null) {
						mkops.title(title);
					}
					if (snippet != null) {
						mkops.snippet(snippet);
					}
				}
				routeMarker = map.addMarker(mkops);
			}
		}
		return routeMarker;
	}

	public static Marker createPointMarker(Context context, GoogleMap map, DirectionConditions.PointType pointType, int kind, LatLng latLng,
			String title, String snippet,boolean isSmallMarker) {
		Marker routeMarker = null;
		if(latLng == null) {
			Logger2.error("ERROR", "createMarkerCommon() Pram Error! latlng is null! ");
			return routeMarker;
		}
		else {
			String imgFileName = null;
			// The default 80×60 dp size serves goal and spot markers, while start and home markers
			// set their own sizes.
			int imgW = 80;
			int imgH = 60;
			switch(pointType) {
				case POINT_MANEUVER:
					switch(kind) {
					case 1:
						imgFileName = "img_map_start.png";
						imgW = 90;
						imgH = 42;
						break;
					case 2:
						imgFileName = "img_map_goal.png";
						break;
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
					case 10:
						// Kinds 3 to 10 take their icon from iconFileByCode and get a number
						// appended to the title: kind 3 gives title + "1" and kind 10 gives title
						// + "8".
						imgFileName = DirectionConditions.iconFileByCode.get(kind);
						title = title + Integer.toString(kind-2);
						break;
					default:
						// An unknown maneuver kind returns null without adding a marker.
						Logger2.debug("ERROR", "createMarkerCommon() default route in... pointKind=" + kind);
						return null;
					}
					break;
				case POINT_SPOT_REGIST:
					imgFileName = "img_map_spot.png";
					break;
				case POINT_HOME:
					imgFileName = "img_map_home.png";
					imgW = 70;
					imgH = 50;
					break;

			}

			// A point type the switch does not handle leaves imgFileName null, so nothing is
			// added.
			if( imgFileName != null ) {
				String resolvedFileName = CommonUtil.getSkinImagePath(imgFileName);
				Bitmap bmp = CommonUtil.loadScaledBitmap(resolvedFileName, CommonUtil.dpToPx(context, imgW),
						CommonUtil.dpToPx(context, imgH));
				if( bmp != null ) {
					MarkerOptions mkops;
					mkops = new MarkerOptions();
					mkops.position(latLng);
					// Unlike createMarker, point markers are draggable and always keep their title
					// and snippet.
					mkops.draggable(true);
					mkops.icon(BitmapDescriptorFactory.fromBitmap(bmp));
					if (title != null) {
						mkops.title(title);
					}
					if (snippet != null) {
						mkops.snippet(snippet);
					}

					routeMarker = map.addMarker(mkops);

				}
			}
		}
		return routeMarker;
	}

	/**
	 * ルートのマーカーを生成してマップ上に立てる
	 * @param g
	 * @param map
	 * @param route
	 * @param pos
	 * @param zIndex
	 * @return
	 */
	public static Marker createRouteMarker( Globals g, GoogleMap map, Route route, int pos, int zIndex) {
		Marker routeMarker = null;
		Logger2.debug("MapUtils", "RouteMarker zIndex: "+zIndex);
		// The route is drawn as GPS-ready only when points are ready and it equals the route
		// currently selected in the point store.
		boolean isGpsReady = g.isPointReady() && g.getPointStore().getSelectedRoute().equals(route);
        MarkerOptions rMarker = route.createMarker(g, pos, isGpsReady, zIndex);
		// route.createMarker may return null options, in which case no marker is added and null is
		// returned.
		if( rMarker != null ) {
			routeMarker = map.addMarker(rMarker); // マップ上に立てる
		}
		return routeMarker;
	}
	public static CameraPosition getCameraPosition(GoogleMap map) {
		CameraPosition pos = null;
		// A null map gives null instead of throwing.
		if( map != null ) {
			pos = map.getCameraPosition();
		}
		return pos;
	}
	/**
	 * ズーム値ごとのLat値の移動量を取得
	 * @param zoom
	 * @return
	 */
	public static double getLatStepForZoom(float zoom) {
		// Thresholds are inclusive upper bounds checked from low to high zoom, and the step
		// shrinks as zoom grows. Zoom 16.2 gives 34.5 here and 15.0 from getLngStepForZoom, and
		// anything above 19.5 gives 2.3.
		if( 15.0f >= zoom ) {
			return 57.49999999999999;
		}
		else if( 16.0f >= zoom ) {
			return 46.0;
		}
		else if( 16.5f >= zoom ) {
			return 34.5;
		}
		else if( 17.0f >= zoom ) {
			return 23.0;
		}
		else if( 17.5f >= zoom ) {
			return 18.4;
		}
		else if( 18.0f >= zoom ) {
			return 11.5;
		}
		else if( 18.5f >= zoom ) {
			return 9.2;
		}
		else if( 19.0f >= zoom ) {
			return 6.8999999999999995;
		}
		else if( 19.5f >= zoom ) {
			return 4.6;
		}
		return 2.3;
	}

	/**
	 * ズーム値ごとのLng値の移動量を取得
	 * @param zoom
	 * @return
	 */
	public static double getLngStepForZoom(float zoom) {
		// Uses the same zoom bands as getLatStepForZoom, so the two tables stay paired. Above 19.5
		// the step is 1.0.
		if( 15.0f >= zoom ) {
			return 25.0;
		}
		else if( 16.0f >= zoom ) {
			return 20.0;
		}
		else if( 16.5f >= zoom ) {
			return 15.0;
		}
		else if( 17.0f >= zoom ) {
			return 10.0;
		}
		else if( 17.5f >= zoom ) {
			return 8.0;
		}
		else if( 18.0f >= zoom ) {
			return 5.0;
		}
		else if( 18.5f >= zoom ) {
			return 4.0;
		}
		else if( 19.0f >= zoom ) {
			return 3.0;
		}
		else if( 19.5f >= zoom ) {
			return 2.0;
		}
		return 1.0;
	}

	/**
	 * ポリゴンを描く
	 * @param map
	 * @param vertex
	 * @param fillArEA
	 * @return
	 */
	public static Polygon drawPolygon(GoogleMap map, List<LatLng> vertex, int fillArEA) {
		Polygon poly = null;
		// Needs at least four vertices. Fill and stroke share one colour, and the polygon sits at
		// zIndex 10.
		if( map != null && vertex != null && 4 <= vertex.size() ) {
			PolygonOptions opt = new PolygonOptions();
			opt.addAll(vertex);
			opt.fillColor(fillArEA);/*塗りつぶしの色*/
			opt.strokeWidth(1.0f);/*ポリゴン線の太さ*/
			opt.strokeColor(fillArEA);/*ポリゴン線の色*/
			opt.zIndex(10);
			poly = map.addPolygon(opt);
		}
		return poly;
	}

	/**
	 * 渡された範囲にズーム
	 * @param map
	 * @param targetArea
	 * @param screenWidth
	 * @param screenHeight
	 * @param offset
	 */
	public static void fitBounds (GoogleMap map, List<LatLng> targetArea, int screenWidth,int screenHeight, int offset) {
		// A null or empty list leaves the camera unchanged.
		if(targetArea != null && 0 < targetArea.size() ){
			LatLngBounds.Builder lbdb = new LatLngBounds.Builder();
			for (LatLng point: targetArea) {
				lbdb.include(point);
			}
			// moveCamera jumps without animation. The bounds are fitted into screenWidth ×
			// screenHeight, with offset as the padding in pixels.
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(lbdb.build(), screenWidth, screenHeight, offset));
		}
	}
}
