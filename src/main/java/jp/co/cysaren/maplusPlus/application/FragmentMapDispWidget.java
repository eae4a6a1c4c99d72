/*
 * Hosts a map fragment under three overlay buttons: a compass, a bearing needle drawn over the
 * compass, and a return-to-current-position button. onCreateView inflates the layout, commits a
 * new FragmentMap into the map container and wires the listeners, then onSetup builds the
 * CompassController and draws the compass. The shared field state moves between NORMAL and SCROLL:
 * a touch on the top view sets SCROLL and shows the return button, and moveToCurrentPosition sets
 * NORMAL and hides it. updateMapLayout sizes the view around the current screen's other panels,
 * then applies map padding and the button offset. onConfigurationChanged repeats this and waits
 * for one layout pass before rescaling the panoramic map.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.direction.DirectionConditions.GuideMode;
import app.direction.DirectionConditions.ListScrollMode;
import app.direction.DirectionConditions.MapDirectionMode;
import app.direction.DirectionConditions.ViewScreen;
import app.fragments.FragmentRouteEdit;
import app.mapmatch.LocationFix;
import app.ui.BaseFragment;
import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;

/**
 * Acts as the click and touch listener for its own buttons and the top view, so the handlers below
 * tell the views apart by id.
 */
public class FragmentMapDispWidget extends BaseFragment implements View.OnClickListener, View.OnTouchListener
{
	/**
	 * Non-null only while a global layout listener from onConfigurationChanged is pending;
	 * onGlobalLayout clears it, which lets the next configuration change register again.
	 */
	public RelativeLayout mapLayout;
	/**
	 * Assigned in onCreateView when the map fragment is created; findMapFragment looks it up by
	 * container id only if it is still null.
	 */
	public FragmentMap mapFragment = null;
	public Button currentPosButton;
	public CompassController compassController;
	public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/**
	 * Written by setState and read by getState, both synchronized on this fragment; it drives the
	 * visibility of the return button and forces head-up in the compass.
	 */
	public ListScrollMode state = ListScrollMode.NORMAL;
	public View topView = null;
	/**
	 * Default vertical offset for the buttons when no mode-specific value is chosen; it is
	 * converted with dpToPx before use.
	 */
	private static final int PADDING_DP = 8;

	/**
	 * Caches the last direction and needle angle it applied, so skin drawables are reloaded only
	 * when they change.
	 */
	public class CompassController
	{
		public Button compassButton;
		public Button bearingButton;
		public MapDirectionMode direction;
		/**
		 * Together with direction, MAP_DIR_INVALID and -1 mean nothing has been drawn yet, so the
		 * next applyDirection sets both the background and the needle.
		 */
		public float bearing;

		/**
		 * refresh dereferences mapFragment, so the controller can only be built after onCreateView
		 * has assigned it.
		 */
		public CompassController(final Button compassButton, final Button bearingButton)
		{
			resetDirection();

			this.compassButton = compassButton;
			this.bearingButton = bearingButton;
			this.refresh();
		}

		public void resetDirection()
		{
			direction = MapDirectionMode.MAP_DIR_INVALID;
			bearing = -1.0f;
		}

		/**
		 * Head-up is shown when the global setting is head-up, when the user is scrolling, or when
		 * the map is panoramic, using the live camera bearing (0 until the GoogleMap exists);
		 * otherwise north-up with 0.
		 */
		public void refresh()
		{
			MapDirectionMode direction = globals.getMapDirection();
			float bearing = 0.f;
			if (mapFragment.getGoogleMap() != null)
			{
				bearing = mapFragment.getGoogleMap().getCameraPosition().bearing;

			}
			if (MapDirectionMode.MAP_DIR_HEADUP == direction
					|| FragmentMapDispWidget.this.getState() == ListScrollMode.SCROLL || mapFragment.isPanoramicMode())
			{
				applyDirection(MapDirectionMode.MAP_DIR_HEADUP, bearing);
			}
			else
			{
				applyDirection(MapDirectionMode.MAP_DIR_NORTHUP, 0.0f);
			}
		}

