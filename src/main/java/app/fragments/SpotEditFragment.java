/*
 * Shows saved waypoints, either history results or search results depending on mode, as a
 * checkable list for bulk deletion. items and checkedStates are parallel lists indexed by row
 * position; setItems rebuilds both together and hands them to a new adapter, and the click
 * handlers change the flags and then refresh the adapter. The mode is read when the view is
 * created to pick the data source, and again on delete to pick which delete and reload calls run.
 */
package app.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import app.map.Waypoint;
import app.ui.BaseSearchFragment;
import app.ui.SearchDetailAdapter2;
import app.ui.SearchDetailAdapter.SearchSource;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.R;

public class SpotEditFragment extends BaseSearchFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/*****************************************************************************/
	/** メンバ変数 **/
	public ListView listView = null;
	public List<Waypoint> items = null;
	/**
	 * One flag per entry of items at the same index, all false after each setItems.
	 */
	public List<Boolean> checkedStates = null;
	/**
	 * Chooses between result points and search points; set it before the view is created for it to
	 * pick the initial list.
	 */
	public SearchSource mode = SearchSource.HISTORY;
    
    /*****************************************************************************/
    /** 背景描画更新 **/
    private void updateBackground() {
		int drawableId = 0;

		// Landscape gets the wide background drawable; rootView must already be inflated.
		if (!CommonUtil.isPortrait(getActivity().getApplicationContext())) {
			drawableId = R.drawable.img_bg_menu_h;
		} else {
			drawableId = R.drawable.img_bg_menu;
		}

		rootView.findViewById(R.id.fragment_spot_edit_bg).setBackgroundResource(drawableId);
	}
	
	@Override
	public void onSetup() {
		updateBackground();
	}
	
	public SearchSource getMode() { return mode; }
	public void changeMode(SearchSource mode){
		setMode(mode);
	}
	
	public void setItems(List<Waypoint> items){
		// A null list is ignored and the previous items and flags stay; listView must exist, so
		// this only works after onCreateView.
		if(items == null) return;
		this.items = items;
		this.checkedStates = new ArrayList<>();
		
		final int len = items.size();
		for(int i = 0; i < len; i++) {
			this.checkedStates.add(false);
		}
		
		// The adapter receives checkedStates itself, which onClick and onItemClick then change
		// before asking it to redraw.
		listView.setAdapter(new SearchDetailAdapter2(getActivity(), getMode(), items, this.checkedStates));
	}
	
	public void setMode(SearchSource mode){
		this.mode = mode;
	}
	
	/*****************************************************************************/
	/** イベント **/
	
	/*****************************************************************************/
	/**
	 * 画面部品クリックイベント
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fragment_spot_edit_list_all_check: // 全選択
			Logger2.debug("FragmentSpotEdit", "onClick : fragment_spot_edit_list_all_check");
			
			//チェックが全部チェックだった場合は全部を非選択にする
			int checkCnt = 0, selectAll = 0;
			final int len = checkedStates.size();
			for(int i = 0; i < len; i++){
				if (true == checkedStates.get(i)) {
					checkCnt++;
				}
			}
			// Every row checked, including an empty list, clears all; otherwise all become
			// checked, e.g. 2 of 3 checked gives 3 of 3.
			if (checkCnt == checkedStates.size()) {
				selectAll = 0;
			}
			else {
				selectAll = checkedStates.size();
			}

			if(selectAll == 0){ // 非選択
				for (int i = 0; i < checkedStates.size(); i++){
					checkedStates.set(i, false);
				}
			} else { // 全選択
				for (int i = 0; i < checkedStates.size(); i++){
					checkedStates.set(i, true);
				}
			}
			
			//listViewの更新をかける
			((SearchDetailAdapter2)(listView.getAdapter())).notifyDataSetChanged();
			break;
		case R.id.fragment_spot_edit_list_delete: // 削除
			Logger2.debug("FragmentSpotEdit", "onClick : fragment_spot_edit_list_delete");

			if (SearchSource.HISTORY == getMode()) {
				for(int index=0; index< checkedStates.size(); index++){
					
					if ( true == checkedStates.get(index)) {
						Logger2.debug("FragmentSpotEdit", "onClick DeleteItems index = "+index);
						deleteResultPoint( items.get(index) );
					}
				}
				
				// Any points left trigger a reload through setItems, which resets every check;
				// none left closes the screen through handleBack, and the toast below shows in
				// both cases.
				if(getResultCount()>0) {
					this.setItems(getResultPoints());
					((SearchDetailAdapter2)(listView.getAdapter())).notifyDataSetChanged();
				} else {
					handleBack();
				}
			} else {
				for(int index=0; index< checkedStates.size(); index++){
					
					if ( true == checkedStates.get(index)) {
						Logger2.debug("FragmentSpotEdit", "onClick DeleteItems index = "+index);
						deleteSearchResult( items.get(index) );
					}
				}
				
				// Same reload-or-close rule as the history branch, using the search point source.
				if(getSearchPointCount()>0) {
					this.setItems(getSearchPoints());
					((SearchDetailAdapter2)(listView.getAdapter())).notifyDataSetChanged();
				} else {
					handleBack();
				}
			}
			
			showToast(R.string.spot_edit_delete_complete);
			break;
			
		default:
			break;
		}
	}

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        // The guard skips the redraw when the fragment is detached, as updateBackground needs the
        // activity and rootView.
        if(isAdded()) {
			//再描画
			updateBackground();
		}
    }
	
	/*****************************************************************************/
	/** クラス関数 : ライフサイクル **/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 画面生成
	 */
	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		globals.trackScreen("SearchMenu");
		
		// rootView and listView must be set before onSetup and setItems below, which use them.
		rootView = inflater.inflate(R.layout.fragment_spot_edit, container, false);
		
		//リスト
		listView = rootView.findViewById(R.id.fragment_spot_edit_list);
		listView.setOnItemClickListener(this);
		
		//「すべてを選択」ボタン
		rootView.findViewById(R.id.fragment_spot_edit_list_all_check).setOnClickListener(this);
		// Touch listeners are registered with this fragment, so the touch handling comes from the
		// base class.
		rootView.findViewById(R.id.fragment_spot_edit_list_all_check).setOnTouchListener(this);

		//「削除」ボタン
		rootView.findViewById(R.id.fragment_spot_edit_list_delete).setOnClickListener(this);
		rootView.findViewById(R.id.fragment_spot_edit_list_delete).setOnTouchListener(this);
		
		this.onSetup();
		
		if (SearchSource.HISTORY == getMode()) {
			setItems(getResultPoints());
		} else {
			setItems(getSearchPoints());
		}
		
		return rootView;
	}
	 
	/*****************************************************************************/
	/** コールバック **/

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Logger2.debug("FragmentSpotEdit", "onItemClick position = "+position);
		// Flips the tapped row's flag and rebinds only that row by passing its existing view to
		// getView, instead of notifying the whole list.
		checkedStates.set(position, !checkedStates.get(position));
		listView.getAdapter().getView(position, view, parent);
	}

	/**
	 * 画面表示
	 */
	@Override
	public View createLayout() {
		return rootView;
	}
	
	/**
	 * リソース解放
	 */
	@Override
	public void releaseViews() {
	}
	
	@Override
	public boolean handleBack() {
		// Closes only while attached; otherwise returns false so the back press is left to the
		// caller.
		if (isAdded() ) {
			closeFragment(this);
			return true;
		} else {
			return false;
		}
	}

}
