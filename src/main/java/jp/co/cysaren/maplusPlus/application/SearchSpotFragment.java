/*
 * Runs a keyword search for spots on the map, switching between a normal view that lists saved
 * searches and a result view that lists matches. A keyword comes from typing, voice recognition or
 * a Places picker opened through MainActivity, and searchPlaces either calls WebApi.searchPlaces
 * or opens that picker. onPlacesApiResult stores the matches and switches to the result view.
 * Picking a history or result row, a picker place, or the current location leads to
 * showPointOnMap, which hides this screen and the screen that opened it, sets the route point and,
 * 300 ms later, adds the spot registration fragment. The keyword field is kept in step with the
 * text field. The view fields are filled by createLayout and cleared by releaseViews and close.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import app.util.CommonUtil;
import app.util.Logger2;

import app.intent.WebApi;

import app.map.Waypoint;

import app.search.SearchHistoryTable;

import app.ui.BaseSearchFragment;
import app.ui.BaseFragment;
import app.ui.SearchDetailAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.R;

public class SearchSpotFragment extends BaseSearchFragment
		implements View.OnClickListener, TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	/**
	 * Screen that opened this one: showPointOnMap hides that screen and handleBack shows it again
	 * before closing, while FROM_INVALID leaves other screens untouched.
	 */
	public enum SearchOrigin {
		FROM_INVALID, FROM_MENU, FROM_SEARCH;
	}

	/**
	 * 表示モードです。
	 */
	public enum DisplayMode {
		/**
		 * NORMAL shows normalRootView with the history list and RESULT shows resultRootView with
		 * the search results; createLayout and handleBack choose the view from this value.
		 */
		NORMAL, RESULT;
	}

	/**
	 * 検索元の画面名です。
	 */
	public SearchOrigin origin = SearchOrigin.FROM_INVALID;

	/**
	 * 検索結果の表示モードです。
	 */
	public DisplayMode displayMode = DisplayMode.NORMAL;

	/**
	 * 検索履歴を管理するクラスです。
	 */
	public SearchHistoryTable history = null;

	/**
	 * 検索結果の地点リストです。
	 */
	public List<Waypoint> results = null;

	/**
	 * 通常画面のViewです。
	 */
	public View normalRootView = null;

	/**
	 * 結果表示画面のViewです。
	 */
	public View resultRootView = null;

	public View searchBarLayout = null; 	// 現時点では未使用
	/**
	 * These view fields are set in createLayout and reset to null by releaseViews and close, so
	 * methods that touch them need the layout to exist.
	 */
	public ImageView bgImage = null;
	public EditText textArea = null;
	public Button textAreaButton = null;
	public Button hereButton = null;
	public ImageView historyHeader =  null;
	public ImageView resultHeader = null;

	/**
	 * 履歴リストです。
	 */
	public ListView historyList = null;
	/**
	 * 検索結果リストです。
	 */
	public ListView resultList2 = null;

	// 検索したキーワードです。
	public String keyword = "";

	/**
	 * Static pass-through used by the picker callback: hands the point to addResultPoint and
	 * returns its result.
	 */
	public static boolean addHistoryItem(SearchSpotFragment caller, Waypoint item) {
		return caller.addResultPoint(item);
	}

	public static void setKeywordFromPlace(SearchSpotFragment caller, String suggestion) {
		caller.setKeyword(suggestion);
	}

	public static Button getTextAreaButton(SearchSpotFragment caller) {
		return caller.textAreaButton;
	}

	/**
	 * Returns at once when place search is active or disabled, so the picker opens only when it is
	 * enabled but not active. In that same state createLayout makes the text field non-focusable
	 * and clickable. The map camera position (null when no map fragment is found) and the stored
	 * keyword are passed to the picker.
	 */
	private void launchPlaceSearch() {
		if (true == globals.getPlaceSearch().isActive() || false == globals.getPlaceSearch().isEnabled()) { return; }

		// 現在地付近で文字列に該当するキーワードを検索します。
		final FragmentMap map = (FragmentMap) findFragment(R.id.fragment_map);
		CameraPosition pos = (map != null) ? map.getCameraPosition() : null;

		// Places API 画面表示
		((MainActivity)getActivity()).startPlaceSearch(pos, getKeyword(), new MainActivity.PlaceCallback() {
			@Override
			public void onPlaceSelected(Place place) {
				// A place without a name or address gets an empty string for it, and the address
				// goes through CommonUtil.cleanAddress.
				Waypoint seletedPoint = new Waypoint(place.getLatLng(),
						(place.getName() != null) ? place.getName().toString() : "",
						(place.getAddress() != null) ? CommonUtil.cleanAddress(place.getAddress().toString()) : "");

				// 履歴に追加し地図上に表示します。
				addHistoryItem(SearchSpotFragment.this, seletedPoint);
				showPointOnMap(seletedPoint);
				// Runs after the map move, so the search bar ends up showing the picked place's
				// name.
				setKeywordFromPlace(SearchSpotFragment.this, place.getName());
			}
		});
	}

	private void setKeyword(String name) {

		// When textArea is null after releaseViews or close, only the keyword field changes.
		// Otherwise setText also fires the TextWatcher when it is attached, which writes the same
		// text into keyword again and sets the button icon.
		keyword = name;
		if (null != textArea)
		textArea.setText(name);
	}

	@Override
	public void onSetup() {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onChangeSkin()");
		if (false == isAdded()) {
			return;
		}

		// Portrait uses the plain skin images and landscape the "_h" variants. Only the landscape
		// layout may have the side background view, which is why it is null-checked.
		if (true == CommonUtil.isPortrait(globals)) {
			bgImage.setImageDrawable(loadDrawable("img_bg_menu.png"));
			textArea.setBackground(loadDrawable("btn_searchbox.png"));
		} else {
			bgImage.setImageDrawable(loadDrawable("img_bg_menu_h.png"));
			textArea.setBackground(loadDrawable("btn_searchbox_h.png"));
			if (null != rootView.findViewById(R.id.search_spot_side_layout_bg)){
				rootView.findViewById(R.id.search_spot_side_layout_bg).setBackground(loadDrawable("img_bg_bnr_menu.png"));
			}
		}
		textArea.setTextColor((int)globals.getAppParams().commonSearchStrColor);
		textArea.setHintTextColor((int)globals.getAppParams().commonSearchStrColor);
		historyHeader.setBackground(loadDrawable("img_searchlist_item_history.png"));
		resultHeader.setBackground(loadDrawable("img_searchlist_item_result.png"));
		// Puts the stored keyword back into the field and then sets the mic or delete icon to
		// match it.
		refreshKeywordText();
		updateTextAreaButton();
		hereButton.setBackground(loadDrawable("btn_searchlist_register_here.png"));
		rootView.invalidate();
	}

	public final void setDisplayMode(DisplayMode mode) {
		displayMode = mode;
	}

	@Override
	public void onVoiceInputResult(@NonNull Intent data) {
		// 音声認識を使って検索
		if (data != null) {
			// The first recognition candidate becomes the keyword, is shown in the field and is
			// searched at once. A missing result list shows a fatal-error toast and no search is
			// run.
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null) {
				setKeyword(results.get(0));
				searchPlaces(getKeyword());
			} else {
				Toast.makeText(globals, getString(R.string.common_dlg_fatail_error), Toast.LENGTH_LONG).show();
			}
		}
	}

	public void setOrigin(SearchOrigin origin) {
		this.origin = origin;
	}

	@Override
	public void showPointOnMap(Waypoint point) {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:moveMapToSelectPos()");
		// A null point is ignored, so nothing is hidden and no registration screen is scheduled.
		if (null == point) {
			return;
		}

		// 検索画面を閉じずに指定位置に移動し、
		// 地名登録画面を表示する。
		setDispMode(false);
		switch (getOrigin()) {
		default:
		case FROM_INVALID:
			break;
		case FROM_MENU:
			((MainActivity)getActivity()).getMenuFragment().setMenuPosition(false);
			break;
		case FROM_SEARCH:
			((MainActivity)getActivity()).getSearchFragment().setVisibleWithoutAnimation(false);
			break;
		}
		super.showPointOnMap(point);

		(((MainActivity)getActivity())).getMapController().setRoutePoint(point);
		// When the registration fragment is already added, no second add is scheduled.
		if (false == (((MainActivity)getActivity())).getSpotRegistFragment().isAdded()) {
			Logger2.debug("Layout", "FragmentSearchSpot moveMapToSelectPos addFragment(postDelayed) call...");

			final SearchSpotFragment finalPt = this;
			Handler uiHandler = new Handler(Looper.getMainLooper());
			// The add is posted through a main-looper Handler and runs 300 ms later, not within
			// this call.
			uiHandler.postDelayed(() -> finalPt.addRegistFragment(), 300);
		}
	}

	/**
	 * Resets the mode and origin, drops the history, results and every view reference, then closes
	 * the fragment. The views must be rebuilt by createLayout before any view method is used
	 * again.
	 */
	public void close()
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:closeProc()");

		setDisplayMode(DisplayMode.NORMAL);

		origin = SearchOrigin.FROM_INVALID;

		// 検索履歴
		history = null;

		// 検索結果の地点リスト
		results = null;

		// 各ViewClassの削除
		normalRootView	= null;
		resultRootView 	= null;
		searchBarLayout	= null;
		bgImage			= null;
		textArea 		= null;
		textAreaButton 	= null;
		hereButton 		= null;
		historyHeader	= null;
		resultHeader	= null;
		historyList		= null;
		resultList2		= null;

		closeFragment(this);
	}

	public void searchPlaces(String text) {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:execPlacesApi()");
		// 現在地付近で文字列に該当するキーワードを検索します。
		final FragmentMap map = (FragmentMap) findFragment(R.id.fragment_map);
		CameraPosition pos = (map != null) ? map.getCameraPosition() : null;
		// With place search active, the text goes to WebApi with the camera position (or null) and
		// this fragment's id. Otherwise launchPlaceSearch opens the picker with the stored
		// keyword, not with text, and only when search is enabled.
		if (true == globals.getPlaceSearch().isActive()) {
			WebApi.searchPlaces(getActivity(), globals, text, pos, getId());

		} else {
			this.launchPlaceSearch();
		}
	}

	@Override
	public void onClick(View view) {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onClick()");

		switch (view.getId()) {
		// With keyword "Tokyo" the tap clears it to "" and shows the mic icon. With an empty
		// keyword it starts voice input instead.
		case R.id.search_spot_LayoutSearchBar_textAreaBtn:
			// The choice goes by the keyword field, which setKeyword and typing both change.
			if (0 == getKeyword().length()) {
				startVoiceInput();	// 音声認識
			} else {
				setKeyword("");			// キャンセル(クリア)
			}
			updateTextAreaButton();
			break;

		// This click is only registered in picker mode, where the field is not focusable.
		case R.id.search_spot_LayoutSearchBar_textArea:
			this.launchPlaceSearch();
			break;

		case R.id.search_spot_LayoutMenu_hereBtn:

			final LatLng centerPt = globals.getCurrentLocation();
			// Without a known current location, only a short toast is shown and the map does not
			// move.
			if (null == centerPt) {
				Toast.makeText(globals, getString(R.string.error_current_pos_invalid), Toast.LENGTH_SHORT).show();
				break;
			}

			// The here point has no name or address, just the current coordinates.
			Waypoint seletedPoint = new Waypoint(centerPt, null, null);

			// 指定位置に移動し、地名登録画面を表示する。
			showPointOnMap(seletedPoint);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration config)
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onConfigurationChanged()");

		// 画面回転時にキーボードを閉じる
		toggleKeyboard(getActivity(), textArea, false);

		// 画面回転
		super.onConfigurationChanged(config);

		refreshKeywordText();
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Logger2.debug("debug", "iwa:FragmentSearchSpot:onCreate()");

		// Sets the layout resource and starts in NORMAL mode each time the fragment is created.
		layoutResId = R.layout.fragment_search_spot;

		setDisplayMode(DisplayMode.NORMAL);

		registerVoiceInput();

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		Logger2.debug("debug", "iwa:FragmentSearchSpot:onCreateView()");

		// The history table has to exist before createLayout, because setNormalViewVisible reads
		// its row count.
		history = new SearchHistoryTable(getActivity().getApplication());

		createLayout();

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		Logger2.debug("debug", "iwa:FragmentSearchSpot:onDestroy()");

		// Drops the history table and resets the origin when the fragment is destroyed.
		history = null;
		setOrigin(SearchOrigin.FROM_INVALID);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onEditorAction()");

		boolean result = false;

		// Only the IME search action with non-empty text triggers a search, and the text is read
		// from the field, not from keyword. The method always returns false, so the action is
		// reported as not handled.
		if (EditorInfo.IME_ACTION_SEARCH == actionId)
		{
			// 「決定」ボタンがクリックされたとき
			if ( (null != v.getText()) && (0 < v.getText().length()) )
			{
				CharSequence keyword = v.getText();

				// Up to 2000 characters with no line break is searched. For example, 2001
				// characters, or any text with a newline, shows the invalid-keyword toast instead.
				// The keyboard closes in both cases.
				if ( (2000 >= keyword.toString().length())
						&& !keyword.toString().contains("\n")) // 改行禁止
				{
					searchPlaces(keyword.toString());
				}
				else
				{
					showToast(R.string.search_keyword_invalid);
				}

				// ソフトキーボードを閉じる。
				toggleKeyboard(getActivity(), textArea, false);
			}
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onItemClick()");
		/*
		 * 指定の場所に移動する。
		 */
		SearchDetailAdapter adapter = (SearchDetailAdapter) parent.getAdapter();
		Waypoint item = adapter.getItem(position);

		// 履歴に追加
		addResultPoint(item);

		// 地図に表示
		showPointOnMap(item);
	}

	public final String getKeyword() {
		return keyword;
	}

	public final DisplayMode getDisplayMode() {
		return displayMode;
	}

	@Override
	public View createLayout()
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:createSubView()");

		bgImage = (ImageView) rootView.findViewById(R.id.search_spot_bgImage);

		normalRootView 	= rootView.findViewById(R.id.fragment_search_spot_normal_rootView);
		resultRootView 	= rootView.findViewById(R.id.fragment_search_spot_result_rootView);
		searchBarLayout = rootView.findViewById(R.id.search_spot_LayoutSearchBar);
		textArea = (EditText) rootView.findViewById(R.id.search_spot_LayoutSearchBar_textArea);
		// Typed-search mode: the IME search action and the TextWatcher drive the field. In picker
		// mode the field cannot take focus, and a tap opens the Places picker through onClick.
		if (true == globals.getPlaceSearch().isActive() || false == globals.getPlaceSearch().isEnabled()) {
			textArea.setOnEditorActionListener(this);
			textArea.addTextChangedListener(textWatcher);
		} else {
			textArea.setFocusable(false);
			textArea.setOnClickListener(this);
		}

		textAreaButton = (Button) rootView.findViewById(R.id.search_spot_LayoutSearchBar_textAreaBtn);
		textAreaButton.setOnClickListener(this);
		textAreaButton.setOnTouchListener(this);

		hereButton = (Button) rootView.findViewById(R.id.search_spot_LayoutMenu_hereBtn);
		hereButton.setOnClickListener(this);
		hereButton.setOnTouchListener(this);

		historyHeader = (ImageView) rootView.findViewById(R.id.search_spot_historylist_header);
		resultHeader = (ImageView) rootView.findViewById(R.id.fragment_search_spot_result_header);
		resultList2 = (ListView) rootView.findViewById(R.id.fragment_search_spot_resultlist);
		resultList2.setOnItemClickListener(this);
		historyList = (ListView) rootView.findViewById(R.id.search_spot_historylist);
		historyList.setOnItemClickListener(this);

		// Skins the views once they are all looked up, then shows the view for the current mode,
		// so a rebuilt layout keeps the result view.
		onSetup();

		// 表示切替
		if (DisplayMode.NORMAL == getDisplayMode()) {
			setNormalViewVisible();
		} else {
			setResultViewVisible();
		}
		return rootView;
	}

	public SearchOrigin getOrigin() {
		return origin;
	}

	@Override
	public void releaseViews() {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:destroySubView()");

		normalRootView 	= null;
		resultRootView 	= null;
		searchBarLayout	= null;
		bgImage			= null;
		textArea 		= null;
		textAreaButton 	= null;
		hereButton 		= null;
		historyHeader	= null;
		resultHeader	= null;
		historyList		= null;
		resultList2		= null;

	}

	public final void addRegistFragment() {

		// Any exception while adding the registration fragment is logged and swallowed.
		try {
			SpotRegistFragment f = (((MainActivity)getActivity())).getSpotRegistFragment();
			if (null != f) {
				addFragmentToContainer(f);
			}

		} catch (Exception e) {
			Logger2.error("Exception", "FragmentSearchSpot addFragment(FragmentSpotRegist) Error!! : " + e);
		}
	}

	/**
	 * Attached only in typed-search mode, so in picker mode keyword changes only through
	 * setKeyword.
	 */
	public TextWatcher textWatcher = new TextWatcher() {
		@Override public void afterTextChanged(Editable editable) {
			Logger2.debug("debug", "iwa:FragmentSearchSpot:TextWatcher:afterTextChanged()");
		}
		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			Logger2.debug("debug", "iwa:FragmentSearchSpot:TextWatcher:beforeTextChanged()");
		}
		// The button icon and the keyword field follow the typed text.
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			Logger2.debug("debug", "iwa:FragmentSearchSpot:TextWatcher:onTextChanged()");
			// Runs for every edit, including setText from setKeyword and refreshKeywordText.
			keyword = s.toString();

			// EditTextの文字が無い場合、btn_searchbox_mike、削除バツ
			if (s.length() == 0) {
				getTextAreaButton(SearchSpotFragment.this).setBackground(loadDrawable("btn_searchbox_mike.png"));
			} else {
				getTextAreaButton(SearchSpotFragment.this).setBackground(loadDrawable("btn_searchbox_delete.png"));
			}
		}
	};

	// Places API 結果処理
	public void onPlacesApiResult(String status, List<Waypoint> stationList) {

		Logger2.debug("debug", "iwa:FragmentSearchSpot:onPlacesApiResult()");

		// Only a non-empty OK list changes the stored results and the mode. OK with an empty list
		// and ZERO_RESULTS both show not-found, OVER_QUERY_LIMIT adds the places fragment, and any
		// other status is logged and shown as an error.
		if ("OK".equals(status)) {
			if (stationList.isEmpty()) {
				Toast.makeText(globals, getString(R.string.search_result_not_found), Toast.LENGTH_SHORT).show();
			} else {
				results = stationList;
				// 表示切替
				setDisplayMode(DisplayMode.RESULT);
				setResultViewVisible();
			}
		} else if ("ZERO_RESULTS".equals(status)) {
			Toast.makeText(globals, getString(R.string.search_result_not_found), Toast.LENGTH_SHORT).show();
		} else if ("OVER_QUERY_LIMIT".equals(status)) {
			/*
			 * 利用制限を超えたときの画面を表示する。
			 */
			Logger2.error("PlacesAIP", "PLACES_API_STATUS_ERR: " + status);
			// While this places fragment is added, handleBack passes the back press to it.
			this.addFragmentToContainer(((MainActivity)getActivity()).getPlacesFragment());
		} else {
			Logger2.error("PlacesAIP", "PLACES_API_STATUS_ERR: " + status);
			Toast.makeText(globals, getString(R.string.search_result_error), Toast.LENGTH_SHORT).show();
		}
	}

	public final void refreshKeywordText() {
		// Null-guarded, so it is safe after releaseViews. In typed mode the setText also fires the
		// TextWatcher.
		if (null != textArea) {
			textArea.setText(keyword);
		}
	}

	public final void updateTextAreaButton() {
		if (null != textAreaButton) {
			// Same icon rule as the TextWatcher, but based on keyword, so the icon is also correct
			// in picker mode where no watcher is attached.
			if (0 == getKeyword().length()) {
				textAreaButton.setBackground(loadDrawable("btn_searchbox_mike.png"));
			} else {
				textAreaButton.setBackground(loadDrawable("btn_searchbox_delete.png"));
			}
		}
	}

	public void setDispMode(boolean visible) {
		Logger2.debug("debug", "iwa:FragmentSearchSpot:setDispMode()");

		if (false == isAdded()) {
			return;
		}

		// Showing resets Y to 0. Focus is restored only in typed mode; in picker mode the method
		// returns with the field left non-focusable.
		if (true == visible) {
			rootView.setY(0);
			if (!globals.getPlaceSearch().isActive() && globals.getPlaceSearch().isEnabled()) {
				return;
			} else {
				textArea.setFocusable(true);
				textArea.setFocusableInTouchMode(true);
			}

		} else {
			// Hiding moves the root view to the Y offset in BaseFragment.timeoutMillis, closes the
			// keyboard and makes the field non-focusable.
			rootView.setY(BaseFragment.timeoutMillis);
			Logger2.debug("menu hide posY",
					"FragmentSearchSpot onAnimationEnd hide posY: "
							+ BaseFragment.timeoutMillis);

			// ソフトキーボードを閉じる。
			toggleKeyboard(getActivity(), textArea, false);
			textArea.setFocusable(false);
		}
	}

	public final void setNormalViewVisible()
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:setNormalViewVisible()");
		// Each switch to the normal view is reported as the SearchSpot screen.
		globals.trackScreen("SearchSpot");

		normalRootView.setVisibility(View.VISIBLE);
		resultRootView.setVisibility(View.INVISIBLE);

		// The history list is rebuilt from all saved searches each time this view is shown. With
		// zero rows, the header and list are hidden instead.
		if (0 < history.getRowCount()) {
			SearchDetailAdapter adapter = new SearchDetailAdapter(getActivity(), SearchDetailAdapter.SearchSource.HISTORY, history.getAllSearches());
			historyList.setAdapter(adapter);
			historyHeader.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.VISIBLE);
		} else {
			historyHeader.setVisibility(View.INVISIBLE);
			historyList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean handleBack(){
		Logger2.debug("debug", "iwa:FragmentSearchSpot:onBackPressed()");

		// Returns false only when the fragment is not attached; every other path returns true.
		if (false == isAdded()) {
			return false;
		}

		// ソフトキーボードを隠す。
		toggleKeyboard(getActivity(), textArea, false);

		// Back presses go to the places fragment while it is added.
		if (((MainActivity)getActivity()).getPlacesFragment().isAdded()) {
			return ((MainActivity)getActivity()).getPlacesFragment().handleBack();
		}
		// 表示切替
		if (DisplayMode.RESULT == getDisplayMode()) {
			setDisplayMode(DisplayMode.NORMAL);
			setNormalViewVisible();
		} else {

			// 地名登録が表示されている場合
			if ((((MainActivity)getActivity())).getSpotRegistFragment().isAdded()) {
				refreshKeywordText();
				updateTextAreaButton();

			} else {

				switch (getOrigin()){
				default:
				case FROM_INVALID:
				break;
				case FROM_MENU:
					((MainActivity)getActivity()).getMenuFragment().setMenuPosition(true);
					break;
				case FROM_SEARCH:
					((MainActivity)getActivity()).getSearchFragment().setVisibleWithoutAnimation(true);
					break;
				}
				// Brings back the screen that opened this one, then closes this fragment.
				close();
			}
		}
		return true;
	}

	public final void setResultViewVisible()
	{
		Logger2.debug("debug", "iwa:FragmentSearchSpot:setResultViewVisible()");

		normalRootView.setVisibility(View.INVISIBLE);
		resultRootView.setVisibility(View.VISIBLE);

		// Builds a new adapter from the stored results, so onPlacesApiResult must have set them
		// first.
		SearchDetailAdapter adapter = new SearchDetailAdapter(getActivity(), SearchDetailAdapter.SearchSource.SEARCH, results);
		resultList2.setAdapter(adapter);
	}
}
