/*
 * Drives the menu panel that slides up over the map screen. It shows one of two layouts, chosen by
 * the route guidance status in globals: a normal layout with buttons, a rotating banner pager, a
 * news headline and a ranking list, or a guide-time layout with guidance buttons. The panel is
 * hidden by parking rootView's Y below the display and shown by setting Y to 0, and slideMenu,
 * handleBack and isMenuShown all rely on that position. onCreateView loads the animations and
 * calls createLayout, which binds the views and then runs onSetup to load drawables and data; the
 * slide-out end handler releases those drawables and slideMenu(true) reloads them through onSetup.
 * Sub screens are made on demand, opened through addFragmentToContainer, and get first claim on
 * back presses in handleBack, while a Timer-driven PageSwitcherTask advances the banners on the UI
 * thread.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import app.intent.InformationInfo;
import app.intent.RankingInfo;
import app.intent.WebApi;
import app.direction.DirectionConditions;
import app.fragments.HandOverFragment;
import app.fragments.SpotEditFragment;
import jp.co.cysaren.maplusPlus.R;
import auth2.FirebaseUser;
import menu.MenuEntry;
import app.ui.BaseFragment;
import app.ui.DatePickerFragment;
import app.ui.ItemPagerAdapter;
import app.ui.RankingListAdapter;
import app.ui.SearchDetailAdapter;
import urlscheme.UrlSchemeManager;
import app.util.CommonUtil;
import app.util.Logger2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener so that one onClick switch serves every button and text view
 * registered in createLayout.
 */
public class FragmentMenu extends BaseFragment implements View.OnClickListener {

    // 部品
    public ImageView backgroundImage = null;
    public ImageView logoImage = null;
    public FrameLayout normalButtonArea = null;
    public FrameLayout guideButtonArea = null;
    public TextView mileageText = null;
    public Button characterChangeButton  = null;
    public Button extraButton  = null;
    public Button spotRegistButton = null;
    public Button twitterButton = null;
    public Button infoButton = null;
    public Button settingButton = null;
    public Button guideStopButton = null;
    public Button routeMapButton = null;
    public Button demoButton = null;
    public Button setting2Button = null;
    public FrameLayout overlayArea = null;
    public ImageView overlayImage = null;
    public MenuEntry menuItemHolder = null;

    public Animation slideInAnimation = null;
    public Animation slideOutAnimation = null;
    public FrameLayout bannerFrame = null;
    public FrameLayout informationFrame = null;
    public FrameLayout rightArea = null;
    public TextView infoDateText = null;
    public TextView infoTitleText = null;
    public ViewPager bannerPager = null;
    public FragmentStatePagerAdapter bannerAdapter = null;
    public ListView rankingList = null;
    public RankingListAdapter rankingAdapter = null;
    /**
     * Created by startPageSwitcher, then cancelled but never set back to null by onSetup,
     * handleBack and onDestroy, so a non-null value does not mean the timer is still running.
     */
    public Timer pageTimer = null;
    /**
     * Working page index for PageSwitcherTask; each tick reloads it from the pager, so manual
     * swipes are respected.
     */
    public int currentPage = 0;
    /**
     * Stays false until the timer's immediate first run has been swallowed, so the first banner
     * stays up for a full interval; resetPageSwitcher sets it back to false before a new timer
     * starts.
     */
    public  boolean skipFirstTick = false;

    // サブ画面
    public SettingsFragment settingsFragment = null;
    /**
     * Sub screens are kept so the same instance can be reopened and so handleBack can check
     * whether one is currently added.
     */
    public SpotEditFragment spotListFragment = null;
    public HandOverFragment informationFragment = null;
    public SpotEditFragment navigationFragment = null;

    //  Functions
    public void clearImages() {
        // Drops the drawables from the background and button views so they can be released while
        // the menu is off screen; it runs at the end of the slide-out animation, and onSetup puts
        // them back when the menu is shown again.
        Logger2.debug("iwa", "FragmentMenu:clearImage");

        backgroundImage.setImageDrawable(null);
        characterChangeButton.setBackground(null);
        infoButton.setBackground(null);
        settingButton.setBackground(null);
        spotRegistButton.setBackground(null);
        twitterButton.setBackground(null);
        guideStopButton.setBackground(null);
        routeMapButton.setBackground(null);
        demoButton.setBackground(null);
        setting2Button.setBackground(null);
    }

