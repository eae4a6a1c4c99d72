/*
 * Shows a Google map and draws route polylines, point markers, a current-location icon and a
 * guidance arrow on it, tracking every drawn shape in the inner MapDispObject so it can be removed
 * or recolored later. onResume requests the map through initMapIfNeeded, and onMapReady applies
 * the settings, registers the camera, long-press, marker-tap and drag listeners, then redraws any
 * routes held in the RouteSession that globals.getPointStore() returns. The point setters keep the
 * session slots and their markers in step, and buildRoutePolylines and redrawRoutes take colors
 * and z-order from the selected route. Location fixes go through updateCamera, which can switch to
 * a heading-up guidance camera and mark panoramic mode so that refreshScrollMode later restores
 * the zoom and tilt saved under their lock objects. Methods that use googleMap without a null
 * check must run between onMapReady and onDestroyView, which clears it.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import app.direction.DirectionConditions;
import app.direction.DirectionConditions.AppScreen;
import app.direction.DirectionConditions.ListScrollMode;
import app.direction.DirectionConditions.MapDirectionMode;
import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.PointType;
import app.direction.DirectionConditions.ViewScreen;
import app.fragments.FragmentRouteEdit;
import app.guidance.Maneuver;
import app.mapmatch.LocationFix;
import info.InfoPlace;
import app.pathfinder.RoutePathFinder;
import app.map.Route;
import app.map.RouteSession;
import app.map.Waypoint;
import app.ui.AlertDialogFragment;
import urlscheme.UrlSchemeManager;
import app.util.CommonUtil;
import app.util.Logger2;
import app.util.MapMarkers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import jp.co.cysaren.maplusPlus.R;

/** @Description 地図表示と、地図上のマーカー・ルート・案内矢印の描画を扱うフラグメント */
public class FragmentMap extends SupportMapFragment
		implements AlertDialogFragment.DialogCallback, OnMapReadyCallback{

	/* メンバ変数 */
	public Globals globals;
	/**
	 * Set in onCreate to the application context; globals is the same object cast to Globals, so
	 * both are null until onCreate has run.
	 */
	public Context context;
	/**
	 * Created in onCreate; the markers, polylines and arrow that this fragment draws are held here
	 * so later calls can remove or recolor them.
	 */
	public MapDispObject dispObject;
	/**
	 * Assigned in onMapReady only while it is null, and cleared in onDestroyView; isMapReady and
	 * the null checks in this class test it.
	 */
	public GoogleMap googleMap = null;
	/**
	 * Several methods read this field directly instead of calling findDispWidget, so they depend
	 * on the lookup that onCreate triggers having found the fragment.
	 */
	public FragmentMapDispWidget dispWidget = null;

	/**
	 * Looks the widget fragment up by id in the parent fragment manager and caches it; if the
	 * lookup fails the field stays null and the next call tries again.
	 */
	private FragmentMapDispWidget findDispWidget() {
		if (dispWidget == null) {
			dispWidget = (FragmentMapDispWidget) getParentFragmentManager().findFragmentById(R.id.fragment_map_disp_widget);
		}
		return dispWidget;
	}
	/**
	 * Only showPlaceMarker creates it; clearPlaceMarker removes it and is also reached from
	 * moveToCurrentPosition and the dispObject clearing methods.
	 */
	public Marker placeMarker = null;			/* 場所指定のピンアイコン */
	/**
	 * Replaced only through setHomeMarker, which removes the old marker first; onDestroyView nulls
	 * it so a newly delivered map gets its own marker.
	 */
	public Marker homeMarker = null;			/* 現在地アイコン */
	/**
	 * updateCamera sets this back to false at the end of every call, so setFollowCamera(true)
	 * affects only the next fix, choosing a jump over a slide and moveCamera over animateCamera.
	 */
	public boolean followCamera = true;		/* true の場合、現在地アイコンをアニメーションなしで移動する */
	/**
	 * Read and written only through isPanoramicMode and setPanoramicMode under panoramicLock; true
	 * means updateCamera replaced the saved zoom and tilt with the heading-up guidance values.
	 */
	public Boolean panoramicMode = Boolean.FALSE;
	public final Object panoramicLock = new Object();

	/* マップを操作するメソッド群 */
	/** 場所指定のピンアイコンを削除する */
	public void clearPlaceMarker() {
		// Nulling after remove means a second call finds nothing and does nothing.
		if (placeMarker != null) {
			placeMarker.remove();
			placeMarker = null;
		}
	}

	/** @Description 地図のパディングを設定する
	 *  @param top 上のパディング値[dp]
	 *  @param bottom 下のパディング値[dp] */
	public void setMapPadding(int top, int bottom){
		// Does nothing until the map exists; both dp values are converted to pixels with
		// CommonUtil.dpToPx before the call, and left and right stay 0.
		if(googleMap != null) {
			// GoogleMap.setPadding takes left, top, right, bottom.
			googleMap.setPadding(0, CommonUtil.dpToPx(globals,top),
						0, CommonUtil.dpToPx(globals,bottom));
		}
	}

	/** @Description ピンアイコン・ルート表示を削除し、保持しているルートをリセットする */
	public void resetRoute() {
		// Order matters only for completeness: the pin, then every route polyline, route marker
		// and arrow, then the routes in the session; origin, destination and via-point markers are
		// left on the map.
		clearPlaceMarker();									/* 場所指定のピンアイコンを削除する */
		getDispObject().clearAllMarkers();	/* ルート関連の表示を削除する */
		globals.getPointStore().resetRoutes();
	}

	/** @Description 全体表示のモードを変更する
	 *  @param mode 全体表示モード*/
	public void setMapMode(ViewScreen mode) { mapMode = mode; }


	/** @Description 保存された出発地・目的地のデータを取得して、マーカー表示をする。
	 * 出発地・目的地のデータが両方とも空だった場合、Toast表示のみ行う */
	public void setRouteEditPoints() {

		/* 目的地・出発地データを取得する */
		Waypoint goal_data = globals.getPointStore().getDestination();
		Waypoint start_data =globals.getPointStore().getOrigin();

		// When both slots are empty only a toast is shown and neither the markers nor the session
		// change.
		if(goal_data == null &&  start_data == null) {
			Toast.makeText(context, getString(R.string.route_edit_point_not_available), Toast.LENGTH_SHORT).show();
		}else {
			/* 空のデータは現在地で補う */
			Waypoint start_temp;
			// A missing point is filled with the current location and the current-point label; a
			// present origin goes through new Waypoint(start_data), while a present destination
			// object is passed on as it is.
			if (start_data == null){
				LatLng mamo = globals.getCurrentLocation();
				start_temp = new Waypoint(mamo, null, getString(R.string.common_str_point_current));
			}else {
				start_temp = new Waypoint(start_data);
			}
			Waypoint goal_temp;
			if(goal_data == null) {
				LatLng mama = globals.getCurrentLocation();
				goal_temp = new Waypoint(mama, null, getString(R.string.common_str_point_current));
			}else {
				goal_temp = goal_data;
			}
			// goal_temp (read from the destination slot) goes through setEndMarker, which writes
			// the destination slot. start_temp (read from the origin slot) goes through
			// setStartMarker, which writes the origin slot.
			setEndMarker(goal_temp, false);
			// Each setter clears and rewrites only its own session slot and marker holder, so
			// calling end before start does not affect the result.
			setStartMarker(start_temp, false);
		}
	}

	/** @Description 次回の現在地アイコン移動をアニメーションなしで行うかどうかを設定する
	 *  @param b true:アニメーションなし、false:アニメーションあり */
	public void setFollowCamera(boolean b) { followCamera = b; }

	/** @Description 現在地アイコンを設定する
	 *  @param Dpo 位置情報 (null の場合は現在地) */
	public void addHereMarker(LatLng Dpo) {
		// A null argument falls back to the stored current location.
		LatLng llo = Dpo;
		if(Dpo == null) {
			llo = globals.getCurrentLocation();
		}
		// Icon choice follows guidance: with guidance off the 40 dp here icon, otherwise the 70 dp
		// car icon for guide mode 0 and the walk icon for any other mode, all loaded from the
		// current skin path.
		Bitmap bm = GuideMode.GUIDE_OFF == globals.getGuideStatus() ? CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_here.png"),
						CommonUtil.dpToPx(requireActivity(),40), CommonUtil.dpToPx(requireActivity(),40)) :
				  globals.getGuideMode() == 0 ? CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_car.png"),
						CommonUtil.dpToPx(requireActivity(),70), CommonUtil.dpToPx(requireActivity(),70)):
				  CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_walk.png"),
						CommonUtil.dpToPx(requireActivity(),70), CommonUtil.dpToPx(requireActivity(),70));
		// googleMap must be non-null here. The flat, center-anchored marker lets updateCamera's
		// setRotation turn it about its center on the map plane, and setHomeMarker removes any
		// previous home marker so only one is shown.
		setHomeMarker(googleMap.addMarker(new MarkerOptions()
				.flat(true)
				.icon(BitmapDescriptorFactory.fromBitmap(bm))
				.anchor((float) 0.5, (float) 0.5)
				.position(llo)));
	}

	/** @Description 指定したポイントがすべて収まるように地図を表示する。
	 * @param routePoints are all route points
	 * @param addMargin true if using the route result map size, otherwise false
	 */
	public void drawPanoramicMap(List<LatLng> routePoints,boolean addMargin) {
		// Without a view, whether not yet created or already destroyed, only an error toast
		// appears and the camera stays put.
		if(getView() != null) {
			int width;
			int height;

			// Starts from the whole view size in pixels.
			width = getView().getWidth();
			height = getView().getHeight();
			Logger2.debug("setPanoramicScaledMap", "mapWidth:" + width);
			// With addMargin the box is instead the route-result panel's map area, given in dp and
			// converted to pixels.
			if (addMargin) {

				int calHeight = ((MainActivity)requireActivity()).getFragmentRouteResult().getRouteResultMapHeightDp();
				height =CommonUtil.dpToPx(globals,calHeight);
				int calWidth = ((MainActivity)requireActivity()).getFragmentRouteResult().getRouteResultMapWidthDp();
				width = CommonUtil.dpToPx(globals,calWidth);
			}
			boolean isPortrait = CommonUtil.isPortrait(requireContext());
			Logger2.debug("setPanoramicScaledMap", "isPortrait:" + isPortrait);
			// The box is shrunk to leave room around the route: with guidance off, landscape keeps
			// 75% of the height and 70% of the width, portrait 65% and 80%; during guidance,
			// landscape keeps 70% of the height and the full width, portrait 90% and 80%. Example:
			// a 1080 x 1920 portrait view with guidance off fits the points into 864 x 1248.
			if (GuideMode.GUIDE_OFF == globals.getGuideStatus()) {
				if (!isPortrait) {
					height = (int) ((double) height * 0.75);
					width = (int) ((double) width * 0.70);
				} else {
					height = (int) ((double) height * 0.65);
					width = (int) ((double) width * 0.80);
				}
			} else {
				if (!isPortrait) {
					height = (int) ((double) height * 0.70);
				}else {
					height = (int) ((double) height * 0.90);
					width = (int) ((double) width * 0.80);
				}
			}
			// Uses the dispWidget field directly; the widget is put into the scroll state before
			// the camera is fitted to the points.
			dispWidget.setState(ListScrollMode.SCROLL);
			MapMarkers.fitBounds(googleMap, routePoints, width, height, 0);
		}else{
			Toast.makeText(globals, getString(R.string.common_dlg_fatail_error), Toast.LENGTH_LONG).show();
		}
	}

	/** @Description 現在地アイコンを更新し、地図を現在地に移動する。
	 *  @param ll 現在地の測位情報
	 *  @param mdm 地図の向き
	 *  @param viewMode 現在の画面表示状態 */
	public void updateCamera(LocationFix ll, MapDirectionMode mdm, ListScrollMode viewMode){

		// With no map everything except the final setFollowCamera(false) is skipped.
		if ((getGoogleMap()) != null) {

			// The first fix after a map arrives creates the marker at that fix.
			if (getHomeMarker() == null){
				addHereMarker(new LatLng(ll.getLatitude(), ll.getLongitude()));
			}

			// Rotation follows the fix only when it carries a bearing; otherwise the previous
			// rotation stays.
			if (ll.hasBearing()){
				getHomeMarker().setRotation(ll.getBearing());
			}

			// Following jumps the marker to the fix; otherwise animateMarkerTo slides it there
			// over 250 ms.
			if(followCamera){
				getHomeMarker().setPosition(new LatLng(ll.getLatitude(), ll.getLongitude()));
			}else{
				animateMarkerTo(getHomeMarker(), ll);
			}

			// The camera moves only in the normal list state; in any other state just the marker
			// is updated.
			if (viewMode == ListScrollMode.NORMAL) {

				float zoom = getGoogleMap().getCameraPosition().zoom;
				float tilt = getGoogleMap().getCameraPosition().tilt;
				// A distance of -1.0 is treated as no route distance and falls back to the saved
				// zoom and tilt.
				if (-1.0 != ll.getDistanceToRoute()) {
					// Heading-up with zoom 18 and tilt 55 is used only in guide mode 0, under 300
					// from the route, before the final step. Panoramic
					// mode is set so refreshScrollMode knows to restore the saved values later.
					if (globals.getGuideMode() == 0 && 300.0 > ll.getDistanceToRoute() && !globals.getGuideController().isFinalStep(ll.getLinkNo())) {
						mdm = MapDirectionMode.MAP_DIR_HEADUP;
						setPanoramicMode(true);
						zoom = 18;
						tilt = 55;
					} else {
						// saveZoom and saveTilt refuse 18 and 55, so the guidance values chosen
						// above never replace the saved pair that this branch restores.
						zoom = getZoom();
						tilt = getTilt();
						setPanoramicMode(false);
					}
				} else {
					zoom = getZoom();
					tilt = getTilt();
					setPanoramicMode(false);
				}

				CameraPosition camera;
				// North-up leaves the builder's bearing at its default 0, keeping north at the
				// top; heading-up turns the map to the fix bearing.
				if(MapDirectionMode.MAP_DIR_NORTHUP == mdm){
					camera = new CameraPosition.Builder()
							.target(new LatLng(ll.getLatitude(), ll.getLongitude()))
							.zoom(zoom)
							.tilt(tilt)
							.build();
				}else{
					camera = new CameraPosition.Builder()
							.target(new LatLng(ll.getLatitude(), ll.getLongitude()))
							.zoom(zoom)
							.bearing(ll.getBearing())
							.tilt(tilt)
							.build();
				}

				// Following jumps straight to the position; otherwise the camera animates for 300
				// ms with no completion callback.
				if (followCamera) {
					googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera));
				} else {
					googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camera),300,null);
				}
			}
		}
		// Runs even when there is no map, so a pending setFollowCamera(true) is used up by this
		// fix either way.
		setFollowCamera(false);
	}

	/** @Description 地図タイプを変更する。
	 *  @param isOn true→ MAP_TYPE_HYBRID;false→ MAP_TYPE_NORMAL */
	public void setPhotoMap(boolean isOn) {
		if (googleMap != null) {
			googleMap.setMapType(isOn ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);
		}
	}

	/** @Description ルートマーカーに使うインデックス値を返す
	 *  @param route ルート
	 *  @return ルートのインデックス値*/
	public final int getRouteIndex(Route route) {
		int i;
		// Only the selected route, and only once points are ready, gets a new number: each call
		// raises the display counter and stamps it into the route, while any other route returns
		// the number stamped earlier. Example: counter 2 and the selected route give 3; calling
		// again gives 4.
		if(globals.isPointReady() && globals.getPointStore().getSelectedRoute().equals(route)) {
			getDispObject().incrementRouteCount();
			i = getDispObject().getRouteCount();
			route.setRouteIndex(i);
		}else {
			i = route.getRouteIndex();
		}
		return i;
	}

	/** @Description PositionMarker を更新する。
	 *  @param ll 現在地の LocationFix オブジェクト*/
	public void updatePositionMarker(LocationFix ll){

		// Fixes are ignored unless the auto-zoom flag is on and a map exists.
		if(DirectionConditions.isAutoZoomEnabled && (googleMap != null)) {

			// Created once from a 20 dp scaled drawable and afterwards only moved; it is not held
			// in dispObject, so the clearing methods there do not remove it.
			if (positionMarker == null) {

				final Bitmap bm0 = CommonUtil.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_pos),
															CommonUtil.dpToPx(requireActivity(),20), CommonUtil.dpToPx(requireActivity(),20));

				positionMarker = googleMap.addMarker(new MarkerOptions()
						.flat(true)
						.icon(BitmapDescriptorFactory.fromBitmap(bm0))
						.anchor((float) 0.5, (float) 0.5)
						.position(new LatLng(ll.getLatitude(), ll.getLongitude())));
			} else {
				positionMarker.setPosition(new LatLng(ll.getLatitude(), ll.getLongitude()));
			}
			if (ll.hasBearing()){
				positionMarker.setRotation(ll.getBearing());
			}
		}
	}

	/** @Description ルートを表示する。
	 *  @param rin 表示するルートのList */
	public boolean drawRoutes(List<Route> rin) {
		// Always passes setMarker true, so route markers are added and the camera is fitted to the
		// routes.
		return drawRouteList(rin, true);
	}

	/** @Description 交通情報表示中の場合、ポリラインの色を半透明にする
	 *  @param polyline 色の編集を行うルートライン
	 *  @param isTrafficOn ルート結果表示中かどうか
	 *  @param isSelectedRoute 現在選択しているルートの場合は true */
	public final void applyTrafficColor( final Polyline polyline, boolean isTrafficOn, boolean isSelectedRoute ) {

		// Nothing changes unless the polyline exists and the traffic preference is on;
		// makeSemiTransparentColor further depends on the map's traffic layer being enabled.
		if( polyline != null && isTrafficJamOn() ){
			polyline.setColor(makeSemiTransparentColor(polyline.getColor(), isTrafficOn, isSelectedRoute, getMapType()));
		}

	}


	/** @Description 案内矢印（Polyline + Polygon） を地図上に表示させる
	 *  @param pt 案内ポイント */
	public void drawDirectionPolyLines(int pt) {

		// Without a loaded route only an error is logged and any arrow already on the map stays.
		if (! globals.getRouteHolder().isRouteLoaded()) {
			Logger2.error("ERROR", "drawDirectionPolyLines() MmLinkInfo is invalid!");
		} else {
			// pt is a step number; the leg that contains it decides whether an arrow is drawn.
			int legNo = globals.getGuideController().getRoute().getLegIndexForStep(pt);
			/* 現在のLeg目的地では案内矢印を描画しない */
			if (pt == globals.getGuideController().getRoute().getLegs().get(legNo).getLastStepNo()) {
				// At the last step of its leg the held arrow is removed instead of drawing a new
				// one.
				if (getDispObject().getRouteDirection().isArrowReady()) {
					getDispObject().getRouteDirection().resetArrow();
				}
			} else {

				// The arrow starts at the first link of step pt + 1, the step after the current
				// one.
				int legStPnt = globals.getRouteHolder().getRoute().getStep(pt + 1).getLinkStart();

				// The arrow is 20 long in guide mode 1 and 30 otherwise; the finder is
				// recalculated for the current zoom, and onCameraIdle later compares its step with
				// the new zoom to decide whether to redraw the head.
				double arrowLength = (1 == globals.getGuideMode()) ? 20.0 : 30.0;
				RoutePathFinder rpf = new RoutePathFinder(getGoogleMap().getCameraPosition().zoom);
				rpf.recalculate();
				List<LatLng> routePoints = globals.getRouteHolder().getRoutePoints(legStPnt, arrowLength, 20.0, true, rpf);

				if (routePoints != null) {
					PolylineOptions options = new PolylineOptions();
					List<LatLng> polyLinePoints = new ArrayList<>();
					List<LatLng> arrowHeadPoints = new ArrayList<>();

					/* 末尾の4点を矢印の先端に使う */
					int toEndDis = 4;

					// All points except the last four form the shaft and the last four form the
					// head. Example: 10 points give a shaft of points 0 to 5 and a head of 6 to 9.
					for (int i = 0; i < routePoints.size(); i++) {

						if (i < routePoints.size() - toEndDis) {
							polyLinePoints.add(routePoints.get(i));
						} else {
							arrowHeadPoints.add(routePoints.get(i));
						}
					}

					// A shaft needs at least two points, so 5 or fewer route points draw nothing
					// and leave any earlier arrow as it was.
					if (2 <= polyLinePoints.size()) {
						options.addAll(polyLinePoints);
						options.width(getLineWidth());
						options.color((int)(globals.getAppParams().dirArrowPolyColor));
						options.zIndex(10);

						Polyline _polyline = googleMap.addPolyline(options);
						Polygon _polygon = MapMarkers.drawPolygon(getGoogleMap(),arrowHeadPoints,(int)(globals.getAppParams().dirArrowPolyColor));
						if (_polyline != null && _polygon != null) {
							// setArrow removes the previous shaft and head before storing these,
							// and the finder is kept for the zoom-driven head updates.
							getDispObject().getRouteDirection().setArrow(_polyline, _polygon);
							getDispObject().getRouteDirection().setRouteFinder(rpf);
						} else {
							_polyline.remove();
							getDispObject().getRouteDirection().resetArrow();
						}
					}
				}
			}
		}
	}

	/** @Description 現在の地図のズームレベルとチルト値を保存する */
	public void refreshCameraFromMap() {
		// Goes through saveZoom and saveTilt, so a guidance camera at zoom 18 or tilt 55 leaves
		// the saved values unchanged.
		setZoomAndTilt(googleMap.getCameraPosition().zoom, googleMap.getCameraPosition().tilt);
	}

	/** @Description ルートのポリラインを地図に追加する。
	 *  @param r ルート
	 *  @param color ポリラインの色
	 *  @param zIndex ポリラインの重なり順 */
		public final Polyline createRoutePolyline(Route r, int color, int zIndex) {
			// A null route or one without sections gives a toast and returns null; a route with
			// sections but no points returns null without a toast.
			Polyline polyline = null;
			if (r == null || r.getSections().size() == 0) {
				Toast.makeText(context, "ルート情報を取得できませんでした", Toast.LENGTH_LONG).show();
			} else {
				PolylineOptions options = new PolylineOptions();
				List<LatLng> roulotLegPoints = r.getPoints();
				if (roulotLegPoints.size() > 0) {
					options.addAll(roulotLegPoints);
					options.width(getLineWidth());
					options.color(color);
					options.zIndex(zIndex);

					polyline = googleMap.addPolyline(options);
				}
			}

			return polyline;
		}

	/** @Description ズームレベルとチルト値を保存する。 */
	public void setZoomAndTilt(float zoom, float tilt) {
		saveZoom(zoom);
		saveTilt(tilt);
	}

	/** @Description ルートを表示する。
	 *  @param rin 表示するルートのList
	 *  @param setMarker ルートマーカーの表示と全体表示を行う場合は true */
	public boolean drawRouteList(List<Route> rin, boolean setMarker) {
		// A null or empty list returns false and leaves the map untouched.
		if (rin == null || rin.size() == 0) {
			return false;
		}

		// Removes polylines, route markers, the arrow, the pin and the origin, destination and
		// via-point markers before anything is rebuilt.
		getDispObject().resetMarkers();

		// Polylines come first and return each drawn route's origin and destination;
		// refreshRouteMarkers then recreates the point markers from the session.
		List<LatLng> markerPoints = buildRoutePolylines(rin, setMarker);
		refreshRouteMarkers(setMarker);

		// Only with setMarker is the camera fitted, and then to the route-result panel size.
		if (setMarker) {
			drawPanoramicMap(markerPoints, true);
		}

		return true;
	}

	/**
	 * Tilt 55 is the value updateCamera forces in heading-up guidance and is never stored, so the
	 * pre-guidance tilt survives that mode; getTilt reads the same field under tiltLock.
	 */
	public final void saveTilt(float tilt) {
		synchronized (tiltLock) {
			if (55f != tilt) {
				tiltLevel = tilt;
			}
		}
	}


	/** @Description ルートのポリラインを描画する
	 *  @param rin 表示するルートのList
	 *  @param setMarker ルートマーカーを表示する場合は true
	 *  @return 各ルートの出発地・目的地のリスト */
	public final List<LatLng> buildRoutePolylines(List<Route> rin, boolean setMarker) {

		List<LatLng> markerList = new ArrayList<>();

		if(rin != null && rin.size() > 0) {
			// Clears polylines, route markers, the arrow and the pin, but not the origin,
			// destination or via-point markers.
			getDispObject().clearAllMarkers();

			/* 選択中のルートが最前面になるように重なり順を決める */
			int index = getDispObject().getRouteIndex();

			int routeNum = rin.size();
			for (Route r : rin) {
				int color, zIndex;
				if (r.equals(globals.getPointStore().getSelectedRoute())) {
					color = (int) getSelectedColor();
					zIndex = index + routeNum - 1;
				}else {
					color = (int) getUnselectedColorNow();
					zIndex = index;
				}

				Polyline polyline = createRoutePolyline(r, color, zIndex);
				// Traffic coloring runs before the null check; applyTrafficColor itself ignores a
				// null polyline.
				applyTrafficColor(polyline, setMarker, r.equals(globals.getPointStore().getSelectedRoute()));
				if(polyline != null) {
					// addPolyline raises routeIndex, which does not change the z-index values
					// already taken from the earlier read.
					getDispObject().addPolyline(polyline);

					// Endpoints are collected only for routes that produced a polyline; these are
					// the points the camera is later fitted to.
					markerList.add(r.getOrigin());
					markerList.add(r.getDestination());

					if (setMarker) {
						// getRouteIndex gives a new number only to the selected route; that number
						// and the route's position in rin go to the marker.
						int routeIndex = getRouteIndex(r);
						getDispObject().addRouteMarker(MapMarkers.createRouteMarker(globals, googleMap, r, rin.indexOf(r), routeIndex));
					}
				}
			}

		}
		return markerList;
	}

	/**
	 * Zoom 18 is the heading-up guidance zoom from updateCamera and is never stored, so the zoom
	 * saved before guidance is kept; the log shows each accepted value.
	 */
	public final void saveZoom(float zoom) {
		synchronized (zoomLock) {
			if (18f != zoom) {
				Logger2.debug("setSavedZoomLv", "save[zoom]:" + zoom);
				zoomLevel = zoom;
			}
		}
	}

	/** @Description 地図位置情報(＝カメラ位置情報)を取得する。
	 *  @return CameraPosition クラスのオブジェクト */
	public CameraPosition getCameraPosition() { return MapMarkers.getCameraPosition(googleMap); }

	/** @Description スポット登録地点を<code>Globals</code>にセットし、マーカーを表示する。
	 * @param pt 登録地点 */
	public void setRoutePoint(Waypoint pt) {
		// Stores the spot-registration point first, because addSpotMarker rebuilds its marker from
		// that stored value and removes the previous one.
		globals.setMyHomePoint(pt);
		getDispObject().addSpotMarker();
	}

	/** @Description 地図の中心位置を取得する。
	 *  @return LatLngオブジェクト */
	public LatLng getCameraTarget() { return getCameraPosition().target; }

	/** @Description 出発地点に現在地を設定する。*/
	public void setCurrentPointAsStart() {
		LatLng currentLatLng = globals.getCurrentLocation();
		setStartMarker(new Waypoint(currentLatLng, null, getString(R.string.common_str_point_current)), false);
	}

	/** @Description 現在地アイコンを取得する。
	 * @return 現在地アイコンMarkerクラスのインスタンス */
	public Marker getHomeMarker() { return this.homeMarker; }


	/** @Description 出発地点のピンを設定する。
	 * @param pt 出発地点
	 * @param isShowPoint マーカーの表示設定 */
	public void setStartMarker(Waypoint pt, boolean isShowPoint) {
		Marker tmp_m = null;
		RouteSession rs = globals.getPointStore();
		// Writes the session's origin slot and keeps the marker through setEndMarkerRef, i.e.
		// in spotMarker. Number 1 and the start label are used for the marker.
		rs.clearOrigin();

		// A null point clears the origin and removes the old marker without placing a new one.
		if(pt != null) {
			// The marker text prefers the name and falls back to the address.
			String nm = (pt.name == null) ? pt.address : pt.name;

			tmp_m = MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_MANEUVER, 1, pt.location, getString(R.string.common_str_point_start), nm, isShowPoint);
		}

		getDispObject().setEndMarkerRef(tmp_m);

		rs.setOrigin(pt);
	}

	/** @Description 交通情報の表示を切り替え、ルートと案内矢印の線幅・色を更新する。
	 *  @param isOn trueなら交通情報を表示する */
	public void setTrafficVisible(boolean isOn) {

		// Without a map nothing happens, not even the traffic layer change.
		if(googleMap != null) {
			googleMap.setTrafficEnabled(isOn);

			if(getDispObject().getPolylines() != null && getDispObject().getPolylines().size() > 0) {
				for (Polyline pl : getDispObject().getPolylines()) {
					// Width comes from getLineWidth, which reads the use_trafficJam preference: 10
					// dp when it is on, 8 dp otherwise.
					pl.setWidth(getLineWidth());

					// Turning traffic on recolors every polyline as selected with isTrafficOn
					// false, so the day or night alpha constant applies when the preference is on;
					// turning it off restores the selected color only when exactly one polyline
					// exists.
					if (isOn) {
						applyTrafficColor(pl, false, true);
					} else if (1 == getDispObject().getPolylines().size()) {
						pl.setColor((int) getSelectedColor());
					}
				}
			}
			if (getDispObject().getRouteDirection() != null) {
				// The arrow width changes under dispObject.lock, the same lock onSkinChanged holds
				// while recoloring the arrow.
				synchronized (getDispObject().lock) {
					if (null != getDispObject().getRouteDirection().getArrowLine()) {
						getDispObject().getRouteDirection().getArrowLine().setWidth(getLineWidth());
					}
				}
			}
		}
	}

	/** @Description 経由地マーカーを置き換える。
	 * @param index 置換したい経由地ポイントのインデックス
	 * @param pt 新しい経由地
	 * @param isUserGuide マーカーの表示設定
	 * @return true→成功、false→失敗*/
	public boolean updateWayPoint(int index, Waypoint pt, boolean isUserGuide) {
		// Both the marker list and the session's via-point list must contain index; otherwise only
		// a debug line is logged and false is returned.
		RouteSession rs = globals.getPointStore();
		if(getDispObject().getPlaceMarkers() != null && index < getDispObject().getPlaceMarkers().size()) {
			if (rs.getViaPoints() != null && index < rs.getViaPoints().size()) {
				String nm = (pt.name == null) ? pt.address : pt.name;

				// Via markers are numbered index + 3, after 1 for the origin and 2 for the
				// destination, matching addWaypoint's size + 3. Example: index 0 gets number 3.
				Marker m = MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_MANEUVER, index + 3, pt.location, getString(R.string.common_str_point_waypoint), nm, isUserGuide);
				// The old marker is removed and the new one takes its slot, and the session entry
				// at the same index is replaced, so the via-point order is kept.
				getDispObject().replaceWayPointMarker(index, m);
				rs.getViaPoints().set(index, pt);
				return true;
			}else {
				Logger2.debug("DEBUG" ,"updateWayPointSavWrap() index of RouteCtrl.waypointInfo is not available. index:" + index );
			}
		}else{
			Logger2.debug("DEBUG","updateWayPointSavWrap() index of marker is not available. index:" + index);
		}
		return false;
	}

	/** @Description 地図の昼夜モード (light(0) / dark(1)) を返す。地図がない場合は -1 */
	public int getMapType() { return getGoogleMap() != null ? getGoogleMap().getMapColorScheme() : -1; }

	/** @Description 長押しした地点へ地図を移動し、表示中の画面に応じて目的地に設定する。
	 * @param pt 長押しを検出した地点 */
	public void onMapLongClick(Waypoint pt) {

		// The camera always moves first; then the visible screen decides, in this order: spot
		// registration does nothing more, route edit sets the destination and refreshes its texts,
		// and otherwise, only with guidance off and no route result shown, the destination is set
		// and route edit opens.
		moveMapTo(pt.location);							/* 選択地点に移動する */
		globals.trackEvent("USER_ACTION", "MAP_LONG_CLICK", null);
		if(((MainActivity)requireActivity()).getSpotRegistFragment().isAdded()){	/* スポット登録画面 */
			Logger2.debug("FragmentMap","toRouteEditIfPossible : false. cause → getFragmentSpotRegist is Added.");
		}else if(((MainActivity)requireActivity()).getFragmentRouteEdit().isAdded()){
			setEndMarker(pt,false);
			((MainActivity)requireActivity()).getFragmentRouteEdit().updateRoutePointTexts();
		}else if(GuideMode.GUIDE_OFF == globals.getGuideStatus() && !((MainActivity)requireActivity()).getFragmentRouteResult().isAdded()){
			setEndMarker(pt,false);
			((MainActivity)requireActivity()).showRouteEdit();
		}
	}

	/** @Description 地図の長押しを処理する
	 * @param pt 長押しした場所 */
	public void onMapLongClickAt(LatLng pt) {
		// The pressed point becomes a waypoint with no address and the designated-point label.
		onMapLongClick( new Waypoint(pt, null, getString(R.string.common_str_point_designation)));
	}

	/** @Description 選択中ルートの色を返す
	 *  @param mapType 地図の昼夜モード
	 *  @return ルートの色 */
	public final long getRouteColor(int mapType) {
		int type = mapType;

		long color = globals.getAppParams().getRouteSelectedColor();

		/* 夜モードの場合は夜用の色にする */
		if ( 1 == type ) {

			// In dark mode (1) the RGB part is replaced by the night route color while the
			// configured alpha is kept.
			color = withOpaqueAlpha(color);
		}

		return color;
	}

	/**
	 * Written by saveRouteEditCamera and read by restoreRouteEditCamera; null until the first
	 * save.
	 */
	public CameraPosition savedCameraPos;
	/** @Description ルート編集前のカメラ情報を保存する **/
	public void saveRouteEditCamera() {
		// Zoom and tilt are saved as well, subject to the 18 and 55 exclusions, so
		// refreshScrollMode can later return to them; googleMap must exist here.
		refreshCameraFromMap();
		savedCameraPos  = googleMap.getCameraPosition();
	}

	public ViewScreen getMapModeValue(){
		return mapMode;
	}

	/** @Description ルート表示を更新し、ルート結果画面に反映する */
	public void refreshRouteEdit() {
		// Recolors and re-marks the routes for the current selection, then refreshes the
		// route-result panel through MainActivity.
		redrawRoutes();
		((MainActivity)requireActivity()).getFragmentRouteResult().refreshViews();
	}

	public final long getSelectedColor() {
		return getRouteColor(getMapType());
	}

	/** @Description 保存していたカメラ情報を復元する */
	public void restoreRouteEditCamera() {
		// Restores target, bearing, zoom and tilt through moveCameraTo, which moves without
		// animation; a missing saved position only logs.
		if(savedCameraPos != null) {
			moveMapToPosition(savedCameraPos);
		}else {
			Logger2.error("Error", "restoreRouteEditMapCondition() saveRouteEditCameraPos is null!");
		}
	}

	/** @Description RGB各成分から80を引いて暗くする */
	public final long darkenColor(long colorValue){
		// Each 8-bit channel drops by 80 and clamps at 0; alpha is not in the result, so callers
		// OR it back. Example: 0x3366FF gives 0x0016AF (0x33 clamps to 0, 0x66 becomes 0x16, 0xFF
		// becomes 0xAF).
		long red_	= (colorValue >> 16) & 0xff;
		long green_	= (colorValue >>  8) & 0xff;
		long blue_	= (colorValue >>  0) & 0xff;

		red_	= Math.max(0,	red_	- 80);
		green_	= Math.max(0,	green_	- 80);
		blue_	= Math.max(0,	blue_	- 80);

		return ((red_ << 16) | (green_ << 8) | blue_);
	}


	/* オーバーライドされるCallbackメソッド群 */
	@Override
	public void onItemClicked(String tag, Bundle args, int which, boolean canceled){
	}

	/** @Description Dialog がキャンセルされた時の処理
	 * @param tag ダイアログのタグ
	 * @param arguments 引数 */
	@Override
	public void onDialogCancelled(String tag, Bundle arguments){
		// Shows the cancelled dialog's tag in a long toast; nothing else reacts.
		Toast.makeText(context, "CANCELLED(Back Key etc...). tag: " + tag + ";",
				Toast.LENGTH_LONG).show();
	}

	/** @Description ルートの色を変える */
	public void refreshRouteColor() {
		// Recolors the route polylines for the scheme the map is currently using.
		changeRoutePolylineByDayNight(getMapType());
	}

	/** @Description 案内ポイントにピンアイコンを表示し、その地点へ地図を移動する。
	 * @param man 案内ポイント */
	public void showPlaceMarker(Maneuver man) {

		// The previous pin is removed first so only one is shown.
		if(placeMarker != null){
			placeMarker.remove();
			placeMarker = null;
		}
		String label;
		int type = man.getType();
		// Types 1 to 3 use the instruction text as the title; every other type shows the maneuver
		// index as a number string.
		if (type == 1 || type == 2 || type == 3)
			label = man.getInstruction();
		else
			label = Integer.toString(man.getIndex());

		// The snippet carries the maneuver HTML, which MarkerInfoWindowAdapter renders through
		// Html.fromHtml once it is the map's adapter.
		placeMarker = googleMap.addMarker(new MarkerOptions()
				.position(man.getLocation())
				.title(label)
				.snippet(man.getHtml())
				.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));

		// Zoom 18 is set while bearing and tilt keep their current values through the -1 sentinel.
		animateMapTo(man.getLocation(), -1, 18, -1);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is cast to Globals, so the app's Application class must be
		// Globals.
		context = requireActivity().getApplicationContext();
		globals = (Globals) context;
		// MapDispObject's constructor calls requireActivity, so it can only be built once the
		// fragment is attached, as it is in onCreate.
		setDispObject(new MapDispObject());
		// Runs resetState again after the constructor's own call; with no map yet this only
		// recreates the empty holders and arrow.
		getDispObject().resetState();

		// Starts outside panoramic mode so refreshScrollMode does not restore zoom and tilt before
		// any guidance camera was used.
		setPanoramicMode(false);

		// A retained instance keeps dispObject, the saved zoom and tilt and the marker fields
		// across configuration changes, while onDestroyView drops the map reference.
		setRetainInstance(true);

		// Caches dispWidget early for the methods that read the field directly.
		findDispWidget();
	}

	@Override
	public void onDestroyView() {

		// The map and home marker references are dropped so onMapReady accepts the next map and a
		// new home marker is created for it; other dispObject entries are left as they are.
		super.onDestroyView();
		setGoogleMap(null);
		homeMarker = null;
	}

	@Override
	public void onPause() {
		clearCallbacks();
		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();
		// Requests the map on each resume while none is held; onMapReady then arrives
		// asynchronously.
		initMapIfNeeded();
	}

	/** @Description 選択中ルートに合わせてポリラインの色・重なり順とルートマーカーを更新する */
	public final void redrawRoutes() {
		// index is read once before the loop; the selected polyline gets z-index index + 1, above
		// the others, whose z-index stays as built.
		int index = getDispObject().getRouteIndex();
		int selectedRouteIndex = globals.getPointStore().getSelectedRouteIndex();
		if(getDispObject().getPolylines() != null && getDispObject().getPolylines().size() > 0) {
			for (Polyline p : getDispObject().getPolylines()) {
				// Selection is matched by list position, with polyline i standing for session
				// route i.
				if (selectedRouteIndex == getDispObject().getPolylines().indexOf(p)) {
					// Both colors go through makeSemiTransparentColor with isTrafficOn true, so
					// with the traffic layer on the selected line gets alpha 0x80 and others 0x75;
					// with the layer off the colors are unchanged.
					p.setColor(makeSemiTransparentColor((int) getSelectedColor(), true, true, getMapType()));
					p.setZIndex(1 + index);
					getDispObject().incrementRouteIndex();
				} else {
					p.setColor(makeSemiTransparentColor((int) getUnselectedColorNow(), true, false, getMapType()));
				}
			}
		}

		// Route markers are rebuilt for every session route; getRouteIndex stamps a new number
		// only on the selected one.
		getDispObject().clearRouteMarkers();
		List<Route> routeList = globals.getPointStore().getRoutes();
		if(routeList != null && routeList.size() > 0) {
			for(Route r:routeList) {
				index = getRouteIndex(r);
				getDispObject().addRouteMarker(MapMarkers.createRouteMarker(globals, googleMap, r, routeList.indexOf(r), index));
			}
		}
	}

	/* 地図に設定された zoom Level と tilt を保存・取得する */
	public Float zoomLevel = 15.5F;
	/**
	 * Guards zoomLevel, whose default 15.5 matches the initial camera in initMapSettings and the
	 * fallback zoom in moveCameraTo.
	 */
	public final Object zoomLock = new Object();
	public Float tiltLevel = 0.0F;
	public final Object tiltLock = new Object();

	/**
	 * Chooses what updatePanoramicScaledMap frames: GUIDE_PANORAMA frames the guided path,
	 * ROUTE_SELECT_PANORAMA the route endpoints, and any other mode nothing.
	 */
	public ViewScreen mapMode = ViewScreen.NORMAL;

	/**
	 * Separate icon for auto-zoom mode, created and moved only by updatePositionMarker.
	 */
	public Marker positionMarker = null;

	/** @Description 地図の初期設定と、地図・マーカーのイベント処理を登録する。*/
	@Override
	public void onMapReady(@NonNull GoogleMap map) {
		// Only the first map is accepted; a repeated callback while a map is held skips setup and
		// goes straight to the URL scheme step.
		if (getGoogleMap() == null) {
			setGoogleMap(map);

			// Settings come before the listeners: map type, traffic, UI switches, the initial
			// camera on the current location, the color scheme and the skin-dependent markers.
			initMapSettings();
			// Listeners are registered only when Play services are available; otherwise a toast
			// appears, but session routes are still redrawn below.
			if (CommonUtil.isGooglePlayServicesAvailable(getActivity())) {
				googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
					@Override
					public void onCameraMoveStarted(int reason) {}
				});
				// After each camera stop the arrow head is redrawn if the zoom step changed, the
				// compass widget is refreshed and the info-marker set matching the new zoom is
				// shown.
				googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
					@Override
					public void onCameraIdle() {
						if (getDispObject().getRouteDirection().isArrowReady()) {
							getDispObject().getRouteDirection().updateDirectionArrow(googleMap.getCameraPosition().zoom);
						}
						findDispWidget().refreshCompass();
						getDispObject().updateMarkerScale();
					}
				});
				googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
					@Override
					public void onMapLongClick(@NonNull LatLng latLng) {
						onMapLongClickAt(latLng);
					}
				});
				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
					@Override
					public void onMapClick(@NonNull LatLng latLng) {
						Logger2.debug("DEBUG", "Map Clicked.... " + latLng.latitude + ", " + latLng.longitude);
					}
				});
				googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(@NonNull Marker marker) {
						marker.hideInfoWindow();
					}
				});
				// Returning true consumes the tap so the map neither centers on the marker nor
				// opens a window; returning false lets the map show the window through the
				// installed adapter.
				googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(@NonNull Marker marker) {
						boolean isDirectionMarker = marker.equals(getDispObject().getDirectionMarker());
						boolean consumed = true;
						boolean infoHidden;
						// directionMarker holds the marker last passed to
						// MarkerInfoWindowAdapter.getInfoWindow. A tap on that same marker clears it and sets
						// infoHidden.
						if (isDirectionMarker) {
							marker.hideInfoWindow();
							getDispObject().setPlaceMarker(null);
							infoHidden = true;
						} else {
							infoHidden = false;
						}
						// A tap on the place pin falls through with consumed true.
						if (placeMarker == null || !placeMarker.equals(marker)) {
							// A route-marker tap selects that route and redraws; the route-result
							// panel is refreshed here and also inside refreshRouteEdit.
							if (globals.isPointReady() && getDispObject().containsRouteMarker(marker)) {
								/* ルートマーカーをタップした場合はそのルートを選択する */
								Route route = getDispObject().getRouteInfoFromMarker(marker);
								globals.getPointStore().setSelectedRoute(route);
								refreshRouteEdit();
								FragmentRouteResult routeResult = ((MainActivity) requireActivity()).getFragmentRouteResult();
								if (routeResult != null) {
									routeResult.refreshViews();
								}
							} else if (marker.equals(getDispObject().getSpotMarker()) || marker.equals(getDispObject().getWayPointMarker())) {
								googleMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
								consumed = infoHidden;
							}
						}
						return consumed;
					}
				});
				googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
					@Override
					public void onMarkerDragStart(@NonNull Marker marker) {}

					@Override
					public void onMarkerDrag(@NonNull Marker marker) {}

					@Override
					public void onMarkerDragEnd(@NonNull Marker marker) {
						globals.trackEvent("USER_ACTION", "MAP_MARKER_DRAG", null);
						if (GuideMode.GUIDE_OFF == globals.getGuideStatus()) {
							// Drags act only with guidance off. startMarker holds the home marker
							// from addHomeMarker, so dragging it moves the stored home and redraws
							// that marker.
							if (getDispObject().getStartMarker() != null && getDispObject().getStartMarker().equals(marker)) {
								globals.clearHomeLocation();
								globals.setMyHome(new Waypoint(marker.getPosition(), null, null));
								getDispObject().addHomeMarker();
							} else if (getDispObject().getEndMarker() != null && getDispObject().getEndMarker().equals(marker)) {
								Waypoint spot = globals.getMyHomePoint();
								spot.location = marker.getPosition();
								globals.setMyHomePoint(spot);
								getDispObject().addSpotMarker();
							} else {
								// spotMarker holds the route origin from setStartMarker; the
								// dropped position becomes the new origin, and any computed route
								// is reset first because it was built for the old point.
								if (getDispObject().getSpotMarker() != null && getDispObject().getSpotMarker().equals(marker)) {
									if (globals.isPointReady()) {
										resetRoute();
									}
									Waypoint pt = new Waypoint(marker.getPosition(), null,
											getString(R.string.common_str_point_designation));
									setStartMarker(pt, false);
								} else {
									// A marker that is not the destination is searched for among
									// the via-point markers; the match is replaced at the same
									// index in both the marker list and the session.
									if (getDispObject().getWayPointMarker() == null || !getDispObject().getWayPointMarker().equals(marker)) {
										/* 経由地マーカーの移動 */
										List<Marker> list = getDispObject().getPlaceMarkers();
										if (list != null && list.size() > 0) {
											for (int i = 0; i < list.size(); i++) {
												if (list.get(i).equals(marker)) {
													if (globals.isPointReady()) {
														resetRoute();
													}
													Waypoint pt = new Waypoint(marker.getPosition(), null,
															getString(R.string.common_str_point_designation));
													updateWayPoint(i, pt, false);
													return;
												}
											}
										}
										// Via-point and unknown markers return here, skipping the
										// route-edit text refresh below; a marker found nowhere is
										// ignored.
										return;
									}
									if (globals.isPointReady()) {
										resetRoute();
									}
									Waypoint pt = new Waypoint(marker.getPosition(), null,
											getString(R.string.common_str_point_designation));
									// The destination marker's new position becomes the
									// destination, after any computed route is reset.
									setEndMarker(pt, false);
								}
								// Origin and destination changes refresh the route-edit texts when
								// that screen is shown.
								FragmentRouteEdit routeEdit = ((MainActivity) requireActivity()).getFragmentRouteEdit();
								if (routeEdit != null && routeEdit.isAdded()) {
									routeEdit.updateRoutePointTexts();
								}
							}
						}
					}
				});
			} else {
				Toast.makeText(context, "Caution !! MapFragment OnResume(): GoogleMap is Unavailable...", Toast.LENGTH_LONG).show();
			}
			// Session routes are redrawn without route markers or a camera fit, for example when a
			// new map arrives for a retained fragment.
			if (globals.isPointReady()) {
				drawRouteList(globals.getPointStore().getRoutes(), false);
			}
		}
		Logger2.debug("intent modify", "[2022 intent]: onMapReady end...");
		// Pending URL-scheme work is tried on every call, whether or not this call set up a new
		// map.
		boolean is_executed = UrlSchemeManager.getInstance().executeSchemeIfPossible();
		Logger2.debug("onMapReady", "[2022 intent]: isIntentExecutable result: " + is_executed);
	}

	/** @Description マップの昼夜モードを変更する。
	 *  @param keyword "auto_day_night"<br>
	 * "night_fix"<br>
	 * "day_fix"<br>
	 * null の場合は設定値を使う */
	public void changeMapColor(@Nullable String keyword) {
		// A null keyword reads the map_color preference, defaulting to day_fix; any value other
		// than auto_day_night or night_fix ends in day mode.
		String day_night_mode = (keyword == null ) ? globals.getPreferences().getString("map_color", "day_fix") : keyword;
		Logger2.debug("mapColor", "FragmentMap.changeMapColor() : " + day_night_mode);

		switch(day_night_mode) {
			// Auto mode decides from the current location; without a position or a daytime answer
			// the scheme is left unchanged.
			case "auto_day_night":
				// 現在地の日中・夜間に応じてマップの色を決定する
				LatLng currPos = globals.getCurrentLocation();
				if (currPos == null) {
					Logger2.debug("mapColor", "changeMapColor() currPos is null! --> no change mapColor!");
				} else {

					Boolean isDaytime = CommonUtil.isDaytime(currPos);

					if (isDaytime == null) {
						Logger2.error("mapColor", "changeMapColor() isDaytime() returns null! --> no change mapColor!");
					} else if (isDaytime) {
						setMapDayNightMode(0);
					} else {
						setMapDayNightMode(1);
					}
				}
				break;
			case "night_fix":
				setMapDayNightMode(1);
				break;
			default:
				setMapDayNightMode(0);
				break;
		}
	}

	/** @Description 交通情報のOn/Offを設定値に合わせる。*/
	public void applyTrafficSetting() {
		// The preference counts as off when it is absent.
		SharedPreferences prefs = globals.getPreferences();
		boolean isViewTraffic = prefs.getBoolean("use_trafficJam", false);
		setTrafficVisible(isViewTraffic);
	}

	/** @Description 地図を現在地に移動する。
	 * @param zoom 設定したいズームレベル
	 * @param tilt 設定したいティルト */
	public void moveToCurrentPosition(float zoom, float tilt) {
		if(googleMap != null ){

			// Prefers the last matched fix, whose bearing rotates the map only in heading-up mode;
			// north-up keeps bearing 0.
			LocationFix ll = globals.getRouteHolder().getLastPoint();
			float deg = 0;
			LatLng latLngPosition;

			if (ll != null ) {
				latLngPosition =  new LatLng(ll.getLatitude(), ll.getLongitude());
				if( MapDirectionMode.MAP_DIR_HEADUP == globals.getMapDirection() ) {
					deg = ll.getBearing();
				}
			}else{
				// Without a fix the current location is used with bearing 0.
				latLngPosition =  globals.getCurrentLocation();
			}

			// The place pin is removed even when no position is found.
			clearPlaceMarker();

			if (latLngPosition != null ) {
				// animateMapTo hands the values to moveCameraTo, which moves without animation.
				animateMapTo(latLngPosition, deg, zoom, tilt);
			}
		}
	}

	/** @Description 地図を指定した CameraPosition に移動させる。
	 *  @param cp 移動先のカメラ位置 */
	public void moveMapToPosition(CameraPosition cp) {

		if(cp != null) {
			moveCameraTo(cp.target,cp.bearing,cp.zoom,cp.tilt);
		}else {
			Logger2.error("ERROR","moveMapToSpecifiedPos(CameraPosition) input parameter is null!");
		}
	}

	/** @Description 地図を指定した場所に移動する。
	 *  @param ll カメラを移動させたい場所の緯度経度情報*/
	public void moveMapTo(LatLng ll) { animateMapTo(ll, -1, -1, -1); }

	/** @Description 地図を移動する。
	 *  @param ll カメラを移動させたい場所の緯度経度情報(null の場合は現在の値をそのまま利用)
	 *  @param deg 設定したい回転角度(-1 の場合は現在の値をそのまま利用)
	 *  @param zoom 設定したいズームレベル(-1 の場合は現在の値をそのまま利用)
	 *  @param tilt 設定したいティルト(-1 の場合は現在の値をそのまま利用) */
	public void animateMapTo(LatLng ll, float deg, float zoom, float tilt){
		// Passes the arguments on unchanged; the -1 and null sentinels are resolved in
		// moveCameraTo.
		moveCameraTo(ll,deg,zoom,tilt);
	}


	/** @Description パノラマ表示中で通常表示状態の場合、保存したズーム・ティルトに戻し、パノラマ表示を解除する。 **/
	public void refreshScrollMode(){
		LatLng llo;
		float deg;
		float zoom;
		float tilt;

		// Saved zoom and tilt are restored only if updateCamera left panoramic mode on and the
		// widget is in the normal state; panoramic mode is cleared in every case.
		if(isPanoramicMode()
			&& (ListScrollMode.NORMAL == findDispWidget().getState()) ) {
			llo		= null;			/* 地図中心は変化させない */
			deg		= -1;			/* 回転量は変化させない */
			zoom	= getZoom();
			tilt	= getTilt();
			animateMapTo(llo, deg, zoom, tilt);
		}
		setPanoramicMode(false);
	}

	public boolean isPanoramicMode(){
		synchronized(panoramicLock) {
			return panoramicMode;
		}
	}

	public void setPanoramicMode(boolean isPanoramic) {
		synchronized (panoramicLock) {
			panoramicMode = isPanoramic;
		}
	}

	/**
	 * Returns the last saved tilt, 0 until something is saved, read under tiltLock.
	 */
	public float getTilt() {
		synchronized (tiltLock) {
			return tiltLevel;
		}
	}

	/**
	 * Returns the last saved zoom, 15.5 until something is saved, read under zoomLock.
	 */
	public float getZoom() {
		synchronized (zoomLock) {
			return zoomLevel;
		}
	}

	/** @Description ルートの線幅。交通情報表示中は太くする */
	public final int getLineWidth() {

		// 8 dp normally and 10 dp with the traffic preference on, converted to pixels; needs an
		// attached activity.
		int width = 8;
		if( isTrafficJamOn()) {
			width = 10;
		}
		return CommonUtil.dpToPx(requireActivity(),width);

	}

	/**
	 * Update the position where route result should be displayed
	 */
	public void updatePanoramicScaledMap() {

		boolean moveFlg = true;
		boolean scaledFlag = false;
		List<LatLng> listRouteLatLng = new ArrayList<>();

		// Guidance panorama frames every path point of the guided route, but only while guidance
		// or demo runs and a controller exists.
		if(ViewScreen.GUIDE_PANORAMA == getMapModeValue()){

			if( (GuideMode.GUIDE_ON == globals.getGuideStatus() ||
					GuideMode.GUIDE_DEMO == globals.getGuideStatus()) &&
					globals.getGuideController() != null) {

				listRouteLatLng.addAll(globals.getGuideController().getRoute().getPathPoints());
				Logger2.debug("Panorama Check","updatePanoramicScaledMap guideMode & panorama in...");
			} else {
				moveFlg = false;
			}
		}else if (ViewScreen.ROUTE_SELECT_PANORAMA == getMapModeValue()) {

			// Route-select panorama frames each route's origin and destination; an exception while
			// reading the routes, such as from a null list, is logged and the points gathered so
			// far are used.
			try {
				for (Route r : globals.getPointStore().getRoutes()) {
					listRouteLatLng.add(r.getOrigin());
					listRouteLatLng.add(r.getDestination());
				}
			} catch (Exception e) {
				Logger2.error("Exception", "updatePanoramicScaledMap(): " + e);
			}
			Logger2.debug("Panorama Check", "updatePanoramicScaledMap routeSelectView & panorama in...");
			// scaledFlag makes drawPanoramicMap fit the route-result panel size.
			scaledFlag = true;
		} else {
			moveFlg = false;
		}

		// An empty point list never reaches drawPanoramicMap, so the camera stays put.
		if (moveFlg && (!listRouteLatLng.isEmpty())) {
			drawPanoramicMap(listRouteLatLng, scaledFlag);
			Logger2.debug("Panorama Check","!!! setPanoramicScaledMap called...!!!");
		}
	}

	public final long getUnselectedColor(int mapType) {

		int type = mapType;

		long color = globals.getAppParams().getRouteUnSelectedColor();
		if ( 1 == type ) {
			// Dark mode: the night color with the original alpha, then each RGB channel darkened
			// by 80 and the alpha ORed back in, since darkenColor drops it.
			color = withOpaqueAlpha(color);
			color = darkenColor(color) | (color & 0xff000000L);
		}

		return color;
	}

	public final int makeSemiTransparentColor(int color, boolean isTrafficOn, boolean isSelectedRoute, int mapType ){

		int r;
		int colorSnap;
		int colorPolyline;
		// アルファ値を除いた色だけを取り出す
		colorSnap = 0x00ffffff & color;

		// Alpha is replaced only while the map's traffic layer is on; otherwise the color returns
		// unchanged. isTrafficOn chooses 0x80 for the selected route and 0x75 for others, and when
		// false the day or night alpha constant applies. Example: 0xFF3366FF, selected, with
		// isTrafficOn gives 0x803366FF.
		if(getGoogleMap().isTrafficEnabled()) {
			if (isTrafficOn) {
				if (isSelectedRoute) {
					r = 0x80000000;
				} else {
					r = 0x75000000;
				}
			} else {
				if (1 == mapType) {
					r = DirectionConditions.ROUTE_ALPHA_NIGHT;
				} else {
					r = DirectionConditions.ROUTE_ALPHA_DAY;
				}
			}

			colorPolyline = r | colorSnap;

			Logger2.debug("routeColorWithTraffic", "makeSemiTransparentColor before: " + Integer.toHexString(color) + ", after: " + Integer.toHexString(colorPolyline));
			return colorPolyline;
		}
		return color;
	}

	public final void initMapSettings() {

		applyPhotoMapSetting();
		applyTrafficSetting();	/* 交通情報のOn/Offを設定 */
		// The built-in compass, my-location button and toolbar are turned off; the widget's
		// compass is refreshed on camera idle instead.
		googleMap.getUiSettings().setCompassEnabled(false);
		googleMap.getUiSettings().setMyLocationButtonEnabled(false);
		googleMap.setBuildingsEnabled(true);
		googleMap.getUiSettings().setMapToolbarEnabled(false);

		findDispWidget().updateMapLayout();
		/* 初期の地図位置を現在地にする */
		LatLng currPos = globals.getCurrentLocation();

		// With no known location the camera keeps the map's default and no home marker is added.
		if(null != currPos) {

			CameraPosition cp = new CameraPosition.Builder()
					.target(currPos)
					.zoom(15.5f)
					.build();
			// Zoom 15.5 matches the default saved zoom.
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));

			if (getHomeMarker() == null) {
				addHereMarker(currPos);
			}else{
				getHomeMarker().setPosition(currPos);
			}
		}
		// Reads the saved color preference, then onSkinChanged rebuilds the home marker, recolors
		// the arrow and rebuilds the info markers.
		changeMapColor(null);

		getDispObject().onSkinChanged();
	}

	/** @Description カメラを移動する。-1 (ll は null) の値は現在のカメラ位置の値を使う */
	public final void moveCameraTo(LatLng ll, float degIn, float zoomIn, float tiltIn) {

		float deg;
		float zoom;
		float tilt;

		if(googleMap != null) {

			// Any running animation is stopped so it cannot carry the camera past this move.
			googleMap.stopAnimation();
			CameraPosition cp = googleMap.getCameraPosition();

			// Each -1 argument, or a null target, keeps the current camera value, so an actual -1
			// cannot be requested. Example: (null, -1, 17, -1) keeps target, bearing and tilt and
			// only sets zoom 17.
			if(cp != null) {
				if( ll == null )		ll		= cp.target;
				if( -1 == degIn)		deg		= cp.bearing;
				else					deg		= degIn;
				if( -1 == zoomIn)		zoom	= cp.zoom;
				else					zoom	= zoomIn;
				if( -1 == tiltIn)		tilt	= cp.tilt;
				else					tilt	= tiltIn;

				cp = new CameraPosition.Builder(cp)
					.target(ll)
					.zoom(zoom)
					.tilt(tilt)
					.bearing(deg)
					.build();
			}else{
				// Without a camera position the defaults are bearing 0, zoom 15.5 and tilt 0, and
				// ll is used as given.
				if( -1 == degIn)		deg = 0;
				else					deg = degIn;
				if( -1 == zoomIn)		zoom = 15.5F;
				else					zoom = zoomIn;
				if( -1 == tiltIn)		tilt = 0;
				else					tilt = tiltIn;

				cp = new CameraPosition.Builder()
						.target(ll)
						.zoom(zoom)
						.tilt(tilt)
						.bearing(deg)
						.build();
			}
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
		}
		Logger2.debug("AnimationTest", "Map Non Animate call!");
	}

	/** @Description マーカーを 250ms かけて測位位置へ移動させる。
	 * @param marker 移動させるマーカー
	 * @param ll 移動先の測位情報 */
	public final void animateMarkerTo(final Marker marker,final LocationFix ll) {

		// The Handler posts to the calling thread's looper, and the runnable re-posts itself until
		// the marker arrives.
		final Handler handerP = new Handler();
		final long start = SystemClock.uptimeMillis();
		// The start position is captured once, and every frame interpolates from it rather than
		// from the marker's current position.
		final LatLng startPos = marker.getPosition();	/* 移動元の位置 */
		final Interpolator interpolator = new LinearInterpolator();

		handerP.post(new Runnable() {

			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// Linear over 250 ms (t stops at 1, the fix), re-posted every 16 ms while t < 1. Example: at 125 ms t is
				// 0.5 and the marker sits halfway.
				float t = interpolator.getInterpolation(Math.min(1f, (float) elapsed / 250));
				double lng = t * ll.getLongitude() + (1 - t) * startPos.longitude;
				double lat = t * ll.getLatitude() + (1 - t) * startPos.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0)  							handerP.postDelayed(this, 16); /* 移動完了まで繰り返す */
			}
		});
	}

	public GoogleMap getGoogleMap() {
		return googleMap;
	}

	/** @Description アルファ値を残し、色を夜用のルート色に置き換える */
	public final long withOpaqueAlpha(long color_) {
		// Keeps the top 8 alpha bits of color_ and ORs in ROUTE_COLOR_NIGHT in place of the
		// discarded RGB. Example: 0x80123456 becomes 0x80000000 combined with the night color.
		return color_ & 0xff000000L | DirectionConditions.ROUTE_COLOR_NIGHT;
	}

	/** @Description 経路の地点マーカーを更新する。<br>
	 * RouteSession に設定しておいたデータからマーカーを挿し直す
	 * @param findMarker マーカーの表示設定 */
	public void refreshRouteMarkers(boolean findMarker) {

		RouteSession mLocalRouteSession = globals.getPointStore();

		// Origin and destination are set again from the session, each setter removing its previous
		// marker.
		setStartMarker(mLocalRouteSession.getOrigin(), findMarker);
		setEndMarker(mLocalRouteSession.getDestination(), findMarker);

		List<Waypoint> viaPoints = mLocalRouteSession.getViaPoints();
		if(viaPoints.size() > 0) {
			// The via list is copied and cleared first because addWaypoint appends to the session
			// list and numbers markers by its size; iterating the live list would also see its own
			// additions. Example: 2 via points come back as markers 3 and 4.
			List<Waypoint> tmp = new ArrayList<>(viaPoints);
			mLocalRouteSession.clearViaPoints();

			for (Waypoint w : tmp) {
				addWaypoint(w, findMarker);
			}
		}

	}



	/** @Description 昼夜モードに合わせてルートのポリラインの色を変える
	 * @param mode light(0) / dark(1) */
	public final void changeRoutePolylineByDayNight(int mode) {

		if(getDispObject().getPolylines() != null && getDispObject().getPolylines().size() > 0) {

			for (Polyline polyline : getDispObject().getPolylines()) {
				int color;
				boolean isSelectedRoute;
				// The selected polyline is matched by its position against the session's selected
				// route index.
				if( globals.getPointStore().getSelectedRouteIndex() == getDispObject().getPolylines().indexOf(polyline) ){
					color = (int)getRouteColor(mode);
					isSelectedRoute = true;
				}else{
					color = (int)getUnselectedColor(mode);
					isSelectedRoute = false;
				}

				// isTrafficOn here means the route-result fragment is added, choosing between 0x80
				// or 0x75 and the day or night alpha when the traffic layer is on.
				Fragment f = ((MainActivity)requireActivity()).getFragmentRouteResult();
				boolean isRouteResult = (f == null) ? false : f.isAdded();

				color = makeSemiTransparentColor(color, isRouteResult , isSelectedRoute, mode);
				polyline.setColor( color );
				StringBuilder sb = new StringBuilder("changeRoutePolylineByDayNight()").append(" ");
				sb.append((isSelectedRoute) ? "selected" : "non selected").append(" polyline color : ");
				sb.append(Integer.toHexString(color));
				Logger2.debug("mapColor", sb.toString());
			}
		}

	}

	/** @Description 地図タイプを設定値に合わせる。*/
	public void applyPhotoMapSetting() {

		SharedPreferences prefs = globals.getPreferences();
		// Defaults to the normal map when the preference is absent.
		boolean isPhotoMap = prefs.getBoolean("use_photomap", false);

		setPhotoMap(isPhotoMap);
	}

	public final long getUnselectedColorNow(){
		return getUnselectedColor(getMapType());
	}

	/** @Description 案内中のルート全体表示を切り替える
	 * @param isPanorama true の場合、案内ルート全体を表示する */
	public void setGuidePanorama(boolean isPanorama) {

		// On: the mode is set, then the guided path is framed at the full view size; off: the
		// widget recenters on the current location before the mode returns to NORMAL.
		if(isPanorama) {
			setMapMode(ViewScreen.GUIDE_PANORAMA);
			drawPanoramicMap(globals.getGuideController().getRoute().getPathPoints(),false);
		}else{
			dispWidget.moveToCurrentPosition();
			setMapMode(ViewScreen.NORMAL);
		}
	}

	/** @Description 地図の昼夜モードを設定し、ルートの色を合わせる。
	 * @param mode light(0) / dark(1) */
	public final void setMapDayNightMode(int mode) {

		String nowTime = CommonUtil.formatTime("HH:mm:ss.SSS", -1);
		int nowMode = getMapType();

		// Needs a map, since getMapType returns -1 without one; in that case only an error is
		// logged.
		if(nowMode != -1 && getGoogleMap() != null) {
			// The scheme and the route colors change only on an actual change, so a repeated call
			// with the same mode just logs.
			if( nowMode != mode) {
				getGoogleMap().setMapColorScheme(mode);
				StringBuilder sb = new StringBuilder(nowTime);
				sb.append(" setMapDayNightMode() change from ").append(nowMode).append(" to ").append(mode).append(" (light(0) / dark(1)");
				Logger2.debug("mapColor", sb.toString());
				changeRoutePolylineByDayNight(mode);
			}else{
				StringBuilder sb = new StringBuilder(nowTime);
				sb.append(" setMapDayNightMode() already set. skip! mode:").append(mode).append(" (light(1) / dark(1)");
				Logger2.debug("mapColor", sb.toString());
			}
		}else{
			Logger2.error("mapColor", "ERROR! FragmentMap.setMapDayNightMode() invalid nowMode or getGoogleMap is null!");
		}
	}

	/** @Description ルート表示を解除し、マーカーを表示状態に戻す */
	public void clearRouteDisplay() {
		// Removes route markers, the arrow and the pin while keeping the polylines, makes the
		// point markers draggable again, rebuilds the home icon for the current guidance state and
		// restores saved zoom and tilt if panoramic.
		getDispObject().clearRouteState();
		getDispObject().setMarkersVisible(true);
		updateHereMarker();
		refreshScrollMode();
		if (DirectionConditions.isDirectionLineEnabled) {
			getDispObject().removeDirection();
		}
	}

	/** @Description 目的地のピンを削除する */
	public void clearEndMarker() {
		globals.getPointStore().clearDestination();
		// Mirrors setEndMarker: same destination slot and same wayPointMarker holder.
		dispObject.setDirectionMarker(null);
	}

	/** @Description 目的地点のピンを設定する。
	 * @param pt 目的地点
	 * @param isShowPoint マーカーの表示設定 */
	public void setEndMarker(Waypoint pt, boolean isShowPoint) {
		Marker tmp_m = null;
		RouteSession rs = globals.getPointStore();
		// Writes the session's destination slot and keeps the marker in wayPointMarker via
		// setDirectionMarker. Number 2 and the end label are used for the marker.
		rs.clearDestination();

		if(pt != null) {
			String nm = (pt.name == null) ? pt.address : pt.name;

			tmp_m = MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_MANEUVER, 2, pt.location, getString(R.string.common_str_point_end), nm, isShowPoint);
		}

		dispObject.setDirectionMarker(tmp_m);

		rs.setDestination(pt);
	}



