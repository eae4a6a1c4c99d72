/*
 * Base for search screens that gives subclasses a SpotTable of search points and a
 * SearchHistoryTable of results, both recreated from globals in each onCreateView. Choosing a
 * waypoint as start or goal sets the marker on the map fragment, centers the map on it and
 * switches the display widget to scroll mode. It then opens route editing through MainActivity,
 * either at once or 300 ms later.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.FragmentMap;
import jp.co.cysaren.maplusPlus.application.FragmentMapDispWidget;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import app.direction.DirectionConditions;
import app.map.Waypoint;
import app.search.SearchHistoryTable;
import app.search.SpotTable;
import app.util.Logger2;

public abstract class BaseSearchFragment extends BaseFragment {
	public Waypoint getSearchPoint(int position) {
		Waypoint result = null;
		List<Waypoint> spots = getSearchPoints();
		// A position past the end, or a null list from the table, gives null instead of throwing.
		if (spots != null && position < spots.size()) {
			result = spots.get(position);
		}
		return result;
	}

	public boolean addResultPoint(Waypoint item) {
		boolean result = false;
		// Null items are not saved; otherwise the item goes into the history table and true is
		// returned once saveSearch has been called.
		if (item != null) {
			getResultList().saveSearch(item);
			result = true;
		}
		return result;
	}

	public List<Waypoint> getSearchPoints() {
		return getSearchManager().getAllSpots();
	}

	public int getSearchPointCount() {
		return getSearchManager().countRows();
	}

	public Waypoint getResultPoint(int position) {
		// Reads the whole list from the table on each call and indexes it directly.
		return getResultList().getAllSearches().get(position);
	}

	public List<Waypoint> getResultPoints() {
		return getResultList().getAllSearches();
	}

	public int getResultCount() {
		return getResultList().countRows();
	}

	public final SearchHistoryTable getResultList() {
		return resultList;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public boolean deleteResultPoint(Waypoint item) {
		return getResultList().removeByLocation(item);
	}

	/**
	 * Both are null until onCreateView, so the table accessors cannot be used before then.
	 */
	public SearchHistoryTable resultList = null;
	public SpotTable searchManager = null;

	public boolean deleteSearchPoint(Waypoint item) {
		return getSearchManager().deleteSpot(item);
	}

	public final SpotTable getSearchManager() {
		return searchManager;
	}

	/**
	 * Same as deleteSearchPoint: it deletes from the spot table, not from the history.
	 */
	public boolean deleteSearchResult(Waypoint item) {
		return getSearchManager().deleteSpot(item);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Replaces the previous tables on every view creation, once super has set globals.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setResultList(new SearchHistoryTable(globals));
		setSearchManager(new SpotTable(globals));
		return view;
	}

	public final void setResultList(SearchHistoryTable resultList) {
		this.resultList = resultList;
	}

	public final void setSearchManager(SpotTable searchManager) {
		this.searchManager = searchManager;
	}

	public final void onStartPointSet() {
		// This runs from a delayed Handler post, by which time the host may differ; any exception
		// from showRouteEdit is logged instead of being thrown on the main loop.
		Logger2.debug("Layout", "BaseSearchFragment setStartPoint dispRouteEditFragment(postDelayed) call...");
		try {
			showRouteEdit();
		} catch (Exception e) {
			Logger2.error("Exception Layout", "BaseSearchFragment setStartPoint dispRouteEditFragment(postDelayed) call Error!! : " + e);
		}
	}

	/**
	 * Assumes the host activity is MainActivity; it opens route editing and then turns camera
	 * follow off.
	 */
	public void showRouteEdit() {
		((MainActivity) getActivity()).showRouteEdit();
		((MainActivity) getActivity()).getMapController().setFollowCamera(false);
	}

	public final void onGoalPointSet() {
		Logger2.debug("Layout", "BaseSearchFragment setGoalPoint dispRouteEditFragment(postDelayed) call...");
		try {
			showRouteEdit();
		} catch (Exception e) {
			Logger2.error("Exception Layout", "BaseSearchFragment setGoalPoint dispRouteEditFragment(postDelayed) call Error!! : " + e);
		}
	}

	public void moveToStartPointWithDelay(Waypoint item, boolean dispEdit) {
		FragmentMap fm = (FragmentMap) findFragment(R.id.fragment_map);
		// The marker is set before the map moves, and the map fragment must be in fragment_map.
		fm.setStartMarker(item, false);
		showPointOnMap(item);
		if (dispEdit) {
			// With dispEdit true, route editing opens 300 ms later on the main looper through
			// onStartPointSet, which catches failures; with false it opens immediately, with no
			// catch.
			new Handler(Looper.getMainLooper()).postDelayed(this::onStartPointSet, 300);
		} else {
			showRouteEdit();
		}
	}

	public void moveToGoalPointWithDelay(Waypoint item, boolean dispEdit) {
		FragmentMap fm = (FragmentMap) findFragment(R.id.fragment_map);
		fm.setEndMarker(item, false);
		showPointOnMap(item);
		if (dispEdit) {
			new Handler(Looper.getMainLooper()).postDelayed(this::onGoalPointSet, 300);
		} else {
			showRouteEdit();
		}
	}

	public void moveToStartPoint(Waypoint item) {
		// Opens route editing immediately, with no delay.
		moveToStartPointWithDelay(item, false);
	}

	public void moveToGoalPoint(Waypoint item) {
		moveToGoalPointWithDelay(item, false);
	}

	public void showPointOnMap(Waypoint item) {
		if (item != null) {
			// A null item does nothing; otherwise the map centers on the waypoint's location and
			// the display widget switches to SCROLL list mode.
			FragmentMap fm = (FragmentMap) findFragment(R.id.fragment_map);
			fm.moveMapTo(item.location);
			FragmentMapDispWidget fqmdw = (FragmentMapDispWidget) findFragment(R.id.fragment_map_disp_widget);
			fqmdw.setState(DirectionConditions.ListScrollMode.SCROLL);
		}
	}

	/**
	 * Nothing here reads the value except getPageIndex.
	 */
	public int pageIndex = 0;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
