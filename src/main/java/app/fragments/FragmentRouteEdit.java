/*
 * Shows the route-editing panel over the map, where the user picks start and goal points, toll or
 * ordinary roads and car or walk mode, then starts a route search. createLayout binds the views
 * and listeners, and onSetup applies backgrounds and button states and registers a one-shot global
 * layout listener. Once sizes are measured, that listener rescales the portrait footer or the
 * landscape right-hand panel, then calls updateMapLayout on the map display widget 300 ms later.
 * Landscape sizes are scaled by the measured panel height against a 335 dp design height. A height
 * that fails the check triggers delayed retries, capped by MAX_RETRY_COUNT. Start and goal are
 * read from the shared point store and changed through the map controller, and
 * updateRoutePointTexts then refreshes the two labels.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;

import app.map.Waypoint;
import app.direction.DirectionConditions;
import app.ui.BaseFragment;
import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.FragmentMain;
import jp.co.cysaren.maplusPlus.application.FragmentMap;
import jp.co.cysaren.maplusPlus.application.FragmentMapDispWidget;
import jp.co.cysaren.maplusPlus.application.FragmentSearchMenu;
import jp.co.cysaren.maplusPlus.application.MainActivity;

/**
 * Acts as the click listener for the start and goal labels and for every footer button. Every
 * button except the two delete buttons also gets it as a touch listener.
 */