    /**
     * Can be null when no map fragment is found under that id, so each caller checks before use.
     */
    private FragmentMap getMapFragment() {
        return (FragmentMap) findFragment(R.id.fragment_map);
    }

    /**
     * Created lazily on first access and handed the shared globals; later calls return the same
     * instance, so the isAdded check in handleBack never sees null.
     */
    public final SettingsFragment getSettingsFragment() {
        if (null == settingsFragment ) {
            settingsFragment = new SettingsFragment();
            settingsFragment.setGlobals(globals);
        }

        return settingsFragment;
    }

    public void closeSettingsFragment() {
        closeFragment(getSettingsFragment());
    }

    public SpotEditFragment getSpotListFragment() {
        return spotListFragment;
    }

    public final void setSpotListFragment(SpotEditFragment fragmentSpotEdit) {
        spotListFragment = fragmentSpotEdit;
    }

    public HandOverFragment getInformationFragment() {
        return informationFragment;
    }

    public final void setInformationFragment(HandOverFragment fragmentInformation) {
        informationFragment = fragmentInformation;
    }

    public SpotEditFragment getNavigationFragment() {
        return navigationFragment;
    }

    public final void setNavigationFragment(SpotEditFragment fragmentNavigation) {
        navigationFragment = fragmentNavigation;
    }

    /**
     * True only when Y is exactly 0; slideMenu sets Y to 1 before the slide-out animation, so the
     * menu counts as hidden at once and a second close does not start.
     */
    public boolean isMenuShown() {
        return 0 == rootView.getY();
    }

    public boolean isNavigationFragmentAdded() {
        if (null != getNavigationFragment()) {
            return getNavigationFragment().isAdded();
        }
        return false;
    }

    public boolean isInformationFragmentAdded() {
        if (null != getInformationFragment()) {
            return getInformationFragment().isAdded();
        }
        return false;
    }

    public boolean isSpotListFragmentAdded() {
        if (null != getSpotListFragment()) {
            return getSpotListFragment().isAdded();
        }
        return false;
    }

    /**
     * Each call makes a new Timer, so callers cancel the old one first; with delay 0 the task runs
     * immediately and then every interval, e.g. 5 gives 5000 ms.
     */
    public void startPageSwitcher(int interval_sec) {
        pageTimer = new Timer();
        pageTimer.scheduleAtFixedRate(new PageSwitcherTask(), 0, interval_sec * 1000);
        Logger2.debug("iwa", "pageSwitcher: " + interval_sec + "sec");
    }

    /**
     * Restores the state that a fresh timer expects, so its immediate first run is skipped again.
     */
    public void resetPageSwitcher() {
        currentPage = 0;
        skipFirstTick = false;
        Logger2.debug("iwa", "pageSwitcher: reset");
    }

