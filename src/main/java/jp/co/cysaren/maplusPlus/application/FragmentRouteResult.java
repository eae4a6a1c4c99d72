/*
 * Shows the route selection screen: up to three alternative routes for walking or driving, the
 * start and goal names, and buttons to edit the route, start guidance or start a demo. Route data
 * and the selected slot come from the point store in globals. refreshViews passes them to the
 * title, the route buttons and the point names, and selectRoute changes the slot and redraws.
 * Orientation-specific sizing cannot run until views are measured, so onSetup registers one-shot
 * global layout listeners that resize containers and then redraw the map 300 ms later. The getters
 * for map width and height report the display area left after this screen's bars, and the map mode
 * is switched on create and put back on destroy.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.direction.DirectionConditions;
import app.map.Route;
import app.ui.BaseFragment;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;

/**
 * ルート選択画面のフラグメントクラス
 *
 */
public class FragmentRouteResult extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the last landscape listener built by adjustLayoutLandscape. The listener unregisters
     * itself on its first call, so this field only keeps a reference to it.
     */
    public ViewTreeObserver.OnGlobalLayoutListener landscapeLayoutListener;
    /**
     * Counterpart for portrait, built by adjustLayoutPortrait and attached to the route select
     * LinearLayout instead of the right container.
     */
    public ViewTreeObserver.OnGlobalLayoutListener portraitLayoutListener;
    /**
     * Looked up again on every landscape call to adjustButtonsLayoutIfNeed and null until then;
     * releaseViews does not clear it.
     */
    public FrameLayout rightAreaLayout;    // 横画面における右エリア(ボタンエリア)

    /**
     * These view references are filled by createLayout and set back to null by releaseViews.
     * Methods called after release must therefore tolerate null, and most of them check before
     * use.
     */
    public View mTitleBarLayout = null;
    public TextView mTitleTextView = null;
    public View mWalkBgView = null;
    public View mCarBgView = null;
    public View mTollImage = null;
    public Button mRoute1Button = null;
    public Button mRoute2Button = null;
    public Button mRoute3Button = null;
    public TextView mSummaryTextView = null;
    public View mRouteOptionLayout = null;
    public Button mChangeRouteButton = null;
    public Button mDemoStartButton = null;
    public Button mStartGuideButton = null;
    public TextView mStartPointTextView = null;
    public TextView mGoalPointTextView = null;

    /**
     * Looked up in both orientations by createLayout. The code below treats them as optional and
     * checks for null before sizing, styling or hiding them.
     */
    public View mCarHLayout = null;        // Landscape 車コンテナ
    public View mRightHLayout = null;      // Landscape 開始ボタンを含む右側コンテナ
    public View mStartGuideBtnArea = null; // Landscape 開始ボタンエリアコンテナ
    public View mSeparatorBg = null;       // Landscape 区切り線

    /**
     * Filled lazily by getMapDispWidget on first use and kept for the fragment's lifetime, since
     * releaseViews leaves it set.
     */
    public FragmentMapDispWidget mMapDispWidget = null;

    /**
     * フラグメント生成
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned in onCreate so the resource id is in place before onCreateView runs for this
        // fragment.
        layoutResId = R.layout.fragment_route_result;
        if (getRouteController() != null) {
            // The panorama route select mode set here is switched back to NORMAL in onDestroy. The
            // null check skips the switch when the activity has no map controller.
            getRouteController().setMapMode(DirectionConditions.ViewScreen.ROUTE_SELECT_PANORAMA);
        }
    }

    /**
     * 生成したフラグメントのレイアウト処理
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createLayout looks up every view through rootView, so it can only run after
        // super.onCreateView has done its part.
        super.onCreateView(inflater, container, savedInstanceState);

        this.createLayout();

        return rootView;
    }

    /**
     * フラグメント破棄処理
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // When the whole screen closes, the map may already be gone.
        if (getRouteController() != null) {
            getRouteController().setMapMode(DirectionConditions.ViewScreen.NORMAL);
        }
    }


    /**
     * アクティビティの画面項目設定後の初期処理
     */
    @Override
    public void onStart() {
        super.onStart();

        // 表示後の初期化をメインアクティビティへ通知する
        Message msg = Message.obtain();
        // Code 6001 is sent through MainActivity's handler. The cast requires the host activity to
        // be MainActivity, otherwise a ClassCastException is thrown.
        msg.what = 6001;
        ((MainActivity) this.getActivity()).getHandler().sendMessage(msg);
    }

    /*
     * 画面項目を生成する
     *
     * 項目の取得とタッチ処理リスナの組み込み、スキン設定を行う
     */
    @Override
    public View createLayout() {
        // タイトルバーレイアウト
        mTitleBarLayout = rootView.findViewById(R.id.fragment_route_result_layout_titlebar);
        // "ルートを選択"ラベル
        mTitleTextView = rootView.findViewById(R.id.fragment_route_result_titlebar_textview);
        // 歩く時背景
        mWalkBgView = rootView.findViewById(R.id.fragment_route_result_route_bg_walk);
        // 車の時背景
        mCarBgView = rootView.findViewById(R.id.fragment_route_result_route_bg_car_normal);
        // 料金アイコン
        mTollImage = rootView.findViewById(R.id.fragment_route_result_toll_image);
        // 第1ルートボタン
        mRoute1Button = rootView.findViewById(R.id.fragment_route_result_route_1_btn);
        // Each clickable button gets this fragment as both its click and its touch listener.
        // setOnTouchListener(this) compiles only because the base class supplies
        // View.OnTouchListener, since this class declares only OnClickListener. These buttons are
        // used without a null check, so the inflated layout must contain them.
        mRoute1Button.setOnClickListener(this);
        mRoute1Button.setOnTouchListener(this);
        // 第2ルートボタン
        mRoute2Button = rootView.findViewById(R.id.fragment_route_result_route_2_btn);
        mRoute2Button.setOnClickListener(this);
        mRoute2Button.setOnTouchListener(this);
        // 第3ルートボタン
        mRoute3Button = rootView.findViewById(R.id.fragment_route_result_route_3_btn);
        mRoute3Button.setOnClickListener(this);
        mRoute3Button.setOnTouchListener(this);
        // サマリー
        mSummaryTextView = rootView.findViewById(R.id.fragment_route_result_route_summary);
        // ルートオプションエリアレイアウト
        mRouteOptionLayout = rootView.findViewById(R.id.fragment_route_result_layout_routeOption);
        // 開始地点
        mStartPointTextView = rootView.findViewById(R.id.fragment_route_result_startPoint_textView);
        // 目的地
        mGoalPointTextView = rootView.findViewById(R.id.fragment_route_result_goalPoint_textView);
        // ルート編集ボタン
        mChangeRouteButton = rootView.findViewById(R.id.fragment_route_result_changeRoute_btn);
        mChangeRouteButton.setOnClickListener(this);
        mChangeRouteButton.setOnTouchListener(this);
        // デモ実行ボタン
        mDemoStartButton = rootView.findViewById(R.id.fragment_route_result_demo_start_btn);
        mDemoStartButton.setOnClickListener(this);
        mDemoStartButton.setOnTouchListener(this);
        // ガイド開始ボタン
        mStartGuideButton = rootView.findViewById(R.id.fragment_route_result_startGuide_btn);
        mStartGuideButton.setOnClickListener(this);
        mStartGuideButton.setOnTouchListener(this);

        // 区切り線背景
        mSeparatorBg = rootView.findViewById(R.id.fragment_route_result_separator_bg);
        // 以下は横画面レイアウトで使用する項目
        // 開始ボタンを含む右側コンテナ
        mRightHLayout = rootView.findViewById(R.id.fragment_route_result_layout_h_right);
        // デモ・ガイド開始ボタンの親コンテナ
        mStartGuideBtnArea  = rootView.findViewById(R.id.fragment_route_result_startGuide_btn_area);
        // 車ルート用コンテナ
        mCarHLayout = rootView.findViewById(R.id.fragment_route_result_route_bg_car_h_layout);

        // スキン設定
        onSetup();

        // The screen mode is set after onSetup, and updateDispMode on the main fragment runs after
        // that, so it sees ROUTE_RESULT.
        globals.setScreenMode(DirectionConditions.AppScreen.ROUTE_RESULT);
        getMainFragment().updateDispMode();

        return rootView;
    }

    /*
     * 画面項目のスキン切り替え設定を行う
     */
    @Override
    public void onSetup() {
        // Most public methods here start with this guard: a detached fragment logs and returns,
        // because requireActivity would throw IllegalStateException and getActivity would return
        // null.
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","onChangeSkin() Error! getActivity() is not added!! or null!!  ");
            return;
        }

        // タイトルバー
        if(true == CommonUtil.isPortrait(getActivity()) ){
            // Only the title bar is null-checked. mTitleTextView is used inside the same check, so
            // it must exist whenever the bar does.
            if(null != mTitleBarLayout)
            {   mTitleBarLayout.setBackground(loadDrawable("img_bg_header_noshadow.png"));
                mTitleTextView.setTextColor((int) globals.getAppParams().commonTitleStrColor);
            }

            // Both the walk and car backgrounds get images. updateRouteButtons later decides which
            // one is visible.
            mWalkBgView.setBackground(loadDrawable("img_bg_routeselect_walk.png"));
            mCarBgView.setBackground(loadDrawable("img_bg_routeselect_car.png"));
            if(null != mRouteOptionLayout) {
                mRouteOptionLayout.setBackground(loadDrawable("img_bg_routeselect.png"));
            }
            // Only registers a one-shot layout listener. The map redraw happens after the next
            // layout pass plus a 300 ms delay.
            this.adjustLayoutPortrait();
        }
        else{
            // Landscape uses the _h image variants for the same two backgrounds, plus images for
            // the right container, the start button area and the separator.
            mWalkBgView.setBackground(loadDrawable("img_bg_routeselect_walk_h.png"));
            mCarBgView.setBackground(loadDrawable("img_bg_routeselect_car_h.png"));
            if(null != mRightHLayout){
                mRightHLayout.setBackground(loadDrawable("img_bg_routeselect_h.png"));
            }
            if(null != mStartGuideBtnArea){
                mStartGuideBtnArea.setBackground(loadDrawable("img_bg_routeselect_startnavi_h.png"));
            }
            if(null != mSeparatorBg){
                mSeparatorBg.setBackground(loadDrawable("img_bg_flame_h.png"));
            }
            // Sizes cannot be computed yet because the views have not been measured, so
            // adjustLayoutLandscape defers the work to the first global layout.
            this.adjustLayoutLandscape();
        }

        // 有料道路アイコン
        mTollImage.setBackgroundResource(R.drawable.icon_route_pay);

        // 出発地,目的地,ルートサマリーなど
        this.refreshViews();

        // サマリー文字色
        mSummaryTextView.setTextColor((int)globals.getAppParams().routeResultSummaryTextColor);
        // 出発地説明文字色
        mStartPointTextView.setTextColor((int)globals.getAppParams().routeResultPointTextColor);
        // 目的地説明文字色
        mGoalPointTextView.setTextColor((int)globals.getAppParams().routeResultPointTextColor);

        // ボタン ルート編集
        mChangeRouteButton.setBackground(loadDrawable("btn_routeselect_edit.png"));

        // ボタン ガイド開始
        mStartGuideButton.setBackground(loadDrawable("btn_routeselect_startnavi.png"));

        // ボタン デモ開始
        mDemoStartButton.setBackground(loadDrawable("btn_routeselect_startdemo.png"));

    }

    /**
     * 横画面の右エリアのボタンの大きさを、ボタンエリアの高さに合わせて調整する
     */
    public final void adjustButtonsLayoutIfNeed(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","adjustButtonsLayoutIfNeed() Error! getActivity() is not added!! or null!!  ");
            return;
        }

        // 横画面の場合のみ
        if(!CommonUtil.isPortrait(this.requireActivity().getApplicationContext())){
            rightAreaLayout = rootView.findViewById(R.id.fragment_route_result_h_btn_area);
            if(null != rightAreaLayout && ((MainActivity) getActivity()).isTablet()){
                Logger2.debug("routeResult rightArea Layout", "onGlobalLayout called...");
                // Worked example: a 400 dp area with the first button's top at 8 dp gives (400 -
                // 8*5)/4 = 90 dp per button, and integer division drops any remainder. If the old
                // button was 150 px and 90 dp is 180 px, resizeRate is 1.2 and every width grows
                // by 20%, rounded up.
                int areaHeightPx = rightAreaLayout.getHeight();
                int areaHeightDp = CommonUtil.pxToDp(this.requireContext(), areaHeightPx);
                int buttonHeightPx = mRoute1Button.getHeight();
                int buttonTopPx = mRoute1Button.getTop();
                // ボタン上端の余白5つ分を除いた高さを4つのボタンで分ける
                int newButtonHeightDp = (areaHeightDp - CommonUtil.pxToDp(this.requireContext(), buttonTopPx) * 5) / 4;
                int newButtonHeightPx = CommonUtil.dpToPx(this.requireContext(), newButtonHeightDp);
                double resizeRate = (double)newButtonHeightPx / buttonHeightPx;

                // The first route button's size is the reference for all four resized buttons: the
                // three route buttons and demo start. The guide start button is not touched here.
                // Heights are set directly, and widths scale by the same rate to keep each
                // button's proportions.
                ViewGroup.LayoutParams route1Params = mRoute1Button.getLayoutParams();
                ViewGroup.LayoutParams route2Params = mRoute2Button.getLayoutParams();
                ViewGroup.LayoutParams route3Params = mRoute3Button.getLayoutParams();
                ViewGroup.LayoutParams demoStartParams = mDemoStartButton.getLayoutParams();
                route1Params.height = newButtonHeightPx;
                route2Params.height = newButtonHeightPx;
                route3Params.height = newButtonHeightPx;
                demoStartParams.height = newButtonHeightPx;
                route1Params.width = (int)Math.ceil(route1Params.width * resizeRate);
                route2Params.width = (int)Math.ceil(route2Params.width * resizeRate);
                route3Params.width = (int)Math.ceil(route3Params.width * resizeRate);
                demoStartParams.width = (int)Math.ceil(demoStartParams.width * resizeRate);
                mRoute1Button.setLayoutParams(route1Params);
                mRoute2Button.setLayoutParams(route2Params);
                mRoute3Button.setLayoutParams(route3Params);
                mDemoStartButton.setLayoutParams(demoStartParams);
                Logger2.debug("routeResult rightArea Layout", "button size changed. rate: " + resizeRate
                        + ", button Height(DP):" + CommonUtil.pxToDp(this.requireContext(), newButtonHeightPx));
            }
            else{
                Logger2.debug("routeResult rightArea Layout", "adjust not need....");
            }
        }
    }

    /**
     *
     * 横表示ボタンレイアウト対応
     */
    public final void adjustLayoutLandscape(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","adjustLayoutLandscape() Error! getActivity() is not added!! or null!!  ");
            return;
        }

        // 横画面の場合のみ
        if(!CommonUtil.isPortrait(this.requireActivity().getApplicationContext())){

            // The listener removes itself, not the one in the field, which a later setup may
            // have replaced.
            landscapeLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger2.debug("routeResult rightArea Layout", "globalLayoutListenerForLandRightLayout called...");
                    try {
                        // OnGlobalLayoutが一度だけ呼ばれるようにする.
                        if(null == mRightHLayout){
                            Logger2.error("routeResult rightArea Layout","Error! view (getViewTreeObserver.removeOnGlobalLayoutListener) instance is null!! return.");
                            return;
                        }
                        // Removing the listener on its first call stops the resizing from
                        // repeating. Each setLayoutParams below triggers another layout pass,
                        // which would otherwise call this listener again and again.
                        mRightHLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 先に右コンテナの横サイズを確定する
                        double bottomAreaResizeRate = 0.6746268656716418;
                        int newRightAreaWidth = (int)Math.ceil((double)mRightHLayout.getHeight() * bottomAreaResizeRate);
                        ViewGroup.LayoutParams params = mRightHLayout.getLayoutParams();
                        params.width = newRightAreaWidth;
                        mRightHLayout.setLayoutParams(params);

                        // 右コンテナのサイズに連動してボタンエリアのサイズを決定
                        bottomAreaResizeRate = 0.30973451327433627;
                        int newStartGuideBtnAreaHeight = (int)Math.ceil((double)newRightAreaWidth * bottomAreaResizeRate);
                        // mStartGuideBtnArea is used without a null check. Any exception is caught
                        // and logged below, and the remaining steps, including the map redraw, are
                        // skipped.
                        params = mStartGuideBtnArea.getLayoutParams();
                        params.width = newRightAreaWidth;
                        params.height = newStartGuideBtnAreaHeight;
                        mStartGuideBtnArea.setLayoutParams(params);

                        // 4つのボタンの大きさも再設定
                        adjustButtonsLayoutIfNeed();
                        // 下エリアのレイアウトも再設定
                        adjustLowerArea();

                        // 少し遅らせて地図を再描画する
                        Handler handler = new Handler(Looper.getMainLooper());
                        // The redraw is posted 300 ms later on the main looper so that it follows
                        // the layout changes made above. Failures there are caught separately in
                        // refreshRouteMapDelayed, because this try block has already finished by
                        // then.
                        handler.postDelayed(() -> refreshRouteMapDelayed(), 300);

                    }catch(Exception e){
                        Logger2.error("Exception", "FragmentRouteResult adjustLayoutLandscape() -> onGlobalLayout: " + e);
                    }
                }

                /**
                 * 地図を再描画する
                 */
                public final void refreshRouteMapDelayed() {
                    // Wraps refreshRouteMap so that a failure in the delayed redraw is logged
                    // instead of escaping the posted Runnable.
                    try {
                        refreshRouteMap();
                    } catch (Exception e) {
                        Logger2.error("Exception", "FragmentRouteResult postDelayed (adjustLayoutLandscape): " + e);
                    }
                }
            };

            mRightHLayout.getViewTreeObserver().addOnGlobalLayoutListener(landscapeLayoutListener);
        }
    }

    /**
     *
     * 縦表示のレイアウト完了後に地図を再描画する
     */
    public final void adjustLayoutPortrait(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","adjustLayoutPortrait() Error! getActivity() is not added!! or null!!  ");
            return;
        }
        // ルート選択エリアのLinearLayoutのレイアウト完了を検知する.
        final LinearLayout routeSelectLayout = rootView.findViewById(R.id.fragment_route_result_layout_routeSelect);
        // Portrait resizes nothing. The listener only waits until the route select area has been
        // laid out, then schedules the delayed map redraw.
        if(CommonUtil.isPortrait(requireActivity().getApplicationContext()))
        {
            portraitLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger2.debug("routeResult rightArea Layout", "globalLayoutListenerForPortrait called...");
                    try {
                        // OnGlobalLayoutが一度だけ呼ばれるようにする.
                        if(null == routeSelectLayout){
                            Logger2.error("routeResult rightArea Layout","Error! view (getViewTreeObserver.removeOnGlobalLayoutListener) instance is null!! return.");
                            return;
                        }
                        // One-shot like the landscape listener: after removal, later layout passes
                        // do not schedule further redraws.
                        routeSelectLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // 少し遅らせて地図を再描画する
                        Handler handler = new Handler(Looper.getMainLooper());
                        // Same 300 ms delay as in landscape, so both orientations redraw the map
                        // after the layout has settled.
                        handler.postDelayed(() -> refreshRouteMapDelayed(), 300);

                    }
                    catch (Exception e) {
                        Logger2.error("Exception", "FragmentRouteResult adjustLayoutPortrait() -> onGlobalLayout: " + e);
                    }
                }

                /**
                 * 地図を再描画する
                 */
                public final void refreshRouteMapDelayed() {
                    try {
                        refreshRouteMap();
                    } catch (Exception e) {
                        Logger2.error("Exception", "FragmentRouteResult postDelayed (adjustLayoutPortrait): " + e);
                    }
                }
            };
            routeSelectLayout.getViewTreeObserver().addOnGlobalLayoutListener(portraitLayoutListener);
        }
    }

    /**
     *ルート選択画面のランドスケープ対応時レイアウト調整
     */
    public final void adjustLowerArea(){

        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","adjustLowerAreaLayoutIfNeed() Error! getActivity() is not added!! or null!!  ");
            return;
        }

        // 横画面の場合のみ
        if(!CommonUtil.isPortrait(this.requireActivity().getApplicationContext())) {

            // 下エリアの幅(px)
            int btnLimitWidth = CommonUtil.dpToPx(this.requireContext() ,598.0F);
            // ルートレイアウト
            final FrameLayout rootLayout = rootView.findViewById(R.id.fragment_route_result_root);
            if(null != rootLayout){
                // ルートレイアウトの幅
                int rootLayoutWidthPx = rootLayout.getWidth();
                Logger2.debug("routeResult bottomArea Layout", "rootLayout width(px): " + rootLayoutWidthPx
                        + ", width(dp): " + CommonUtil.dpToPx(this.requireActivity(), rootLayoutWidthPx));

                // 右エリアの削れ幅分を下エリアの背景画像などから差し引く 右コンテナ含め
                int reducedWidth = CommonUtil.dpToPx(this.requireContext(),this.getSideObjWidthDp());
                int rightAreaXPos = rootLayoutWidthPx - reducedWidth;

                // 変更リサイズが必要かまずチェック
                if(btnLimitWidth >= rightAreaXPos) {
                    Logger2.debug("routeResult bottomArea Layout", "LowerArea adjust not need... rightArea xPos(px): " + rightAreaXPos + ", bottomArea width(px): " + btnLimitWidth);
                }else{
                    Logger2.debug("routeResult bottomArea Layout", "LowerArea adjust need!  rightArea xPos(px): " + rightAreaXPos + ", bottomArea width(px): " + btnLimitWidth);
                    // 削れ幅に対応するサイズの倍率を求める
                    double adjustRate = (double)rightAreaXPos / (double)btnLimitWidth;
                    Logger2.debug("routeResult bottomArea Layout","LowerArea adjust multiplier: " + adjustRate);

                    // 下エリアの領域背景画像を再設定
                    // 徒歩
                    if(1 == globals.getGuideMode()){
                        if(null != mWalkBgView) {
                            ViewGroup.LayoutParams params = mWalkBgView.getLayoutParams();
                            // 幅は右エリアの左端まで、高さは倍率に合わせて縮める
                            params.width = rightAreaXPos;
                            Logger2.debug("routeResult bottomArea Layout","LowerArea before mWalkBgView height: " + params.height);
                            params.height = (int)Math.ceil((double)params.height * adjustRate);
                            mWalkBgView.setLayoutParams(params);
                            Logger2.debug("routeResult bottomArea Layout","LowerArea mWalkBgView height: " + params.height);

                            if(null != mStartPointTextView && null != mGoalPointTextView) {
                                ViewGroup.LayoutParams startPointTextViewParams = mStartPointTextView.getLayoutParams();
                                ViewGroup.LayoutParams goalPointTextViewParams = mGoalPointTextView.getLayoutParams();
                                // 縦のpx補正
                                startPointTextViewParams.height = (int)Math.ceil((double)startPointTextViewParams.height * adjustRate);
                                goalPointTextViewParams.height = (int)Math.ceil((double)goalPointTextViewParams.height * adjustRate);
                                // 横のpx補正
                                ViewGroup.MarginLayoutParams startPointTextViewMarginParams = (ViewGroup.MarginLayoutParams) startPointTextViewParams;
                                ViewGroup.MarginLayoutParams goalPointTextViewMarginParams = (ViewGroup.MarginLayoutParams) goalPointTextViewParams;
                                startPointTextViewMarginParams.leftMargin = (int) Math.ceil((double) startPointTextViewMarginParams.leftMargin * adjustRate);
                                goalPointTextViewMarginParams.leftMargin = (int) Math.ceil((double) goalPointTextViewMarginParams.leftMargin * adjustRate);

                                // パラメータ上書き
                                mStartPointTextView.setLayoutParams(startPointTextViewParams);
                                mGoalPointTextView.setLayoutParams(goalPointTextViewParams);
                            }
                        }
                    }
                    // 車
                    else{
                        // The car branch scales mCarBgView the same way, but only the text views'
                        // left margins change; their heights are left as they are.
                        if(null != mCarBgView) {
                            ViewGroup.LayoutParams params = mCarBgView.getLayoutParams();
                            // 幅は右エリアの左端まで、高さは倍率に合わせて縮める
                            params.width = rightAreaXPos;
                            params.height = (int)Math.ceil((double)params.height * adjustRate);
                            mCarBgView.setLayoutParams(params);

                            if(null != mStartPointTextView && null != mGoalPointTextView) {
                                ViewGroup.LayoutParams startPointTextViewParams = mStartPointTextView.getLayoutParams();
                                ViewGroup.LayoutParams goalPointTextViewParams = mGoalPointTextView.getLayoutParams();
                                // 横のpx補正
                                ViewGroup.MarginLayoutParams startPointTextViewMarginParams = (ViewGroup.MarginLayoutParams) startPointTextViewParams;
                                ViewGroup.MarginLayoutParams goalPointTextViewMarginParams = (ViewGroup.MarginLayoutParams) goalPointTextViewParams;
                                startPointTextViewMarginParams.leftMargin = (int) Math.ceil((double) startPointTextViewMarginParams.leftMargin * adjustRate);
                                goalPointTextViewMarginParams.leftMargin = (int) Math.ceil((double) goalPointTextViewMarginParams.leftMargin * adjustRate);

                                mStartPointTextView.setLayoutParams(startPointTextViewParams);
                                mGoalPointTextView.setLayoutParams(goalPointTextViewParams);

                            }

                        }
                    }
                }

                // 右マージン算出用の余白
                int marginLimitWidth = CommonUtil.dpToPx(this.requireContext(),10.0F);

                // ルートオプションエリアレイアウトの各要素の右マージン調整
                if(null != mTollImage){
                    // Casts to MarginLayoutParams as above. This margin step runs in landscape
                    // whenever the root layout is found, whether or not rescaling happened.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mTollImage.getLayoutParams();
                    params.rightMargin = reducedWidth + marginLimitWidth;
                    mTollImage.setLayoutParams(params);
                }
                if(null != mChangeRouteButton){
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)mChangeRouteButton.getLayoutParams();
                    params.rightMargin = reducedWidth + marginLimitWidth;
                    mChangeRouteButton.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * 右コンテナの幅[dp]を返す
     */
    public int getSideObjWidthDp(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","getSideObjWidthDp() Error! getActivity() is not added!! or null!!  ");
            return 0;
        }
        // Portrait has no right area, so 0 is returned there, and also when the fragment is
        // detached or the button area is missing.
        if(!CommonUtil.isPortrait(this.getActivity().getApplicationContext()))
        {
            if(null != mStartGuideBtnArea) {
                ViewGroup.LayoutParams params = mStartGuideBtnArea.getLayoutParams();
                // ランドスケープ(px)の削れ幅を返す
                return CommonUtil.pxToDp(this.requireContext(), (params.width + 4) ); // borderが2px*2
            }
            else{
                return 0;
            }
        }
        else {
            return 0;
        }
    }

    /**
     * ルート選択画面の下部ルートオプションエリアの高さを返す
     *
     * @return dp値
     */
    public int getLowerObjHeightDp(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","getLowerObjHeightDp() Error! getActivity() is not added!! or null!!  ");
            return 0;
        }
        // Landscape walking measures mWalkBgView, landscape driving measures mCarHLayout, and
        // portrait measures mRouteOptionLayout. A missing view leaves 0 px.
        int objHeightPx = 0;
        if(!CommonUtil.isPortrait(this.getActivity().getApplicationContext()))
        {
            if(1 == globals.getGuideMode()){    // 歩行ルート
                if(null != mWalkBgView){
                    objHeightPx = mWalkBgView.getHeight();
                }
            }
            else{                    // 自動車ルート
                if(null != mCarHLayout){
                    objHeightPx = mCarHLayout.getHeight();
                }
            }
        }
        else{       // portrait
            if(null != mRouteOptionLayout){
                objHeightPx = mRouteOptionLayout.getHeight();
            }
        }
        // 5 is subtracted from the dp result in every attached case, so with 0 px measured the
        // result is the conversion of zero minus 5.
        return CommonUtil.pxToDp(this.getActivity().getApplicationContext(),objHeightPx) - 5;
    }

    /**
     * ルート選択画面の地図表示領域の高さを返す
     *
     * @return dp値
     */
    public int getRouteResultMapHeightDp(){
        // This fallback of 200 is returned unchanged when the fragment is detached.
        int mapHeightDp = 200;   // 取得できない場合の仮数値
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","getRouteResultMapHeightDp() Error! getActivity() is not added!! or null!!  ");
        }
        else{
            Point disp = CommonUtil.getDisplaySize(getActivity().getApplicationContext());
            // 全領域-（上下のUI領域高さ）
            mapHeightDp = (CommonUtil.pxToDp(this.getActivity().getApplicationContext(),disp.y) - (this.getUpperObjHeightDp() + this.getLowerObjHeightDp()));
        }
        return mapHeightDp;
    }

    /**
     * ルート選択画面の地図表示領域の幅を返す
     *
     * @return dp値
     */
    public int getRouteResultMapWidthDp(){
        int mapWidthDp = 200;   // 取得できない場合の仮数値
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","getRouteResultMapWidthDp() Error! getActivity() is not added!! or null!!  ");
        }
        else{
            Point disp = CommonUtil.getDisplaySize(getActivity().getApplicationContext());
            // Example: a display 1280 dp wide with a 227 dp side area gives 1053 dp. In portrait
            // the side width is 0, so the full display width is returned.
            mapWidthDp = CommonUtil.pxToDp(this.getActivity().getApplicationContext(),disp.x) - this.getSideObjWidthDp();
        }
        return mapWidthDp;
    }

    /**
     * ルート選択画面の上部ルートラベルエリアの高さを返す
     *
     * @return dp値
     */
    public int getUpperObjHeightDp(){
        if(false == isAdded() || getActivity() == null){
            Logger2.error("FragmentRouteResult","getUpperObjHeightDp() Error! getActivity() is not added!! or null!!  ");
            return 0;
        }
        else {
            int objHeightPx = 0;
            // Portrait adds the title bar height to the height of the background for the current
            // mode (walking for mode 1, driving otherwise), then subtracts 5 from the dp result.
            if(CommonUtil.isPortrait(this.getActivity().getApplicationContext()))
            {
                if(null != mTitleBarLayout) {
                    objHeightPx = mTitleBarLayout.getHeight();
                }

                if(1 == globals.getGuideMode()){
                    if(null != mWalkBgView) {
                        objHeightPx += mWalkBgView.getHeight();
                    }
                }
                else{
                    if(null != mCarBgView) {
                        objHeightPx += mCarBgView.getHeight();
                    }
                }

                // portrait
                return CommonUtil.pxToDp(this.requireContext(),objHeightPx) - 5;
            }
            // Landscape
            else{
                // Landscape has no upper area; the result is the dp conversion of zero.
                return CommonUtil.pxToDp(this.requireContext(), 0);
            }
        }
    }

    /*
     * フラグメント内のUIを選択中のルートで更新する
     */
    public void refreshViews(){
        // The views keep their previous contents while detached or while point data is not ready.
        if(false == isAdded() || !globals.isPointReady()){
            return;
        }
        // タイトルバーを整理
        int travelMode = globals.getGuideMode();
        // The selected slot is read once and passed to both the title and the buttons, so both
        // show the same selection.
        DirectionConditions.RouteSlot routeSlot = globals.getPointStore().getSelectedRouteType();
        this.updateTitleText(travelMode, routeSlot);

        this.updateRouteButtons(travelMode, routeSlot);

        this.updatePointNames();
    }

    /*
     * 地点名表示を整理する
     */
    public final void updatePointNames() {
        // The start and goal names fall back to addresses independently of each other.
        String startName = globals.getPointStore().getOriginName();
        // If the point has no name, its address is shown (as in route edit). The start point must
        // then be non-null.
        if (startName == null) {
            startName = globals.getPointStore().getOrigin().address;
        }
        mStartPointTextView.setText(startName);

        String goalName = globals.getPointStore().getDestinationName();
        // Same fallback for the goal: when it has no name, getDestination() must be non-null.
        if (goalName == null) {
            goalName = globals.getPointStore().getDestination().address;
        }
        mGoalPointTextView.setText(goalName);
    }

    /*
     * ルートボタン表示を整理する
     */
    public final void updateRouteButtons(int travelMode, DirectionConditions.RouteSlot slot) {
        List<Route> routeList = globals.getPointStore().getRoutes();
        // The selected route is dereferenced at once for the toll flag and the road name, so a
        // route must be selected whenever this runs.
        Route startRoute = globals.getPointStore().getSelectedRoute();
        boolean isToll = startRoute.isPaid();
        String tollFreeRoadName = startRoute.getName();

        // Walking hides the car container, the car background and the toll icon with INVISIBLE, so
        // they still keep their space in the layout.
        if (1 == travelMode) {
            // 徒歩の場合
            if(null != mCarHLayout){
                mCarHLayout.setVisibility(View.INVISIBLE);
            }
            mWalkBgView.setVisibility(View.VISIBLE);
            mCarBgView.setVisibility(View.INVISIBLE);
            mTollImage.setVisibility(View.INVISIBLE);
        } else {
            // 自動車の場合
            if(null != mCarHLayout){
                mCarHLayout.setVisibility(View.VISIBLE);
            }
            mWalkBgView.setVisibility(View.INVISIBLE);
            mCarBgView.setVisibility(View.VISIBLE);
            // The toll icon appears only in car mode, and only when the selected route is paid.
            if (isToll) {
                // 有料道路が含まれる場合
                mTollImage.setVisibility(View.VISIBLE);
            } else {
                // 有料道路が含まれない場合
                mTollImage.setVisibility(View.INVISIBLE);
            }
        }

        // ルートの選択状況、詳細を設定
        // 注意：　ルートボタンは１−３で固定
        Button button;
        // indexOf returns -1 when the selected route is not in the list, and then every button
        // gets the off style.
        int selectedIndex = routeList.indexOf(startRoute);

        // ルートは 0-2 に展開する
        for (int i = 0; i < 3; i++) {
            switch (i) {
                case 2:
                    button = mRoute3Button;
                    break;
                case 1:
                    button = mRoute2Button;
                    break;
                case 0:
                default:
                    button = mRoute1Button;
                    break;
            }

            if (i < routeList.size()) {
                // ルートがあれば表示

                // 背景画像をセット(選択状況による)
                if (i == selectedIndex) {
                    button.setBackground(loadDrawable("btn_routeselect_number_on.png"));
                    button.setTextColor(Color.WHITE);
                }
                else {
                    button.setBackground(loadDrawable("btn_routeselect_number_off.png"));
                    button.setTextColor((int) globals.getAppParams().routeResultRemeinTextColor);
                }

                // ルート所要時間、距離をボタンに表示
                Spanned text = Html.fromHtml("<b>" + routeList.get(i).getDurationText() + "</b><br>(" + routeList.get(i).getDistanceText() + ")");
                button.setText(text);
                button.setVisibility(View.VISIBLE);
            } else {
                // ルートがなければ非表示
                button.setVisibility(View.INVISIBLE);
            }
        }

        // 有料道路名をサマライズ表示
        if (1 == travelMode) {
            mSummaryTextView.setVisibility(View.INVISIBLE);
        } else if (tollFreeRoadName != null && tollFreeRoadName.length() > 0) {
            mSummaryTextView.setText(startRoute.getName() + getString(R.string.route_result_road_using));
            mSummaryTextView.setVisibility(View.VISIBLE);
        } else {
            mSummaryTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 地図を再描画する
     */
    public void refreshRouteMap() {
        // Goes through the cached map widget, so the lookup happens only once per fragment.
        getMapDispWidget().updateMapLayout();
    }

    /*
     * 地図上に選択した経路を表示させる
     */
    public final void selectRoute(DirectionConditions.RouteSlot slot) {
        if (false == isAdded()) {
            return;
        }
        // The slot is stored first so that redrawRoutes and refreshViews read the new selection.
        globals.getPointStore().setSelectedRouteType(slot);
        getRouteController().redrawRoutes();
        refreshViews();
    }

    /**
     * ルート選択画面を終了してルート編集に戻るための準備を行う
     */
    private void prepareRouteSelect() {

        // ルートセッション情報初期化
        this.resetRouteSession();

        // アプリ状態を通常に戻す
        globals.setScreenMode(DirectionConditions.AppScreen.NORMAL);

        // The map layout update runs after the screen mode has been set back to NORMAL. Follow
        // camera is turned off and location updates restart before the main fragment refreshes its
        // display mode.
        getMapDispWidget().updateMapLayout();

        getRouteController().setFollowCamera(false);

        ((MainActivity) getActivity()).startLocation();

        getMainFragment().updateDispMode();

    }

    private FragmentMain getMainFragment() {
        // Looked up on every call, unlike the map widget, which is cached.
        return (FragmentMain) findFragment(R.id.fragment_main);
    }

    private FragmentMapDispWidget getMapDispWidget() {
        // Looked up only while the field is null. Once found, the instance is reused for the
        // fragment's lifetime.
        if (mMapDispWidget == null) {
            mMapDispWidget = (FragmentMapDispWidget) findFragment(R.id.fragment_map_disp_widget);
        }
        return mMapDispWidget;
    }

    private FragmentMap getRouteController() {
        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // requires MainActivity as host. The null checks in onCreate and onDestroy only cover a
        // null controller.
        return ((MainActivity) requireActivity()).getMapController();
    }

    /**
     * タイトルバーの文字列を選択中の移動手段とルートで更新する
     *
     * @param travelMode 移動手段
     * @param slot 選択中のルート
     */
    public final void updateTitleText(int travelMode, DirectionConditions.RouteSlot slot) {
        // Returns silently when detached or when createLayout has not run yet.
        if(false == isAdded() || mTitleTextView == null){
            return;
        }

        String board;
        // ルート選択モードの表示文字列
        if (1 == travelMode) {
            board = getString(R.string.route_result_mode_walk);
        } else {
            board = getString(R.string.route_result_mode_car);
        }

        // ルート選択番号の付加文字列表示
        switch (slot) {
            case ROUTE2:
                board += getString(R.string.route_result_route_2);
                break;
            case ROUTE3:
                board += getString(R.string.route_result_route_3);
                break;
            default:
                board += getString(R.string.route_result_route_1);
                break;
        }
        mTitleTextView.setText(board);
    }

    /**
     * ルートセッション情報をクリーンアップする
     */
    public final void resetRouteSession() {
        // The session's routes are cleared first (start, goal and via points stay for route
        // edit), then the map matcher's history is reset.
        globals.getPointStore().resetRoutes();

        globals.getRouteHolder().clearHistory();
    }

    /*
     * ボタン押下時の処理
     */
    @Override
    public void onClick(View view) {
        // Only the six buttons wired in createLayout reach this method; any other id falls through
        // to default and does nothing.
        switch (view.getId()) {
            // 第１ルートボタンを押下された場合
            case R.id.fragment_route_result_route_1_btn:
                selectRoute(DirectionConditions.RouteSlot.ROUTE1);
                break;
            // 第２ルートボタンを押下された場合
            case R.id.fragment_route_result_route_2_btn:
                selectRoute(DirectionConditions.RouteSlot.ROUTE2);
                break;
            // 第３ルートボタンを押下された場合
            case R.id.fragment_route_result_route_3_btn:
                selectRoute(DirectionConditions.RouteSlot.ROUTE3);
                break;
            // ルート編集ボタンを押下された場合
            case R.id.fragment_route_result_changeRoute_btn:
                // The edit button takes the same path as the back operation, including the reset
                // of the route session.
                this.handleBack();
                break;
            // デモ実行ボタンを押下された場合
            case R.id.fragment_route_result_demo_start_btn:
                // Demo first runs the same path as guide start, which closes this screen and
                // starts guidance, then calls startDemo on the activity. startDemoGuide's boolean
                // result is ignored in both branches.
                startDemoGuide();
                ((MainActivity) getActivity()).startDemo();
                break;
            // ガイド実行ボタンを押下された場合
            case R.id.fragment_route_result_startGuide_btn:
                startDemoGuide();
                break;
            default:
                break;
        }
    }

    /*
     * 案内を開始する
     */
    public final boolean startDemoGuide() {

        // この画面を閉じる
        closeFragment(this);
        // The event label is car only for guide mode 0. Any other value, including the 1 treated
        // as walking elsewhere, is logged as walk.
        globals.trackEvent("USER_ACTION", "GUIDE_START", (globals.getGuideMode() == 0) ? "GUIDE_MODE_CAR" : "GUIDE_MODE_WALK");
        // Returns startGuide's result with the default start cause and true as its first argument.
        return ((MainActivity) this.getActivity()).startGuide(true, DirectionConditions.GuideTransitionCause.CAUSE_START_DEFAULT);
    }

    /**
     * Configuration更新時に呼び出される
     * @param newConfig 新しい設定
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig){

        // Only delegates to the base class. The orientation-dependent sizing is not redone here;
        // it runs from onSetup through createLayout.
        super.onConfigurationChanged(newConfig);

    }


    /*
     * 画面項目の参照を解放する
     */
    @Override
    public void releaseViews() {
        // Only view references are cleared. The two listener fields, rightAreaLayout and
        // mMapDispWidget are left as they are.
        mTitleBarLayout = null;
        mTitleTextView = null;
        mWalkBgView = null;
        mCarBgView = null;
        mTollImage = null;
        mRoute1Button = null;
        mRoute2Button = null;
        mRoute3Button = null;
        mSummaryTextView = null;
        mRouteOptionLayout = null;
        mChangeRouteButton = null;
        mDemoStartButton = null;
        mStartGuideButton = null;
        mStartPointTextView = null;
        mGoalPointTextView = null;

        mRightHLayout = null;
        mStartGuideBtnArea = null;
        mCarHLayout = null;
        mSeparatorBg = null;
    }

    /**
     * 戻る操作時の処理を行う.
     *
     * ルート選択UIと地図上の選択ルートを破棄してルート編集に戻す
     *
     * @return フラグメントを閉じた結果
     */
    @Override
    public boolean handleBack() {
        // Cleanup and the activity notice run only while attached. closeFragment is called either
        // way, and its result is returned.
        if (true == isAdded()) {

            // ここでデータリソースクリーンアップ
            prepareRouteSelect();
            // The route edit camera is restored after prepareRouteSelect has cleared the routes
            // and set the screen mode back to NORMAL.
            getRouteController().restoreRouteEditCamera();
            ((MainActivity) getActivity()).onRouteResultClosed();
        }
        return closeFragment(this);
    }

}