public class FragmentRouteEdit
		extends BaseFragment
		implements View.OnClickListener,
		View.OnTouchListener {
	
	/**
	 * Kept in a field so that a tap on the route-search button can unregister it. The listener
	 * also removes itself the first time it runs.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	/**
	 * The view whose tree observer hosts the layout listener. If the layout lacks it,
	 * setupGlobalLayoutListener does nothing and no post-layout adjustment happens.
	 */
	public FrameLayout rootView4;
	/**
	 * Assigned only in the portrait branch of the layout listener, and read without a null check
	 * by adjustFooterLayoutIfNeed. That method must therefore run only after the listener has set
	 * this field.
	 */
	public FrameLayout footerLayout;
	public View headerView = null;
	public TextView headerTitle = null;
	public View footerView = null;
	public TextView startPointText = null;
	public TextView goalPointText = null;
	public Button deleteStartButton = null;
	public Button deleteGoalButton = null;
	public Button rerouteExchangeButton = null;
	public Button highwayButton = null;
	public Button normalWayButton = null;
	public Button carButton = null;
	public Button walkButton = null;
	public Button startRouteButton = null;
	public View separatorBg = null;
	/**
	 * These three are landscape containers. adjustLandscapeLayout null-checks them, so a layout
	 * without them simply skips their scaling.
	 */
	public FrameLayout landStartLayout = null;
	public FrameLayout landGoalLayout = null;
	public LinearLayout landTollLayout = null;
	/**
	 * This is the cap for retryLayoutLandscape. It is also read-write because the field is public
	 * and not final.
	 */
	public int MAX_RETRY_COUNT = 3;
	/**
	 * Counts retryLayoutLandscape calls. It is reset only on the call that goes past the cap, so
	 * the count carries over between separate layout passes. With a cap of 3, calls one to three
	 * each schedule a retry, and the fourth resets the count to 0 and schedules nothing.
	 */
	public int retryLayoutCounter = 0;

	/**
	 * The back key closes this panel the same way the map does, and reports the result of closing
	 * the fragment.
	 */
	@Override
	public boolean handleBack() {
		return backToMap();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here in onCreate so the layout resource id is already in place when onCreateView
		// runs.
		this.layoutResId = R.layout.fragment_route_edit;
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base call runs first because createLayout looks up every view in rootView.
		super.onCreateView(inflater, container, savedInstanceState);
		View root = createLayout();
		return root;
	}

	@Override
	public View createLayout() {
		headerView = rootView.findViewById(R.id.fragment_route_edit_header);
		headerTitle = (TextView)rootView.findViewById(R.id.fragment_route_edit_header_textView_title);
		footerView = rootView.findViewById(R.id.fragment_route_edit_footer);
		startPointText = (TextView)rootView.findViewById(R.id.fragment_route_edit_footer_textView_start);
		startPointText.setOnClickListener(this);
		goalPointText = (TextView)rootView.findViewById(R.id.fragment_route_edit_footer_textView_goal);
		goalPointText.setOnClickListener(this);
		deleteStartButton = (Button)rootView.findViewById(R.id.fragment_route_edit_footer_btn_delete_start);
		deleteStartButton.setOnClickListener(this);
		deleteGoalButton = (Button)rootView.findViewById(R.id.fragment_route_edit_footer_btn_delete_goal);
		deleteGoalButton.setOnClickListener(this);
		rerouteExchangeButton = (Button)rootView.findViewById(R.id.fragment_route_edit_footer_btn_reoute_exchange);
		rerouteExchangeButton.setOnClickListener(this);
		rerouteExchangeButton.setOnTouchListener(this);
		highwayButton = (Button)rootView.findViewById(R.id.fragment_route_edit_footer_btn_highway);
		highwayButton.setOnClickListener(this);
		highwayButton.setOnTouchListener(this);
		normalWayButton = (Button)rootView.findViewById(R.id.fragment_route_edit_footer_btn_normalway);
		normalWayButton.setOnClickListener(this);
		normalWayButton.setOnTouchListener(this);
		carButton = (Button)rootView.findViewById(R.id.fragmet_route_edit_footer2_btn_car);
		carButton.setOnClickListener(this);
		carButton.setOnTouchListener(this);
		walkButton = (Button)rootView.findViewById(R.id.fragmet_route_edit_footer2_btn_walk);
		walkButton.setOnClickListener(this);
		walkButton.setOnTouchListener(this);
		startRouteButton = (Button)rootView.findViewById(R.id.fragmet_route_edit_footer2_btn_start_route);
		startRouteButton.setOnClickListener(this);
		startRouteButton.setOnTouchListener(this);
		separatorBg = rootView.findViewById(R.id.fragment_route_edit_separator_bg);
		landStartLayout = (FrameLayout) rootView.findViewById(R.id.fragment_route_edit_landStartLayout);
		landGoalLayout = (FrameLayout) rootView.findViewById(R.id.fragment_route_edit_landGoalLayout);
		landTollLayout = (LinearLayout) rootView.findViewById(R.id.fragment_route_edit_landTollLayout);
		rootView4 = (FrameLayout) rootView.findViewById(R.id.fragment_route_edit_rootView);
		
		// onSetup and updateRoutePointTexts dereference the button and label fields without null
		// checks. They must run only after every lookup above has bound those fields.
		onSetup();
		updateRoutePointTexts();

		// Switches the screen mode to ROUTE_EDIT before main.updateDispMode() is called. backToMap
		// does the reverse, setting NORMAL before the same call.
		globals.setScreenMode(DirectionConditions.AppScreen.ROUTE_EDIT);

		FragmentMain main = findMainFragment();
		main.updateDispMode();
				
		return rootView;
	}

	/**
	 * The listener is skipped when the fragment is not added, has no activity, or rootView4 is
	 * missing. In those cases neither layout adjustment nor the delayed map update happens for
	 * this setup.
	 */
	private void setupGlobalLayoutListener() {
		// レイアウト確定後に画面の向きに応じた調整を行う
		if (!this.isAdded()
				|| rootView4 == null
				|| getActivity() == null
		) {
			return;
		}

		// Runs after the next layout pass, when views report real widths and heights; before that,
		// getWidth and getHeight return 0.
		globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Logger2.debug("routeEdit Layout", "globalLayoutListener called...");
				try {
					if (rootView4 == null) {
						Logger2.error("routeEdit Layout", "Error! view (getViewTreeObserver.removeOnGlobalLayoutListener) instance is null!! return.");
						return;
					}
					// Removing the listener first makes it one-shot. Otherwise it would fire again
					// on every later layout pass, including those caused by the setLayoutParams
					// calls it makes.
					rootView4.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					boolean isPortrait = CommonUtil.isPortrait(requireActivity().getApplicationContext());

					// Orientation is checked when the layout is done, not at registration, so a
					// rotation in between is handled by the branch that matches the current
					// screen.
					if (isPortrait) {
						// Looked up with the same id as footerView, and stored in footerLayout for
						// adjustFooterLayoutIfNeed to read.
						footerLayout = (FrameLayout) rootView.findViewById(R.id.fragment_route_edit_footer);
						if (footerLayout != null) {
							adjustFooterLayoutIfNeed();
						}
					} else {
						adjustLandscapeLayout();
					}

					// setLayoutParams only requests a new layout. Posting the map update 300 ms
					// later on the main looper lets the resized views lay out before
					// updateMapLayout runs.
					Handler postDelayedHandler = new Handler(Looper.getMainLooper());
					postDelayedHandler.postDelayed(() -> {
						try {
							FragmentMapDispWidget widget = findMapDispWidget();
							if (widget != null) {
								widget.updateMapLayout();
							} else {
								Logger2.debug("routeEdit Layout", "postDelayed Error!");
							}
						} catch (Exception e3) {
							Logger2.error("Exception", "FragmentRouteEdit postDelayed: " + e3);
						}
					}, 300);

				} catch (Exception e2) {
					// Any exception from the adjustments is logged and swallowed, so a layout
					// failure leaves the default sizes instead of stopping the app.
					Logger2.error("Exception", "FragmentRouteEdit globalLayoutListener " + e2);
				}
			}
		};
		rootView4.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
	}

	/**
	 * Every size here is dpToPx(design dp) multiplied by aspectRate and rounded up with Math.ceil.
	 * For example, if dpToPx returns 452 for 226 dp and aspectRate is 0.9, the background width is
	 * ceil(406.8) = 407 px.
	 */
	private void adjustLandscapeLayout() {
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "adjustLandscapeLayout() Error! getActivity() is not added!! or null!!  ");
			return;
		}
		// Returns at once in portrait, so a delayed retry that lands after a rotation to portrait
		// does nothing.
		boolean isPortrait = CommonUtil.isPortrait(requireActivity().getApplicationContext());
		if (isPortrait) {
			return;
		}
		// When the measured height fails the check, getRightAreaAspectRate returns -1.0 and has
		// already scheduled a retry. This method then stops, and the retry re-enters it later
		// through adjustLayoutThenMapDelayed.
		final double aspectRate = getRightAreaAspectRate();
		// Exact comparison with -1.0 is reliable because the sentinel is assigned as a literal,
		// never computed.
		if (-1.0 == aspectRate) {
			Logger2.warn("routeEdit Layout", "adjustLandscapeLayout illegal !! aspectRate -> skip!!!");
			return;
		}
		LinearLayout landRightAreaRoot = rootView.findViewById(R.id.fragment_route_edit_rightArea_root);
		FrameLayout landRightAreaBg = rootView.findViewById(R.id.fragment_route_edit_rightArea_bg_H);

		if (landRightAreaRoot == null || landRightAreaBg == null) {
			return;
		}

		ViewGroup.LayoutParams landRightAreaBgLayoutParams = landRightAreaBg.getLayoutParams();

		// root
		final int landRightAreaBgWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 226) * aspectRate);
		final int marginEnd = CommonUtil.dpToPx(requireContext(), 4);
		ViewGroup.LayoutParams landRightAreaRootLayoutParams = landRightAreaRoot.getLayoutParams();
		// The root is the scaled background width plus a fixed 4 dp end margin, which is not
		// scaled. With the 407 px example and 4 dp = 8 px, the root becomes 415 px wide.
		landRightAreaRootLayoutParams.width = landRightAreaBgWidthPx + marginEnd;
		landRightAreaRoot.setLayoutParams(landRightAreaRootLayoutParams);

		// bg
		landRightAreaBgLayoutParams.width = landRightAreaBgWidthPx;
		landRightAreaBg.setLayoutParams(landRightAreaBgLayoutParams);

		// startLayout
		if (landStartLayout != null && startPointText != null && deleteStartButton != null) {
			// The start block is 162 by 37 dp, placed 30 dp from the top and 9 dp from the left,
			// all scaled. The casts below require the parent to give these views margin-capable
			// layout params.
			final int landStartLayoutWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 162) * aspectRate);
			final int landStartLayoutHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 37) * aspectRate);
			final int landStartLayoutMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 30) * aspectRate);
			final int landStartLayoutMarginStartPx =  (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 9) * aspectRate);
			ViewGroup.LayoutParams landStartLayoutLayoutParams = landStartLayout.getLayoutParams();
			landStartLayoutLayoutParams.width = landStartLayoutWidthPx;
			landStartLayoutLayoutParams.height = landStartLayoutHeightPx;
			((ViewGroup.MarginLayoutParams)landStartLayoutLayoutParams).topMargin = landStartLayoutMarginTopPx;
			((ViewGroup.MarginLayoutParams)landStartLayoutLayoutParams).leftMargin = landStartLayoutMarginStartPx;
			landStartLayout.setLayoutParams(landStartLayoutLayoutParams);

			// 「スタート」のTextView
			final int landStartTextMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 5) * aspectRate);
			final int landStartTextMarginEndPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 40) * aspectRate);
			final int landStartTextMarginStartPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 5) * aspectRate);
			ViewGroup.LayoutParams startPointTextLayoutParams = startPointText.getLayoutParams();
			((ViewGroup.MarginLayoutParams)startPointTextLayoutParams).topMargin = landStartTextMarginTopPx;
			((ViewGroup.MarginLayoutParams)startPointTextLayoutParams).rightMargin = landStartTextMarginEndPx;
			((ViewGroup.MarginLayoutParams)startPointTextLayoutParams).leftMargin = landStartTextMarginStartPx;
			startPointText.setLayoutParams(startPointTextLayoutParams);
			// setTextSize(float) takes scaled-pixel units, so the 18 sp design size shrinks with
			// the panel. At aspectRate 0.9 it becomes 16.2 sp.
			startPointText.setTextSize((float) (18 * aspectRate));

			// 「スタートを削除」ボタン
			final int routeBtnHWPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 36) * aspectRate);
			final int routeStartBtnMarginTop = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 2) * aspectRate);
			final int routeStartBtnMarginEnd = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 2) * aspectRate);
			ViewGroup.LayoutParams deleteStartButtonLayoutParams = deleteStartButton.getLayoutParams();
			deleteStartButtonLayoutParams.width = routeBtnHWPx;
			deleteStartButtonLayoutParams.height = routeBtnHWPx;
			((ViewGroup.MarginLayoutParams)deleteStartButtonLayoutParams).topMargin = routeStartBtnMarginTop;
			((ViewGroup.MarginLayoutParams)deleteStartButtonLayoutParams).rightMargin = routeStartBtnMarginEnd;
			deleteStartButton.setLayoutParams(deleteStartButtonLayoutParams);
		}

		// goal layout
		if (landGoalLayout != null && goalPointText != null && deleteGoalButton != null) {
			final int landGoalLayoutWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 162) * aspectRate);
			final int landGoalLayoutHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 37) * aspectRate);
			// The goal block matches the start block except for its 100 dp top margin, which puts
			// it 70 design dp below the start block.
			final int landGoalLayoutMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 100) * aspectRate);
			final int landGoalLayoutMarginStartPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 9) * aspectRate);
			ViewGroup.LayoutParams landGoalLayoutLayoutParams = landGoalLayout.getLayoutParams();
			landGoalLayoutLayoutParams.width = landGoalLayoutWidthPx;
			landGoalLayoutLayoutParams.height = landGoalLayoutHeightPx;
			((ViewGroup.MarginLayoutParams)landGoalLayoutLayoutParams).topMargin = landGoalLayoutMarginTopPx;
			((ViewGroup.MarginLayoutParams)landGoalLayoutLayoutParams).leftMargin = landGoalLayoutMarginStartPx;
			landGoalLayout.setLayoutParams(landGoalLayoutLayoutParams);

			// 「ゴール」のTextView
			final int landGoalTextMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(),  5) * aspectRate);
			final int landGoalTextMarginEndPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 40) * aspectRate);
			final int landGoalTextMarginStartPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 5) * aspectRate);
			ViewGroup.LayoutParams goalPointTextLayoutParams = goalPointText.getLayoutParams();
			((ViewGroup.MarginLayoutParams)goalPointTextLayoutParams).topMargin = landGoalTextMarginTopPx;
			((ViewGroup.MarginLayoutParams)goalPointTextLayoutParams).rightMargin = landGoalTextMarginEndPx;
			((ViewGroup.MarginLayoutParams)goalPointTextLayoutParams).leftMargin = landGoalTextMarginStartPx;
			goalPointText.setLayoutParams(goalPointTextLayoutParams);
			goalPointText.setTextSize((float) (18 * aspectRate));

			final int routeBtnHWPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 36) * aspectRate);
			final int routeHistoryButtonMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 2) * aspectRate);
			final int routeHistoryButtonMarginEndPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 2) * aspectRate);
			ViewGroup.LayoutParams deleteGoalButtonLayoutParams = deleteGoalButton.getLayoutParams();
			deleteGoalButtonLayoutParams.width = routeBtnHWPx;
			deleteGoalButtonLayoutParams.height = routeBtnHWPx;
			((ViewGroup.MarginLayoutParams)deleteGoalButtonLayoutParams).topMargin = routeHistoryButtonMarginTopPx;
			((ViewGroup.MarginLayoutParams)deleteGoalButtonLayoutParams).rightMargin = routeHistoryButtonMarginEndPx;
			deleteGoalButton.setLayoutParams(deleteGoalButtonLayoutParams);
		}

		// rerouteExchangeButton
		if (rerouteExchangeButton != null) {
			final int rerouteExchangeButtonHWPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 36) * aspectRate);
			// The 68 dp top margin places the swap button between the start block (30 dp) and the
			// goal block (100 dp).
			final int rerouteExchangeButtonMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 68) * aspectRate);
			final int rerouteExchangeMarginEndPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 10) * aspectRate);
			ViewGroup.LayoutParams rerouteExchangeButtonLayoutParams = rerouteExchangeButton.getLayoutParams();
			rerouteExchangeButtonLayoutParams.width = rerouteExchangeButtonHWPx;
			rerouteExchangeButtonLayoutParams.height = rerouteExchangeButtonHWPx;
			((ViewGroup.MarginLayoutParams)rerouteExchangeButtonLayoutParams).topMargin = rerouteExchangeButtonMarginTopPx;
			((ViewGroup.MarginLayoutParams)rerouteExchangeButtonLayoutParams).rightMargin = rerouteExchangeMarginEndPx;
			rerouteExchangeButton.setLayoutParams(rerouteExchangeButtonLayoutParams);
		}

		// tollLayout
		if (landTollLayout != null && highwayButton != null && normalWayButton != null) {
			// The toll row is 59 dp high at 156 dp from the top, with 3 dp side margins. Its width
			// is not set here, so it keeps the width from the layout.
			final int landTollLayoutHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 59) * aspectRate);
			final int landTollLayoutMarginTopPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 156) * aspectRate);
			final int landTollLayoutMarginEnd = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 3) * aspectRate);
			final int landTollLayoutMarginStart =  (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 3) * aspectRate);
			ViewGroup.LayoutParams landTollLayoutLayoutParams = landTollLayout.getLayoutParams();
			landTollLayoutLayoutParams.height = landTollLayoutHeightPx;
			((ViewGroup.MarginLayoutParams)landTollLayoutLayoutParams).topMargin = landTollLayoutMarginTopPx;
			((ViewGroup.MarginLayoutParams)landTollLayoutLayoutParams).rightMargin = landTollLayoutMarginEnd;
			((ViewGroup.MarginLayoutParams)landTollLayoutLayoutParams).leftMargin = landTollLayoutMarginStart;
			landTollLayout.setLayoutParams(landTollLayoutLayoutParams);

			// highwayButton
			final int highwayButtonWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 110) * aspectRate);
			final int highwayButtonHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 40) * aspectRate);
			ViewGroup.LayoutParams highwayButtonLayoutParams = highwayButton.getLayoutParams();
			highwayButtonLayoutParams.width = highwayButtonWidthPx;
			highwayButtonLayoutParams.height = highwayButtonHeightPx;
			// Both road-type buttons become 110 by 40 dp scaled. Their images are set separately
			// by updateTollRoadButtons.
			highwayButton.setLayoutParams(highwayButtonLayoutParams);

			// normalWayButton
			final int normalWayButtonWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 110) * aspectRate);
			final int normalWayButtonHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 40) * aspectRate);
			ViewGroup.LayoutParams normalWayButtonLayoutParams	= normalWayButton.getLayoutParams();
			normalWayButtonLayoutParams.width = normalWayButtonWidthPx;
			normalWayButtonLayoutParams.height = normalWayButtonHeightPx;
			normalWayButton.setLayoutParams(normalWayButtonLayoutParams);
		}

		// TrafficAreaH
		LinearLayout landTrafficAreaH = rootView.findViewById(R.id.fragment_route_edit_traffic_Area_H);
		// The traffic area is looked up on each call instead of being kept in a field. Its row is
		// 56 dp high, and the car and walk buttons are 50 dp squares.
		if (landTrafficAreaH != null && carButton != null && walkButton != null) {
			final int landTrafficAreaHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 56) * aspectRate);
			ViewGroup.LayoutParams landTrafficAreaHLayoutParams = landTrafficAreaH.getLayoutParams();
			landTrafficAreaHLayoutParams.height = landTrafficAreaHeightPx;
			landTrafficAreaH.setLayoutParams(landTrafficAreaHLayoutParams);

			// carButton
			final int carButtonHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 50) * aspectRate);
			final int carButtonWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 50) * aspectRate);
			ViewGroup.LayoutParams carButtonlayoutParams = carButton.getLayoutParams();
			carButtonlayoutParams.height = carButtonHeightPx;
			carButtonlayoutParams.width = carButtonWidthPx;
			carButton.setLayoutParams(carButtonlayoutParams);

			// walkButton
			final int walkButtonHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 50) * aspectRate);
			final int walkButtonWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 50) * aspectRate);
			ViewGroup.LayoutParams walkButtonlayoutParams = walkButton.getLayoutParams();
			walkButtonlayoutParams.height = walkButtonHeightPx;
			walkButtonlayoutParams.width = walkButtonWidthPx;
			walkButton.setLayoutParams(walkButtonlayoutParams);
		}

		// startRouteButton
		if (startRouteButton != null) {
			// The route-search button is 185 by 60 dp, scaled like the rest of the panel.
			final int startRouteButtonHeightPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 60) * aspectRate);
			final int startRouteButtonWidthPx = (int) Math.ceil(CommonUtil.dpToPx(requireContext(), 185) * aspectRate);
			ViewGroup.LayoutParams startRouteButtonlayoutParams = startRouteButton.getLayoutParams();
			startRouteButtonlayoutParams.height = startRouteButtonHeightPx;
			startRouteButtonlayoutParams.width = startRouteButtonWidthPx;
			startRouteButton.setLayoutParams(startRouteButtonlayoutParams);
		}
	}

	/**
	 * 縦画面用フッターのレイアウト調整
	 */
	public final void adjustFooterLayoutIfNeed() {
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "adjustFooterLayoutIfNeed() Error! getActivity() is not added!! or null!!  ");
			return;
		}
		boolean isPortrait = CommonUtil.isPortrait(requireActivity().getApplicationContext());
		if (!isPortrait) {
			return;
		}
		// Uses the footer width measured in the last layout pass, so this runs from the layout
		// listener after footerLayout has been assigned.
		int footerWidthPx = footerLayout.getWidth();
		int footerWidthDp = CommonUtil.pxToDp(requireContext(), footerWidthPx);
		Logger2.debug("routeEdit Layout", "[footer] footer width(px): " + footerWidthPx + ", width(dp): " + footerWidthDp);

		FrameLayout outerLayoutStart = rootView.findViewById(R.id.fragment_route_edit_footer_layout_start);
		FrameLayout outerLayoutGoal = rootView.findViewById(R.id.fragment_route_edit_footer_layout_goal);
		if (outerLayoutStart != null && outerLayoutGoal != null) {
			// Scales against a 360 dp design width. For a 411 dp footer the factor is 1.1417, so
			// the start area becomes 242 × 1.1417 = 276.3 dp, truncated to 276 by the int cast.
			double areaAspectRate = footerWidthDp / 360.0;
			double startLayoutWidth = 242.0 * areaAspectRate;
			Logger2.debug("routeEdit Layout", "[footer] startLayoutWidth(dp): " + startLayoutWidth);

			ViewGroup.LayoutParams paramStart = outerLayoutStart.getLayoutParams();
			ViewGroup.LayoutParams paramGoal = outerLayoutGoal.getLayoutParams();
			paramStart.width = CommonUtil.dpToPx(requireContext(), (int) startLayoutWidth);
			// The goal area copies the start width in pixels, so the two rows always end up the
			// same width.
			paramGoal.width = paramStart.width;
			outerLayoutStart.setLayoutParams(paramStart);
			outerLayoutGoal.setLayoutParams(paramGoal);

			// Shifts both areas right by the widening of a 60 dp design offset, rounded up. For
			// 411 dp that is ceil(68.5 - 60) = 9. For a 320 dp footer it is ceil(53.3 - 60) = -6,
			// which moves the areas left. The delta is added to the current margins, so each call
			// shifts them again.
			final int deDaltX = (int) Math.ceil(60.0 * areaAspectRate - 60.0);
			setMarginsDelta(outerLayoutStart, deDaltX, 0, 0, 0);
			setMarginsDelta(outerLayoutGoal, deDaltX, 0, 0, 0);

			ViewGroup.LayoutParams paramStartTextView = startPointText.getLayoutParams();
			ViewGroup.LayoutParams paramGoalTextView = goalPointText.getLayoutParams();
			// Both label widths come from the start label's current width multiplied by the
			// factor. Calling this again scales the already-scaled width once more.
			int textViewWidthDp = (int) Math.ceil(paramStartTextView.width * areaAspectRate);
			paramStartTextView.width = textViewWidthDp;
			paramGoalTextView.width = textViewWidthDp;
			startPointText.setLayoutParams(paramStartTextView);
			goalPointText.setLayoutParams(paramGoalTextView);

			Logger2.debug("routeEdit Layout", "[footer] textViewWidthDp(dp): " + textViewWidthDp);
		} else {
			Logger2.debug("routeEdit Layout", "[footer] route: not normal layout");
		}
	}

	/**
	 * Adds the given deltas to the current margins of the view
	 * @param target target view
	 * @param mLeft delta of the left margin
	 * @param mTop delta of the top margin
	 * @param mRight delta of the right margin
	 * @param mBottom delta of the bottom margin
	 */
	public final void setMarginsDelta(ViewGroup target, int mLeft, int mTop, int mRight, int mBottom) {
		// A null target is ignored. The cast requires the target's parent to be a FrameLayout; any
		// other layout params type throws ClassCastException.
		if (target != null) {
			FrameLayout.LayoutParams mFLayoutParams =
					(FrameLayout.LayoutParams) target.getLayoutParams();
			mFLayoutParams.setMargins(mFLayoutParams.leftMargin + mLeft, mFLayoutParams.topMargin + mTop,
					mFLayoutParams.rightMargin + mRight, mFLayoutParams.bottomMargin + mBottom);
			target.setLayoutParams(mFLayoutParams);
		}
	}

	@Override
	public void onSetup() {
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "onChangeSkin() Error! getActivity() is not added!! or null!!  ");
			return;
		}

		// Portrait uses the header shadow and the footer image, and colours the title. Landscape
		// uses the _h footer image and the frame image on the separator.
		final boolean isPortrait = CommonUtil.isPortrait(getActivity().getApplicationContext());
		if (isPortrait) {
			if (headerView != null) {
				headerView.setBackground(loadDrawable("img_bg_header_shadow.png"));
			}
			if (headerTitle != null) {
				headerTitle.setTextColor((int) globals.getAppParams().commonTitleStrColor);
			}
			footerView.setBackground(loadDrawable("img_bg_map_bottom_searchroute.png"));
		} else {
			footerView.setBackground(loadDrawable("img_bg_map_bottom_searchroute_h.png"));
			if (separatorBg != null) {
				separatorBg.setBackground(loadDrawable("img_bg_flame_h.png"));
			}
		}
		// Each call to onSetup registers a fresh one-shot listener, so the post-layout scaling
		// runs again after the next layout pass.
		setupGlobalLayoutListener();

		startRouteButton.setBackground(loadDrawable("btn_map_searchroute.png"));
		rerouteExchangeButton.setBackground(loadDrawable("btn_map_routechange.png"));
		deleteStartButton.setBackground(loadDrawable("btn_delete.png"));
		deleteGoalButton.setBackground(loadDrawable("btn_delete.png"));

		// Order matters here. In walk mode, updateTransportButtons overwrites the toll buttons
		// with disabled images. If the toll update ran after it, the preference-based images would
		// come back while the buttons stay disabled.
		updateTollRoadButtons();
		updateTransportButtons(globals.getGuideMode());
		
		// 文字色
		startPointText.setTextColor((int) globals.getAppParams().routeEditPlaceTextColor);
		goalPointText.setTextColor((int) globals.getAppParams().routeEditPlaceTextColor);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void releaseViews() {
		// Clears the view fields bound in createLayout, except rootView4, footerLayout and the
		// three land* containers. Methods that use these fields without checks, such as onSetup
		// and updateRoutePointTexts, must not run again until createLayout rebinds them.
		headerView = null;
		headerTitle = null;
		footerView = null;
		startPointText = null;
		goalPointText = null;
		rerouteExchangeButton = null;
		highwayButton = null;
		normalWayButton = null;
		carButton = null;
		walkButton = null;
		startRouteButton = null;
		deleteStartButton = null;
		deleteGoalButton = null;
		separatorBg = null;
	}

	@Override
	public void onClick(View view) {		
		switch(view.getId()) {
		case R.id.fragmet_route_edit_footer2_btn_walk:  // 徒歩ボタンタップ
		case R.id.fragmet_route_edit_footer2_btn_car:  // 車ボタンタップ
			int currTransportType = globals.getGuideMode();
			// Car maps to mode 0 and walk to mode 1, the same values updateTransportButtons reads.
			// Tapping the mode that is already selected changes nothing.
			int newTransportType = R.id.fragmet_route_edit_footer2_btn_car == view.getId() ? 0 : 1;
			if (currTransportType != newTransportType) {
				globals.setGuideMode(newTransportType);
				updateTransportButtons(newTransportType);
			}
			break;
			
		case R.id.fragment_route_edit_footer_btn_highway:  // 有料道路ボタンタップ
		case R.id.fragment_route_edit_footer_btn_normalway:  // 一般道路ボタンタップ	
			// The toll choice lives in shared preferences under use_toll_road_key and defaults to
			// false (ordinary roads). commit() writes synchronously, so the preference is already
			// stored when the buttons are redrawn.
			boolean isCurrTollRoad = globals.getPreferences().getBoolean("use_toll_road_key", false);
			boolean isNewTollRoad = R.id.fragment_route_edit_footer_btn_highway == view.getId() ? true : false;
			if (isCurrTollRoad != isNewTollRoad) {
				SharedPreferences.Editor editor = globals.getPreferences().edit();
				editor.putBoolean("use_toll_road_key", isNewTollRoad);
				editor.commit();
				updateTollRoadButtons();
			}			
			break;
			
		case R.id.fragment_route_edit_footer_textView_start: { // 「スタート」
			// When the label shows the current-position placeholder, which updateRoutePointTexts
			// sets for a null origin, the search opens with an empty query instead of that
			// placeholder text.
			String text = startPointText.getText().toString();
			if (text.equals(getString(R.string.common_str_point_current)))
				text = "";
			openSearchMenu(R.id.fragment_route_edit_footer_textView_start, text);
			break;
		}
			
		case R.id.fragment_route_edit_footer_textView_goal: { // ゴール
			// The same rule applies to the goal. The unknown-point placeholder shown for a null
			// destination becomes an empty query.
			String text = goalPointText.getText().toString();
			if (text.equals(getString(R.string.common_str_point_unknown)))
				text = "";
			openSearchMenu(R.id.fragment_route_edit_footer_textView_goal, text);
			break;
		}

		case R.id.fragment_route_edit_footer_btn_delete_start: //「スタートを削除」	
			deleteStartPoint();
			break;
			
		case R.id.fragment_route_edit_footer_btn_delete_goal: //「ゴールを削除」
			deleteGoalPoint();
			break;
			
		case R.id.fragment_route_edit_footer_btn_reoute_exchange: // 出発地と目的地の交換
			exchangeRoutePoints();
			break;
			
		case R.id.fragmet_route_edit_footer2_btn_start_route: // ルート探索ボタンタップ
			// A destination is required, and without one only a toast is shown. A null origin
			// skips the same-point check, leaving the start to the current position.
			if (globals.getPointStore().getDestination() != null) {
				if (rootView4 != null) {
					// Unregisters the layout listener in case no layout pass has consumed it yet,
					// so it cannot rescale views after the search starts.
					rootView4.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
				}
				// 選択した二点が同じだったら検索しない
				if (globals.getPointStore().getOrigin() != null) {
					final LatLng start = globals.getPointStore().getOrigin().location;
					final LatLng goal = globals.getPointStore().getDestination().location;
					// Compares coordinates exactly. Two points that differ even slightly pass the
					// check and go on to the search.
					if (start.latitude == goal.latitude && start.longitude == goal.longitude) {
						Toast.makeText(globals, getString(R.string.error_route_same_start_goal_point), Toast.LENGTH_SHORT).show();
						// This break leaves the whole switch, so startRouteSearch is never reached
						// for identical points.
						break;
					}
				}
				((MainActivity) getActivity()).startRouteSearch();
			} else {
				Toast.makeText(globals, getString(R.string.error_route_not_goal_point), Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * スタート/ゴール画面で交換・更新ボタンをタップしたとき
	 */
	public final void exchangeRoutePoints() {
		// The origin is read before setStartMarker runs, so the end marker receives the previous
		// origin even if setting the start marker changes the store. The labels are refreshed from
		// the store afterwards.
		Waypoint start = globals.getPointStore().getOrigin();
		FragmentMap map = ((MainActivity)getActivity()).getMapController();
		map.setStartMarker(globals.getPointStore().getDestination(), false);
		map.setEndMarker(start, false);
		updateRoutePointTexts();
	}
	
	/**
	 * 「スタートを削除」タップ
	 */
	public final void deleteStartPoint() {
		((MainActivity)getActivity()).getMapController().setStartMarker(null, false);
		// Passing null clears the start. The label then falls back to the current-position text.
		updateRoutePointTexts();
	}
	
	/**
	 * 「ゴールを削除」タップ
	 */
	private void deleteGoalPoint() {
		((MainActivity)getActivity()).getMapController().setEndMarker(null, false);
		updateRoutePointTexts();
	}
	
	/**
	 * A null origin shows the current-position string, and a null destination shows the
	 * unknown-point string; onClick compares against these same two strings. Otherwise the name is
	 * shown, and the address is used only when the name is null.
	 */
	public void updateRoutePointTexts() {
		// 出発地
		Waypoint startPoint = globals.getPointStore().getOrigin();
		if (startPoint == null) {
			startPointText.setText(getString(R.string.common_str_point_current));
		} else {
			if (startPoint.name != null) {
				startPointText.setText(startPoint.name);
			} else {
				startPointText.setText(startPoint.address);
			}
		}
		
		// 目的地
		Waypoint goalPoint = globals.getPointStore().getDestination();
		if (goalPoint == null) {
			goalPointText.setText(getString(R.string.common_str_point_unknown));
		} else {
			if (goalPoint.name != null) {
				goalPointText.setText(goalPoint.name);
			} else {
				goalPointText.setText(goalPoint.address);
			}
		}
	}	
	
	/**
	 * 出発地/目的地検索画面へ移行
	 * @param targetId タップされたTextViewのID
	 * @param text 検索文字列
	 */
	public void openSearchMenu(int targetId, String text) {
		// 地図に戻る
		backToMap();
	
		// 出発地/目的地設定
		FragmentSearchMenu fragment = ((MainActivity)getActivity()).getSearchFragment();
		// backToMap has already closed this panel and reset the screen mode to NORMAL. Mode 1 is
		// passed to the search menu for the start label and 0 for the goal.
		fragment.setSearchText(text);
		fragment.showAnimated(R.id.fragment_route_edit_footer_textView_start == targetId ? 1 : 0);
	}
	
	/**
	 * 地図に戻る
	 */
	public boolean backToMap() {
		// When the fragment is not added, the mode reset and the map and main fragment updates are
		// skipped. closeFragment is still called, and its result is returned to handleBack.
		if (this.isAdded()) {
			globals.setScreenMode(DirectionConditions.AppScreen.NORMAL);
			
			// 地図レイアウト調整
			FragmentMapDispWidget mapWidget = findMapDispWidget();
			mapWidget.updateMapLayout();
		
			// メインフラグメントの表示モード更新
			FragmentMain main = findMainFragment();
			main.updateDispMode();
		}

		return super.closeFragment(this);
	}
	
	private FragmentMain findMainFragment() {
		FragmentMain main = (FragmentMain) findFragment(R.id.fragment_main);
		return main;
	}
	
	public final FragmentMapDispWidget findMapDispWidget() {
		FragmentMapDispWidget mapWidget = (FragmentMapDispWidget) findFragment(R.id.fragment_map_disp_widget);
		return mapWidget;
	}
	
	// 上部オブジェクトの高さ(dp)
	public int getUpperObjHeightDp() {
		// Returns 0 when the fragment is detached. In portrait the header height in dp minus 5 is
		// returned. For example, a 112 px header at density 2 gives 56 dp, so the result is 51.
		// Before layout the height is 0, which gives -5.
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "getUpperObjHeightDp() Error! getActivity() is not added!! or null!!  ");
			return 0;
		}

		boolean isPortrait = CommonUtil.isPortrait(requireContext());
		int nHeight = 0;
		if (isPortrait) {
			if (headerView != null) {
				int dp = headerView.getHeight();
				dp = CommonUtil.pxToDp(requireContext(), dp);
				nHeight = dp - 5;
			}
		} else {
			// none
			int dp = 0;
			dp = CommonUtil.pxToDp(requireContext(), dp);
			nHeight = dp;
		}
		return nHeight;
	}
	
	/**
	 * Mirrors getUpperObjHeightDp for the footer. In portrait it returns the footer height in dp
	 * minus 5, and in landscape, when detached, or without a footer view it returns 0. Every path
	 * logs the result.
	 */
	public int getLowerObjHeightDp() {
		int nHeight = 0;		
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "getLowerObjHeightDp() Error! getActivity() is not added!! or null!!  ");
		} else {
			boolean isPortrait = CommonUtil.isPortrait(getActivity().getApplicationContext());
			if (isPortrait) {
				if (footerView != null) {				
					int dp = footerView.getHeight();
					dp = CommonUtil.pxToDp(getActivity().getApplicationContext(), dp);
					nHeight = dp - 5;
				} 
			} else {
				// none
				int dp = 0;
				dp = CommonUtil.pxToDp(requireContext(), dp);
				nHeight = dp;
			}
		}
		
		Logger2.debug("routeEdit Layout", "getLowerObjHeightDp nHeight: " + nHeight);
		return nHeight;
	}


	/**
	 * In landscape, returns the right area's measured height divided by the 335 dp design height;
	 * a 301 dp area gives 0.8985. Portrait, a detached fragment, or a missing view gives 1.0. A
	 * height rejected by isScreenHeightNormal gives -1.0.
	 */
	public double getRightAreaAspectRate() {
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "getRightAreaHeightAspectRate() Error! getActivity() is not added!! or null!!  ");
			return 1.0;
		}

		boolean isPortrait = CommonUtil.isPortrait(requireActivity().getApplicationContext());
		double aspectRate = 1.0;
		if (!isPortrait) {
			// 右側エリアの高さから比率を算出
			LinearLayout landRightAreaRoot = rootView.findViewById(R.id.fragment_route_edit_rightArea_root);
			if (landRightAreaRoot != null) {
				int landRightAreaRootHeight = landRightAreaRoot.getHeight();
				int rightAreaBgHeightPx = landRightAreaRootHeight;
				final int rightAreaBgHeightDp = CommonUtil.pxToDp(requireContext(), rightAreaBgHeightPx);
				aspectRate = rightAreaBgHeightDp / 335.0;
				Logger2.debug("routeEdit Layout", "getRightAreaHeightAspectRate aspectRate: " + aspectRate + ", rightAreaBgHeightDp: " + rightAreaBgHeightDp);

				// 高さが不正な場合は -1.0 を返し、レイアウトを再試行する
				if (!isScreenHeightNormal(rightAreaBgHeightDp)) {
					aspectRate = -1.0;
					Logger2.warn("routeEdit Layout", "illegal !! getRightAreaHeightAspectRate aspectRate: " + aspectRate + ", rightAreaBgHeightDp: " + rightAreaBgHeightDp);
					// Calling this getter therefore has a side effect: a rejected height schedules
					// a re-layout in 300 ms, up to the retry cap.
					retryLayoutLandscape();
				}
				return aspectRate;
			}
		}

		return aspectRate;
	}

	/**
	 * Returns the landscape right-panel width in dp, or 0 in portrait or when detached. A missing
	 * panel view leaves 0 px, which converts to 0 dp.
	 */
	public int getSideObjWidthDp() {
		int nWidth = 0;
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "getSideObjWidthDp() Error! getActivity() is not added!! or null!!  ");
		} else {
			boolean isPortrait = CommonUtil.isPortrait(getActivity().getApplicationContext());
			if (!isPortrait) {
				// side object
				LinearLayout landRightAreaRoot = rootView.findViewById(R.id.fragment_route_edit_rightArea_root);
				if (landRightAreaRoot != null) {
					nWidth = landRightAreaRoot.getWidth();
				}
				nWidth = CommonUtil.pxToDp(getActivity().getApplicationContext(), nWidth);
			}
		}
		Logger2.debug("routeEdit Layout", "getSideObjWidthDp nWidth: " + nWidth);
		return nWidth;
	}

	/**
	 * 地図レイアウトを再設定する
	 */
	public final void setMapLayoutDelayed() {
		// Updates the map immediately; the delay comes from callers that post it. Like the
		// listener's delayed task, it tolerates a missing widget and swallows exceptions.
		try {
			FragmentMapDispWidget mapWidget = findMapDispWidget();
			if (mapWidget != null) {
				mapWidget.updateMapLayout();
			} else {
				Logger2.debug("routeEdit Layout", "postDelayed Error!");
			}
		} catch (Exception e3) {
			Logger2.error("Exception", "FragmentRouteEdit getRightAreaHeightAspectRate setMapLayout postDelayed: " + e3);
		}
	}

	public final void adjustLayoutThenMapDelayed() {
		try {
			// Re-measures and rescales the landscape panel, which can schedule yet another retry,
			// then updates the map layout 300 ms later.
			adjustLandscapeLayout();
			Handler postDelayedHandler = new Handler(Looper.getMainLooper());
			postDelayedHandler.postDelayed(() -> setMapLayoutDelayed(), 300);
		} catch (Exception e2) {
			Logger2.error("Exception", "FragmentRouteEdit getRightAreaHeightAspectRate postDelayed: " + e2);
		}
	}

	public final void retryLayoutLandscape() {
		if (!this.isAdded() || getActivity() == null) {
			Logger2.error("FragmentRouteEdit", "retryLayoutLandscape() Error! getActivity() is not added!! or null!!  ");
			return;
		}
		boolean isPortrait = CommonUtil.isPortrait(requireActivity().getApplicationContext());
		if (isPortrait) {
			return;
		}
		Logger2.debug("routeEdit Layout", "####### retryLayoutLandscape in #######");
		// The counter is checked after incrementing, so with a cap of 3 a chain of failed
		// measurements gets three retries, 300 ms apart, before the fourth call gives up.
		retryLayoutCounter++;
		if (MAX_RETRY_COUNT < retryLayoutCounter) {
			Logger2.debug("routeEdit Layout", "####### retryLayoutLandscape MAX_RETRY_COUNT over! skip; retryLayoutCounter: " + retryLayoutCounter + " #######");
			retryLayoutCounter = 0;
			return;
		}

		Handler postDelayedHandler = new Handler(Looper.getMainLooper());
		postDelayedHandler.postDelayed(() -> adjustLayoutThenMapDelayed(), 300);
	}

	/**
	 * Exactly one of the two road buttons shows its "on" image, based only on the stored
	 * preference.
	 */
	public final void updateTollRoadButtons()	{
		if (globals.getPreferences().getBoolean("use_toll_road_key", false)) {
			highwayButton.setBackground(loadDrawable("btn_map_routetype_pay_on.png"));
			normalWayButton.setBackground(loadDrawable("btn_map_routetype_nomal_off.png"));
		} else {
			highwayButton.setBackground(loadDrawable("btn_map_routetype_pay_off.png"));
			normalWayButton.setBackground(loadDrawable("btn_map_routetype_nomal_on.png"));
		}
	}

	/**
	 * Mode 0 is car, and any other value is treated as walk. Car mode redraws the toll buttons
	 * from the preference and enables them. Walk mode disables them and shows the inactive images,
	 * without changing the stored toll preference.
	 */
	public final void updateTransportButtons(int transportType)	{
		if (transportType == 0) { // car
			carButton.setBackground(loadDrawable("icon_route_car_on.png"));
			walkButton.setBackground(loadDrawable("icon_route_walk_off.png"));
			updateTollRoadButtons();
			highwayButton.setEnabled(true);
			normalWayButton.setEnabled(true);
		} else { // walk
			carButton.setBackground(loadDrawable("icon_route_car_off.png"));
			walkButton.setBackground(loadDrawable("icon_route_walk_on.png"));
			highwayButton.setEnabled(false);
			normalWayButton.setEnabled(false);
			highwayButton.setBackground(loadDrawable("btn_map_routetype_pay_van.png"));
			normalWayButton.setBackground(loadDrawable("btn_map_routetype_nomal_van.png"));
		}
	}

}