		public final void applyDirection(MapDirectionMode direction, float bearing)
		{
			// A change of mode clears the cache, so the background below is reloaded and the
			// needle redrawn.
			if (this.direction != direction)
			{
				resetDirection();
			}
			// Keeps the needle button slightly above the compass so it draws on top.
			this.bearingButton.setZ(this.compassButton.getZ() + 0.1f);
			switch (direction)
			{
				case MAP_DIR_HEADUP:
					if (MapDirectionMode.MAP_DIR_HEADUP != this.direction)
					{
						this.compassButton.setBackground(CommonUtil.loadSkinDrawable("btn_map_compass_bg.png"));
					}
					// The needle turns against the camera bearing and is kept in 0..360: a bearing
					// of 90 gives -90, which is negative, so 270 is used.
					final float b = (0.0f > -bearing) ? (-bearing + 360.0f) : -bearing;
					// The rotated drawable is rebuilt only when the angle differs from the cached
					// one.
					if (this.bearing != b)
					{
						final Drawable d = CommonUtil.loadRotatedSkinDrawable("btn_map_compass.png", b);
						this.bearingButton.setBackground(d);
						this.bearingButton.setVisibility(View.VISIBLE);
						this.bearing = b;
					}
					break;
				case MAP_DIR_NORTHUP:
				default:
					if (MapDirectionMode.MAP_DIR_NORTHUP != this.direction)
					{
						this.compassButton.setBackground(CommonUtil.loadSkinDrawable("btn_map_northup.png"));
					}
					// North-up hides the needle and clears the cached angle, so a later switch
					// back to head-up always redraws it.
					this.bearingButton.setVisibility(View.INVISIBLE);
					this.bearing = -1.0f;
					break;
			}

			// Recorded last so that the comparisons above run against the previously applied mode.
			this.direction = direction;
		}
	}

	public FragmentMap findMapFragment()
	{
		if (this.mapFragment == null)
		{
			this.mapFragment = (FragmentMap) findFragment(R.id.fragment_map);
		}
		return this.mapFragment;
	}

	/**
	 * Reads under the lock and calls notifyAll, which wakes any thread waiting on this fragment's
	 * monitor.
	 */
	public synchronized ListScrollMode getState()
	{
		final ListScrollMode state = this.state;

		this.notifyAll();
		return state;
	}

	/**
	 * Computes one y-offset in pixels and gives it to the compass, needle and return buttons so
	 * they stay aligned; landscape keeps the PADDING_DP value.
	 */
	public void setCompassPosition()
	{
		int offset = this.dpToPx(PADDING_DP);
		// If landscape mode => offset adjustmemnt not necessary
		if (CommonUtil.isPortrait(globals)) {
			switch (globals.getScreenMode())
			{
				case GUIDE:
					final FragmentGuide fragGuide = ((MainActivity)getActivity()).getFragmentGuide();

					// Fallback of 35 dp when no guide fragment exists or its height is out of
					// range.
					offset = this.dpToPx(35);
					if (null != fragGuide)
					{
						final int searchBarHeightDp = fragGuide.getGuideUpperOverlapHeightDp();
						// Only heights of 30 to 44 dp are used. For example, 40 gives an offset of
						// dpToPx(50). Any other value keeps dpToPx(35) and is logged.
						if (30 <= searchBarHeightDp && 44 >= searchBarHeightDp)
						{
							offset = this.dpToPx(searchBarHeightDp+10);
						}
						else
						{
							Logger2.error("FragmentMapDispWidget Layout", "setCompasPos[GUIDE] check NG! searchBarHeightDp height(dp): " + searchBarHeightDp);
						}
					}
					break;

				case NORMAL:
					if (CommonUtil.isPortrait(globals)) // Portrait only
					{
						// Fallback of 60 dp; a search bar of 57 dp would instead give dpToPx(67).
						offset = this.dpToPx(60);
						final FragmentMain fragMain = ((MainActivity)requireActivity()).getMainFragment();

						if (null != fragMain)
						{
							final int searchBarHeightDp = fragMain.getSearchBarHeight();
							// Accepted range here is 50 to 67 dp. Outside it the offset stays
							// dpToPx(60).
							if (50 <= searchBarHeightDp && 67 >= searchBarHeightDp)
							{
								offset = this.dpToPx(searchBarHeightDp+10);
							}
							else
							{
								Logger2.error("FragmentMapDispWidget Layout", "setCompasPos[NORMAL] check NG! searchBarHeightDp height(dp): " + searchBarHeightDp);
							}
						}
					}
					break;
				default:
					break;
			}
		}
		Logger2.debug("setCompasPos", "offset y:[" + offset + "]");

		this.compassController.compassButton.setY(offset);
		this.compassController.bearingButton.setY(offset);
		this.currentPosButton.setY(offset);
	}

