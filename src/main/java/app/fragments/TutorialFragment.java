/*
 * Runs the first-start flow: a background-location notice, then a first info page whose OK stores
 * policy agreement, then a second page whose next button closes the fragment. On Android versions
 * before 10 the notice is hidden at creation and the first page shows at once. The stored
 * policy_agree preference decides whether the notice's OK leads to the info pages or closes
 * straight away, and a pending URL-scheme action runs once the fragment is destroyed.
 */
package app.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import app.ui.BaseFragment;
import app.util.CommonUtil;
import app.util.Logger2;
import app.util.PermissionHelper;
import urlscheme.UrlSchemeManager;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;

/**
 * 利用開始フラグメント
 */
public class TutorialFragment extends BaseFragment implements View.OnClickListener, PermissionHelper.PermissionListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /*****************************************************************************/
    /** メンバ変数 **/
    public View notificationInfoView = null;
    /**
     * These views are bound in onCreateView and toggled in onClick to move between steps.
     */
    public Button backLocationOkButton = null;
    public View infoView1 = null;
    public Button tutorialOkButton = null;
    public View infoView2 = null;
    public Button nextButton = null;

    /*****************************************************************************/
    /** override関数 **/
    @Override
    public void onSetup() {
    }

    //バックグランド位置情報パーミッションを申請する
    public void requestBackgroundPermission() {
        // Only starts the request; the outcome arrives later through onRequestPermissionsResult.
        PermissionHelper.requestBackgroundLocation(this, PermissionHelper.PermissionKind.PERMISSION_KIND_BACKGROUND);
    }

    //パーミッション確認結果受け取り
    @Override
    public void onPermissionResult(PermissionHelper.PermissionKind permissionKind, int result) {
        //バックグラウンド位置情報のパーミッション確認結果が処理された場合
        if (PermissionHelper.PermissionKind.PERMISSION_KIND_BACKGROUND == permissionKind) {
            //パーミッションチェック結果の処理をする
            if (result == PackageManager.PERMISSION_DENIED) {
                // Both outcomes only log, so the flow continues the same whether access is granted
                // or denied.
                Logger2.debug("Permission","STORAGE:PermissionResult -> CHK_PERMISSION_GRANTED");
            } else {
                Logger2.debug("Permission","STORAGE:PermissionResult -> CHK_PERMISSION_GRANTED");
            }
        } else {
            // Results for any other permission kind are logged and ignored.
            Logger2.info("Permission","Unkown PermissionResult! ");
        }
    }

    /*****************************************************************************/
    /** イベント **/
    /**
     * 画面部品クリックイベント
     */
    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.fragment_tutorial_btn_ok:{
                // Step two: the first page and its button hide, and the second page and next
                // button animate in.
                tutorialOkButton.clearAnimation();
                tutorialOkButton.setVisibility(View.INVISIBLE);
                infoView1.setVisibility(View.INVISIBLE);
                infoView2.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(globals, R.anim.tutorial_info_popup_motion);
                infoView2.startAnimation(animation);
                Animation anim_btn = AnimationUtils.loadAnimation(globals, R.anim.tutorial_btn_motion);
                nextButton.startAnimation(anim_btn);
                SharedPreferences.Editor prefsEditor = globals.getPreferencesEditor();
                prefsEditor.putInt("policy_agree", 1);
                // commit writes synchronously, so the agreement is stored before the user can
                // reach next.
                prefsEditor.commit();
                break;
            }
            case R.id.fragment_tutorial_btn_next:{
                // The agreement is already stored as policy_agree=1 by the OK step.
                closeFragment(this);
                break;
            }
            case R.id.fragment_back_location_btn_ok:{
                // The request starts before the notice hides; users who have not yet agreed
                // (policy_agree still 0) go on to the first info page, and the others are done.
                requestBackgroundPermission();
                backLocationOkButton.clearAnimation();
                backLocationOkButton.setVisibility(View.INVISIBLE);
                notificationInfoView.setVisibility(View.INVISIBLE);
                if(globals.getPreferences().getInt("policy_agree", 0) == 0) {
                    tutorialOkButton.setVisibility(View.VISIBLE);
                    infoView1.setVisibility(View.VISIBLE);
                } else {
                    closeFragment(this);
                }
                break;
            }
            case R.id.fragment_tutorial_view_infomation_policy:{
                // Opens the terms page in an external viewer through an ACTION_VIEW intent.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/api/terms/terms.html"));
                startActivity(intent);
                break;
            }
            default: {
                break;
            }
        }
    }

    /*****************************************************************************/
    /** ライフサイクル **/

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
        rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // A click listener makes the root clickable, so taps on empty areas stop here instead of
        // reaching views beneath; its id falls to the default case.
        rootView.setOnClickListener(this);

        notificationInfoView = rootView.findViewById(R.id.fragment_back_location_notification_view_infomation);

        backLocationOkButton = rootView.findViewById(R.id.fragment_back_location_btn_ok);
        backLocationOkButton.setOnClickListener(this);
        // Touch listeners are registered with this fragment, so the touch handling comes from the
        // base class.
        backLocationOkButton.setOnTouchListener(this);

        infoView1 = rootView.findViewById(R.id.fragment_tutorial_view_infomation_1st);
        tutorialOkButton = rootView.findViewById(R.id.fragment_tutorial_btn_ok);
        tutorialOkButton.setOnClickListener(this);
        tutorialOkButton.setOnTouchListener(this);
        View linkTextView = rootView.findViewById(R.id.fragment_tutorial_view_infomation_policy);
        linkTextView.setOnClickListener(this);
        infoView2 = rootView.findViewById(R.id.fragment_tutorial_view_infomation_2nd);

        nextButton = rootView.findViewById(R.id.fragment_tutorial_btn_next);
        // The next button's background is a skin drawable loaded by file name.
        nextButton.setBackground(CommonUtil.loadSkinDrawable("btn_map_menu.png"));
        nextButton.setOnClickListener(this);
        nextButton.setOnTouchListener(this);

        globals.trackScreen("Tutorial");

        //OSバージョンが10未満の場合はアラートを出さない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The notice is hidden and the first info page shown regardless of policy_agree, so on
            // these versions the flow always passes through the agreement pages.
            backLocationOkButton.clearAnimation();
            backLocationOkButton.setVisibility(View.INVISIBLE);
            notificationInfoView.setVisibility(View.INVISIBLE);

            tutorialOkButton.setVisibility(View.VISIBLE);
            infoView1.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    //フラグメントが破棄される時
    @Override
    public void onDestroy() {
        // After teardown a pending URL-scheme action runs if the manager allows it, so it happens
        // only once the flow has closed; the log records whether it ran.
        super.onDestroy();
        //URLスキーマによる飛び先実行
        Logger2.debug("FragmentTutorial.onDestroy", "[2022 intent]: isIntentExecutable result: " + UrlSchemeManager.getInstance().executeSchemeIfPossible());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards raw permission results to PermissionHelper.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // Returns false, so this fragment does not handle back itself and leaves it to the caller.
        return false;
    }
}