//--------------------------------------------------------------------------------------------------
// Other classes
//--------------------------------------------------------------------------------------------------

	/** @Description 案内矢印（Polyline + Polygon）の保持と更新 */
	public class RouteDirectionArrow {

		/**
		 * arrowLine is the shaft and arrowPolygon the head; both are replaced through setters that
		 * remove the previous shape from the map.
		 */
		public Polyline arrowLine;
		public Polygon arrowPolygon;
		public RoutePathFinder routeFinder;

		/**
		 * The fields start null, so this reset removes nothing.
		 */
		public RouteDirectionArrow() {
			resetArrow();
		}

		/** @Description ズームレベルが変わった場合、矢印の先端を描き直す */
		public void updateDirectionArrow(float deleteNum) {

			// Only the head polygon is redrawn, and only when the step for the new zoom differs
			// from the finder's step, so camera stops without a step change cost nothing; the
			// shaft stays as drawn.
			if (getRouteFinder().getStep() != MapMarkers.getLngStepForZoom(getGoogleMap().getCameraPosition().zoom)) {

				getDispObject().getRouteDirection().getRouteFinder().setZoom(getGoogleMap().getCameraPosition().zoom);
				getDispObject().getRouteDirection().getRouteFinder().recalculate();
				this.setArrowPolygon(MapMarkers.drawPolygon(
						getGoogleMap(),
						globals.getRouteHolder().getBoundaryPoints(getDispObject().getRouteDirection().getRouteFinder()),
						(int)(globals.getAppParams().dirArrowPolyColor)));

			}
		}

		public final Polygon getArrowPolygon() {
			return arrowPolygon;
		}

		public RoutePathFinder getRouteFinder() {
			return routeFinder;
		}

		public final Polyline getArrowLine() {
			return arrowLine;
		}

		/** @Description 案内矢印を地図から削除する */
		public final void resetArrow() {
			setArrowLine(null);
			setArrowPolygon(null);
		}

		/**
		 * Ready means both shapes are held; a shaft or head alone counts as no arrow.
		 */
		public boolean isArrowReady() {
			return ((null != getArrowLine()) && (null != getArrowPolygon()));
		}

		/**
		 * Shaft color and head fill and stroke all take the configured arrow color, as after a
		 * skin change.
		 */
		public void refreshArrowColor() {
			if (getArrowLine() != null && getArrowPolygon() != null) {
				getArrowLine().setColor((int) (globals.getAppParams().dirArrowPolyColor));
				getArrowPolygon().setFillColor((int) (globals.getAppParams().dirArrowPolyColor));
				getArrowPolygon().setStrokeColor((int) (globals.getAppParams().dirArrowPolyColor));
			}
		}

		/** @Description 表示中の矢印の先端を削除し、新しいものに置き換える */
		public final void setArrowPolygon(Polygon p) {
			// Removing the old shape here keeps only one head on the map at a time.
			if(arrowPolygon != null) arrowPolygon.remove();
			arrowPolygon = p;
		}

		/** @Description ArrowのPolyline及びPolygonを設定する */
		public void setArrow(Polyline pl, Polygon pg) {
			setArrowLine(pl);
			setArrowPolygon(pg);
		}

		/** @Description 表示中の矢印の線を削除し、新しいものに置き換える */
		public final void setArrowLine(Polyline p) {
			if(arrowLine != null) arrowLine.remove();
			arrowLine = p;
		}

		public void setRouteFinder(RoutePathFinder f) {
			routeFinder = f;
		}

	}

	/** @Description 地図上に表示するマーカー・ポリラインの保持 */
	public class MapDispObject {

		/**
		 * Holder names and contents differ: endMarker holds the spot-registration marker
		 * (setSpotMarker), spotMarker the route origin (setEndMarkerRef), startMarker the home
		 * marker (setStartMarkerRef), wayPointMarker the destination (setDirectionMarker), and
		 * directionMarker the marker whose info window was built last (setPlaceMarker).
		 */
		public Marker endMarker, spotMarker;
		/**
		 * Full-size info-place markers; subInfoMarkers holds the reduced ones, and
		 * updateMarkerScale shows at most one of the two sets.
		 */
		public List<Marker> infoMarkers;
		public List<Marker> subInfoMarkers;
		/**
		 * One marker per drawn route, in drawing order; getRouteInfoFromMarker maps a marker's
		 * position to the session route at the same position.
		 */
		public List<Marker> routeMarkers;
		/**
		 * Only incrementRouteCount changes it; its value is the number getRouteIndex stamps on the
		 * selected route.
		 */
		public int routeCount = 0;
		public List<Polyline> polylines;
		/**
		 * Running z-index base: addPolyline and incrementRouteIndex raise it by one, setRouteCount
		 * sets it, and clearRoutePolylines resets it to 0.
		 */
		public int routeIndex;
		public Marker startMarker, wayPointMarker;
		public Marker directionMarker;
		/**
		 * Via-point markers; entry i stands for session via point i.
		 */
		public List<Marker> placeMarkers;
		public RouteDirectionArrow routeDirection;
		/**
		 * Held while touching the arrow from setTrafficVisible and onSkinChanged.
		 */
		public final Object lock = new Object();
		/**
		 * Straight red line between two points, drawn by drawDirectionLine.
		 */
		public Polyline directionLine = null;
		/**
		 * Fixed 2 dp width for the direction line, taken once at construction.
		 */
		public final int lineWidth;

		public Marker getDirectionMarker() {
			return directionMarker;
		}

		/**
		 * resetState runs before lineWidth is set; both need the fragment attached to an activity.
		 */
		public MapDispObject() {
			resetState();
			lineWidth = CommonUtil.dpToPx(requireActivity(),2);
		}

		public Marker getStartMarker() {
			return startMarker;
		}


		/** @Description ルートマーカーから、そのルートの情報を取得する
		 * @param marker ルートマーカー*/
		public Route getRouteInfoFromMarker(Marker marker){

			if(getRouteMarkers() != null && getRouteMarkers().size() > 0) {
				// A marker's position in the list maps to the session route at that position; an
				// out-of-range position only logs, and it and an unknown marker both return null.
				int index = getRouteMarkers().indexOf(marker);
				if(-1 != index) {
					if(index < globals.getPointStore().getRoutes().size() && getPolylines() != null && index <= getPolylines().size()) {
						return globals.getPointStore().getRoutes().get(index);
					}else{
						Logger2.error("ERROR","getRouteInfoFromRouteMarker() Out Of index:" + index);
					}
				}
			}
			return null;
		}

		public final List<Marker> getRouteMarkers() {
			return routeMarkers;
		}

		public final int getRouteCount() {
			return routeCount;
		}

		public final List<Polyline> getPolylines() {
			return polylines;
		}

		public final int getRouteIndex() {
			return routeIndex;
		}

		public Marker getEndMarker() {
			return endMarker;
		}

		public Marker getSpotMarker() {	return spotMarker; }

		public List<Marker> getPlaceMarkers() {
			return placeMarkers;
		}

		public final void incrementRouteCount() { routeCount++; }

		/** @Description ルートの重なり順の値を加算する */
		public final void incrementRouteIndex(){
			// Goes through setRouteCount, which writes routeIndex, so routeIndex grows by one.
			setRouteCount(getRouteIndex() + 1);
		}

		public final void resetState() {
			resetMarkers();
		}

		/**
		 * Old arrow shapes are removed from the map and a fresh, empty arrow is installed, so
		 * getRouteDirection is non-null afterwards.
		 */
		public void resetDirection() {
			if(getRouteDirection() != null){
				routeDirection.resetArrow();
				routeDirection = null;
			}
			routeDirection = new RouteDirectionArrow();
		}

		/**
		 * Existing info markers are removed when either set has any, and new empty lists are
		 * installed in every case, so the add methods accept markers afterwards.
		 */
		public void clearInfoMarkers(){
			if( hasMarkers() ){
				for(Marker m : getInfoMarkers()){
					m.remove();
				}
				for(Marker m : getSubInfoMarkers()){
					m.remove();
				}
			}
			infoMarkers		= new ArrayList<>();
			subInfoMarkers	= new ArrayList<>();
		}

		/** @Description 自宅をマップにマーカーとして設置する*/
		public void addHomeMarker() {
			// With no home location nothing changes and the old home marker stays.
			LatLng latLng = globals.getHomeLatLng();


			if(latLng != null) {
				String nm = getString(R.string.common_str_point_myhome);
				String ad = globals.getHomeAddress();
				// The address falls back to the home label.
				if(ad == null) {
					ad = nm;
				}
				// The marker's display flag is true only on the route-result screen.
				boolean isReady = AppScreen.ROUTE_RESULT == globals.getScreenMode();
				// setStartMarkerRef removes the previous home marker before holding this one.
				setStartMarkerRef(MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_HOME, 0, latLng, nm, ad, isReady));
			}
		}



		/** @Description ルートマーカーを消去する */
		public final void clearRouteMarkers() {

			if(getRouteMarkers() != null && getRouteMarkers().size() > 0) {
				if(getGoogleMap() != null){
					for (Marker m:getRouteMarkers() ) {
						m.remove();
					}
				}
			} else {
				routeMarkers = new ArrayList<>();
			}
			// Afterwards routeMarkers is non-null and empty, which addRouteMarker relies on. With
			// no map, the old markers are dropped from the list without going through remove().
			getRouteMarkers().clear();
		}

		/** @Description ルートの Polyline を消去する */
		public final void clearRoutePolylines() {

			if(getPolylines() != null && getPolylines().size() > 0) {
				if(getGoogleMap() != null){
					for (Polyline p:getPolylines() ) {
						p.remove();
					}
				}
			} else {
				polylines = new ArrayList<>();
			}
			getPolylines().clear();
			// Resets routeIndex, so buildRoutePolylines reads a z-index base of 0 afterwards.
			setRouteCount(0);
		}

		public void addSpotMarker() {

			Waypoint rp = globals.getMyHomePoint();
			LatLng ll;
			Marker m = null;

			// With no stored point or location, null is stored and the previous marker still goes
			// through remove().
			if( (rp != null) && (null != (ll = rp.location)) ){

				String nm = rp.name;
				String ad = rp.address;
				m = MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_SPOT_REGIST, 0, ll, nm, ad, false);
			}

			setSpotMarker(m);

		}

		/** @Description 経由地マーカーを消去する */
		public void clearPlaceMarkers() {

			if(getPlaceMarkers() != null && getPlaceMarkers().size() > 0) {
				for (Marker m : getPlaceMarkers()) {
					m.remove();
				}
			}
				// Unlike route markers and polylines, the old markers go through remove() even with no
				// map. A new list is always installed.
				placeMarkers = new ArrayList<>();
		}

		public boolean hasMarkers(){
			return (getInfoMarkers() != null && getInfoMarkers().size() > 0) || (getSubInfoMarkers() != null && getSubInfoMarkers().size() > 0);
		}

		/** @Description ルートマーカーがリストにあるかを返す
		 *  @param marker 対象のマーカー
		 *  @return true→該当マーカーあり、false→該当マーカーなし */
		public final boolean containsRouteMarker(Marker marker) {

			if((getRouteMarkers() != null) && (getRouteMarkers().size() > 0)) {
				for (Marker m : getRouteMarkers() ) {
					if (m.equals(marker)) {
						return true;
					}
				}
			}
			return false;
		}

		/** @Description 「聖地」のマーカーを立てる。 **/
		public void makeInfoPlaceMarkers() {
			Logger2.debug("INFO_PLACE","MapDispObject.makeInfoPlaceMarkerArr called....");
			// Old info markers are removed before rebuilding from the route settings.
			clearInfoMarkers();
			List<InfoPlace> listIp = globals.getRouteSetting().getInfoItems();

			if(listIp != null && listIp.size() > 0) {

				/* 通常のマーカーと、画像名に "_s" を付けた縮小表示用のマーカーを生成 */
				for(InfoPlace infoPlace:listIp) {
					// Places without an image name get no markers.
					if(infoPlace.imageName != null) {
						Marker mainInfo = MapMarkers.createMarker(getActivity(), googleMap, infoPlace.location, infoPlace.imageName, "聖地", infoPlace.comment, false);
						if(mainInfo != null){
							addInfoMarker(mainInfo);
						}

						// The reduced image name inserts _s before the extension, and only when
						// the name has exactly one dot. Example: icon.png becomes icon_s.png,
						// while a.b.png gets no reduced marker.
						String[] name_split = infoPlace.imageName.split( Pattern.quote(".") );
						if((name_split != null) && (2 == name_split.length)) {
							String newString = name_split[0] + "_s." + name_split[1];
							Marker subInfo = MapMarkers.createMarker(getActivity(), googleMap, infoPlace.location, newString, "聖地", infoPlace.comment, true);
							if(subInfo != null) {
								addSubInfoMarker(subInfo);
							}
						}
					}
				}
			}
			// Visibility is set at once for the current zoom.
			updateMarkerScale();
		}

		/** @Description Skinが変更された時に呼ばれる。**/
		public void onSkinChanged() {
			// Called from initMapSettings and refreshRouteView; it rebuilds the home marker,
			// recolors the arrow under lock and rebuilds the info markers.
			Logger2.debug("INFO_PLACE","MapDispObject.onChangeSkin called....");
			addHomeMarker();
			if(getRouteDirection() != null) {
				synchronized(lock){
					getRouteDirection().refreshArrowColor();
				}
			}

			makeInfoPlaceMarkers();
		}

		/**
		 * Broader than clearAllMarkers: also removes the origin, destination and via-point
		 * markers.
		 */
		public void resetMarkers() {
			clearAllMarkers();
			setEndMarkerRef(null);
			setDirectionMarker(null);
			clearPlaceMarkers();
		}

		public void clearAllMarkers() {
			clearRoutePolylines();		/* ルートの Polyline を消去する */
			clearRouteMarkers();		/* ルートマーカーを消去する */
			setPlaceMarker(null);
			resetDirection();			/* 案内矢印を reset する */
			clearPlaceMarker();			/* 場所指定のピンアイコンを削除する */
		}

		/**
		 * Same as clearAllMarkers except that the route polylines stay.
		 */
		public void clearRouteState() {
			clearRouteMarkers();		/* ルートマーカーを消去する */
			setPlaceMarker(null);
			resetDirection();			/* 案内矢印を reset する */
			clearPlaceMarker();			/* 場所指定のピンアイコンを削除する */
		}

		public RouteDirectionArrow getRouteDirection() {
			return routeDirection;
		}

		public Marker getWayPointMarker() {
			return wayPointMarker;
		}

		public List<Marker> getInfoMarkers() { return infoMarkers; }

		public List<Marker> getSubInfoMarkers() { return subInfoMarkers; }

		public void setDirectionMarker(Marker m) {
			if(getWayPointMarker() != null){
				getWayPointMarker().remove();
			}
			// Holds the marker in wayPointMarker and passes the previous one through remove().
			// setEndMarker and clearEndMarker use this.
			wayPointMarker = m;
		}

		/**
		 * Holds the marker in directionMarker with no remove() step. The info window adapter stores
		 * here the marker whose window it built.
		 */
		public void setPlaceMarker(Marker m) { directionMarker = m; }

		public void setStartMarkerRef(Marker m) {
			if(getStartMarker() != null){
				getStartMarker().remove();
			}
			startMarker = m;
		}

		/**
		 * Only draggability changes on each held home, origin, destination, spot and via marker;
		 * visibility itself is not touched.
		 */
		public void setMarkersVisible(boolean isShow) {

			Marker m;
			if (getStartMarker() != null) {

				m = getStartMarker();
				m.setDraggable(isShow);
			}

			if (getSpotMarker() != null) {

				m = getSpotMarker();
				m.setDraggable(isShow);
			}

			if (getWayPointMarker() != null) {

				m = getWayPointMarker();
				m.setDraggable(isShow);
			}

			if (getEndMarker() != null) {

				m = getEndMarker();
				m.setDraggable(isShow);
			}

			if (getPlaceMarkers() != null
			&&	getPlaceMarkers().size() > 0) {

				for (Marker m_ : getPlaceMarkers()) {

					m_.setDraggable(isShow);
				}
			}
		}

		/**
		 * Writes routeIndex; routeCount is left unchanged.
		 */
		public final void setRouteCount(int count){
			routeIndex = count;
		}

		public void setSpotMarker(Marker m) {
			if(getEndMarker() != null){
				getEndMarker().remove();
			}
			// Holds the marker in endMarker and passes the previous endMarker through remove().
			// addSpotMarker stores the spot-registration marker here.
			endMarker = m;
		}

		public void setEndMarkerRef(Marker m) {
			if(getSpotMarker() != null){
				getSpotMarker().remove();
			}
			// Holds the marker in spotMarker and passes the previous spotMarker through remove().
			// setStartMarker stores its marker here.
			spotMarker = m;
		}

		/** @Description 指定 index の経由地マーカーを置き換える */
		public void replaceWayPointMarker(int index, Marker m) {

			// An out-of-range index changes nothing.
			if( getPlaceMarkers() != null && index < getPlaceMarkers().size() ){
				getPlaceMarkers().get(index).remove();
				getPlaceMarkers().set(index,m);		/* マーカーリストを更新する */
			}

		}

		public void addInfoMarker(Marker m){
			if(getInfoMarkers() != null) getInfoMarkers().add(m);
		}

		public void addSubInfoMarker(Marker m){
			if(getSubInfoMarkers() != null) getSubInfoMarkers().add(m);
		}


		/** @Description ルートマーカーをリストに保持する
		 *  @param marker ルートマーカー */
		public final void addRouteMarker(Marker marker) {

			// A null list is created through clearRouteMarkers before adding.
			if(getRouteMarkers() == null) {
				clearRouteMarkers();
			}
			getRouteMarkers().add(marker);
		}

		/** @Description ルートのポリラインを追加する
		 *  @param p ポリライン */
		public final int addPolyline(Polyline p) {
			// Returns routeIndex after the increment. Example: with an empty list and routeIndex
			// 0, adding returns 1.
			if(getPolylines() == null) {
				clearRoutePolylines();
				setRouteCount(0);
			}
			getPolylines().add(p);
			incrementRouteIndex();
			return getRouteIndex();
		}

		public void addPlaceMarker(Marker marker) {
			if(getPlaceMarkers() == null) {
				clearPlaceMarkers();
			}
			getPlaceMarkers().add(marker);
		}

		/** @Description 表示されている2点を結ぶPolyline を削除する */
		public void removeDirection(){
			if (null != directionLine) {
				directionLine.remove();
			}
			directionLine = null;
		}

		public void showInfoMarkers(boolean show){
			if(getInfoMarkers() != null){
				for(Marker m : getInfoMarkers()){
					// Only markers whose visibility differs are touched.
					if(show != m.isVisible()){
						m.setVisible(show);
					}
				}
			}
		}

		public void showSubInfoMarkers(boolean show){
			if(getSubInfoMarkers() != null){
				for(Marker m : getSubInfoMarkers()){
					if(show != m.isVisible()){
						m.setVisible(show);
					}
				}
			}
		}

		/** @Description ズームレベルに応じて「聖地」マーカーの表示を切り替える */
		public void updateMarkerScale(){
			// Below zoom 5 both sets are hidden, from 5 up to 16 only the reduced set shows, and
			// at 16 and above only the full set; example: zoom 12 shows the reduced markers. Needs
			// a map.
			float lv = getGoogleMap().getCameraPosition().zoom;

			if(5.0f > lv){
				showInfoMarkers(false);
				showSubInfoMarkers(false);
			}else if(16.0f > lv){
				showInfoMarkers(false);
				showSubInfoMarkers(true);
			}else{
				showInfoMarkers(true);
				showSubInfoMarkers(false);
			}

		}

		/**
		 * Replaces any previous line with a straight red 2 dp line between the two points.
		 */
		public void drawDirectionLine(@NonNull LatLng p0, @NonNull LatLng p1) {
			  removeDirection();
			  PolylineOptions options = new PolylineOptions();
			  List<LatLng> _points = new ArrayList<>();
			  _points.add(p0);
			  _points.add(p1);
			  options.addAll(_points);
			  options.width(lineWidth);
			  options.color(Color.RED);
			  this.directionLine = googleMap.addPolyline(options);

		}
	}



	/** @Description マーカーの情報ウィンドウ */
	public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter
	{

		/* メンバ変数 */
		public final View mInfoView = requireActivity().getLayoutInflater()
				.inflate(R.layout.map_marker_info_window, (RelativeLayout) requireActivity().findViewById(R.id.fragment_map), false);

		@Override
		public View getInfoContents(@NonNull Marker marker) {
			// getInfoWindow always returns a view, so the map uses that full window and these
			// contents are not asked for.
			return null;
		}

		/** @Description マーカーの付加情報(HTML)を情報ウィンドウに表示する。
		 * @param marker 選択したマーカー
		 * @return 情報ウィンドウのビュー */
		@Override
		public View getInfoWindow(@NonNull Marker marker) {

			/* 該当Idのテキストビューに付加情報をセットする */
			String smp = marker.getSnippet();

			// With a null snippet the text view keeps whatever the reused view showed last.
			if(smp != null) {
				CharSequence tmp = Html.fromHtml(smp, Html.FROM_HTML_MODE_LEGACY);
				TextView tv = mInfoView.findViewById(R.id.snippet);
				tv.setText(tmp);
			}
			// Records this marker so that onMarkerClick recognises a second tap on it and hides
			// the window.
			dispObject.setPlaceMarker(marker);

			// The same inflated view is returned for every marker.
			return mInfoView;
		}

	}

	public final void setDispObject(MapDispObject out) { this.dispObject = out; }

	public MapDispObject getDispObject() {
		return dispObject;
	}

	public void setGoogleMap(GoogleMap map) { googleMap = map; }

	/** @Description 現在地アイコンと経路の地点マーカー・ルートを再表示する。
	 *  @param findMarker ルートマーカーを表示する場合は true */
	public void refreshRouteView(boolean findMarker) {
		updateHereMarker();              /* 現在地アイコンを更新する */
		refreshRouteMarkers(findMarker); /* 経路の地点マーカーを更新する */
		// With markers, polylines are rebuilt, which also clears route markers, the arrow and the
		// pin and adds new route markers; without, a single polyline just takes the selected
		// color.
		if (findMarker) {
			buildRoutePolylines(globals.getPointStore().getRoutes(), true);
		} else {
			List<Polyline> tmpPolyRL = getDispObject().getPolylines();

			if(tmpPolyRL != null && 1 == tmpPolyRL.size()) {
				tmpPolyRL.get(0).setColor((int)getSelectedColor());
			}
		}
		// Rebuilds the home marker, arrow color and info markers after the route view.
		if(getDispObject() != null) {
			getDispObject().onSkinChanged();
		}
	}



	/** @Description 地図がまだない場合は取得する。 */
	public void initMapIfNeeded() { if (getGoogleMap() == null) try { getMapAsync(this); } catch (Exception e) { Toast.makeText(context, "Main.onCreate Exception Occured!", Toast.LENGTH_LONG).show(); }	 }

	public final void clearCallbacks() {
	}

	/** @Description 現在地アイコンを案内状態に合わせた画像で作り直す。 */
	public void updateHereMarker() {


		// With no marker yet one is created at the last matched position; otherwise a new marker
		// with the icon for the current guidance state replaces the old one at the same position,
		// without carrying over its rotation.
		if(homeMarker == null) {
			addHereMarker(globals.getRouteHolder().getLastLatLng());
		}else{



			Bitmap bm;
			bm = GuideMode.GUIDE_OFF == globals.getGuideStatus() ? CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_here.png"), CommonUtil.dpToPx(requireActivity(), 40), CommonUtil.dpToPx(requireActivity(), 40)) :
					globals.getGuideMode() == 0 ? CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_car.png"), CommonUtil.dpToPx(requireActivity(), 70), CommonUtil.dpToPx(requireActivity(), 70)) :
							CommonUtil.loadScaledBitmap(CommonUtil.getSkinImagePath("img_map_walk.png"), CommonUtil.dpToPx(requireActivity(), 70), CommonUtil.dpToPx(requireActivity(), 70));

			LatLng ll = getHomeMarker().getPosition();
			setHomeMarker(googleMap.addMarker(new MarkerOptions()
					.flat(true)
					.icon(BitmapDescriptorFactory.fromBitmap(bm))
					.anchor((float) 0.5, (float) 0.5)
					.position(ll)));
		}
	}

	/** @Description 経由地点のピンを追加する。
	  * @param pt 経由地点
	  * @param isShowPoint マーカーの表示設定
	  * @return 追加した経由地のインデックス (pt が null の場合は -1) */
	public int addWaypoint(Waypoint pt, boolean isShowPoint) {
		int index = -1;

		RouteSession rs = globals.getPointStore();
		// size is read before adding, so the new marker's number is size + 3. Example: with 1 via
		// point, the new one gets number 4 and index 1.
		int size = rs.getViaPoints().size();

		if(pt != null) {
			Marker m;
			String nm = (pt.name == null) ? pt.address : pt.name;

			m = MapMarkers.createPointMarker(getActivity(), googleMap, PointType.POINT_MANEUVER, size + 3, pt.location, getString(R.string.common_str_point_waypoint), nm, isShowPoint);

			getDispObject().addPlaceMarker(m);
			rs.getViaPoints().add(pt);
			// If an equal waypoint is already listed, indexOf reports that earlier position.
			index = rs.getViaPoints().indexOf(pt);
		}

		return index;
	}

	/**
	 * Removes the previous marker from the map before storing, so this setter leaves only one home
	 * marker shown.
	 */
	public void setHomeMarker(Marker home){
		Marker tmp = getHomeMarker();
		if(tmp != null){
			tmp.remove();
		}
		homeMarker = home;
	}

	public boolean isMapReady() {
		return (null != googleMap);
	}

	/** @Description 交通情報の表示が設定されているかを返す。
	 *  @return trueまたはfalse*/
	public final boolean isTrafficJamOn(){

		// Missing preferences count as traffic off.
		SharedPreferences prefs	= globals.getPreferences();
		boolean b = false;

		if(prefs != null) {
			b = prefs.getBoolean("use_trafficJam", b);
		}

		return b;
	}

}
