/*
 * Lets the user save the point held in globals.getMyHomePoint() either as a bookmark spot through
 * SpotTable or as the home point, then closes the search spot screen and itself. createLayout uses
 * the search origin and whether a home position exists to decide which SpotType the upper and
 * lower buttons carry. onSetup then paints the buttons for the current orientation and registers a
 * one-shot global layout listener. In landscape that listener scales the right-hand button area by
 * the measured background height over 335 dp, retrying after 300 ms delays while
 * isScreenHeightNormal rejects the height, and then asks the map widget to relayout. A spot choice
 * opens a name dialog whose OK button finishes the registration, while a home choice completes at
 * once.
 */
package jp.co.cysaren.maplusPlus.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.direction.DirectionConditions;
import app.map.Waypoint;
import app.search.SpotTable;
import app.ui.BaseSearchFragment;
import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;

/**
 * Screen for registering the current point (globals.getMyHomePoint()) either as a bookmark spot
 * or as home. It shows one or two buttons depending on where it was opened from and whether home
 * is already set, and in landscape it scales the right-hand button area to its measured height.
 */
public class SpotRegistFragment extends BaseSearchFragment implements View.OnClickListener {

	// monster基準画面縦サイズ
	private static final float MONSTER_DEFAULT_DISPLAY_HEIGHT = 335;
	// 画像基準サイズ右側1ボタンエリアHA ヨコ/タテ
	private static final int RIGHT_AREA_WIDTH_DP_BUTTON = 226;

	// 画像基準サイズ右側2ボタンエリアHA ヨコ/タテ
	private static final int RIGHT_AREA_1BUTTON_WIDTH_DP = 190;


	// 画像基準サイズ右側2ボタンエリアHAタテ
	private static final int RIGHT_AREA_1BUTTON_HEIGHT_DP = 90;

	// 画像基準サイズ右側セパレーターエリアHAタテ
	private static final int RIGHT_AREA_1BUTTON_SEPARATOR_HEIGHT_DP = 28;

	// 右側1か2ボタンエリアサイズ調整用に画像の左側はみ出しサイズ dp
	private static final int RIGHT_AREA_EXCEED_LEFT_DP = 4;
	// 登録スポット種別
	public enum SpotType {
		/** 無効 */
		SPOT_TYPE_INVALID,
		/** ｽﾎﾟｯﾄ */
		SPOT_TYPE_SPOT,
		/** 我が家 */
		SPOT_TYPE_HOME,
	}

	/** モーダル */
	public View					dummyModal				= null;

	/** 登録ダイアログ */
	public View					dialogLayout			= null;

	/** 名称入力エリア */
	public EditText				textInput				= null;

	/** ＯＫボタン */
	public Button					okButton				= null;

	/** 2ボタンエリア */
	public View					largeBtnArea			= null;

	/** 1ボタンエリア */
	public View					smallBtnArea			= null;



	/** 上ボタン */
	public Button					upperButton				= null;

	/** 下ボタン */
	public Button					lowerButton				= null;

	/** 区切り線 */
	public View					separator2Btn			= null;

	/** 区切り線 */
	public View					separator1Btn			= null;

	/* 右エリアbackground */
	public View					separatorBg			    = null;

	/* 右下ボタンエリアbackground */
	public View					bgBtnAreaH			    = null;

	/* スペースエリア */
	public View					btnSpacer			= null;

	/** 選択ｽﾎﾟｯﾄﾀｲﾌﾟ */
	public SpotType				selectedSpotType		= SpotType.SPOT_TYPE_INVALID;
	/** 上ｽﾎﾟｯﾄﾀｲﾌﾟ */
	public SpotType				upperSpotType			= SpotType.SPOT_TYPE_INVALID;
	/** 下ｽﾎﾟｯﾄﾀｲﾌﾟ */
	public SpotType				lowerSpotType			= SpotType.SPOT_TYPE_INVALID;

	/**
	 * Root FrameLayout whose ViewTreeObserver carries the one-shot layout listener; it is found in
	 * createLayout and checked for null before the listener is registered.
	 */
	public FrameLayout rootView3;