	/**
	 * Does nothing until both the map fragment and its GoogleMap exist; the zoom and tilt read
	 * here come from the current camera.
	 */
	public void moveToCurrentPosition()
	{
		if ((null != this.findMapFragment()) && null != this.mapFragment.getGoogleMap())
		{
			float zoom = this.findMapFragment().getGoogleMap().getCameraPosition().zoom;
			float tilt = this.findMapFragment().getGoogleMap().getCameraPosition().tilt;
			if (ViewScreen.ROUTE_SELECT_PANORAMA == this.findMapFragment().getMapModeValue())
			{
				// In panorama route selection the map recenters with the current camera zoom and
				// tilt, and the mode is left unchanged.
				this.findMapFragment().moveToCurrentPosition(zoom, tilt);
				this.setState(ListScrollMode.NORMAL);
			}
			else
			{
				// Leaving another mode restores the fragment's stored zoom and tilt before
				// switching to NORMAL; staying in NORMAL stores the current camera values instead.
				if (ViewScreen.NORMAL != this.findMapFragment().getMapModeValue())
				{
					zoom = this.findMapFragment().getZoom();
					tilt = this.findMapFragment().getTilt();
					this.findMapFragment().setMapMode(ViewScreen.NORMAL);
				}
				else
				{
					this.findMapFragment().setZoomAndTilt(zoom, tilt);
				}
				// Switching to NORMAL hides the return button when the previous state was SCROLL.
				this.setState(ListScrollMode.NORMAL);
				this.findMapFragment().moveToCurrentPosition(zoom, tilt);

				// The guide panel is made visible again only if that fragment is present.
				final FragmentGuide  fragment = (FragmentGuide)findFragment(R.id.fragment_guide);
				if ((null != fragment))
				{
					fragment.setGuideVisible(true);
				}
			}
		}
	}

	/**
	 * Chooses top and bottom map padding by screen mode and orientation; every branch, the default
	 * included, sets both values, so the initial 20/0 is always overwritten.
	 */
	public final void applyMapMargins()
	{
		int fromTop = 20;
		int fromBottom = 0;

		switch (globals.getScreenMode()) {
			case GUIDE:
				if (CommonUtil.isPortrait(globals)) {
					fromTop = 130;
					fromBottom = 0;
				}
				else {
					fromTop = 0;
					fromBottom = 100;
				}
				break;
			case ROUTE_RESULT:
				if (CommonUtil.isPortrait(globals)) {
					fromTop = 20;
					fromBottom = 0;
				}
				else {
					fromTop = 30;
					fromBottom = 0;
				}
				break;
			case SPOT_REGIST:
			case ROUTE_EDIT:
				if (CommonUtil.isPortrait(globals)) {
					fromTop = 20;
					fromBottom = 0;
				}
				else {
					fromTop = 0;
					fromBottom = 0;
				}
				break;
			case NORMAL:
			default:
				if (CommonUtil.isPortrait(globals)) {
					fromTop = 110;
					fromBottom = 0;
				}
				else {
					fromTop = 0;
					fromBottom = 100;
				}
				break;
		}
		this.findMapFragment().setMapPadding(fromTop, fromBottom);
	}