    //  Overrides
    @Override
    public void onSetup() {
        // Returns early while the views are unbound, that is before createLayout runs or after
        // onDestroy has cleared the fields.
        if (backgroundImage ==null) {
            return;
        }
        Logger2.debug("iwa", "FragmentMenu:onChangeSkin");


        // Picks the portrait or landscape background from the current orientation, which is why
        // this runs again on each show.
        if (true == CommonUtil.isPortrait(getActivity().getApplicationContext())) {
            backgroundImage.setImageDrawable(loadDrawable("img_bg_menu.png"));
        } else {
            backgroundImage.setImageDrawable(loadDrawable("img_bg_menu_h.png"));
        }

        // Outside active guidance, demo and reroute, the normal buttons and the banner, news and
        // ranking areas are shown; during any of those three, only the guide buttons are shown.
        if (DirectionConditions.GuideMode.GUIDE_ON != globals.getGuideStatus()
                && DirectionConditions.GuideMode.GUIDE_DEMO != globals.getGuideStatus()
                && DirectionConditions.GuideMode.GUIDE_REROUTE_EXEC != globals.getGuideStatus()) {
            normalButtonArea.setVisibility(View.VISIBLE);
            guideButtonArea.setVisibility(View.INVISIBLE);
            informationFrame.setVisibility(View.VISIBLE);
            bannerFrame.setVisibility(View.VISIBLE);
            rightArea.setVisibility(View.VISIBLE);

            TextView t1 = ((TextView) rootView.findViewById(R.id.fragment_menu_mileage_textView_title));
            t1.setTextColor((int) globals.getAppParams().menuMileageTextColor);
            TextView t2 = ((TextView) rootView.findViewById(R.id.fragment_menu_mileage_textView_mileage_credit));
            t2.setTextColor((int) globals.getAppParams().menuMileageTextColor);
            mileageText.setTextColor((int) globals.getAppParams().menuMileageTextColor);

            characterChangeButton.setBackground(loadDrawable("btn_menu_charachange.png"));
            spotRegistButton.setBackground(loadDrawable("btn_menu_spot.png"));
            twitterButton.setBackground(loadDrawable("btn_menu_twitter.png"));
            infoButton.setBackground(loadDrawable("btn_menu_news.png"));
            settingButton.setBackground(loadDrawable("btn_menu_edit.png"));

            // Any running switcher is cancelled and reset before a new one starts, so repeated
            // setups leave a single timer and again skip its immediate tick.
            if (null != globals.getRouteGuide() && null != globals.getRouteGuide().getBanners()) {
                bannerAdapter = new ItemPagerAdapter(globals, getFragmentManager(), globals.getRouteGuide().getBanners());
                bannerPager.setAdapter(bannerAdapter);
                if (null != pageTimer) {
                    pageTimer.cancel();
                    resetPageSwitcher();
                }
                startPageSwitcher(5);
            }
            // Only the first information entry appears in the headline row; an empty list leaves
            // the earlier texts in place.
            if (null != globals.getRouteSink() && null != globals.getRouteSink().getInformations()) {
                InformationInfo i = globals.getRouteSink();

                if( 1 <= i.getInformations().size()) {
                    infoDateText.setText(i.getInformations().get(0).getDate());
                    infoTitleText.setText(i.getInformations().get(0).getTitle());

                    // The font color is parsed as a decimal long and then cast to int. This lets
                    // values above Integer.MAX_VALUE, such as colors with a full alpha byte, keep
                    // their low 32 bits as an ARGB int. A non-numeric string throws
                    // NumberFormatException.
                    long color = Long.parseLong(i.getInformations().get(0).getFontColor());
                    infoTitleText.setTextColor((int)color);
                }
            }
            // ランキング設定
            if (null != globals.getVoiceGuide() && null != globals.getVoiceGuide().getItems() && false == (1 > globals.getVoiceGuide().getItems().size())) {
                // The adapter is set only when the ranking list holds at least one item; otherwise
                // the earlier adapter and listener stay.
                rankingAdapter = new RankingListAdapter(globals, R.layout.list_ranking_item_row, globals.getVoiceGuide().getItems());
                rankingList.setAdapter(rankingAdapter);
                rankingList.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                        Logger2.debug("iwa", "ranking click:" + position);
                        // The list is read again from globals at click time and indexed by the
                        // clicked row, and that item's id is sent together with the user id to
                        // fetchShopCatalog.
                        List<RankingInfo.RankingItem> items = globals.getVoiceGuide().getItems();
                        WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), items.get(position).getPid());
                    }
                });
            }
        } else {
            // In guide mode the stop, demo, route map and settings buttons get their drawables;
            // the demo button shows the stop image while a demo runs and the start image
            // otherwise.
            normalButtonArea.setVisibility(View.INVISIBLE);
            guideButtonArea.setVisibility(View.VISIBLE);
            informationFrame.setVisibility(View.INVISIBLE);
            bannerFrame.setVisibility(View.INVISIBLE);
            rightArea.setVisibility(View.INVISIBLE);
            guideStopButton.setBackground(loadDrawable("btn_menu_navistop.png"));
            if (DirectionConditions.GuideMode.GUIDE_DEMO == globals.getGuideStatus()) {
                demoButton.setBackground(loadDrawable("btn_menu_demostop.png"));
            } else {
                demoButton.setBackground(loadDrawable("btn_menu_demostart.png"));
            }

            // The route map button reflects the map's current mode: the cancel image in panorama
            // mode and the panorama image otherwise; with no map fragment it keeps its old
            // background.
            if ( null != getMapFragment()) {
                if (DirectionConditions.ViewScreen.GUIDE_PANORAMA == getMapFragment().getMapModeValue()) {
                    routeMapButton.setBackground(loadDrawable("btn_menu_panoramic_cancel.png"));
                } else {
                    routeMapButton.setBackground(loadDrawable("btn_menu_panoramic.png"));
                }
            }
            setting2Button.setBackground(loadDrawable("btn_menu_edit_navi.png"));
        }
    }

    /*
    強制ログアウトが必要か判定する
    ・端末未ログイン状態                     → 不要
    ・サーバーFuid未登録状態                 → 必要
    ・サーバーFuidと端末のFuidが不一致       → 必要
    ・サーバーFuidと端末のFuidが一致         → 不要
    */
    public boolean needsForceFaLogout() {
        // Compares the server's stored id with the Firebase uid of the current user. The string
        // "null" stands for no login on the device side and for an unregistered id on the server
        // side. An empty server value means the server has not answered yet and never forces
        // logout. E.g. server "abc" with device uid "xyz" returns true, while the same value on
        // both sides returns false.
        String serverFuid = globals.getPlaceSearch().getReferralCode();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String ownFuid = "null";   //null文字列
        if(user != null){
            ownFuid = user.getUid(); //端末ログイン状態
        }

        if(ownFuid.equals("null")) {
            Logger2.debug("IsNeedForceFaLogout","not need. [端末未ログイン状態】");
            return false;
        }else if (TextUtils.isEmpty(serverFuid)) {
            // The server has not answered yet: the stored value is still the local default "".
            Logger2.debug("IsNeedForceFaLogout","not need. [サーバー未応答状態】");
            return false;
        }else {
            if (serverFuid.equals("null")) {  //null文字列
                Logger2.debug("IsNeedForceFaLogout", "need Force Logout. [サーバーFuid未登録状態】 serverFuid:未登録, ownFuid:" + ownFuid);
                return true;
            } else if (!serverFuid.equals(ownFuid)) {
                Logger2.debug("IsNeedForceFaLogout", "need Force Logout. [Fuid不一致状態】 serverFuid:" + serverFuid + " ownFuid:" + ownFuid);
                return true;
            }else {
                Logger2.debug("IsNeedForceFaLogout", "not need. [Fuid一致状態】 fuid:" + serverFuid);
                return false;
            }
        }
    }

    /**
     * 前画面へ戻る系の時に呼ばれる
     */
    @Override
    public boolean handleBack() {
        // A false result means the menu took no action on this back press, so the caller handles
        // it.
        boolean result = false;

        // While the search list, news or shop screen is added, the menu does nothing and returns
        // false.
        boolean searchSpotHidded = ((MainActivity)getActivity()).getSearchListFragment().isAdded();

        if (searchSpotHidded || ((MainActivity)getActivity()).getNewsFragment().isAdded() || ((MainActivity)getActivity()).getShopFragment().isAdded()) {
            // 一覧でも店カタでも、終了処理
        } else {
            // Otherwise the first added sub screen in this order handles the back press:
            // navigation, information, spot list, then settings, which refreshes the main screen
            // instead.
            if (isNavigationFragmentAdded()) {
                result = getNavigationFragment().handleBack();
            } else if (isInformationFragmentAdded()) {
                result = getInformationFragment().handleBack();
            } else if (isSpotListFragmentAdded()) {
                result = getSpotListFragment().handleBack();
            } else if (getSettingsFragment().isAdded()) {
                result = getSettingsFragment().refreshMainScreen();
            } else if (false == ((MainActivity)getActivity()).getSearchSpotFragment().isAdded()) {
                Logger2.debug("SPOT", "FragmentMenu : FragmentSearchSpot hide...");

                // With no sub screen and no spot search screen open, the banner timer stops and
                // the menu slides out; the result is false if the menu was already hidden.
                if (null != pageTimer) {
                    pageTimer.cancel();
                    resetPageSwitcher();
                }

                result = slideMenu(false);
            }
        }

        return result;
    }

    /**
     * Passing true shows the menu and always returns true; passing false hides it and returns true
     * only if it was shown.
     */
    public boolean slideMenu(boolean backkey) {
        boolean result = false;

        if (true == backkey) {
            // 画面が表示されるタイミング
            globals.trackScreen("Menu");
            // onSetup has to run before the slide-in because the previous slide-out cleared the
            // drawables; the mileage is refreshed at the same time.
            onSetup();
            updateMileage();

            rootView.startAnimation(slideInAnimation);
            rootView.setY(0);

            // The forced logout check runs each time the menu opens.
            showForceLogoutDialog();
            result = true;
        } else {
            if (isMenuShown()) {
                // Y of 1 marks the menu as hidden at once for isMenuShown; the animation's end
                // handler then moves it fully off screen.
                rootView.setY(1);
                rootView.startAnimation(slideOutAnimation);

                // Reports the screen revealed once the menu closes: the main screen outside
                // guidance, and the guide screen during guidance, demo or reroute.
                if (DirectionConditions.GuideMode.GUIDE_ON != globals.getGuideStatus()
                        && DirectionConditions.GuideMode.GUIDE_DEMO != globals.getGuideStatus()
                        && DirectionConditions.GuideMode.GUIDE_REROUTE_EXEC != globals.getGuideStatus()) {
                    globals.trackScreen("Main");
                } else {
                    globals.trackScreen("Guide");
                }

                // Any pending URL scheme action is run once the menu closes.
                if (UrlSchemeManager.getInstance().executeSchemeIfPossible()) {
                    Logger2.debug("MenuClose","[2022 intent]: isIntentExecutable result: true");
                }
                result = true;
            }
        }

        return result;
    }

    /**
     * Moves the panel without animation, tracking or drawable changes, and only while the fragment
     * is added.
     */
    public void setMenuPosition(boolean bShow) {
        if (true == this.isAdded()) {
            if (bShow) {
                rootView.setY(0);
            } else {
                rootView.setY(timeoutMillis);
            }
        }
    }

    /** 強制ログアウト処理を行う
     * */
    public void showForceLogoutDialog() {
        // The forced logout check is made only when guidance is off and
        // HandOverFragment.isLoggedIn reports true.
        boolean isOthers = HandOverFragment.isLoggedIn();

        if (DirectionConditions.GuideMode.GUIDE_OFF == globals.getGuideStatus()
                 && isOthers) {
            if (needsForceFaLogout()) {
                //強制ログアウト対象と判定
                FirebaseAuth.getInstance().signOut(); //アプリ端末側のログアウト
                // The Firebase sign-out has already happened before this dialog appears; the
                // dialog only informs, and with cancel disabled its single button is the only way
                // to close it.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.MyAlertDialogStyle);
                alertDialog.setMessage(R.string.takeover_dialog_logout_title)
                        .setPositiveButton(R.string.takeover_dialog_logout_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //処理なし
                            }
                        });
                alertDialog.setCancelable(false); //領域外をタップした時にダイアログは閉じない
                alertDialog.show();
            }
        }
    }

    /**
     * スポット一覧画面の表示処理
     */
    public void showSpotListFragment() {
        // The spot list screen is made once and reused on later calls.
        SpotEditFragment fragmentSpotEdit;
        if (null == getSpotListFragment()) {
            if (isSpotListFragmentAdded()) {
                return;
            }
            fragmentSpotEdit = new SpotEditFragment();
            setSpotListFragment(fragmentSpotEdit);
        }

        addFragmentToContainer(getSpotListFragment());
    }

    /**
     * 情報画面の表示処理
     */
    public void showInformationFragment() {
        // Uses the same lazy create-and-reuse as the spot list screen.
        HandOverFragment fragmentInformation;
        if (null == getInformationFragment()) {
            if (isInformationFragmentAdded()) {
                return;
            }
            fragmentInformation = new HandOverFragment();
            setInformationFragment(fragmentInformation);
        }

        addFragmentToContainer(getInformationFragment());
    }

    /**
     * スポット種別一覧画面表示
     */
    public void showSpotListByType(SearchDetailAdapter.SearchSource type) {
        // Because && binds tighter than ||, the toast shows for history with no results or for my
        // spots with no saved points; every other type always proceeds.
        if (SearchDetailAdapter.SearchSource.HISTORY == type && ((MainActivity) getActivity()).getSearchFragment().getResultCount() == 0
                || SearchDetailAdapter.SearchSource.MYSPOT == type && ((MainActivity) getActivity()).getSearchFragment().getSearchPointCount() == 0) {
            showToast(R.string.settings_nodata_toast);
        } else {
            // If the previous navigation screen is still added, nothing happens; otherwise it is
            // dropped and a new one is built so the requested mode applies.
            if (null != getNavigationFragment()) {
                if (isNavigationFragmentAdded()) {
                    return;
                }
                setNavigationFragment(null);
            }
            SpotEditFragment fragmentNavigation = new SpotEditFragment();
            fragmentNavigation.setMode(type);
            setNavigationFragment(fragmentNavigation);
            addFragmentToContainer(getNavigationFragment());
        }
    }

    /**
     * 誕生日設定画面の表示処理。選んだ日付を yyyyMMdd で user_birthday に保存する
     */
    public void showBirthdaySetting() {
        DatePickerFragment datePicker = new DatePickerFragment();
        datePicker.setListener(new DatePickerFragment.OnDateChosenListener() {
            @Override
            public void onDateChosen(String date) {
                // apply writes the preference asynchronously, and the picker's string is stored as
                // given.
                globals.getPreferencesEditor().putString("user_birthday", date).apply();
            }
        });
        // The preference key doubles as the dialog's fragment tag.
        datePicker.show(parentFragmentManager, "user_birthday");
    }

    /**
     * 距離の表示更新
     */
    public void updateMileage() {
        // Skips the update when place search data is absent, which leaves the old text.
        if (null != globals.getPlaceSearch()) {
            mileageText.setText(Integer.toString(globals.getPlaceSearch().getMilage()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the shop catalog with no item id, unlike a ranking click, which passes the
            // item's id.
            case R.id.fragment_menu_btn_charachange:
                // キャラ設定：処理
                WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), null);
                break;

            case R.id.fragment_menu_btn_spot_regist:
                // スポット登録：処理
                ((MainActivity)getActivity()).getSearchSpotFragment().setOrigin(SearchSpotFragment.SearchOrigin.FROM_MENU);

                // The origin is set before the search screen is added so that the screen knows it
                // was opened from the menu.
                addFragmentToContainer(((MainActivity) getActivity()).getSearchSpotFragment());
                break;
            case R.id.fragment_menu_btn_twitter:


                // Opens the account page through ACTION_VIEW in whatever app handles the link.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://twitter.com/example_account"));
                startActivity(intent);

                break;

            // The news button and both headline texts open the same news screen.
            case R.id.fragment_menu_btn_info:
            case R.id.fragment_menu_info_title:
            case R.id.fragment_menu_info_date:
                addFragmentToContainer(((MainActivity)getActivity()).getNewsFragment());
                break;

            case R.id.fragment_menu_mileage_textView_mileage:
                addFragmentToContainer(((MainActivity)getActivity()).getMileageFragment());
                break;

            case R.id.fragment_menu_btn_setting:
            case R.id.fragment_menu_btn_setting_2:
                addFragmentToContainer(getSettingsFragment());
                break;

            case R.id.fragment_menu_btn_guide_stop:
                ((MainActivity) getActivity()).stopGuide();
                // After guidance stops, handleBack closes the menu if no sub screen is open.
                handleBack();
                break;

            // Toggles panorama mode on the map and closes the menu; nothing happens without a map
            // fragment.
            case R.id.fragment_menu_btn_route_map:
                if (null != getMapFragment()) {
                    if (DirectionConditions.ViewScreen.GUIDE_PANORAMA == getMapFragment().getMapModeValue()) {
                        getMapFragment().setGuidePanorama(false);
                    } else {
                        getMapFragment().setGuidePanorama(true);
                    }
                    handleBack();
                }
                break;
            case R.id.fragment_menu_btn_demo:
            {
                // During a demo, the demo is stopped. Otherwise a demo start is logged, with guide
                // mode 0 as car and any other value as walk, and the demo is started. The closing
                // handleBack runs in both cases; after a stop it runs twice, and the second call
                // finds the menu already hidden.
                if (DirectionConditions.GuideMode.GUIDE_DEMO == globals.getGuideStatus()) {
                    ((MainActivity) getActivity()).stopDemo();
                    handleBack();
                } else {
                    globals.trackEvent("USER_ACTION", "DEMO_START", globals.getGuideMode() == 0 ? "GUIDE_MODE_CAR" : "GUIDE_MODE_WALK");
                    ((MainActivity) getActivity()).startDemo();
                }

                handleBack();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration config) {
        super.onConfigurationChanged(config);
        Logger2.debug("iwa", "FragmentMenu:onConfigurationChanged");

        // Only the mileage text is refreshed on a configuration change; the background is reloaded
        // on the next onSetup.
        updateMileage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the layout id is in place before onCreateView runs.
        layoutResId = R.layout.fragment_menu;
        Logger2.debug("iwa", "FragmentMenu:onCreate");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        Logger2.debug("iwa", "FragmentMenu:onCreateView");

        // 画面サイズから非表示位置を決める
        Point p = CommonUtil.getDisplaySizeForOrientation(requireContext());
        // The hide position is the longer display side plus 200 px, so it lies below the screen in
        // either orientation; e.g. 1080 by 2340 gives 2540. When no size is returned,
        // timeoutMillis keeps its current value.
        if (p != null) {
            timeoutMillis = Math.max(p.x, p.y) + 200;
        }
        // The menu starts out hidden.
        rootView.setY(timeoutMillis);

        Logger2.debug("menu hide posY", "FragmentMenu onCreateView hide posY: " + timeoutMillis);

        // Animationの読み込み
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slidein_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slideout_bottom);
        // When the slide-out ends, the panel is parked at the hide position and its drawables are
        // released.
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setY(timeoutMillis);

                Logger2.debug("menu hide posY", "FragmentMenu onAnimationEnd hide posY: " + timeoutMillis);


                // リソースの開放を行います
                clearImages();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // レイアウト生成
        createLayout();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // 参照の破棄
        super.onDestroy();
        // Once the view fields are nulled, onSetup returns early, since it checks backgroundImage.
        Logger2.debug("iwa", "FragmentMenu:onDestroy");

        // UI
        this.backgroundImage = null;
        this.normalButtonArea = null;
        this.guideButtonArea = null;
        this.mileageText = null;
        this.characterChangeButton = null;
        this.extraButton = null;
        this.spotRegistButton = null;
        this.twitterButton = null;
        this.infoButton = null;
        this.settingButton = null;
        this.guideStopButton = null;
        this.routeMapButton = null;
        this.demoButton = null;
        this.setting2Button = null;
        this.overlayArea = null;
        this.overlayImage = null;
        this.menuItemHolder = null;
        this.slideInAnimation = null;
        this.slideOutAnimation = null;

        this.informationFrame = null;
        this.bannerFrame = null;
        this.rightArea = null;
        this.infoDateText = null;
        this.infoTitleText = null;
        this.bannerPager = null;
        this.bannerAdapter = null;
        this.rankingList = null;

        // The banner timer is cancelled so that no further ticks run after destruction.
        if (null != pageTimer) {
            pageTimer.cancel();
            resetPageSwitcher();
        }
    }

    @Override
    public View createLayout() {
        Logger2.debug("iwa", "FragmentMenu:createSubView");

        // Views are looked up in rootView, and each button gets this fragment as its click and
        // touch listener.
        backgroundImage = (ImageView)rootView.findViewById(R.id.fragment_menu_bgImage);
        normalButtonArea = (FrameLayout)rootView.findViewById(R.id.fragment_menu_layout_button_area_normal);
        guideButtonArea = (FrameLayout)rootView.findViewById(R.id.fragment_menu_layout_button_area_guide);
        mileageText = (TextView)rootView.findViewById(R.id.fragment_menu_mileage_textView_mileage);
        mileageText.setOnClickListener(this);
        characterChangeButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_charachange);
        characterChangeButton.setOnClickListener(this);
        characterChangeButton.setOnTouchListener(this);
        spotRegistButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_spot_regist);
        spotRegistButton.setOnClickListener(this);
        spotRegistButton.setOnTouchListener(this);
        twitterButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_twitter);
        twitterButton.setOnClickListener(this);
        twitterButton.setOnTouchListener(this);
        infoButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_info);
        infoButton.setOnClickListener(this);
        infoButton.setOnTouchListener(this);
        settingButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_setting);
        settingButton.setOnClickListener(this);
        settingButton.setOnTouchListener(this);
        guideStopButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_guide_stop);
        guideStopButton.setOnClickListener(this);
        guideStopButton.setOnTouchListener(this);
        routeMapButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_route_map);
        routeMapButton.setOnClickListener(this);
        routeMapButton.setOnTouchListener(this);
        demoButton = (Button)rootView.findViewById(R.id.fragment_menu_btn_demo);
        demoButton.setOnClickListener(this);
        demoButton.setOnTouchListener(this);
        setting2Button = (Button)rootView.findViewById(R.id.fragment_menu_btn_setting_2);
        setting2Button.setOnClickListener(this);
        setting2Button.setOnTouchListener(this);

        bannerPager = (ViewPager)rootView.findViewById(R.id.banner_view_pager);
        bannerFrame = (FrameLayout)rootView.findViewById(R.id.frame_banner);
        informationFrame = (FrameLayout)rootView.findViewById(R.id.frame_information);
        rankingList = (ListView)rootView.findViewById(R.id.list_ranking);
        infoDateText = (TextView) rootView.findViewById(R.id.fragment_menu_info_date);
        infoTitleText = (TextView) rootView.findViewById(R.id.fragment_menu_info_title);
        // The headline title and date are clickable and open the news screen through onClick.
        infoTitleText.setOnClickListener(this);

        infoDateText.setOnClickListener(this);
        // Marquee scrolling needs single-line mode and the selected state; the title scrolls up to
        // 5 times.
        infoTitleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        infoTitleText.setSingleLine(true);
        infoTitleText.setMarqueeRepeatLimit(5);
        infoTitleText.setSelected(true);

        rightArea = (FrameLayout)rootView.findViewById(R.id.fragment_menu_right_area);

        // Runs onSetup once the fields are bound, so drawables and data are loaded when the view
        // is first built.
        onSetup();

        return rootView;
    }

    /**
     * Nothing is released here; drawables are freed in clearImages and references in onDestroy.
     */
    @Override
    public void releaseViews() {
    }

    // バナーを一定間隔で次のページへ切り替える
    public class PageSwitcherTask extends TimerTask {
        /**
         * Timer calls this on its own background thread, so the pager change is posted to the UI
         * thread.
         */
        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The first run, which the Timer fires at once, only clears the skip flag.
                    if (false == skipFirstTick) {
                        skipFirstTick = true;
                        return;
                    }

                    // Starts from the pager's current item rather than the stored index, so a user
                    // swipe shifts the next switch along; e.g. with 3 banners, from page 2 the
                    // next index 3 wraps to 0.
                    currentPage = bannerPager.getCurrentItem();
                    int pageNum = globals.getRouteGuide().getBanners().size();
                    currentPage++;
                    if (currentPage >= pageNum) {
                        currentPage = 0;
                        bannerPager.setCurrentItem(currentPage);
                    } else {
                        //取得したPagerに対してsetCurrentItemでページの移動を行う
                        bannerPager.setCurrentItem(currentPage);
                    }
                }
            });
        }
    }

}