	//アスペクト比の再計算回数を制限する目的
	public int maxRetryCount = 3;
	/**
	 * retryLayoutLandscape increments this counter and resets it to 0 only once it exceeds
	 * maxRetryCount. With maxRetryCount at 3, calls one to three each schedule a retry, and the
	 * fourth consecutive rejected measurement is skipped instead.
	 */
	public int retryLayoutCounter = 0;

	/**
	 * Kept in a field so the listener can remove itself by reference on its first callback.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

	/**
	 * 地図画面横レイアウトのポストディレイ処理
	 */
	private void retryLayoutLandscape() {
		// 横向き表示なら処理が必要
		if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) {
			// Reached from getRightAreaHeightAspectRate when the measured height is rejected. In
			// portrait nothing happens; in landscape retryMapLayout is scheduled on the main
			// looper after 300 ms until the retry budget runs out.
			Logger2.info("spotRegist Layout", "####### retryLayoutLandscape in #######");
			retryLayoutCounter++;
			if(maxRetryCount < retryLayoutCounter){
				Logger2.info("spotRegist Layout", "####### retryLayoutLandscape MAX_RETRY_COUNT over! skip; retryLayoutCounter: " + retryLayoutCounter + " #######");
				retryLayoutCounter = 0;
			} else {
				// 300 ミリ秒の遅延を設けて実行
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					retryMapLayout();
				}, 300);
			}
		}
	}

	/*
	* 横向きレイアウトを再調整し、地図画面を再レイアウトする
	* */
	private void retryMapLayout() {
		try{
			// This can call getRightAreaHeightAspectRate again, which may schedule another retry.
			// The chain stops when the height is accepted or the counter overflows.
			adjustLandscapeLayout();
			// 300 ミリ秒の遅延を設けて実行
			new Handler(Looper.getMainLooper()).postDelayed(() -> {
				// The map widget relayout waits another 300 ms so it comes after the layout pass
				// requested by the setLayoutParams calls in adjustLandscapeLayout.
				try{
					// If the map widget is not found, the relayout is skipped and only logged.
					if (getMapDispWidget() != null) {
						getMapDispWidget().updateMapLayout();
					} else {
						Logger2.info("spotRegist Layout", "postDelayed Error!");
					}
				}catch(Exception e){
					Logger2.error("Exception spotRegist Layout", "FragmentSpotRegist retryLayoutLandscape setMapLayout postDelayed: " + e);
				}
			}, 300); // 300ミリ秒 = 0.3秒
		}catch(Exception e){
			Logger2.error("Exception spotRegist Layout", "FragmentSpotRegist getRightAreaHeightAspectRate postDelayed: " + e);
		}
	}

	/*
	* 地図画面リサイズ登録
	* */
	private void registerGlobalLayoutListener() {
		// The listener is registered only while the fragment is attached and after createLayout
		// has found rootView3. Otherwise this path makes no landscape adjustment and no delayed
		// relayout.
		if(isAdded() && rootView3 != null) {
			globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Logger2.info("spotRegist Layout", "globalLayoutListener called...");
					// The listener removes itself on its first callback, so it runs once per
					// registration. Without the removal, the setLayoutParams calls in
					// adjustLandscapeLayout would cause new layout passes that call it again.
					try {
						if(rootView3 == null){
							Logger2.error("spotRegist Layout", "Error! view (getViewTreeObserver.removeOnGlobalLayoutListener) instance is null!! return.");
							return;
						}
						// detach listener
						rootView3.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
						// 横向き表示なら処理が必要
						if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) {

							// 横表示かりボタンやスペース等の幅高さ設定
							adjustLandscapeLayout();
						}

						// 300 ミリ秒の遅延を設けて実行
						new Handler(Looper.getMainLooper()).postDelayed(() -> {
							try{
								if (getMapDispWidget() != null) {
									getMapDispWidget().updateMapLayout();
								} else {
									Logger2.info("spotRegist Layout", "postDelayed Error!");
								}
							}catch(Exception e){
								Logger2.error("Exception spotRegist Layout", "FragmentSpotRegist postDelayed: " + e);
							}
						}, 300);
					}catch(Exception e){
						Logger2.error("Exception spotRegist Layout", "FragmentSpotRegist globalLayoutListener " + e);
					}
				}
			};
			// Each onSetup call creates a new listener object and overwrites the field with it.
			rootView3.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
		}
	}