	/**
	 * Shrinks the root view to the display size minus the space taken by the current screen's
	 * panels, and moves it below the upper panel. For ROUTE_EDIT with an upper panel of 100 dp and
	 * a lower one of 50 dp, the height loses dpToPx(150) and y becomes dpToPx(100).
	 */
	public void updateMapLayout()
	{
		final Point layoutSize = CommonUtil.getDisplaySize(requireContext());
		int heightOtherObjPx = 0;
		int widthOtherObjPx = 0;
		int otherY = 0;

		switch (globals.getScreenMode()) {
			case ROUTE_EDIT:
				final FragmentRouteEdit fregRoute = ((MainActivity)getActivity()).getFragmentRouteEdit();
				// A panel fragment that is missing or not added leaves all three values at 0,
				// which gives a full-screen map.
				if ((null != fregRoute) && fregRoute.isAdded())
				{
					final int upperObjHeightDp = fregRoute.getUpperObjHeightDp();
					otherY = CommonUtil.dpToPx(globals, upperObjHeightDp);
					heightOtherObjPx = CommonUtil.dpToPx(globals, upperObjHeightDp + fregRoute.getLowerObjHeightDp());
					widthOtherObjPx = CommonUtil.dpToPx(globals, fregRoute.getSideObjWidthDp());
				}
				break;
			case SPOT_REGIST:
				final SpotRegistFragment fregSpotRegist = ((MainActivity)getActivity()).getSpotRegistFragment();
				if ((null != fregSpotRegist) && fregSpotRegist.isAdded())
				{
					heightOtherObjPx = CommonUtil.dpToPx(globals, fregSpotRegist.getLowerObjHeightDp());
					widthOtherObjPx = CommonUtil.dpToPx(globals, fregSpotRegist.getSideObjWidthDp());
				}
				break;
			case ROUTE_RESULT:
				final FragmentRouteResult fregRouteResult = ((MainActivity)getActivity()).getFragmentRouteResult();
				if ((null != fregRouteResult) && fregRouteResult.isAdded())
				{
					final int upperObjHeightDp = fregRouteResult.getUpperObjHeightDp();
					otherY = CommonUtil.dpToPx(globals, upperObjHeightDp);
					heightOtherObjPx = CommonUtil.dpToPx(globals, upperObjHeightDp + fregRouteResult.getLowerObjHeightDp());
					widthOtherObjPx = CommonUtil.dpToPx(globals, fregRouteResult.getSideObjWidthDp());
				}
				break;
			case GUIDE:
				final FragmentGuide fregGuide = ((MainActivity)getActivity()).getFragmentGuide();
				if ((null != fregGuide) && fregGuide.isAdded())
				{
					final int upperObjHeightDp = fregGuide.getUpperObjHeightDp();
					otherY = CommonUtil.dpToPx(globals, upperObjHeightDp);
					// GUIDE subtracts only the upper panel height; no lower panel is counted.
					heightOtherObjPx = CommonUtil.dpToPx(globals, upperObjHeightDp);
					widthOtherObjPx = CommonUtil.dpToPx(globals, fregGuide.getSideObjWidthDp());
				}
				break;
			case NORMAL:
			default:
				break;
		}
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutSize.x - widthOtherObjPx, layoutSize.y - heightOtherObjPx);
		rootView.setLayoutParams(params);
		// x stays 0; only the width shrinks by the side panel width.
		rootView.setX(0);
		rootView.setY(otherY);
		Logger2.debug("setMapLayout", "X:0, Y:" + otherY + ", heightOtherObj:" + heightOtherObjPx + ", widthOterObj:" + widthOtherObjPx);
		// Padding and button offset depend on the screen mode too, so they are redone after each
		// resize.
		applyMapMargins();
		setCompassPosition();
	}

	/**
	 * Updates under the lock and notifies waiters; button visibility changes only on an actual
	 * transition: visible in SCROLL, invisible in any other state.
	 */
	public synchronized void setState(final ListScrollMode state)
	{
		final ListScrollMode prev = this.state;
		this.state = state;
		this.notifyAll();

		if (prev != state)
		{
			if (ListScrollMode.SCROLL == state)
			{
				this.currentPosButton.setVisibility(View.VISIBLE);
			}
			else
			{
				this.currentPosButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void refreshCompass()
	{
		this.compassController.refresh();
	}

	@Override
	public void onClick(final View v)
	{
		// The return button recenters the map; the compass toggles the direction setting.
		switch (v.getId())
		{
			case R.id.fragment_map_disp_widget_btn_crrentPos:
				this.moveToCurrentPosition();
				break;
			case R.id.fragment_map_disp_widget_btn_compass:
				// Zoom Mode時は地図方向変更しない
				if (((GuideMode.GUIDE_OFF != this.globals.getGuideStatus()) && (true == this.mapFragment.isPanoramicMode())))
				{
					Logger2.debug("compass", "Zoom Mode : map direction not CHANGE");
					break;
				}

				// While scrolling, a tap only rotates the map back to bearing 0 and keeps the
				// stored direction.
				if (ListScrollMode.SCROLL == this.getState())
				{
					this.mapFragment.animateMapTo(null, 0.0f, -1.0f, -1.0f);
				}
				else
				{
					float bearing = -1.0f;
					final MapDirectionMode direction = globals.getMapDirection();
					// 北方向アップからヘッドアップに変更
					MapDirectionMode mode;
					if (MapDirectionMode.MAP_DIR_NORTHUP == direction)
					{
						mode = MapDirectionMode.MAP_DIR_HEADUP;
					}
					else
					{
						mode = MapDirectionMode.MAP_DIR_NORTHUP;
					}
					globals.setMapDirection(mode);
					if (MapDirectionMode.MAP_DIR_NORTHUP == mode)
					{
						this.mapFragment.animateMapTo(null, 0.0f, -1.0f, -1.0f);
					}
					else
					{
						// Head-up turns to the bearing of the last route fix, or passes -1 when
						// there is no fix yet.
						final LocationFix location = this.globals.getRouteHolder().getLastPoint();
						if (location != null)
						{
							bearing = location.getBearing();
						}
						this.mapFragment.animateMapTo(null, bearing, -1.0f, -1.0f);
					}
				}
				// Redraws the compass from the new setting and camera.
				this.compassController.refresh();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event)
	{
		// The two overlay buttons can be dragged. A touch on the top view means the user has taken
		// over the map: panoramic mode ends, SCROLL shows the return button, and the voice touch
		// time is updated. Returning false leaves the event unconsumed, so click listeners still
		// fire.
		switch (v.getId())
		{
			case R.id.fragment_map_disp_widget_btn_compass:
			case R.id.fragment_map_disp_widget_btn_crrentPos:
				BaseFragment.dragView(v, event);
				break;
			case R.id.fragment_map_disp_widget_top:
				this.mapFragment.setPanoramicMode(false);
				this.setState(ListScrollMode.SCROLL);
				this.globals.getRouteSetting().getVoice().updateTouchTime();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Replaces any previous controller with one bound to the buttons of the current rootView; the
	 * bearing button gets no listeners.
	 */
	public final void setupCompassButtons()
	{
		if (this.compassController != null)
		{
			this.compassController = null;
		}

		final Button compassButton = (Button) this.rootView.findViewById(R.id.fragment_map_disp_widget_btn_compass);
		compassButton.setOnClickListener(this);
		compassButton.setOnTouchListener(this);
		final Button bearingButton = (Button) this.rootView.findViewById(R.id.fragment_map_disp_widget_btn_bearing);

		// CompassControllerを生成・初期化
		this.compassController = new CompassController(compassButton, bearingButton);
	}

	/**
	 * Lays the view out again at once, then registers a one-shot global layout listener on the map
	 * container so updatePanoramicScaledMap runs only after the new layout has been measured.
	 */
	@Override
	public void onConfigurationChanged(@NonNull final Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		updateMapLayout();

		this.layoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
			//UI Panoramaチェック用
			Logger2.debug("Panorama Check","onGlobalLayout called...");
                if (null == mapLayout)
                {
                    Logger2.error("FragmentMapDispWidget", "Error! FragmentMapDispWidget onGlobalLayout() mapLayout is null");
                }
                else
                {
                    // Removing the listener and clearing mapLayout lets the next configuration
                    // change register a fresh listener.
                    mapLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mapLayout = null;

                    FragmentMapDispWidget.this.findMapFragment().updatePanoramicScaledMap();
                }
			}
		};

		// A non-null mapLayout means a listener is still pending, so a second one is not added.
		if (null == mapLayout)
		{
			mapLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_map);
			mapLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		}
		else
		{
			Logger2.warn("FragmentMapDispWidget", "Error! FragmentMapDispWidget onGlobalLayout() mapLayout is already set! -> skip");
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without attaching, because the framework adds the returned view itself.
		rootView = inflater.inflate(R.layout.fragment_map_disp_widget, container, false);

		// 地図フラグメントを設定する
		final FragmentManager fm = getParentFragmentManager();
		final FragmentTransaction tran = fm.beginTransaction();
		mapFragment = new FragmentMap();
		tran.replace(R.id.fragment_map, mapFragment);
		tran.commit();

		//UIButton初期化
		this.currentPosButton = (Button) rootView.findViewById(R.id.fragment_map_disp_widget_btn_crrentPos);
		this.currentPosButton.setOnTouchListener(this);
		this.currentPosButton.setOnClickListener(this);

		this.topView = rootView.findViewById(R.id.fragment_map_disp_widget_top);
		this.topView.setOnTouchListener(this);

		//UI初期化
		onSetup();

		return rootView;
	}

	@Override
	public boolean handleBack()
	{
		// Never consumes the back action.
		return false;
	}

	@Override
	public void releaseViews()
	{
	}

	@Override
	public View createLayout()
	{
		return rootView;
	}

	/**
	 * Skins the return button, rebuilds and draws the compass, and, once the map is ready, redraws
	 * the route view with a flag saying whether the route result fragment is added.
	 */
	@Override
	public void onSetup()
	{
		this.currentPosButton.setBackground(CommonUtil.loadSkinDrawable("btn_map_returnhere.png"));

		setupCompassButtons();
		//コンパス初期化
		refreshCompass();
		if (findMapFragment().isMapReady())
		{
			findMapFragment().refreshRouteView(((MainActivity) getActivity()).getFragmentRouteResult().isAdded());
		}

		rootView.invalidate();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}
}
