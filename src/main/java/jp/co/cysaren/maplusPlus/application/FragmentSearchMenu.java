/*
 * Drives the search menu that slides up over the map: it shows the search bar, up to three
 * registered spots and three history entries, and turns a chosen entry, a typed query, a voice
 * result or a picked place into a goal or start point for the page index set by showAnimated.
 * showAnimated rewires the search field, then setVisibleAnimated reloads the theme images and
 * rebinds the rows; hiding slides the view out and onAnimationEnd parks it at the
 * BaseFragment.timeoutMillis offset and clears images. Shown state is read from the root view's Y
 * (exactly 0 means shown). handleBack closes the places screen, the "more"/suggestion list or the
 * menu itself, in that order.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import app.intent.WebApi;
import app.direction.DirectionConditions;
import app.fragments.SearchListFragment;
import app.map.Waypoint;
import app.ui.BaseFragment;
import app.ui.BaseSearchFragment;
import app.ui.SearchDetailAdapter;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import jp.co.cysaren.maplusPlus.R;

/**
 * 検索メニューフラグメント.
 */
public class FragmentSearchMenu extends BaseSearchFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    // 検索バーレイアウト
    public View searchBarLayout = null;
    // 背景画像
    public ImageView bgImage = null;
    // 検索テキストフィールド
    public EditText searchField = null;
    // テキストクリアーボタン
    public Button searchClearButton = null;
    // 自宅設定ボタン
    public Button homeButton = null;

    // 登録地点ヘッダ
    public ImageView mySpotHeader = null;
    // 登録地点絞込みテキストビュー群
    public List<View> mySpotRows = null;
    // 登録地点もっと見るボタン
    public Button mySpotMoreButton = null;
    // 履歴ヘッダ
    public ImageView historyHeader = null;
    // 履歴テキストビュー群
    public List<View> historyRows = null;
    // 履歴もっと見るボタン
    public Button historyMoreButton = null;

    // スライドインアニメーション
    public Animation slideInAnimation = null;
    // スライドアウトアニメーション
    public Animation slideOutAnimation = null;

    // サジェスト＆もっと見るフラグメント
    public SearchListFragment searchListFragment = null;

    /**
     * Picks the background and search-box images by orientation, then applies the AppParams
     * colours and the header, button and icon images; setVisibleAnimated calls it on every show
     * because clearImages drops most of these images after each slide-out.
     */
    @Override
    public void onSetup() {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onChangeSkin()");

        // 通常テーマ/別テーマ分岐
        if (true == CommonUtil.isPortrait(globals)) {
            // 通常テーマ設定
            bgImage.setImageDrawable(loadDrawable("img_bg_menu.png"));
            searchField.setBackground(loadDrawable("btn_searchbox.png"));
        }
        else {
            // 別テーマ設定
            bgImage.setImageDrawable(loadDrawable("img_bg_menu_h.png"));
            searchField.setBackground(loadDrawable("btn_searchbox_h.png"));
            // The side banner background view is not in every layout, so it is looked up and
            // null-checked before use.
            if (null != rootView.findViewById(R.id.search_menu_side_layout_bg)) {
                rootView.findViewById(R.id.search_menu_side_layout_bg).setBackground(loadDrawable("img_bg_bnr_menu.png"));
            }
        }
        // AppParamsで定義された色を読み込み
        searchField.setTextColor((int) globals.getAppParams().commonSearchStrColor);
        searchField.setHintTextColor((int) globals.getAppParams().commonSearchStrColor);
        // 履歴ヘッダー
        historyHeader.setBackground(loadDrawable("img_searchlist_item_history.png"));
        // 登録地点ヘッダー
        mySpotHeader.setBackground(loadDrawable("img_searchlist_item_spot.png"));
        // 登録地点もっと見るボタン
        mySpotMoreButton.setBackground(loadDrawable("img_bg_searchlist_bottom_more.png"));
        mySpotMoreButton.setTextColor((int) globals.getAppParams().searchCanditateColor);
        // 履歴もっと見るボタン
        historyMoreButton.setBackground(loadDrawable("img_bg_searchlist_bottom_more.png"));
        historyMoreButton.setTextColor((int) globals.getAppParams().searchCanditateColor);

        // Clearボタン
        if (searchField.getText().length() == 0) {
            // Microphone icon when the field is empty, delete icon otherwise; searchTextWatcher
            // applies the same rule while typing, and onClick uses the same empty-text test to
            // choose voice input or clearing, so all three must stay in step.
            searchClearButton.setBackground(loadDrawable("btn_searchbox_mike.png"));
        }
        else {
            searchClearButton.setBackground(loadDrawable("btn_searchbox_delete.png"));
        }
        // 自宅が登録されていない場合は自宅登録ボタンを表示
        if (null == globals.getHomeLatLng()) {
            // With no home location stored, the button shows the edit variant, and onClick opens
            // home registration instead of routing to home.
            homeButton.setBackground(loadDrawable("btn_searchlist_home_edit.png"));
        }
        else {
            homeButton.setBackground(loadDrawable("btn_searchlist_home.png"));
        }

        // Redraws once after all images and colours above have been swapped.
        rootView.invalidate();
    }

    /**
     * Maps the Places status string to a reaction: "OK" with points opens the list, "OK" with an
     * empty list and "ZERO_RESULTS" both show the not-found toast, "OVER_QUERY_LIMIT" opens the
     * activity's places fragment, and any other status logs and shows the generic error toast.
     */
    public void handlePlacesResult(String status, List<Waypoint> points) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onPlacesApiResult()");
        if ("OK".equals(status)) {
            if (points.isEmpty()) {
                Toast.makeText(globals, getString(R.string.search_result_not_found), Toast.LENGTH_SHORT).show();
            } else {
                showSearchList(points, SearchDetailAdapter.SearchSource.SEARCH);
            }

        } else if ("ZERO_RESULTS".equals(status)){
            Toast.makeText(globals, getString(R.string.search_result_not_found), Toast.LENGTH_SHORT).show();

        } else if ("OVER_QUERY_LIMIT".equals(status)) {
            //クォータ制限にきた場合
            Logger2.error("PlacesAIP", "PLACES_API_STATUS_ERR: " + status);
            // On quota exhaustion no toast is shown; the places fragment from MainActivity is
            // added to the container in place of the result list.
            addFragmentToContainer(((MainActivity) getActivity()).getPlacesFragment());

        } else {
            Logger2.error("PlacesAIP", "PLACES_API_STATUS_ERR: " + status);
            Toast.makeText(globals, getString(R.string.search_result_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes the first recognizer candidate, writes it into the field (which also flips the clear
     * button to the delete icon via the watcher) and searches with the field's text; a null result
     * list shows the error toast instead.
     */
    @Override
    public void onVoiceInputResult(@NonNull Intent data) {
        List<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
        if(results != null){
            String spokenText = results.get(0);
            searchField.setText(spokenText);
            searchPlaces(searchField.getText().toString());
        }else{
            Toast.makeText(globals, getString(R.string.common_dlg_fatail_error), Toast.LENGTH_LONG).show();
        }
    }

    public void setSearchListFragment(SearchListFragment searchListFragment) {
        this.searchListFragment = searchListFragment;
    }

    /**
     * Returns at once when bgImage is null, because releaseViews nulls every view reference and
     * the menu may be toggled after that.
     */
    public void setVisibleAnimated(boolean visible) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:setFragmentVisibleAnimation()");

        // Fragmentのviewバインドがnull場合は処理しない
        if (null == bgImage) return;

        if (visible == true) {
            // 画面を描画
            globals.trackScreen("SearchMenu");
            // onSetup runs before the view becomes visible so images removed by the last slide-out
            // are back in place when the slide-in starts.
            onSetup();

            // アニメーションスタート
            rootView.setVisibility(View.VISIBLE);
            rootView.startAnimation(slideInAnimation);
            // Y of exactly 0 is what isMenuShown tests, so this line is what makes the menu count
            // as shown.
            rootView.setY(0);

            // The field becomes editable only when place search is active or disabled, matching
            // configureSearchField; otherwise it stays a tap target for launchPlaceSearch.
            if (globals.getPlaceSearch().isActive() || !globals.getPlaceSearch().isEnabled()) {
                searchField.setFocusable(true);
                searchField.setFocusableInTouchMode(true);
            }

            bindListItems();

        } else {

            // Fragment非表示
            rootView.setY(1);
            // The Y of 1 set just above makes isMenuShown false at once, while the slide-out is
            // still running; the listener on slideOutAnimation later moves the view fully to the
            // BaseFragment.timeoutMillis offset.
            toggleKeyboard(getActivity(), searchField, false);

            // アニメーションスタート
            rootView.startAnimation(slideOutAnimation);

            // テキストエリア初期化
            searchField.setText("");
        }
    }

    /**
     * Same shown/hidden switch without animation or image reloading; it does nothing unless the
     * fragment is attached, and hiding also drops focus so the keyboard cannot come back.
     */
    public void setVisibleWithoutAnimation(boolean flag) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:setFragmentVisibleNoAnimation()");

        // Fragmentが追加されていない場合は処理しない
        if (false == isAdded()) return;
        if (flag) {
            // Fragment表示
            rootView.setY(0);

            // Search Field
            if (globals.getPlaceSearch().isActive() || !globals.getPlaceSearch().isEnabled()) {
                searchField.setFocusable(true);
                searchField.setFocusableInTouchMode(true);
            }
        } else {
            // Jumps straight to the resting offset that onAnimationEnd would otherwise apply after
            // a slide-out.
            rootView.setY(BaseFragment.timeoutMillis);
            toggleKeyboard(getActivity(), searchField, false);
            searchField.setFocusable(false);
        }
    }

    /**
     * リスト項目の設定処理.
     * @param itemView - ListViewの行
     * @param name - 項目名称
     * @param addr - 項目住所
     */
    public View bindListItem(View itemView, String name, String addr, SearchDetailAdapter.SearchSource searchSource, int index, int last) {
        // Fills one row with icon, name and address, then chooses its background and minimum
        // height from its position: index is the row's position and last the total item count, of
        // which at most three rows are visible.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:setListViewItems()");

        // アイコン;
        View icon = itemView.findViewById(R.id.list_search_detail_row_icon);
        icon.setBackground(getIconDrawable(searchSource));
        // 名称
        TextView nameView = (TextView)itemView.findViewById(R.id.list_search_detail_row_name);
        nameView.setText(name);
        nameView.setTextColor((int) globals.getAppParams().searchCanditateColor);
        // 住所
        TextView adressView = (TextView)itemView.findViewById(R.id.list_search_detail_row_adress);
        adressView.setText(addr);
        adressView.setTextColor((int) globals.getAppParams().searchCanditateSubColor);

        // マージン
        View margin = itemView.findViewById(R.id.list_search_detail_row_margin);

        // 先頭行の場合と最終行の場合の処理
        if ( 1 == last ) {
            // 項目数が1つの場合はWholeを設定する
            itemView.setBackground(loadDrawable("img_bg_searchlist_whole.png"));
            // マージンを表示する
            itemView.setMinimumHeight(CommonUtil.dpToPx(getActivity(), 60.0f));
            margin.setVisibility(View.VISIBLE);

        } else if ( 0 == index ) {
            // 先頭行はTopを設定する
            itemView.setBackground(loadDrawable("img_bg_searchlist_top.png"));
            // マージンを表示する
            itemView.setMinimumHeight(CommonUtil.dpToPx(getActivity(), 55.0f));
            margin.setVisibility(View.VISIBLE);

        } else if ( ((index+1) == 3) || ((index+1) == last) ) {
            // 表示上の最下行の場合
            // リスト数が3より多いときはMidを設定する
            if(3 < last) {
                // Worked cases: count 1 gives "whole" at 60dp; count 2 gives top (55dp) then
                // bottom (57dp); count 3 gives top, mid, bottom; count 5 gives top, mid, and mid
                // again at index 2, since rows continue under the "more" button.
                itemView.setBackground(loadDrawable("img_bg_searchlist_mid.png"));
                itemView.setMinimumHeight(CommonUtil.dpToPx(getActivity(), 52.0f));
            } else {
                // それ以外の最下行はBottomを設定する
                itemView.setBackground(loadDrawable("img_bg_searchlist_bottom.png"));
                itemView.setMinimumHeight(CommonUtil.dpToPx(getActivity(), 57.0f));
            }

        } else {
            // それ以外はMidを設定する
            itemView.setBackground(loadDrawable("img_bg_searchlist_mid.png"));
            itemView.setMinimumHeight(CommonUtil.dpToPx(getActivity(), 52.0f));
        }

        itemView.setVisibility(View.VISIBLE);

        return itemView;
    }

    /**
     * テキストフィールドの値設定処理.
     * @param str - セットする文字
     */
    public void setSearchText(String str) {
        searchField.setText(str);
    }

    /**
     * テキストフィールドのセットアップ処理.
     */
    public void configureSearchField() {
        // Called from createLayout and again on every showAnimated, so it first detaches the
        // click, editor and text-change listeners; without that, searchTextWatcher would be added
        // once more on each show.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:setTextFieldWidget()");

        // テキストフィールド設定
        if (globals.getPlaceSearch() != null) {
            // 強制でフォーカス許可
            searchField.setFocusable(true);

            searchField.setOnClickListener(null);
            searchField.setOnEditorActionListener(null);
            searchField.removeTextChangedListener(searchTextWatcher);
            // Active or disabled place search means typed input: the keyboard's search action
            // reaches onEditorAction. Otherwise the field cannot take focus and a tap reaches
            // onClick, which opens the place search screen.
            if (globals.getPlaceSearch().isActive() || !globals.getPlaceSearch().isEnabled()) {
                searchField.setFocusableInTouchMode(true);
                searchField.setOnEditorActionListener(this);
            } else {
                searchField.setFocusable(false);
                searchField.setFocusableInTouchMode(false);
                // Web検索を使用しない時はタップで検索画面を起動する
                searchField.setOnClickListener(this);

            }
            // The watcher is re-added on both branches so the clear button icon keeps following
            // the text.
            searchField.addTextChangedListener(searchTextWatcher);

        } else {
            searchField.setOnEditorActionListener(this);
            searchField.addTextChangedListener(searchTextWatcher);
        }

    }

    /**
     * Fills the spot section then the history section the same way: rows beyond the item count are
     * hidden, a section with no items hides its header and all rows, and the "more" button appears
     * only when a section has more than three items.
     */
    public final void bindListItems() {

        Logger2.debug("debug", "iwa:FragmentSearchMenu:setViewItems()");

        //------------------------------------------------------------------------------
        // 登録済みのスポットデータの表示
        //------------------------------------------------------------------------------
        if (getSearchPointCount() > 0) {
            List<Waypoint> points = getSearchPoints();
            int count = getSearchPointCount();
            // 最大表示数まで項目数を設定
            for (int i = 0; i < 3; i++) {

                // データ数を超える行は非表示に設定
                if ((i + 1) <= count) {
                    // Row i shows item i, so row order in mySpotRows must match the indices
                    // onClick passes to getSearchPoint; count goes in as last so bindListItem can
                    // pick top, mid or bottom backgrounds.
                    bindListItem(mySpotRows.get(i), points.get(i).name, points.get(i).address, SearchDetailAdapter.SearchSource.MYSPOT, i, count);

                } else {
                    mySpotRows.get(i).setVisibility(View.GONE);
                }
            }

            // 登録地点ヘッダ表示
            mySpotHeader.setVisibility(View.VISIBLE);

        } else {
            // 登録済みのスポットはない場合はスポットヘッダ、行は非表示
            for (View row : mySpotRows) {
                row.setVisibility(View.GONE);
            }
            mySpotHeader.setVisibility(View.GONE);
        }

        // 最大表示数よりもデータが多い場合はmoreボタンを出現させる
        if (3 < getSearchPointCount()) {
            // For example five spots bind rows 0 to 2 and show this button, which opens the full
            // list through showSearchList.
            mySpotMoreButton.setVisibility(View.VISIBLE);
        } else {
            mySpotMoreButton.setVisibility(View.GONE);
        }

        //------------------------------------------------------------------------------
        // 履歴のデータを表示
        //------------------------------------------------------------------------------
        if (getResultCount() > 0) {
            List<Waypoint> points = getResultPoints();
            int count = getResultCount();
            // 最大表示数まで項目数を設定
            for (int i = 0; i < 3; i++) {

                // データ数を超える行は非表示に設定
                if ((i + 1) <= count) {
                    bindListItem(historyRows.get(i), points.get(i).name, points.get(i).address, SearchDetailAdapter.SearchSource.HISTORY, i, count);
                } else {
                    historyRows.get(i).setVisibility(View.GONE);
                }
            }

            // 履歴ヘッダ表示
            historyHeader.setVisibility(View.VISIBLE);

        } else {
            // 履歴のデータはない場合は履歴ヘッダ、行は非表示
            for (View row : historyRows) {
                row.setVisibility(View.GONE);
            }
            historyHeader.setVisibility(View.GONE);
        }

        // 最大表示数よりもデータが多い場合はmoreボタンを出現させる
        if (3 < getResultCount()) {
            historyMoreButton.setVisibility(View.VISIBLE);
        } else {
            historyMoreButton.setVisibility(View.GONE);
        }

    }

    /**
     * 検索メニューの表示処理.
     * @param pageIndex - ページインデックス
     */
    public void showAnimated(final int pageIndex) {
        // Rewires the field before showing because place search state may have changed since the
        // last show.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:showFragmentAnimation()");

        // 表示のたびにテキストフィールドを再設定
        configureSearchField();

        // The page index is stored before showing; every selection path later reads it to pick
        // goal (0) or start (1).
        setPageIndex(pageIndex);
        this.setVisibleAnimated(true);
    }

    // ItemのOnClick
    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id: search bar, clear/mic button, home button, the
        // three history rows, the three spot rows, and the two "more" buttons.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onClick()");
        Waypoint tempPoint = null;
        switch(view.getId()) {

            // サーチバーエリア
            case R.id.search_menu_LayoutSearchBar_textArea:
                // Only reached when configureSearchField attached this listener, that is, when the
                // field is not editable in place.
                launchPlaceSearch();
                break;

            // サーチバーエリアクリアボタン
            case R.id.search_menu_LayoutSearchBar_textAreaBtn:

                // マイクボタンかデリートボタンかを表示状態で確認
                // マイクボタンの場合は音声認識を起動
                if (searchField.getText().length() == 0) {
                    // An empty field means the button shows the microphone, so the tap starts
                    // voice input; its result arrives in onVoiceInputResult.
                    startVoiceInput();

                }

                // デリートボタンの場合はサーチバーの文字列を破棄
                else {
                    searchField.setText("");
                }
                break;

            // 自宅設定ボタン
            case R.id.search_menu_LayoutMenu_myHomeBtn:

                LatLng homeLatLng = globals.getHomeLatLng();
                // 自宅が設定されている場合は遷移
                if (homeLatLng != null) {

                    // The home waypoint takes its name from the localized "my home" string and its
                    // address from globals; unlike the history and spot rows, it is not added to
                    // the history.
                    Waypoint waypoint = new Waypoint(homeLatLng, getString(R.string.common_str_point_myhome), globals.getHomeAddress());

                    // moveToGoalPointに飛ばす
                    switch (getPageIndex()) {
                        // Only page indices 0 and 1 route anywhere; the menu hides afterwards in
                        // every case.
                        case 0: moveToGoalPoint(waypoint); break;
                        case 1: moveToStartPoint(waypoint);	break;
                    }
                    // 履歴には登録しない
                    hideAnimated();

                } else {
                    // 自宅登録画面への遷移
                    toggleKeyboard(getActivity(), searchField, false);

                    ((MainActivity) getActivity()).getSearchSpotFragment().setOrigin(SearchSpotFragment.SearchOrigin.FROM_SEARCH);
                    // Hides the keyboard first, then tags the spot screen with FROM_SEARCH before
                    // adding it, so that screen knows where it was opened from.
                    addFragmentToContainer(((MainActivity) getActivity()).getSearchSpotFragment());

                }
                break;

            // 履歴項目1
            case R.id.search_menu_historyList1:
                // The history cases fall through on purpose: tempPoint starts null, so row 1 takes
                // item 0, row 2 skips the first case and takes item 1, row 3 takes item 2, and all
                // three share the routing code below.
                tempPoint = getResultPoint(0);
            case R.id.search_menu_historyList2:
                if(tempPoint == null) {
                    tempPoint = getResultPoint(1);
                }
            case R.id.search_menu_historyList3:
                if(tempPoint == null) {
                    tempPoint = getResultPoint(2);
                }
                // 履歴に追加
                addResultPoint(tempPoint);
                // moveToGoalPointに飛ばす
                if (getPageIndex() == 0) {
                    // Here any index other than 0 goes to the start point, unlike the home button,
                    // which ignores indices other than 0 and 1.
                    moveToGoalPoint(tempPoint);

                } else {
                    moveToStartPoint(tempPoint);
                }
                hideAnimated();
                break;

            // 履歴もっと見る
            case R.id.search_menu_historylistMore :
                // 履歴込みで項目を渡す
                showSearchList(getResultPoints(), SearchDetailAdapter.SearchSource.HISTORY);
                break;

            // 登録地点項目1
            case R.id.search_menu_mySpotList1:
                // Same fall-through pattern as the history rows, using the registered spots; a
                // chosen spot is also recorded in the history.
                tempPoint = getSearchPoint(0);
            case R.id.search_menu_mySpotList2:
                if(tempPoint == null) {
                    tempPoint = getSearchPoint(1);
                }
            case R.id.search_menu_mySpotList3:
                if(tempPoint == null) {
                    tempPoint = getSearchPoint(2);
                }
                // 履歴データに項目を追加
                addResultPoint(tempPoint);

                // moveToGoalPointに飛ばす
                if(getPageIndex() == 0) {
                    moveToGoalPoint(tempPoint);

                } else {
                    moveToStartPoint(tempPoint);
                }
                hideAnimated();
                break;

            // 登録地点もっと見る
            case R.id.search_menu_mySpotListMore :
                // スポット込みで項目を渡す
                showSearchList(getSearchPoints(), SearchDetailAdapter.SearchSource.MYSPOT);
                break;

        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The keyboard is hidden and the field's text read before the base class handles the
        // change, then written back after it, so a typed query survives rotation; writing it back
        // also refreshes the clear button icon through the watcher.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onConfigurationChanged()");

        toggleKeyboard(getActivity(), searchField, false);
        String buff = searchField.getText().toString();

        super.onConfigurationChanged(newConfig);

        searchField.setText(buff);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set layout id
        layoutResId = R.layout.fragment_search_menu;

        registerVoiceInput();
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onCreate()");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // rootView is used right after the base call, so the base class must have inflated it by
        // then.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onCreateView()");

        // 初期の表示位置を設定
        rootView.setY(BaseFragment.timeoutMillis);
        // The view starts offset to BaseFragment.timeoutMillis and invisible, so isMenuShown is
        // false until the first show, which makes it visible again.
        rootView.setVisibility(View.INVISIBLE);

        Logger2.debug("menu hide posY", "FragmentSearchMenu onCreateView hide posY: " + BaseFragment.timeoutMillis);

        // サブビューの取得と設定
        createLayout();

        // アニメーション設定
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_bottom);
        // Only slide-out gets a listener; the slide-in needs no end handling because
        // setVisibleAnimated already puts Y at 0.
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_bottom);

        // スライドアウト終了時処理を設定
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            // アニメーション開始時
            public void onAnimationStart(Animation arg0) {}
            // アニメーション繰り返し時
            public void onAnimationRepeat(Animation arg0) {}

            // アニメーション終了時
            public void onAnimationEnd(Animation arg0) {
                // 画面外に移動
                rootView.setY(BaseFragment.timeoutMillis);
                // Images are cleared only after the slide-out ends so the menu does not go blank
                // while it is still on screen; onSetup reloads them on the next show.
                Logger2.debug("menu hide posY", "onAnimationEnd hide posY: " + BaseFragment.timeoutMillis);
                clearImages();
            }

        });

        return rootView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onEditorAction()");
        // Reacts only to the keyboard's search action on non-empty text, and hides the keyboard
        // whether the query is accepted or rejected.
        if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            if (v.getText() != null && v.getText().length() > 0) {
                CharSequence text = v.getText();
                // Queries longer than 2000 characters, or ones matched by the line-break pattern,
                // get the invalid-keyword toast instead of a search.
                if (2000 >= text.toString().length() && !text.toString().matches(".*\n.*")) {
                    searchPlaces(text.toString());
                } else {
                    showToast(R.string.search_keyword_invalid);
                }
                toggleKeyboard(getActivity(), searchField, false);
            }
        }
        // Always returns false, so the IME's own handling of the action still runs.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Opens the list screen for the given points and source, with the current page index, so a row
     * chosen there routes the same way as rows here.
     */
    public void showSearchList(List<Waypoint> points, SearchDetailAdapter.SearchSource searchSource) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:addFragmentSearchList()");

        if (getSearchListFragment() != null) {
            // If a list is still attached, nothing happens, so repeated taps cannot stack lists; a
            // detached one is just forgotten and replaced.
            if (isSearchListAdded()) return;
            else setSearchListFragment(null);
        }

        SearchListFragment fSearchList = new SearchListFragment();
        fSearchList.setSearchItems(points, getPageIndex(), searchSource);

        setSearchListFragment(fSearchList);

        addFragmentToContainer(getSearchListFragment());
    }

    @Override
    public View createLayout() {
        // Looks up and wires every child view; searchField must be assigned before
        // configureSearchField runs, and the three rows of each section are kept in display order.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onSubView()");

        // 背景画像
        bgImage = (ImageView) rootView.findViewById(R.id.search_menu_bgImage);

        // Searchバーレイアウト
        searchBarLayout = rootView.findViewById(R.id.search_menu_LayoutSearchBar);

        // 検索フィールド
        searchField = rootView.findViewById(R.id.search_menu_LayoutSearchBar_textArea);

        // テキストフィールド設定
        configureSearchField();

        // TextClearボタン
        searchClearButton = rootView.findViewById(R.id.search_menu_LayoutSearchBar_textAreaBtn);
        // Both the clear and home buttons get this fragment as click and touch listener; the rows
        // and "more" buttons get click only.
        searchClearButton.setOnClickListener(this);
        searchClearButton.setOnTouchListener(this);

        // 自宅設定・新規地点ボタン
        homeButton = rootView.findViewById(R.id.search_menu_LayoutMenu_myHomeBtn);
        homeButton.setOnClickListener(this);
        homeButton.setOnTouchListener(this);

        // 登録地点ヘッダー
        mySpotHeader = rootView.findViewById(R.id.search_menu_myspot_header);

        // 登録地点絞込み
        mySpotRows = new ArrayList<>();
        mySpotRows.add(rootView.findViewById(R.id.search_menu_mySpotList1));
        mySpotRows.add(rootView.findViewById(R.id.search_menu_mySpotList2));
        mySpotRows.add(rootView.findViewById(R.id.search_menu_mySpotList3));

        for(View row : mySpotRows) { row.setOnClickListener(this); }

        // 登録地点もっと見る
        mySpotMoreButton = rootView.findViewById(R.id.search_menu_mySpotListMore);
        mySpotMoreButton.setOnClickListener(this);

        // 履歴ヘッダー
        historyHeader = rootView.findViewById(R.id.search_menu_historylist_header);

        // 履歴絞込み
        historyRows = new ArrayList<>();
        historyRows.add(rootView.findViewById(R.id.search_menu_historyList1));
        historyRows.add(rootView.findViewById(R.id.search_menu_historyList2));
        historyRows.add(rootView.findViewById(R.id.search_menu_historyList3));

        for(View row : historyRows) { row.setOnClickListener(this); }

        // 履歴もっと見る
        historyMoreButton = rootView.findViewById(R.id.search_menu_historylistMore);
        historyMoreButton.setOnClickListener(this);

        // 検索画面以外の場合はリストとテーマを設定する
        if (DirectionConditions.AppScreen.SEARCH != globals.getScreenMode()) {

            // In SEARCH screen mode, binding and theming are skipped here and happen on the first
            // setVisibleAnimated(true).
            bindListItems();

            // テーマを変える
            onSetup();
        }

        return rootView;
    }

    /**
     * Saerch PlacesのActivityを呼び出す処理.
     */
    public final void launchPlaceSearch() {

        // Search Placesを使う状態かチェック
        if (!globals.getPlaceSearch().isActive() && globals.getPlaceSearch().isEnabled()) {
            // Runs only when place search is enabled but inactive, the exact opposite of the
            // editable-field condition in configureSearchField. The map's camera position, or null
            // without a map fragment, and the current text go to MainActivity's place search.
            FragmentMap mapFragment = (FragmentMap) findFragment(R.id.fragment_map);

            // 地図から表示範囲を取得
            CameraPosition cameraPosition = null;
            if (mapFragment != null) {
                cameraPosition = mapFragment.getCameraPosition();
            }
            Logger2.debug("debug", "iwa:FragmentSearchMenu:onClick():case R.id.search_menu_LayoutSearchBar_textArea");
            ((MainActivity) getActivity()).startPlaceSearch(cameraPosition, searchField.getText().toString(), new MainActivity.PlaceCallback() {
                @Override
                public void onPlaceSelected(Place place) {
                    Logger2.debug("debug", "iwa:FragmentSearchMenu:onClick():cb(Place place)");
                    // 結果をWaypointに変換して地図に遷移
                    String placeName = (place.getName() != null) ? place.getName().toString() : "";
                    String placeAddress = (place.getAddress() != null) ? CommonUtil.cleanAddress(place.getAddress().toString()) : "";
                    Waypoint waypoint = new Waypoint(place.getLatLng(), placeName, placeAddress);
                    if (place.getName() != null) {
                        if (place.getName().toString().length() > 0) {
                            globals.trackEvent("USER_ACTION", "PLACE_SEARCH", place.getName().toString());
                        }
                    }
                    // moveToGoalPointに飛ばす
                    switch (getPageIndex()) {
                        // Both page indices add the place to history and move with the delayed
                        // variant; any other index neither records nor moves.
                        case 0:
                            addResultPoint(waypoint);
                            moveToGoalPointWithDelay(waypoint, true);
                            break;

                        case 1:
                            addResultPoint(waypoint);
                            moveToStartPointWithDelay(waypoint, true);
                            break;
                    }
                    // The field ends up holding the place's name, so the clear button switches to
                    // the delete icon through the watcher.
                    searchField.setText(place.getName());
                }

            });
        }
    }

    @Override
    public void releaseViews() {
        // After this, setVisibleAnimated returns early, because it checks bgImage for null.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:destroySubView()");

        searchBarLayout = null;
        bgImage = null;
        searchField = null;
        searchClearButton = null;
        homeButton = null;
        mySpotHeader = null;
        mySpotRows = null;
        mySpotMoreButton = null;
        historyHeader = null;
        historyRows = null;
        historyMoreButton = null;
    }

    /**
     * Layoutの設定しているImageの消去.
     */
    public void clearImages() {
        // Drops the images onSetup set on the search bar, field, buttons and history header; it
        // needs the views to still be bound, so it must not run after releaseViews.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:clearImage()");
        bgImage.setImageDrawable(null);
        searchBarLayout.setBackground(null);
        searchField.setBackground(null);
        homeButton.setBackground(null);
        historyHeader.setBackground(null);
        searchClearButton.setBackground(null);
    }

    /**
     * サジェストフラグメントを閉じる処理.
     * 戻り値: フラグメントの戻る処理の結果、フラグメントがない場合はfalse.
     */
    public boolean closeSearchList() {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:closeFragmentSearchList()");

        // Returns whatever the list's handleBack returns, or false when no list exists; the
        // reference is cleared either way so showSearchList builds a fresh one next time.
        boolean closed = false;
        if (getSearchListFragment() != null) {
            closed = getSearchListFragment().handleBack();
            setSearchListFragment(null);
        }
        return closed;
    }

    /**
     * Google Places APIを使用して検索する処理.
     * @param query - 検索キーワード
     */
    public void searchPlaces(String query) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:execPlacesApi()");

        FragmentMap mapFragment = (FragmentMap) findFragment(R.id.fragment_map);

        // 地図から表示範囲を取得
        CameraPosition cameraPosition = null;
        if (mapFragment != null) {
            cameraPosition = mapFragment.getCameraPosition();
        }

        // With place search active, the query goes to WebApi with this fragment's id; otherwise
        // launchPlaceSearch applies its own enabled/inactive check before opening the search
        // screen.
        if(true == globals.getPlaceSearch().isActive()) {
            Logger2.debug("debug", "iwa:FragmentSearchMenu:execPlacesApi:true");
            WebApi.searchPlaces(getActivity(), this.globals, query, cameraPosition, getId());
            return;
        }
        Logger2.debug("debug", "iwa:FragmentSearchMenu:execPlacesApi:false");
        // Start Place Search Activity
        launchPlaceSearch();
    }

    /**
     * SearchListFragment(サジェスト＆もっと見る用)の取得
     * @return SearchListFragment
     */
    public SearchListFragment getSearchListFragment() {
        return searchListFragment;
    }

    /**
     * 検索メニュー表示有無チェック
     * @return 表示フラグ
     */
    public boolean isMenuShown() {
        // Only a Y of exactly 0 counts as shown: the hidden offset, and the temporary 1 used while
        // sliding out, both count as hidden.
        if (0 == rootView.getY()) {
            return true;
        }
        else {
            return false;
        }
    }

    public Drawable getIconDrawable(SearchDetailAdapter.SearchSource searchSource) {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:getIconDrawable()");

        // Returns the icon for search, history or spot sources, and null for any other source.
        if (SearchDetailAdapter.SearchSource.SEARCH == searchSource) {
            return loadDrawable("icon_searchlist_result.png");

        } else if (SearchDetailAdapter.SearchSource.HISTORY == searchSource) {
            return loadDrawable("icon_searchlist_history.png");

        } else if (SearchDetailAdapter.SearchSource.MYSPOT == searchSource) {
            return loadDrawable("icon_searchlist_spot.png");
        }

        return null;
    }

    @Override
    public boolean handleBack() {
        // Back goes to the first layer found: the places fragment if attached, then an open list,
        // then the home-registration screen, which is left to itself and reported as unhandled
        // (false); last, a shown menu slides out and reports true.
        Logger2.debug("debug", "iwa:FragmentSearchMenu:onBackPressed()");

        boolean handled = false;
        if (((MainActivity) getActivity()).getPlacesFragment().isAdded()) {
            handled = ((MainActivity) getActivity()).getPlacesFragment().handleBack();
        }
        else if (isSearchListAdded()) {
            // サジェストリスト表示中の場合
            handled = closeSearchList();
        }

        // 自宅登録画面表示中の場合
        else if (((MainActivity) getActivity()).getSearchSpotFragment().isAdded()) {
            // 何もしない
        }

        // 検索メニュー表示中の場合
        else {
            if (true == isMenuShown()) {
                setVisibleAnimated(false);
                handled = true;
            }
        }

        // False when nothing here consumed the back press, so the caller can go on with its own
        // handling.
        return handled;
    }

    /**
     * 検索メニューの非表示処理.
     */
    public void hideAnimated() {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:hideFragmentAnimation()");
        // Same as setVisibleAnimated(false), used after a selection routes to a point.
        setVisibleAnimated(false);
    }

    /**
     * サジェストフラグメント表示有無の確認
     * @return 表示フラグ
     */
    public boolean isSearchListAdded() {
        Logger2.debug("debug", "iwa:FragmentSearchMenu:isAddedFragmentSearchList()");
        // False both when no list was created and when one exists but is no longer attached.
        return (getSearchListFragment() != null) ? getSearchListFragment().isAdded() : false;
    }

    // EditText入力監視クラス
    public TextWatcher searchTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence inputstr, int start, int count, int after) {
            Logger2.debug("debug", "iwa:FragmentSearchMenu:TextWatcher:beforeTextChanged()");
        }

        @Override
        public void onTextChanged(CharSequence inputstr, int start, int before, int count) {
            Logger2.debug("debug", "iwa:FragmentSearchMenu:TextWatcher:onTextChanged()");

            // Only this callback acts: an empty field shows the microphone icon, any text shows
            // the delete icon, matching onSetup and the onClick branch.
            if (inputstr.length() == 0) {
                searchClearButton.setBackground(loadDrawable("btn_searchbox_mike.png"));
            } else {
                searchClearButton.setBackground(loadDrawable("btn_searchbox_delete.png"));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.debug("debug", "iwa:FragmentSearchMenu:TextWatcher:afterTextChanged()");
        }
    };

}