//----------------------------------------------------------------------------------------------------------------------
// ライフサイクル系
//----------------------------------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Selects the layout for this screen; createLayout looks up fragment_spot_regist_* ids in
		// rootView, so the layout must contain those views.
		layoutResId = R.layout.fragment_spot_regist;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The return value of the super call is ignored; the view handed back is the one returned
		// by createLayout.
		super.onCreateView(inflater, container, savedInstanceState);

		globals.trackScreen("SpotRegist");

		return createLayout();
	}

	/**
	 * 地図画面関連のレイアウト変更調整し横向き表示時に調整する。
	 */
	private void adjustLandscapeLayout() {
		// 横表示を調整する。
		// 横向き表示のときのみ処理する
		if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) {
			// A value of -1 means the height was rejected and a retry is already scheduled, so
			// nothing is resized on this pass.
			double aspectRate = getRightAreaHeightAspectRate();
			if (-1 == aspectRate) {
				Logger2.warn("spotRegist Layout", "adjustLandscapeLayout illegal !! aspectRate -> skip!!!");
				return;
			}
			// 横表示かりボタンやスペース等の幅高さ設定
			View rootButtonAreaH = (LinearLayout)rootView.findViewById(R.id.fragment_spot_regist_layout_button_area_H);
			if(rootButtonAreaH != null && bgBtnAreaH != null) {
				ViewGroup.LayoutParams layoutParams = bgBtnAreaH.getLayoutParams();

				// Worked example: a right background 670 dp tall gives aspectRate 2.0. If
				// dpToPx(226) returns 452 px, buttonWidth is 904 px, and the outer area then adds
				// exceedLeft on top of that.
				int buttonWidth = (int)Math.ceil(CommonUtil.dpToPx(requireContext(),RIGHT_AREA_WIDTH_DP_BUTTON) * aspectRate);
				int exceedLeft = CommonUtil.dpToPx(requireContext(),RIGHT_AREA_EXCEED_LEFT_DP);

				// The outer area is made wider than the background by the unscaled
				// RIGHT_AREA_EXCEED_LEFT_DP, giving room for the image's left overhang.
				ViewGroup.LayoutParams rootButtonAreaHLp = rootButtonAreaH.getLayoutParams();
				rootButtonAreaHLp.width = buttonWidth + exceedLeft;
				// 下ボタンエリア幅設定
				rootButtonAreaH.setLayoutParams(rootButtonAreaHLp);

				layoutParams.width = buttonWidth;
				bgBtnAreaH.setLayoutParams(layoutParams);

				// 「上ボタン」サイズ設定
				if(upperButton != null && btnSpacer != null && lowerButton != null) {
					// Both buttons get the same scaled 190x90 dp size, and the spacer between them
					// gets a scaled 28 dp height. At aspectRate 0.8 that is 152x72 dp and 22.4 dp,
					// each rounded up in pixels by Math.ceil.
					ViewGroup.LayoutParams uBtnLp = upperButton.getLayoutParams();
					uBtnLp.width = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), RIGHT_AREA_1BUTTON_WIDTH_DP) * aspectRate);
					uBtnLp.height = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), RIGHT_AREA_1BUTTON_HEIGHT_DP) * aspectRate);
					upperButton.setLayoutParams(uBtnLp);

					ViewGroup.LayoutParams sBtnLP = btnSpacer.getLayoutParams();
					sBtnLP.height = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), RIGHT_AREA_1BUTTON_SEPARATOR_HEIGHT_DP) * aspectRate);
					btnSpacer.setLayoutParams(sBtnLP);

					ViewGroup.LayoutParams lBtnLP = lowerButton.getLayoutParams();
					lBtnLP.width = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), RIGHT_AREA_1BUTTON_WIDTH_DP) * aspectRate);
					lBtnLP.height = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), RIGHT_AREA_1BUTTON_HEIGHT_DP) * aspectRate);
					lowerButton.setLayoutParams(lBtnLP);
				}
			}
		}
	}

	/**
	 * 各ビューを取得し、リスナーを設定する。
	 */
	@Override
	public View createLayout() {
		// ダミーモーダル
		dummyModal = rootView.findViewById(R.id.fragment_spot_regist_dummy_modal);
		// Touches on the modal are consumed in onTouch, so they stop there while the name dialog
		// is open.
		dummyModal.setOnTouchListener(this);

		// 登録ダイアログ
		dialogLayout = rootView.findViewById(R.id.fragment_spot_regist_layout_dlg);
		// The name dialog starts hidden; onClick shows it only for a SPOT choice, and handleBack
		// hides it again.
		dialogLayout.setVisibility(View.INVISIBLE);

		// 入力エリア
		textInput = rootView.findViewById(R.id.fragment_spot_regist_text_input);
		// OKボタン
		okButton = rootView.findViewById(R.id.fragment_spot_regist_btn_ok);
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(this);

		// 右エリア background
		separatorBg = rootView.findViewById(R.id.fragment_spot_regist_separator_bg);
		// 右下ボタンエリア background
		bgBtnAreaH = rootView.findViewById(R.id.fragment_spot_regist_bg_btn_area_h);
		// スペースエリア
		btnSpacer = rootView.findViewById(R.id.fragment_spot_regist_btn_spacer);

		/** 2ボタンエリア */
		largeBtnArea = rootView.findViewById(R.id.fragment_spot_regist_bg_btn_area_large);

		/** 1ボタンエリア */
		smallBtnArea = rootView.findViewById(R.id.fragment_spot_regist_bg_btn_area_small);

		/** 区切り線 */
		separator2Btn = rootView.findViewById(R.id.fragment_spot_regist_separator_2btn);

		/** 区切り線 */
		separator1Btn = rootView.findViewById(R.id.fragment_spot_regist_separator_1btn);

		/** 上ボタン */
		upperButton = rootView.findViewById(R.id.fragment_spot_regist_btn_upper);

		/** 下ボタン */
		lowerButton = rootView.findViewById(R.id.fragment_spot_regist_btn_lower);
		rootView3 = (FrameLayout) rootView.findViewById(R.id.fragment_spot_regist_rootView);

		//どこから呼び出されたか判断しアクティベーションする情報を取得する
		SearchSpotFragment.SearchOrigin origin = ((MainActivity)getActivity()).getSearchSpotFragment().getOrigin();

		// There are three cases. Opened from search, only the lower button is used and it
		// registers home. Opened from the map menu with no home position, upper registers a spot
		// and lower registers home. Opened from the map menu with a home position already set,
		// only the lower button is used and it registers a spot.
		if (SearchSpotFragment.SearchOrigin.FROM_SEARCH == origin){
			// 上ボタンの表示を隠し、我が家ボタンを下ボタンに移動させる
			hideUpperButton();
			// upperSpotType stays SPOT_TYPE_INVALID here, which onSetup and getLowerObjHeightDp
			// read as the one-button layout.
			lowerButton.setOnClickListener(this);
			lowerButton.setOnTouchListener(this);
			setLowerSpotType(SpotType.SPOT_TYPE_HOME);
		} else { //マップメニューから呼び出し
			if (globals.getHomeLatLng() == null) {//我が家表示していない
				upperButton.setOnClickListener(this);
				upperButton.setOnTouchListener(this);
				setUpperSpotType(SpotType.SPOT_TYPE_SPOT);

				lowerButton.setOnClickListener(this);
				lowerButton.setOnTouchListener(this);
				setLowerSpotType(SpotType.SPOT_TYPE_HOME);
			} else{//我が家表示している
				hideUpperButton();
				lowerButton.setOnClickListener(this);
				lowerButton.setOnTouchListener(this);
				setLowerSpotType(SpotType.SPOT_TYPE_SPOT);
			}
		}
		// onSetup has to run after the spot types are assigned, because it picks the images and
		// the one- or two-button areas from them.
		onSetup();

		// resetRegistState switches this back to NORMAL and repeats the same two refresh calls.
		globals.setScreenMode(DirectionConditions.AppScreen.SPOT_REGIST);

		// 地図画面の状態を通知する
		getMapDispWidget().updateMapLayout();
		getMainFragment().updateDispMode();
		return rootView;
	}

	/**
	 * ビューの参照を解放する。
	 */
	@Override
	public void releaseViews() {
		dummyModal				= null;
		dialogLayout			= null;
		textInput				= null;
		okButton				= null;

		largeBtnArea			= null;
		smallBtnArea			= null;
		upperButton				= null;
		lowerButton				= null;
		separatorBg             = null;
		bgBtnAreaH              = null;
		btnSpacer               = null;
		separator2Btn			= null;
		separator1Btn			= null;

		// Resetting matters because createLayout assigns the upper type only in the two-button
		// case. A stale value would otherwise make onSetup draw the two-button layout.
		setSelectedSpotType(SpotType.SPOT_TYPE_INVALID);
		setLowerSpotType(SpotType.SPOT_TYPE_INVALID);
		setUpperSpotType(SpotType.SPOT_TYPE_INVALID);
	}

	@Override
	public void onDestroy()	{
		super.onDestroy();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// モーダルに触れたらイベントはそこで止める
		if (v.equals(dummyModal)) {
			// Returning true consumes the event at the modal. Other views go to the base handler
			// and report false, so their click listeners still fire.
			return true;
		}
		super.onTouch(v, event);
		return false;
	}

	/** 登録画面を消す */
	public void closeRegistDialog() {
		resetRegistState();
		//我が家設定画面を閉じる
		closeFragment(this);
	}

	private void resetRegistState() {
		// Used both when a registration completes and when backing out of the screen, so both
		// paths restore NORMAL mode and clear the map's route point.
		toggleKeyboard(getActivity(), textInput, false);

		globals.setScreenMode(DirectionConditions.AppScreen.NORMAL);

		// 地図画面の状態を通知する
		getMapDispWidget().updateMapLayout();
		getMainFragment().updateDispMode();
		getMapFragment().setRoutePoint(null);
	}

	/** 地図ウィジェットフラグメントを返す */
	private FragmentMapDispWidget getMapDispWidget() {
		return (FragmentMapDispWidget) findFragment(R.id.fragment_map_disp_widget);
	}

	/** メインフラグメントを返す */
	public final FragmentMain getMainFragment() {
		return (FragmentMain) findFragment(R.id.fragment_main);
	}

	/** 地図フラグメントを返す */
	public final FragmentMap getMapFragment() {
		return (FragmentMap) findFragment(R.id.fragment_map);
	}

    /**
     * 縦向き表示時の下部ボタンエリアの高さを返す
     * @return ボタンエリアの高さ
     */
    public int getLowerObjHeightDp() {
        // Returns 0 in landscape or when detached. In portrait it measures the one-button
        // background when the upper type is INVALID, and the two-button frame otherwise, then
        // converts the pixel height to dp.
        int nHeight = 0;
        if (isAdded() && getActivity() != null) {
            if (true == CommonUtil.isPortrait(getActivity().getApplicationContext())) {
				if(SpotType.SPOT_TYPE_INVALID == getUpperSpotType()){
					// SDKカスタマイズ対応ボタンエリアは下地が別Viewのためこちらから状態を取得
					LinearLayout btnArea;
					btnArea = (LinearLayout)rootView.findViewById(R.id.fragment_spot_regist_1Btn_area_Bg_p);
					if (null != btnArea) {
						nHeight = btnArea.getHeight();
					}
				} else {
					FrameLayout btnArea;
					btnArea = (FrameLayout)rootView.findViewById(R.id.fragment_spot_regist_layout_button_area);
					if (null != btnArea) {
						nHeight = btnArea.getHeight();
					}
				}
				nHeight = pxToDp(nHeight);
            }
        } else {
            Logger2.error("FragmentSpotRegist", "getLowerObjHeightDp() Error! getActivity() is not added!! or null!!  ");
        }
        return nHeight;
    }

	/**
	 * 横向き表示時ボタンエリアの高さを調べ、目的の高さに合わせたアスペクト比を算出する
	 * @return 高さに合わせたアスペクト比
	 */
	public double getRightAreaHeightAspectRate() {
		// Worked example: a measured background of 335 dp yields 1.0, and 268 dp yields 0.8. In
		// portrait, or while bgBtnAreaH is null, the result stays 1. A height that
		// isScreenHeightNormal rejects returns -1 after a retry has been scheduled.
		double aspectRate = 1;
		if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) { // 横表示
			if (bgBtnAreaH != null) {
				int h = bgBtnAreaH.getHeight();
				int rightAreaBgHeightDp = CommonUtil.pxToDp(requireContext(), h);
				aspectRate = (double)rightAreaBgHeightDp / (double)MONSTER_DEFAULT_DISPLAY_HEIGHT;
				Logger2.info("spotRegist Layout", "getRightAreaHeightAspectRate aspectRate: " + aspectRate + ", rightAreaBgHeightDp: " + rightAreaBgHeightDp);
				if (!isScreenHeightNormal(rightAreaBgHeightDp)) {
					Logger2.warn("spotRegist Layout", "illegal !! getRightAreaHeightAspectRate aspectRate: " + -1.0 + ", rightAreaBgHeightDp: " + rightAreaBgHeightDp);
					retryLayoutLandscape();
					aspectRate = -1;
				}
			}
		}
		return aspectRate;
	}

    public int getSideObjWidthDp() { //「地図リスト」幅Dp 横向き・スプリット(左右分割)表示 時必要
        // Returns 0 in portrait or when detached. In landscape it returns the right button area's
        // pixel width in dp, which includes the exceedLeft margin once adjustLandscapeLayout has
        // run.
        int nWidth = 0;
        if (isAdded() && getActivity() != null) {
            if (false == CommonUtil.isPortrait(getActivity().getApplicationContext())) {
                LinearLayout btnArea;
                btnArea = (LinearLayout)rootView.findViewById(R.id.fragment_spot_regist_layout_button_area_H);
                if (null != btnArea) {
                    nWidth = btnArea.getWidth(); // px
                }
				nWidth = pxToDp(nWidth);
            }
			Logger2.info("spotRegist Layout", "getSideObjWidthDp nWidth: " + nWidth);
        } else {
            Logger2.error("FragmentSpotRegist", "getSideObjWidthDp() Error! getActivity() is not added!! or null!!  ");
        }
        return nWidth;
    }

	/** 登録完了 */
	public void completeRegistration() {

		// データ変更
		Waypoint info = globals.getMyHomePoint();

		// The branch follows selectedSpotType, which onClick sets before either path reaches here.
		// Any value other than SPOT, INVALID included, is saved as home.
		String message;
		// スポット情報を登録
		if (SpotType.SPOT_TYPE_SPOT == getSelectedSpotType()) { // しおり登録
			// Duplicate spots are checked in onClick before this point is reached.
			new SpotTable(globals).appendSpot(info);
			message = getString(R.string.spot_regist_spot_complete);
		} else { //我が家登録
			// Replaces any existing home point, then redraws the home marker on the map.
			globals.setMyHome(info);
			// 我が家を上書き保存する
			getMapFragment().getDispObject().addHomeMarker();
			message = getString(R.string.spot_regist_home_complete);
		}

		// 登録完了メッセージ表示
		Toast.makeText(globals, message, Toast.LENGTH_SHORT).show();

		// データ更新Viewも更新
		((MainActivity) getActivity()).getSearchFragment().bindListItems();
		((MainActivity) getActivity()).getSearchSpotFragment().close();
		// The order is: rebind the search list, close the search spot fragment, then reset the
		// screen mode and close this screen.
		closeRegistDialog();
	}

	/**
	 * 上ボタンを非表示にする。
	 */
	public final void hideUpperButton() {
		// This must run after upperButton has been looked up in createLayout. When the fragment is
		// detached it only logs and leaves visibility unchanged.
		if (isAdded() && getActivity() != null) {
			if (true == CommonUtil.isPortrait(getActivity().getApplicationContext())) {
				// 上ボタンを非表示にする。ただし、表示エリアは維持する。
				upperButton.setVisibility(View.INVISIBLE);
			} else {
				// 上ボタンを完全に非表示にする。
				upperButton.setVisibility(View.GONE);
				if (btnSpacer != null){
					btnSpacer.setVisibility(View.GONE);
				}
			}
		} else {
			Logger2.error("FragmentSpotRegist", "upperBtnInvisible() Error! getActivity() is not added!! or null!!  ");
		}
	}

	/** ボタンエリアの画像を設定する */
	@Override
	public void onSetup() {
		if (isAdded() && getActivity() != null) {
			// Portrait uses separate one- and two-button backgrounds, chosen by whether
			// upperSpotType is INVALID. Landscape shares one background and only swaps the button
			// images. Each image follows its button's own SpotType: HOME gives the home image and
			// anything else the spot image.
			if (true == CommonUtil.isPortrait(getActivity().getApplicationContext())) {
				// 上ボタン（我が家登録）
				if (SpotType.SPOT_TYPE_INVALID == getUpperSpotType()) {
					// ＳＤＫカスタマイズ　ボタン表示変更
					separator1Btn.setBackground(loadDrawable("img_bg_flame.png"));
					separator1Btn.setVisibility(View.VISIBLE);
					smallBtnArea.setBackground(loadDrawable("img_bg_map_bottom_register_01.png"));
					smallBtnArea.setVisibility(View.VISIBLE);
					smallBtnArea.setOnClickListener(this);

					lowerButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getLowerSpotType()) ? "btn_map_register_myhome.png" : "btn_map_register_spot.png"));
				} else {
					separator2Btn.setBackground(loadDrawable("img_bg_flame.png"));
					separator2Btn.setVisibility(View.VISIBLE);
					largeBtnArea.setBackground(loadDrawable("img_bg_map_bottom_register_02.png"));
					largeBtnArea.setVisibility(View.VISIBLE);
					largeBtnArea.setOnClickListener(this);

					upperButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getUpperSpotType()) ? "btn_map_register_myhome.png" : "btn_map_register_spot.png"));
					lowerButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getLowerSpotType()) ? "btn_map_register_myhome.png" : "btn_map_register_spot.png"));
				}
			}else{
				bgBtnAreaH.setBackground(loadDrawable("img_bg_map_bottom_register_h.png"));
				bgBtnAreaH.setOnClickListener(this);

				separatorBg.setBackground(loadDrawable("img_bg_flame_h.png"));
				// 上ボタン（我が家登録）
				if (SpotType.SPOT_TYPE_INVALID == getUpperSpotType()) {
					// ＳＤＫカスタマイズ　ボタン表示変更
					lowerButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getLowerSpotType()) ? "btn_map_register_myhome_h.png" : "btn_map_register_spot_h.png"));
				} else {
					upperButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getUpperSpotType()) ? "btn_map_register_myhome_h.png" : "btn_map_register_spot_h.png"));
					lowerButton.setBackground(loadDrawable((SpotType.SPOT_TYPE_HOME == getLowerSpotType()) ? "btn_map_register_myhome_h.png" : "btn_map_register_spot_h.png"));
				}
			}

			// The listener is registered in both orientations; in portrait it only triggers the
			// delayed map relayout.
			registerGlobalLayoutListener();
		} else {
			Logger2.error("FragmentSpotRegist", "onChangeSkin() Error! getActivity() is not added!! or null!!  ");
		}
	}

	/** ボタンのクリック処理 */
	@Override
	public void onClick(View view) {

		// The upper case has no break and falls through into the lower case. The id is checked
		// again there to pick which SpotType applies.
		switch (view.getId()) {

		// しおり登録  we register on upper button
		case R.id.fragment_spot_regist_btn_upper:
			case R.id.fragment_spot_regist_btn_lower:
				SpotType regType;
			if (R.id.fragment_spot_regist_btn_upper == view.getId()) {
				//しおり登録
				regType = getUpperSpotType();
			}else{
				regType = getLowerSpotType();
			}
			setSelectedSpotType(regType);

			// Home registration skips the name dialog: the point is renamed to the fixed home
			// string and saved at once. A null point only shows an error toast.
			if (SpotType.SPOT_TYPE_HOME == regType) {
				if(globals.getMyHomePoint() == null){
					Toast.makeText(globals, getString(R.string.common_dlg_fatail_error), Toast.LENGTH_SHORT).show();
				} else {
					globals.getMyHomePoint().name = getString(R.string.common_str_point_myhome);
					completeRegistration();
				}
			} else {
				// For a spot, the dialog is prefilled with the point's current name when it has
				// one. A null point or null name is only logged, and the dialog still opens with
				// whatever text the field already held.
				if(globals.getMyHomePoint() == null) {
					Logger2.error("Spot:onClick", "mGlobals.getSpotPointInf() is null!");
				} else if(globals.getMyHomePoint().name == null){
					Logger2.error("Spot:onClick", "mGlobals.getSpotPointInf().mTitle is null!");
				} else {
					textInput.setText(globals.getMyHomePoint().name);
				}

				dialogLayout.setVisibility(View.VISIBLE);
				dummyModal.setVisibility(View.VISIBLE);


			}
			break;

		// ＯＫボタン
		case R.id.fragment_spot_regist_btn_ok:
			Waypoint spot = globals.getMyHomePoint();
			if (spot == null) {
				Toast.makeText(globals, getString(R.string.common_dlg_fatail_error), Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty name shows the input prompt toast and leaves the dialog open.
			if (textInput.getText().toString() != null && textInput.getText().toString().length() > 0) {
				// スポット/自宅 名称入力チェック
				spot.name = textInput.getText().toString();
				// 自宅の場合 (すでに同じ登録名のお気に入り登録があっても気にせず登録)
				if (SpotType.SPOT_TYPE_HOME == getSelectedSpotType()) {
					completeRegistration();
				}
				// スポットの場合 (すでに同じ登録名のお気に入り登録があった場合登録せずエラーってさせる)
				else {
					// The typed name is already written to the shared point, so it stays there
					// even when the duplicate check rejects it.
					SpotTable spotInfo = new SpotTable(globals);
					// exists receives the whole Waypoint. On a match only a toast is shown, and
					// the dialog stays open so another name can be entered.
					if (spotInfo.exists(spot)) {
						// すでに同一スポットが登録されている旨表示
						Toast.makeText(globals, getString(R.string.spot_regist_same_spot_exist), Toast.LENGTH_SHORT).show();
					} else {
						// The note (the address column) is cleared before a new spot is saved.
						spot.address = "";
						completeRegistration();
					}
				}

			} else {
				Toast.makeText(globals, getString(R.string.spot_regist_input), Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}


	/** 選択したSpotTyepを返す */
	public SpotType getSelectedSpotType() {
		return selectedSpotType;
	}

	public void setSelectedSpotType(SpotType spotType) {
		selectedSpotType = spotType;
	}

	/** 上SpotTyepを返す */
	public SpotType getUpperSpotType() {
		return upperSpotType;
	}
	public void setUpperSpotType(SpotType spotType) {
		upperSpotType = spotType;
	}

	/** 下SpotTyepを返す */
	public SpotType getLowerSpotType() {
		return lowerSpotType;
	}

	public void setLowerSpotType(SpotType spotType) {
		lowerSpotType = spotType;
	}

	@Override
	public boolean handleBack() {
		// Returns true when the back press was handled. Closing an open name dialog counts as
		// handled; otherwise the result of closeFragment is returned. A detached fragment returns
		// false.
		boolean ret = true;
		if (true == isAdded()) {
			// 入力ダイアログが開いていればこれだけ閉じる
			if (dialogLayout.getVisibility() == View.VISIBLE) {
				dialogLayout.setVisibility(View.INVISIBLE);
				dummyModal.setVisibility(View.INVISIBLE);
			} else { // 入力ダイアログが閉じていたら画面を閉じる
				// Unlike completeRegistration, backing out keeps the search spot screen open and
				// calls setDispMode(true) on it.
				resetRegistState();
				((MainActivity)getActivity()).getSearchSpotFragment().setDispMode(true);
				ret = closeFragment(this);
			}
		} else {
			ret = false;
		}
		return ret;
	}
}
