/*
 * Lists waypoints from a search, the history or saved spots. Before the view is created, a caller
 * passes the items, a mode and the source through setSearchItems. onCreateView records a screen
 * name per source, inflates the list, sets the header and background images and attaches an
 * adapter. Tapping an item adds it as a result point, moves it to the goal for mode 0 or to the
 * start for mode 1, and closes the list.
 */
package app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.BaseSearchFragment;
import app.ui.SearchDetailAdapter;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;

public class SearchListFragment
extends
BaseSearchFragment
implements
View.OnClickListener,
AdapterView.OnItemClickListener
{

	public ImageView bgImageView = null;
	public ImageView headerImageView = null;
	public ListView listView = null;
	public List<app.map.Waypoint> items = null;
	/**
	 * Defaults to SEARCH when setSearchItems is not called.
	 */
	public SearchDetailAdapter.SearchSource listType = SearchDetailAdapter.SearchSource.SEARCH;

	/**
	 * Needs the views bound in onCreateView; the header image follows listType, and a source
	 * outside the three cases leaves the header unchanged.
	 */
	@Override
	public void onSetup() {
		// update views
		updateBackgroundImage();
		if (SearchDetailAdapter.SearchSource.SEARCH == listType) {
			headerImageView.setBackground(loadDrawable("img_searchlist_item_result.png"));
		}
		else if (SearchDetailAdapter.SearchSource.HISTORY == listType) {
			headerImageView.setBackground(loadDrawable("img_searchlist_item_history.png"));
		}
		else if (SearchDetailAdapter.SearchSource.MYSPOT == listType) {
			headerImageView.setBackground(loadDrawable("img_searchlist_item_spot.png"));
		}
	}

	/**
	 * Must be called before onCreateView, which builds the adapter from these fields; mode is
	 * stored as the page index that onItemClick reads back.
	 */
	public void setSearchItems(List<app.map.Waypoint> items, int mode, SearchDetailAdapter.SearchSource type) {

		Logger2.debug("FragmentSearchList", "FragmentSearchList");
		setPageIndex(mode);
		this.items = items;
		this.listType = type;
	}

	/**
	 * Called from onSetup and again on every configuration change so the background follows
	 * orientation.
	 */
	public final void updateBackgroundImage() {
		if (true == CommonUtil.isPortrait(globals))
		{
			bgImageView.setImageDrawable(loadDrawable("img_bg_menu.png"));
		}
		else
		{
			bgImageView.setImageDrawable(loadDrawable("img_bg_menu_h.png"));
		}
	}

	public void setAdapterItems(List<app.map.Waypoint> items, SearchDetailAdapter.SearchSource type )
	{
		// Null items leave the list without an adapter, so it shows nothing.
		if ( null != items ) {
			SearchDetailAdapter data = new SearchDetailAdapter(getActivity(), type, items);
			listView.setAdapter(data);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
		}
	}

	@Override
	public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateBackgroundImage();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@androidx.annotation.NonNull
	@Override
	public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger2.debug("FragmentSearchList", "onCreateView");
		super.onCreateView(inflater, container, savedInstanceState);
		if (SearchDetailAdapter.SearchSource.SEARCH == listType) {
			globals.trackScreen("SearchResultList");
		}
		else if (SearchDetailAdapter.SearchSource.HISTORY == listType) {
			globals.trackScreen("SearchHistoryList");
		}
		else {
			globals.trackScreen("SearchSpotList");
		}
		// ビュー追加
		rootView = inflater.inflate(R.layout.fragment_search_list, container, false);

		bgImageView = (ImageView) rootView.findViewById(R.id.fragment_search_list_bgImage);
		headerImageView = (ImageView) rootView.findViewById(R.id.fragment_search_list_header);

		listView = (ListView) rootView.findViewById(R.id.fragment_search_list_list);
		listView.setOnItemClickListener(this);

		onSetup();
		// アダプター設定
		setAdapterItems(items, listType);
		return rootView;
	}

	/**
	 * スポットリストのアイテムが選択された場合の処理
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		SearchDetailAdapter adapter = (SearchDetailAdapter)parent.getAdapter();
		app.map.Waypoint wp = adapter.getItem(position);
		int pageMode = getPageIndex();
		// Mode 0 sets the tapped point as goal, mode 1 as start; any other mode only closes the
		// list.
		switch (pageMode) {
			case 0:
				addResultPoint(wp);
				moveToGoalPoint(wp);
				break;
			case 1:
				addResultPoint(wp);
				moveToStartPoint(wp);
				break;
			default:
				break;
		}
		// 閉じる
		closeFragment(this);
	}

	@Override
	public View createLayout() {
		return rootView;
	}

	@Override
	public void releaseViews() {

	}

	@Override
	public boolean handleBack() {
		// Back is always reported as handled, and the fragment is closed only while it is still
		// added.
		if (isAdded()) {
			closeFragment(this);
		}
		return true;
	}
}
