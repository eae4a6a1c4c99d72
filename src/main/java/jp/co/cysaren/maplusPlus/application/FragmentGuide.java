/*
 * Drives the guide panel that sits beside or above the map: a ViewPager of route maneuvers, the
 * distance to the next maneuver, the total distance and arrival time, and the demo-mode speed
 * buttons. createLayout binds every view field and then calls onSetup, which applies skin
 * drawables and colours and registers a one-shot global layout listener. That listener resizes the
 * landscape side area from its measured height and, 300 ms later, asks the map widget and
 * controller to refresh the route overview. Route steps reach the pager through loadGuideAdapter.
 * A page drag switches the map widget into SCROLL mode, in which onPageSelected moves the map
 * marker, while setGuidePosition only moves the pager in NORMAL mode.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;

import app.direction.DirectionConditions;
import app.guidance.Maneuver;
import app.ui.BaseFragment;
import app.ui.GuidePagerAdapter;
import app.util.CommonUtil;
import app.util.Logger2;

/**
 * ガイドフラグメント
 */
public class FragmentGuide extends BaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The widgets below are looked up in createLayout and nulled in releaseViews; every method
     * that touches them assumes createLayout has run since the last release.
     */
    public TextView totalDistText = null;
    public TextView goalTimeText = null;
    public ViewPager pager = null;
    public View distanceBg = null;
    public TextView distanceText = null;
    public View prevArrow = null;
    public View nextArrow = null;
    public View demoBg = null;
    public Button speedUpButton = null;
    public Button speedDownButton = null;
    /**
     * Last toast shown by showToast, kept so the next call can cancel it before showing a new one.
     */
    public Toast toast = null;
    public View separatorBg = null;

    /**
     * Pager adapter built from the route steps; while it is null, the next loadGuideAdapter call
     * on a ready route builds a new one.
     */
    public GuidePagerAdapter adapter = null;
    /**
     * Guide step last requested through setGuidePosition, stored even when the pager was not
     * moved, so setGuideVisible(true) can jump to it later.
     */
    public int guideIndex = 0;
    /**
     * Text last passed to setDistanceText; setGuidePosition writes it back to the label before
     * changing page.
     */
    public String distanceString = null;
    /**
     * Map widget fragment found in onCreateView; its ListScrollMode state decides whether page
     * selections drive the map or outside position updates drive the pager.
     */
    public FragmentMapDispWidget mapWidget = null;
    public LayoutInflater inflater = null;

    /**
     * Root layout on which the most recent layout listener was registered; a listener whose
     * captured layout no longer matches this returns without acting.
     */
    public View rootView2;
    /**
     * Listener created by the latest registerLayoutListener call.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    // スキンの変更に対応させる
    @Override
    public void onSetup() {
        // Runs from createLayout once all view fields are bound, and again on a skin change; every
        // drawable and colour is read again so the new skin replaces the old one.
        Logger2.debug("DEBUG", "FragmentGuide.onChangeSkin() called....");

        // The orientation check and drawable loads need an attached activity, so without one the
        // whole setup is skipped and only an error is logged.
        if (isAdded() && getActivity() != null) {
            // ガイドセパレータ
            if (separatorBg != null) {
                separatorBg.setBackground(loadDrawable("img_bg_flame_h.png"));
            }
            // Guide番号背景
            if (CommonUtil.isPortrait(getActivity().getApplicationContext())) {
                // Portrait and landscape use separate image sets; the landscape names carry an _h
                // suffix.
                rootView.findViewById(R.id.fragment_guide_pager_bg)
                        .setBackground(loadDrawable("img_bg_navi.png"));
                rootView.findViewById(R.id.fragment_guide_dist_time_bar_field)
                        .setBackground(loadDrawable("img_bg_header_navi.png"));
                distanceBg.setBackground(loadDrawable("img_bg_txt_next.png"));
            } else {
                rootView.findViewById(R.id.fragment_guide_pager_bg)
                        .setBackground(loadDrawable("img_bg_navi_h.png"));
                rootView.findViewById(R.id.fragment_guide_dist_time_bar_field)
                        .setBackground(loadDrawable("img_bg_header_navi_h.png"));
                distanceBg.setBackground(loadDrawable("img_bg_txt_next_h.png"));
            }

            // Registering here means that after each setup the next layout pass resizes the views
            // for the current orientation and refreshes the map overview.
            registerLayoutListener();

            // 次ガイド矢印
            prevArrow.setBackground(loadDrawable("btn_map_navi_header_prev.png"));
            nextArrow.setBackground(loadDrawable("btn_map_navi_header_next.png"));
            // 次ガイドまでの距離
            distanceText.setTextColor((int) globals.getAppParams().guideRemainStepColor);
            // 残距離・到着予定時間
            totalDistText.setTextColor((int) globals.getAppParams().guideGoalInfoColor);
            goalTimeText.setTextColor((int) globals.getAppParams().guideGoalInfoColor);

            // デモガイド速度調整ボタン
            if (DirectionConditions.GuideMode.GUIDE_DEMO == globals.getGuideStatus()) {
                // Speed buttons are shown only in demo guide mode; outside it their visibility is
                // left as it was.
                setDemoControlsVisible(true);
            }
            if (adapter != null && pager != null) {
                // Notifies the adapter so the pager refreshes its pages after the skin update.
                adapter.notifyDataSetChanged();
            }
        } else {
            Logger2.error("FragmentGuide", "onChangeSkin() Error! getActivity() is not added!! or null!!  ");
        }
    }

    /**
     * フラグメントのViewの表示・非表示を切り換える
     *
     * @param visible true表示、false非表示
     */
    @Override
    public void setRootVisible(boolean visible) {
        // The base class is told about the change only when the root layout is found; INVISIBLE
        // rather than GONE keeps the panel's space in the layout.
        View root = rootView.findViewById(R.id.fragment_guide_root_layout);
        if (root != null) {
            root.setVisibility(true == visible ? View.VISIBLE : View.INVISIBLE);
            super.setRootVisible(visible);
        }
    }

    /**
     * 横画面用レイアウト調整
     */
    public final void adjustLandscapeLayout() {
        // Called from the layout listener after a layout pass, when the side background already
        // has a measured height; each size below is a landscape base size in dp multiplied by the
        // ratio from getRightAreaHeightAspectRate.
        if (isAdded() && getActivity() != null) {
            // 端末の方向が Landscape の場合
            if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) {
                // For a side area measured at 402 dp the ratio is 402 / 335 = 1.2, so every
                // dimension and text size below grows by a fifth; a shorter area shrinks them.
                double aspectRate = getRightAreaHeightAspectRate();

                // 右側背景幅調整
                View sideBackground = rootView.findViewById(R.id.fragment_guide_pager_bg);
                // サイドエリア構成部品の幅調整
                if (sideBackground != null) {
                    // The width is written through FrameLayout params; any other view type leaves
                    // the whole layout untouched and logs a warning.
                    if (sideBackground instanceof FrameLayout) {
                        FrameLayout layout = (FrameLayout) sideBackground;
                        ViewGroup.LayoutParams params = layout.getLayoutParams();
                        // Math.ceil rounds every scaled size up. For example, if dpToPx(172)
                        // returned 172 and the rate were 1.1, the width would be ceil(189.2) =
                        // 190.
                        params.width = (int)Math.ceil(dpToPx(172) * aspectRate);
                        layout.setLayoutParams(params);


                        View pagerField = (ViewPager) rootView.findViewById(R.id.fragment_guide_pager_page);
                        if (pagerField != null) {
                            // サイドエリア merge:fragment_guide_pager.xml
                            ViewGroup.LayoutParams pagerFieldLayoutParams = pagerField.getLayoutParams();
                            // The pager height uses the same ratio as the background width, so the
                            // page cells keep their proportions.
                            pagerFieldLayoutParams.height = (int)Math.ceil(dpToPx(251) * aspectRate);
                            pagerField.setLayoutParams(pagerFieldLayoutParams);
                        }

                        // 距離文字列背景調整
                        if (distanceBg != null && distanceText != null) {
                            ViewGroup.LayoutParams dbLayoutParams = distanceBg.getLayoutParams();
                            // The distance badge's height, width and top margin are scaled
                            // together; the margin cast expects the badge's parent to give it
                            // margin layout params.
                            dbLayoutParams.height = (int)Math.ceil(dpToPx(50) * aspectRate);
                            dbLayoutParams.width = (int)Math.ceil(dpToPx(130) * aspectRate);
                            ((ViewGroup.MarginLayoutParams) dbLayoutParams).topMargin = (int)Math.ceil(dpToPx(88) * aspectRate);
                            distanceBg.setLayoutParams(dbLayoutParams);

                            // setTextSize(float) takes scaled pixels; at a ratio of 1.2 the 26 sp
                            // base becomes 31.2 sp.
                            distanceText.setTextSize((float)(26 * aspectRate));
                            Logger2.debug("guide Layout", "GuideDatailPagerAdapter cellDistBgLayoutParams size: "+dbLayoutParams.height+", "+dbLayoutParams.width);
                        }

                        // 総距離/目的地到達予定時間
                        FrameLayout titleGridField = (FrameLayout) rootView.findViewById(R.id.fragment_guide_dist_time_bar_field);
                        if (titleGridField != null) {
                            // Both goal texts are required before the bar is resized, so the bar
                            // and its texts change together or not at all.
                            if (goalTimeText != null && totalDistText != null) {
                                ViewGroup.LayoutParams tgLayoutParams = titleGridField.getLayoutParams();
                                tgLayoutParams.height = (int)Math.ceil(dpToPx(72) * aspectRate);
                                tgLayoutParams.width = (int)Math.ceil(dpToPx(140) * aspectRate);
                                ((ViewGroup.MarginLayoutParams) tgLayoutParams).bottomMargin = (int)Math.ceil(dpToPx(12) * aspectRate);
                                titleGridField.setLayoutParams(tgLayoutParams);

                                // 到着予定時間
                                ViewGroup.MarginLayoutParams gtLayoutParams = (ViewGroup.MarginLayoutParams) goalTimeText.getLayoutParams();
                                gtLayoutParams.topMargin = (int)Math.ceil(dpToPx(9) * aspectRate);
                                gtLayoutParams.setMarginEnd((int)Math.ceil(dpToPx(12) * aspectRate));
                                goalTimeText.setLayoutParams(gtLayoutParams);
                                // At a ratio of 1.0 both goal texts stay at 18 sp; their margins
                                // use the same ceil rounding as the sizes.
                                goalTimeText.setTextSize((float)(18 * aspectRate));
                                // 総距離
                                ViewGroup.MarginLayoutParams tdLayoutParams = (ViewGroup.MarginLayoutParams) totalDistText.getLayoutParams();
                                tdLayoutParams.bottomMargin = (int)Math.ceil(dpToPx(12) * aspectRate);
                                tdLayoutParams.setMarginEnd((int)Math.ceil(dpToPx(12) * aspectRate));
                                totalDistText.setLayoutParams(tdLayoutParams);
                                totalDistText.setTextSize((float)(18 * aspectRate));
                            }
                        }
                        // ガイドのレイアウトが変更された場合、再描画する
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            Logger2.debug("guide Layout", "FragmentGuide notifyDataSetChanged call");
                        }
                    } else {
                        Logger2.warn("guide Layout", "adjustLandscapeLayout() fragment_guide_pager_bg is not FrameLayout! ");
                    }
                }
            }
        } else {
            Logger2.error("FragmentGuide", "adjustLandscapeLayout() Error! getActivity() is not added!! or null!!  ");
        }
    }

    /**
     * ガイド画面構成部品のレイアウトリスナ登録
     */
    public final void registerLayoutListener() {
        // Each call creates a new listener tied to the root layout found now and records that
        // layout in rootView2, so only a listener whose layout still matches will act.
        if (isAdded() && getActivity() != null) {
            FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.fragment_guide_root_layout);
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger2.debug("guide Layout", "globalLayoutListener called...");
                    // A listener left over from an earlier root returns here without removing
                    // itself or touching the current views.
                    if (FragmentGuide.this.rootView2 != rootLayout) {
                        Logger2.warn("guide Layout", "adjustLayout() listenerView 不一致 --> non fatal");
                        return;
                    }
                    // 複数回呼ばれる可能性に考慮
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // The orientation is read when the callback runs, not when it was registered,
                    // so a rotation in between is honoured.
                    if (CommonUtil.isPortrait(requireActivity().getApplicationContext())) {
                        FragmentGuide.this.adjustPortraitLayout();
                    } else {
                        FragmentGuide.this.adjustLandscapeLayout();
                    }

                    // 経路全体図を更新
                    Handler handler = new Handler(Looper.getMainLooper());
                    // The update is posted to the main looper with a 300 ms delay rather than run
                    // inside the layout callback.
                    handler.postDelayed(() -> {
                        updatePanoramicScaledMap();
                    }, 300);
                }

                public final void updatePanoramicScaledMap() {
                    // Exceptions are logged rather than thrown because this runs 300 ms later,
                    // when the fragment may be detached and requireActivity would throw
                    // IllegalStateException.
                    try {
                        if (FragmentGuide.this.mapWidget != null) {
                            FragmentGuide.this.mapWidget.updateMapLayout();
                            MainActivity mainActivity = (MainActivity) requireActivity();
                            mainActivity.getMapController().updatePanoramicScaledMap();
                        }
                    } catch (Exception e) {
                        Logger2.error("Exception", "updatePanoramicScaledMap(): " + e);
                    }
                }
            };
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            this.rootView2 = rootLayout;
        } else {
            Logger2.error("FragmentGuide", "adjustLayout() Error! getActivity() is not added!! or null!!  ");
        }
    }

    /**
     * 縦画面用レイアウト調整
     */
    public final void adjustPortraitLayout() {
        // No view sizes are changed for portrait; the method returns after the orientation check.
        if (isAdded() && getActivity() != null) {
            CommonUtil.isPortrait(requireActivity().getApplicationContext());
        } else {
            Logger2.error("FragmentGuide", "adjustPortraitLayout() Error! getActivity() is not added!! or null!!  ");
        }
    }

    /**
     * ガイドページアダプタをクリアします。
     */
    public void clearAdapter() {
        // Requires pager, so it can only run between createLayout and releaseViews; afterwards
        // loadGuideAdapter builds a fresh adapter because the field is null.
        adapter = null;
        setPagerAdapter(null);
    }

    /**
     * ガイドポイント・フィールドとページ背景の高さの差(dp単位)を返す。
     * 取得できない場合は 30 を返す。
     *
     * @return int 重複する dp単位 の領域
     */
    public int getGuideUpperOverlapHeightDp() {
        int result = 30;

        View pgView = rootView.findViewById(R.id.fragment_guide_pager_bg);
        View gpView = rootView.findViewById(R.id.fragment_guide_guidepoint_field);
        // Example: with the guide point field 360 px tall and the page background 300 px, the 60
        // px difference becomes 30 dp at a density of 2; a field shorter than the background gives
        // a negative result.
        if (pgView != null && gpView != null) {
            // ガイドポイント・フィールドとページ背景・フィールドの差分を重複領域として算出
            result = CommonUtil.pxToDp(requireContext(), gpView.getHeight() - pgView.getHeight());
            Logger2.debug("guide Layout", "getGuideUpperOverlapHeightDp height(px): " + (gpView.getHeight() - pgView.getHeight()) + ", (dp): " + result);
        }
        return result;
    }

    /**
     * 横画面時、右側背景の高さ(dp)の基準高さ 335 に対する比率を返す。
     *
     * @return 比率(取得できない場合は 1.0)
     */
    public double getRightAreaHeightAspectRate() {
        // 1.0 is kept in portrait, without an attached activity, when the view is missing or not a
        // FrameLayout, and when an exception is caught, so callers can multiply by the result in
        // every case.
        double aspectRate = 1.0;
        if (isAdded() && getActivity() != null) {
            if (!CommonUtil.isPortrait(requireActivity().getApplicationContext())) {
                try {
                    View sideBackground = rootView.findViewById(R.id.fragment_guide_pager_bg);
                    if (sideBackground != null) {
                        if (sideBackground instanceof FrameLayout) {
                            // getHeight is 0 until the view has been laid out, which would give a
                            // ratio of 0; the layout listener calls this only after a layout pass.
                            int height = ((FrameLayout) sideBackground).getHeight();
                            aspectRate = CommonUtil.pxToDp(requireContext(), height) / 335.0;
                            Logger2.debug("guide Layout", "adjustLandscapeLayout aspectRate: " + aspectRate);
                        } else {
                            Logger2.warn("guide Layout",
                                    "getRightAreaHeightAspectRate() fragment_guide_pager_bg is not FrameLayout! ");
                        }
                    }
                } catch (Exception e) {
                    Logger2.error("guide Layout", "getRightAreaHeightAspectRate Error! : " + e);
                }
            }
        } else {
            Logger2.error("FragmentGuide", "getRightAreaHeightAspectRate() Error! getActivity() is not added!! or null!!  ");
        }
        return aspectRate;
    }

    /**
     * 横画面時の右側エリアの幅(dp単位)を返す。縦画面時は 0 を dp 変換した値。
     *
     * @return int 右側エリアの幅(dp)
     */
    public int getSideObjWidthDp() {
        // In portrait, when the view is missing, or before layout, the width stays 0 px before the
        // dp conversion, which runs in both orientations.
        int width = 0;
        if (isAdded() && getActivity() != null) {
            if (!CommonUtil.isPortrait(requireContext())) {
                View rightArea = rootView.findViewById(R.id.fragment_guide_rightArea_root);
                if (rightArea != null) {
                    width = rightArea.getWidth();
                }
            }
            width = CommonUtil.pxToDp(requireContext(), width);
        } else {
            Logger2.error("FragmentGuide", "getSideObjWidthDp() Error! getActivity() is not added!! or null!!  ");
        }
        return width;
    }

    /**
     * 縦画面時の上部ページ背景の高さ(dp単位)から 5 を引いた値を返す。
     *
     * @return int 上部エリアの高さ(dp)
     */
    public int getUpperObjHeightDp() {
        // Returns 0 without an attached activity; in landscape it returns the dp conversion of 0
        // px.
        int height = 0;
        if (isAdded() && getActivity() != null) {
            if (CommonUtil.isPortrait(requireContext())) {
                View pgView = rootView.findViewById(R.id.fragment_guide_pager_bg);
                if (pgView != null) {
                    // Example: a 300 px background at density 2 converts to 150 dp, so 145 is
                    // returned.
                    height = CommonUtil.pxToDp(requireContext(), pgView.getHeight()) - 5;
                    Logger2.debug("guide Layout", "getUpperObjHeightDp nHeight: " + height);
                }
            } else {
                height = CommonUtil.pxToDp(requireContext(), 0);
            }
        } else {
            Logger2.error("FragmentGuide", "getUpperObjHeightDp() Error! getActivity() is not added!! or null!!  ");
        }
        return height;
    }

    /**
     * ガイドの表示用アダプタを読み込み、ビューをセットします。
     *
     * @return true 成功、false 失敗
     */
    public boolean loadGuideAdapter() {
        // Returns true when the route is not ready or an adapter already exists, since nothing
        // needs loading; false only when the route has no steps.
        if (globals.isRouteReady()) {
            if (adapter == null) {
                List<Maneuver> list = globals.getGuideController().getRoute().getSteps();
                if (list != null && list.size() > 0) {
                    adapter = new GuidePagerAdapter(globals, getActivity(), list);
                    // A failure while binding is swallowed; setPagerAdapter has already assigned
                    // the field before touching the pager, so a later call will not rebuild the
                    // adapter.
                    try {
                        setPagerAdapter(adapter);
                    } catch (Exception e) {
                        // 問題なさそう
                    }
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * ページアダプタをセットします。
     *
     * @param adapter GuidePagerAdapterクラスの対象属性
     */
    public void setPagerAdapter(GuidePagerAdapter adapter) {
        // The qualified name is needed because the parameter shadows the field; passing null
        // unbinds the pager.
        FragmentGuide.this.adapter = adapter;
        pager.setAdapter(adapter);
    }

    /**
     * デモガイドの速度調整ボタンの表示を更新します。
     *
     * @param visible true 表示する、false 表示しない
     */
    public final void updateSpeedButtons(boolean visible) {
        // The buttons mirror the demo speed limits: up is enabled while canSpeedUp holds, down
        // while isMoving holds, and a disabled button shows its _max image.
        if (visible) {
            demoBg.setBackground(loadDrawable("img_bg_map_speed.png"));
            if (globals.getRouteGuideInfo().canSpeedUp()) {
                // 速くできる
                speedUpButton.setBackground(loadDrawable("btn_map_speedup.png"));
                speedUpButton.setEnabled(true);
            } else {
                // 最速で可変幅なし
                speedUpButton.setBackground(loadDrawable("btn_map_speedup_max.png"));
                speedUpButton.setEnabled(false);
            }
            if (globals.getRouteGuideInfo().isMoving()) {
                // 遅くできる
                speedDownButton.setBackground(loadDrawable("btn_map_speeddw.png"));
                speedDownButton.setEnabled(true);
            } else {
                // 最遅で可変幅なし
                speedDownButton.setBackground(loadDrawable("btn_map_speeddw_max.png"));
                speedDownButton.setEnabled(false);
            }
        } else {
            demoBg.setBackground(null);
            speedUpButton.setBackground(null);
            speedDownButton.setBackground(null);
        }
    }

    /**
     * デモガイドの速度調整ボタンの表示を制御します。
     *
     * @param visible true 表示する、false 非表示
     */
    public void setDemoControlsVisible(boolean visible) {
        if (visible) {
            // The controls appear only when route guide info exists and its state is 1, the same
            // check onClick makes before changing speed; otherwise a show request does nothing.
            if (null != globals.getRouteGuideInfo() && 1 == globals.getRouteGuideInfo().getState()) {
                updateSpeedButtons(visible);
                demoBg.setVisibility(View.VISIBLE);
                speedUpButton.setVisibility(View.VISIBLE);
                speedDownButton.setVisibility(View.VISIBLE);
            }
        } else {
            // Hiding sets visibility first and then clears the backgrounds through
            // updateSpeedButtons(false), which reads no route info.
            demoBg.setVisibility(View.INVISIBLE);
            speedUpButton.setVisibility(View.INVISIBLE);
            speedDownButton.setVisibility(View.INVISIBLE);
            updateSpeedButtons(visible);
        }
    }

    /**
     * ガイドの距離文字列を設定します。
     *
     * @param text String型の対象属性
     */
    public void setDistanceText(String text) {
        // A null text is stored as is and the TextView shows it as empty.
        distanceString = text;
        distanceText.setText(distanceString);
    }

    /**
     * ガイドビューの表示を制御します。
     *
     * @param visible true 表示する、false 非表示
     */
    public void setGuideVisible(boolean visible) {
        if (visible) {
            // Jumping to guideIndex first applies any position that setGuidePosition recorded
            // while the pager could not move.
            pager.setCurrentItem(guideIndex);
            distanceBg.setVisibility(View.VISIBLE);
            distanceText.setVisibility(View.VISIBLE);
            totalDistText.setVisibility(View.VISIBLE);
            goalTimeText.setVisibility(View.VISIBLE);
        } else {
            distanceBg.setVisibility(View.INVISIBLE);
            distanceText.setVisibility(View.INVISIBLE);
            totalDistText.setVisibility(View.INVISIBLE);
            goalTimeText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * ガイドのインデックスを設定します。
     *
     * @param no int型の対象属性
     */
    public void setGuidePosition(int no) {
        Logger2.debug("FragmentGuide", "setGuideNo position = " + Integer.toString(no));
        // During a user scroll the pager stays where the user dragged it, and indices outside
        // 0..count-1 are ignored; with 5 steps, 4 moves the pager but 5 does not, though both are
        // stored in guideIndex.
        if (DirectionConditions.ListScrollMode.NORMAL == mapWidget.getState()) {
            if (no < pager.getAdapter().getCount() && no >= 0) {
                setDistanceText(distanceString);
                pager.setCurrentItem(no);
            }
        }
        guideIndex = no;
    }

    /**
     * 総距離と到着予定時刻のテキストを設定します。
     *
     * @param totalDist String型の対象属性(総距離)
     * @param goalTime  String型の対象属性(到着予定時刻)
     */
    public void setGoalTexts(String totalDist, String goalTime) {
        if (totalDist != null) {
            totalDistText.setText(totalDist);
        }
        if (goalTime != null) {
            goalTimeText.setText(goalTime);
        }
    }

    /**
     * 文字列をトーストで表示します。
     * SHORT = 0, LONG = 1
     *
     * @param message トーストに表示する文字列
     * @param length  トーストの表示時間(LENGTH_SHORT or LENGTH_LONG)
     */
    public final void showToast(String message, int length) {
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(globals, message, length);
        toast.show();

        // The field keeps the shown toast, so a later call cancels it.
    }

    /**
     * 速度調整ボタンが押下された時に呼び出されます。
     *
     * @param button Viewクラスの対象属性(ボタンとして表示されているView)
     */
    @Override
    public void onClick(View button) {
        // Each button repeats the state check before changing speed, then refreshes the button
        // images so their enabled states follow the new speed, and confirms with a localized
        // toast.
        switch (button.getId()) {
            case R.id.fragment_guide_demo_btn_up: {
                Logger2.debug("DEMO", "onClick() speedUp...");
                if (null != globals.getRouteGuideInfo() && 1 == globals.getRouteGuideInfo().getState()) {
                    globals.getRouteGuideInfo().increaseSpeed();
                    updateSpeedButtons(true);
                    showToast(((MainActivity) getActivity()).getLocalizedText("main_demo_speed_up"), Toast.LENGTH_SHORT);
                }
            }
            break;

            case R.id.fragment_guide_demo_btn_down: {
                Logger2.debug("DEMO", "onClick() speedDown...");
                if (null != globals.getRouteGuideInfo() && 1 == globals.getRouteGuideInfo().getState()) {
                    globals.getRouteGuideInfo().decreaseSpeed();
                    updateSpeedButtons(true);
                    showToast(((MainActivity) getActivity()).getLocalizedText("main_demo_speed_down"), Toast.LENGTH_SHORT);
                }
            }
            break;

            default: {
            }
            break;
        }
    }

    /**
     * 設定が変更された時に呼び出されます。
     *
     * @param newConfig Configurationクラスの対象属性(新しい設定)
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Pager page, distance visibility and goal texts are captured before the base call and
        // reapplied after it, but only on the guide screen; elsewhere these defaults are never
        // used.
        CharSequence totalDist = "";
        CharSequence goalTime = "";
        int visibility = View.INVISIBLE;
        int textVisibility = View.INVISIBLE;

        int currentItem = 0;
        // ガイド表示中のみ、表示をそのまま引き継ぐ
        if (DirectionConditions.AppScreen.GUIDE == globals.getScreenMode()) {
            currentItem = pager.getCurrentItem();
            visibility = distanceBg.getVisibility();
            textVisibility = distanceText.getVisibility();
            totalDist = totalDistText.getText();
            goalTime = goalTimeText.getText();
        }

        super.onConfigurationChanged(newConfig);

        // ガイド表示中のみ、表示をそのまま引き継ぐ
        if (DirectionConditions.AppScreen.GUIDE == globals.getScreenMode()) {
            // The adapter is discarded and rebuilt from the route so the pages are recreated for
            // the new configuration; if the route has no steps the adapter stays null and nothing
            // is restored.
            clearAdapter();
            loadGuideAdapter();

            setRootVisible(true);
            if (adapter != null && pager != null) {
                pager.setCurrentItem(currentItem);
                distanceBg.setVisibility(visibility);
                distanceText.setVisibility(textVisibility);
                adapter.notifyDataSetChanged();
                totalDistText.setText(totalDist);
                goalTimeText.setText(goalTime);
            }
        }
    }

    /**
     * レイアウトリソースを設定します。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resource id is set here, after super.onCreate, ahead of onCreateView.
        layoutResId = R.layout.fragment_guide;
    }

    /**
     * フラグメントのViewを生成して返します。
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // createLayout reads rootView, so it runs after the base call.
        super.onCreateView(inflater, container, savedInstanceState);

        this.inflater = inflater;

        createLayout();

        // mapWidget is read later by setGuidePosition, onPageScrollStateChanged and
        // onPageSelected.
        mapWidget = (FragmentMapDispWidget) parentFragmentManager.findFragmentById(R.id.fragment_map_disp_widget);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * ビューのページスクロール状態が変更された時に呼び出されます。
     * ドラッグ開始時(1)に距離表示を隠し、スクロール状態にします。
     *
     * @param state int型の対象属性(ページスクロールの状態)
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is ViewPager.SCROLL_STATE_DRAGGING: when the user starts dragging, the distance
        // badge hides and the map widget enters SCROLL mode, which lets onPageSelected drive the
        // map and stops setGuidePosition from moving the pager.
        if (1 == state) {
            distanceBg.setVisibility(View.INVISIBLE);
            distanceText.setVisibility(View.INVISIBLE);

            mapWidget.setState(DirectionConditions.ListScrollMode.SCROLL);
        }
    }

    /**
     * ビューのページがスクロールされた時に呼び出されます。
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ;
    }

    /**
     * ガイドポイントスクロール時、表示されているガイドの座標をMapFragmentに伝え、
     * ガイド座標にマーカを表示させます。
     *
     * @param position int型の対象属性(選択されたページ)
     */
    @Override
    public void onPageSelected(int position) {
        // Only pages chosen in SCROLL mode update the map; pages set in NORMAL mode are ignored
        // here.
        if (DirectionConditions.ListScrollMode.SCROLL == mapWidget.getState()) {
            Maneuver maneuver = adapter.getItem(position);

            // Arrows hide at the ends; with a single page, position 0 takes the first branch, so
            // the next arrow stays visible.
            if (position == 0) {
                prevArrow.setVisibility(View.INVISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            } else if (adapter.getCount() - 1 == position) {
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.INVISIBLE);
            } else {
                prevArrow.setVisibility(View.VISIBLE);
                nextArrow.setVisibility(View.VISIBLE);
            }

            // The map switches to guide point detail mode and places a marker at the selected
            // maneuver.
            FragmentMap mapFragment = (FragmentMap) findFragment(R.id.fragment_map);
            mapFragment.setMapMode(DirectionConditions.ViewScreen.GUIDE_POINT_LIST_DETAIL);
            mapFragment.showPlaceMarker(maneuver);
        }
    }

    @Override
    public boolean handleBack() {
        // Returns false in every case.
        return false;
    }

    /**
     * レイアウトを作成します。
     *
     * @return Viewクラスの対象属性
     */
    @Override
    public View createLayout() {
        // Every field that onSetup dereferences is bound before onSetup runs at the end; the pager
        // reports page events to this fragment and both speed buttons send clicks here.
        totalDistText = (TextView) rootView.findViewById(R.id.fragment_guide_title_grid_totalDist);
        goalTimeText = (TextView) rootView.findViewById(R.id.fragment_guide_title_grid_goaltime);
        pager = (ViewPager) rootView.findViewById(R.id.fragment_guide_pager_page);
        pager.setOnPageChangeListener(this);

        prevArrow = rootView.findViewById(R.id.prev_arrow);
        nextArrow = rootView.findViewById(R.id.next_arrow);
        distanceBg = rootView.findViewById(R.id.fragment_guide_pager_distance_bg);
        distanceText = (TextView) rootView.findViewById(R.id.fragment_guide_pager_distance);

        demoBg = rootView.findViewById(R.id.fragment_guide_demo_bg);
        speedUpButton = (Button) rootView.findViewById(R.id.fragment_guide_demo_btn_up);
        speedUpButton.setOnClickListener(this);
        speedUpButton.setOnTouchListener(this);       // 基底クラス(BaseFragment)のタッチイベント処理
        speedDownButton = (Button) rootView.findViewById(R.id.fragment_guide_demo_btn_down);
        speedDownButton.setOnClickListener(this);
        speedDownButton.setOnTouchListener(this);       // 基底クラス(BaseFragment)のタッチイベント処理

        separatorBg = rootView.findViewById(R.id.fragment_guide_separator_bg);


        // スキン適用
        onSetup();

        return rootView;
    }

    /**
     * フラグメントのViewオブジェクトをnullに設定します。
     */
    @Override
    public void releaseViews() {
        // Only view references and the adapter are cleared; mapWidget, inflater, rootView2 and
        // layoutListener keep their values.
        totalDistText = null;
        goalTimeText = null;
        pager = null;
        distanceBg = null;
        distanceText = null;
        prevArrow = null;
        nextArrow = null;
        demoBg = null;
        speedUpButton = null;
        speedDownButton = null;
        toast = null;
        separatorBg = null;

        adapter = null;
    }
}
