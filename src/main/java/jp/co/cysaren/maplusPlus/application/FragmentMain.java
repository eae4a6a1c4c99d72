/*
 * Drives the main map screen's overlay: the search bar, the route-edit and menu buttons, an
 * animated character with a ring effect, and a speech bubble of guide text. Guide and voice lines
 * are fetched on background threads and queued in mInfoTextList as one-entry maps keyed by code,
 * with voice codes offset by 10000. showNextInfoText later drains that queue up to the requested
 * code, splits the text into an animation code and the words to show, and starts the matching
 * frame animation. The queue is guarded by synchronized(this) because the producers run off the UI
 * thread. createLayout wires the views, creates the queue and animators, and then calls onSetup
 * and resetInfoView; releaseViews drops them again.
 */
package jp.co.cysaren.maplusPlus.application;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.CommonUtil;
import app.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jp.co.cysaren.maplusPlus.R;

import app.fragments.ShopFragment;

import app.ui.BaseFragment;

import app.direction.DirectionConditions;

public class FragmentMain extends BaseFragment implements View.OnClickListener {

    public View			  	mSearchView   		= null;
    public TextView 			mSearchBar			= null;
    public Button 				mRouteEditButton    = null;
    public Button				mInfoMenuButton	= null;						// メニューボタン
    public InfoImageAnimator  	mInfoImageAnimator  = null;
    public CharaRingAnimator  	mCharaRingAnimator  = null;
    public View 				mInfoLayout 		= null;
    public Button 				mMiniCharaButton 	= null;
    public TextView 			mInfoTextView 		= null;
    /**
     * Optional view: createLayout hides it when the layout provides it, and a character tap
     * toggles it only while DirectionConditions.isAutoStartEnabled is set.
     */
    public TextView 			debugView    		= null;
    /**
     * Holds at most the 15 newest lines; appendDebugLog drops the oldest once a 16th is added.
     */
    public List<String> 		debugLog			= new ArrayList<>();
    /**
     * FIFO queue of single-entry maps from code (plus offset) to raw "animationCode,text" strings.
     * It is null until createLayout and again after releaseViews, and every access locks on the
     * fragment.
     */
    public LinkedList<HashMap<Integer,String>> mInfoTextList	= null;		// 案内テキスト
    /**
     * Whether the user has the info bubble shown; the bubble tap clears it, the mini character
     * button sets it, and updateDispMode only shows the character views while it is true.
     */
    public boolean 			mInfoVisible 		= true;

    /**
     * Owns the character ImageView and the AnimationDrawable set as its background; each play call
     * stops and discards the previous animation before building a new one.
     */
    public class InfoImageAnimator {

        public AnimationDrawable frameAnimation = null;
        public ImageView		  imageView		 = null;

        /**
         * コンストラクタ
         */
        public InfoImageAnimator(View anchorView) {

            imageView = anchorView.findViewById(R.id.fragment_main_layout_info_image);

        } // コンストラクタ



        /**
         * キャラクター画像の設定
         * @param code 案内コード
         */
        public void playAnimation(int code) {

            // 既存のアニメーションを停止
            if (null != frameAnimation) {
                frameAnimation.stop();
                imageView.setBackground(null);
                frameAnimation = null;
            }

            // 新規アニメーション作成
            frameAnimation = new AnimationDrawable();

            int frameInterval = 0;
            List<Drawable> frames = new ArrayList<>();

            // In the licensed version the code argument is ignored and the same seven frames at
            // position 1 play at 150 ms each; otherwise three frames of the given code play at 90
            // ms. For example, code 3 loads 03_01.png to 03_03.png.
            if (CommonUtil.isLicensedVersion(globals)) {
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,1));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,2));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,3));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,4));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,5));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,6));
                frames.add(getCharaFrameDrawable(FragmentMain.this, 1,7));
                frameInterval = 150;
            } else {
                frames.add(getCharaFrameDrawable(FragmentMain.this, code,1));
                frames.add(getCharaFrameDrawable(FragmentMain.this, code,2));
                frames.add(getCharaFrameDrawable(FragmentMain.this, code,3));
                frameInterval = 90;
            }

            // Both branches add frames (seven or three), so the animation is always attached
            // before it is started below.
            if (0 < frames.size()) {
                for (final Drawable f : frames) {
                    frameAnimation.addFrame(f, frameInterval);
                }
                // Not one-shot, so the frames loop until the next play call stops them.
                frameAnimation.setOneShot(false);
                imageView.setBackground(frameAnimation);
            }

            startFrameAnimation();
        } // playAnimation



        /**
         * アニメーション開始
         */
        public void startFrameAnimation() {
            // Requires frameAnimation to be non-null, so it is only called right after one has
            // been built.
            frameAnimation.start();
        } // startFrameAnimation



        /**
         * デフォルトアニメーションの起動
         */
        public void playDefaultAnimation() {

            // 既存のアニメーションを停止
            if (null != frameAnimation) {
                frameAnimation.stop();
                imageView.setBackground(null);
                frameAnimation = null;
            }

            // ライセンス版の場合、キャラ 画像を設定する
            if (CommonUtil.isLicensedVersion(globals)) {

                imageView.setBackground(getCharaFrameDrawable(FragmentMain.this, 0,0));

            } else {
                // フレームアニメーションを設定
                frameAnimation = new AnimationDrawable();

                // The first frame is held for 1000 × randomInt(2, 7) ms, so 3 gives 3000 ms;
                // two 70 ms frames follow. The delay is drawn once per call, not once per loop.
                frameAnimation.addFrame(getCharaFrameDrawable(FragmentMain.this, 0,1), 1000 * CommonUtil.randomInt(2, 7));
                frameAnimation.addFrame(getCharaFrameDrawable(FragmentMain.this, 0,2), 70);
                frameAnimation.addFrame(getCharaFrameDrawable(FragmentMain.this, 0,3), 70);

                frameAnimation.setOneShot(false);

                imageView.setBackground(frameAnimation);

                startFrameAnimation();
            }
        } // playDefaultAnimation



        /**
         * キャラアイコンの表示 / 非表示
         *
         * @param visibility ImageViewの表示設定
         */
        public void setImageVisibility(int visibility) {

            // Returns quietly when the view was not found, so callers need no null check.
            if (null == imageView) {
                return;
            }

            imageView.setVisibility(visibility);

        } // setImageVisibility

    } // InfoImageAnimator



    /**
     * Manages the pulsing ring around the character. The animation is loaded only by
     * setRingActive(true); until then setRingVisibility does nothing, so the ring stays hidden in
     * versions where onSetup never activates it.
     */
    public class CharaRingAnimator {

        public ImageView ringView = null;
        public Animation ringAnimation = null;

        public CharaRingAnimator(View parentView) {

            ringView = parentView.findViewById(R.id.fragment_main_normal_chara_ring_animation);
        }



        /**
         * リングアニメ(既存を停止)
         */
        public void resetRing() {
            // リングアニメ停止
            setRingVisibility(View.INVISIBLE);
            // キャラクターアニメ表示
            setInfoVisible(FragmentMain.this, true);
            // キャラリングル活性状態の解除
            setRingActive(false);

            // Cleared last because setRingActive above still needs the view; any later call on
            // this animator would find no view.
            ringView = null;
        }



        /**
         * キャラリングの活性/非活性状態設定
         *  - setRingVisibility()でアニメーション開始する前に事前チェック用
         *
         * @param isActive 活性状態
         */
        public void setRingActive(boolean isActive) {

            if (isActive) {
                // The animation is loaded and started only once; later activations just make the
                // view visible again.
                if (null == ringAnimation) {
                    ringAnimation = AnimationUtils.loadAnimation(requireActivity(), R.anim.main_default_chara_ring);
                    ringView.startAnimation(ringAnimation);
                }
                ringView.setVisibility(View.VISIBLE);
            } else {
                // Deactivation clears and cancels the animation and forgets it, so the next
                // activation loads a fresh one.
                ringView.clearAnimation();
                ringView.setVisibility(View.INVISIBLE);

                if (null != ringAnimation) {
                    ringAnimation.cancel();
                    ringAnimation = null;
                }
            }

        } // setRingActive



        /**
         * リングアニメのvisibility設定
         * @param visibility View表示設定
         */
        public void setRingVisibility(int visibility) {

            // A null animation means the ring was never activated or has been deactivated, and the
            // visibility request is ignored.
            if (null == ringAnimation) {
                return;
            }

            if (visibility == View.VISIBLE) {
                // The animation is restarted on every show, because hiding cleared it from the
                // view.
                ringView.startAnimation(ringAnimation);
                ringView.setVisibility(View.VISIBLE);
            } else {
                ringView.clearAnimation();
                ringView.setVisibility(View.INVISIBLE);
            }

        } // setRingVisibility

    } // chara ring animation



    /**
     * Each of these static helpers simply returns the fragment's globals; the background threads
     * and inner classes reach globals through them.
     */
    public static Globals globalsForText(FragmentMain mf) {

         return mf.globals;
    }



    public static Globals globalsForVoice(FragmentMain mf) {

        return mf.globals;
    }



    public static Globals globalsForChara(FragmentMain mf) {
        return mf.globals;
    }



    /**
     * Delegates to getFrameDrawable, which builds the file name from the position and frame
     * numbers.
     */
    public static Drawable getCharaFrameDrawable(FragmentMain mf, int pos, int frame) {
        return mf.getFrameDrawable(pos, frame);
    }



    /**
     * Stores the flag and returns the value just stored.
     */
    public static boolean setInfoVisible(FragmentMain mf, boolean visible) {

        mf.mInfoVisible = visible;
        return mf.mInfoVisible;
    }


    public static Globals globalsForRing(FragmentMain mf) {
        return mf.globals;
    }



    /**
     * 音声再生状態の確認
     */
    private boolean isVoicePlaying() {

        // Reaches the sample player through the activity's shop fragment and its detail fragment;
        // if either is absent, no voice counts as playing.
        final MainActivity activity = (MainActivity) requireActivity();

        final ShopFragment shopListFragment = activity.getShopFragment();

        if (null == shopListFragment ||
            null == shopListFragment.getShopDetailFragment()) {
            return false;
        }

        return shopListFragment.getShopDetailFragment().isSamplePlaying();
    }



    /**
     * 初期化設定
     */
    @Override
	public void onSetup() {

        // 表示初期化
        Drawable resource = loadDrawable("btn_searchbox.png");
        // Backgrounds are loaded by file name through loadDrawable; the search bar, route-edit and
        // menu buttons are assumed to exist, while the info views are styled only when all three
        // were found.
        mSearchBar.setBackground(resource);

        // The colour parameters are cast to int for setTextColor, so they are taken as ARGB
        // values.
        mSearchBar.setTextColor((int) globals.getAppParams().commonSearchStrColor);

        if (null != mInfoLayout && null != mMiniCharaButton && null != mInfoTextView) {

            resource = loadDrawable("img_bg_map_bottom_wordsarea.png");
            mInfoLayout.setBackground(resource);
            resource = loadDrawable("img_map_thumb_sena_close.png");
            mMiniCharaButton.setBackground(resource);

            mInfoTextView.setTextColor((int) globals.getAppParams().commonCharaStrColor);

        }

        resource = loadDrawable("btn_searchbox_route.png");
        mRouteEditButton.setBackground(resource);

        resource = loadDrawable("btn_map_menu.png");
        mInfoMenuButton.setBackground(resource);


        // Requires mInfoImageAnimator, which createLayout builds before calling onSetup.
        mInfoImageAnimator.playDefaultAnimation();

        // キャラリング
        mCharaRingAnimator.setRingActive(CommonUtil.isLicensedVersion(globals));

        rootView.invalidate();
    } // onSetup



    public void appendDebugLog(String str) {

        // Debug logging is active only when DirectionConditions.isAutoStartEnabled is set;
        // otherwise lines are dropped, not buffered.
        if (! DirectionConditions.isAutoStartEnabled) {
            return;
        }

        debugLog.add(str);
        // Keeps a rolling window: after the 16th line the first is removed, leaving 15.
        if (15 < debugLog.size()) {
            debugLog.remove(0);
        }

        if (null != debugView) {

            String text = "";
            // Walks backwards so the newest line appears at the top of the view.
            for (int i = debugLog.size() - 1; i >= 0; i--) {
                text += debugLog.get(i) + "\n";
            }
            debugView.setText(text);
        }

    } // appendDebugLog



    /**
     * テキストリストの削除
     */
    public void clearInfoTexts() {
        // Locked because the fetch threads enqueue into the same list.
        synchronized (this) {
            if (null != mInfoTextList) {
                mInfoTextList.clear();
            }
        }
    } // clearInfoTexts



    /**
     * 案内情報をリセット。
     */
    public void resetInfoView() {

        // Clears the bubble text at once, but falls back to the idle animation only when no queued
        // text is waiting.
        if (null != mInfoTextView) {
            mInfoTextView.setText("");
        }
        final boolean isEmpty;
        synchronized (this) {
            // Reads the queue without a null check, so this relies on createLayout having created
            // it.
            isEmpty = mInfoTextList.size() <= 0;
        }
        if (isEmpty) {
            mInfoImageAnimator.playDefaultAnimation();
        }

    } // resetInfoView


    public final Drawable getFrameDrawable(int pos, int frame) {

        if (pos == 0 && frame == 0) {
            Logger2.debug("DEBUT","Errorじゃね？");
        }

        // Both numbers are zero-padded to two digits; position 1, frame 7 becomes 01_07.png.
        String str = String.format( "%02d_%02d.png", pos, frame );
        return loadDrawable( str );

    } // getFrameDrawable



    public int getSearchBarHeight() {

        // Returns pxToDp(0) if the search view has not been laid out yet.
        int searchBarHeightPx = mSearchView.getHeight();
        // getHeight is 0 before the view has been laid out, so this then returns pxToDp(0).
        int searchBarHeightDp = pxToDp(searchBarHeightPx);

        Logger2.debug("mainFragment Layout",	"getSearchBarHeight mSearchView height(px): "
                + searchBarHeightPx + ", (dp): " + searchBarHeightDp);

        return searchBarHeightDp;
    } // getSearchBarHeight



    /**
     * 案内情報のフェッチを行う
     *
     * @param codeList 案内コードリスト
     */
    public void fetchInfoTexts(final List<Integer> codeList){

        (new Thread(new Runnable() {
            // Each call starts its own thread, so guide lists from separate calls can reach the
            // queue in either order.
            @Override
            public void run() {

                // 查询信息内容
                List<String> textStringList = globalsForText(FragmentMain.this).getRouteSetting().playGuides(codeList);

                // 存储其内容
                addInfoTexts(0, codeList, textStringList);
            }
        })).start();

    } // fetchInfoTexts



    /**
     * 案内情報のフェッチを行う
     *
     * @param codes 案内コードリスト
     */
    public void fetchInfoTextsByCode(int... codes) {

        // codesをListに変換
        List<Integer> codeList = new ArrayList<Integer>();
        // Unboxes the varargs into a List, since fetchInfoTexts takes a List; no codes gives an
        // empty list and a thread with nothing to queue.
        for (int code : codes) {
            codeList.add(code);
        }

        // リストのフェッチ
        fetchInfoTexts(codeList);

    } // fetchInfoTextsByCode



    public void onCharaTapped() {

        // デバッグ情報の表示
        if (DirectionConditions.isAutoStartEnabled) {

            // The debug view is toggled only while auto-start debugging is enabled, and this runs
            // before the demo check, so it works in demo builds too.
            if (null != debugView) {
                // 表示非表示を切替え
                if (View.INVISIBLE == debugView.getVisibility()) {
                    debugView.setVisibility(View.VISIBLE);
                } else {
                    debugView.setVisibility(View.INVISIBLE);
                }
            }
        }


        // Demo builds stop here, so a tap never triggers a voice line.
        if ( CommonUtil.isDemoVersion(globals) ) {
            return;
        }

        // A line is played only when the voice data has the tap line (id 6) and the random check
        // passes. At friendliness 0, code 6 is used; otherwise the friendliness rank + 6, so rank 2
        // gives 8, queued as 10008.
        if ( true == globals.getRouteSetting().getVoice().isInitialized()
             && CommonUtil.isRandomHit(10) ) {

			List<Integer> codes = new ArrayList<>();

            // The running guide is stopped before fetching, so the tap line replaces what was
            // playing.
            Logger2.debug(	"checkcharatap","再生を許可");
            // キャラをタッチされたので直ちに案内再生
            stopGuideInfoPlay();
            // 案内セリフの取得
            if (0 == globals.getRouteSetting().getVoice().getFriendly()) {
                codes.add(6);
            } else {
                codes.add(globals.getRouteSetting().getVoice().getFriendlyRank() + 6);
            }

            // 音声案内の取得
            fetchVoiceTexts(codes);
        } else  if (false == globals.getRouteSetting().getVoice().isInitialized()) {
            // Logged only when the voice data is missing; a failed random check with voice ready
            // does nothing.
            Logger2.debug(	"checkcharatap","再生しない");
        }
    } // onCharaTapped

    /**
     * キャラがすすむよ
     */
    public void onCharaAdvance() {

        if ( CommonUtil.isDemoVersion(globals) ) {
            return;
        }

        // On a random hit the current guide is stopped even at friendliness 0, where nothing new
        // is fetched. Otherwise the friendliness rank + 1 is fetched, so rank 3 gives 4.
        if (CommonUtil.isRandomHit(20)){
            stopGuideInfoPlay();

            if (0 != globals.getRouteSetting().getVoice().getFriendly()) {
                List<Integer> codes = new ArrayList<>();
                codes.add(globals.getRouteSetting().getVoice().getFriendlyRank() + 1);
                fetchVoiceTexts(codes);
            }

        }
    }

    /**
     * 音声案内のフェッチを行う
     *
     * @param voiceCodeList 音声案内コードリスト
     */
    public void fetchVoiceTexts(final List<Integer> voiceCodeList){

        // Nothing is fetched or queued while a shop sample voice is playing.
        if (isVoicePlaying())
            return;

        (new Thread(new Runnable() {
            @Override
            public void run() {

                // 查询信息内容
                List<String> infoStringList = globalsForVoice(FragmentMain.this).getRouteSetting().playInfos(voiceCodeList);

                // 存储其内容
                addInfoTexts(10000,voiceCodeList, infoStringList);
            }
        })).start();

    } // fetchVoiceTexts



    /**
     * 音声案内のフェッチを行う
     *
     * @param voiceCodes 音声案内コードリスト
     */
    public void fetchVoiceTextsByCode(int... voiceCodes) {

        // codesをListに変換
        List<Integer> voiceCodeList = new ArrayList<Integer>();
        // Converts the varargs to a List for fetchVoiceTexts, which also applies the voice-playing
        // check.
        for (int code : voiceCodes) {
            voiceCodeList.add(code);
        }

        // リストのフェッチ
        fetchVoiceTexts(voiceCodeList);

    } // fetchVoiceTextsByCode



    /**
     * 表示モードを変更する
     */
    public void updateDispMode() {

        Logger2.debug("FragmentMain", "setDispMode called!");

        // Only NORMAL and GUIDE show the overlay; GUIDE hides just the search view.
        if (DirectionConditions.AppScreen.NORMAL == globals.getScreenMode()
            || DirectionConditions.AppScreen.GUIDE == globals.getScreenMode()) {

            if (DirectionConditions.AppScreen.GUIDE == globals.getScreenMode()) {
                mSearchView.setVisibility(View.INVISIBLE);
            } else {
                mSearchView.setVisibility(View.VISIBLE);
            }

            // When the user has hidden the bubble, the views are left as they are, so the mini
            // character button stays the way back.
            if (mInfoVisible) {

                if (null != mInfoLayout) {
                    mInfoLayout.setVisibility(View.VISIBLE);
                }

                mInfoImageAnimator.setImageVisibility(View.VISIBLE);
                mCharaRingAnimator.setRingVisibility(View.VISIBLE);
            }
        } else {
            // Normal・Guideモード以外では、すべて非表示
            mSearchView.setVisibility(View.INVISIBLE);
            if (null != mInfoLayout) {
                mInfoLayout.setVisibility(View.INVISIBLE);
            }

            mInfoImageAnimator.setImageVisibility(View.INVISIBLE);
            mCharaRingAnimator.setRingVisibility(View.INVISIBLE);
        }

        // Size is recalculated on every mode change, because GUIDE in landscape narrows the
        // fragment.
        updateFragmentSize();

    } // updateDispMode


    /**
     * フラグメント全体のサイズを設定する
     */
    public final void updateFragmentSize() {

        final Context context = requireActivity().getApplicationContext();

        Point size = CommonUtil.getDisplaySizeForOrientation(context);
        // No display size means the layout is left unchanged.
        if (null == size) {
            return;
        }

        Logger2.debug("setFragmentSize",    "width: " + size.x
                + ", height: " + size.y);

        // ガイド画面の横向き時はガイド側の幅を除く
        int required_otherObjWidth = 0;

        if (DirectionConditions.AppScreen.GUIDE == globals.getScreenMode() ) {

            // Only in landscape does the guide fragment sit beside this one; its side width in dp
            // is turned into px and taken off this fragment's width, so a 1920 px display with a
            // 600 px side gives 1320 px.
            if ( ! CommonUtil.isPortrait(context) ) {

                FragmentGuide fg = ((MainActivity) requireActivity()).getFragmentGuide();
                if (null != fg) {
                    required_otherObjWidth = CommonUtil.dpToPx(globals, fg.getSideObjWidthDp());
                }
            }
        }

        FrameLayout root = 		rootView.findViewById(R.id.fragment_main_root_layout);
        // These current sizes are read only for the log line below.
        int mainLayout_height = root.getHeight();
        int mainLayout_width = root.getWidth();

        // Height is always the full display height; only the width is reduced.
        FrameLayout.LayoutParams mainLayout_params =	new FrameLayout.LayoutParams(size.x - required_otherObjWidth, size.y);

        Logger2.debug("setFragmentSize",	"width: " + mainLayout_width + ", height: " + mainLayout_height);

        root.setLayoutParams(mainLayout_params);

        float backX = 0;
        float backY = 0;

        // The root is pinned to the top-left so the reduced width leaves the right side free for
        // the guide.
        root.setX(backX);
        root.setY(backY);

        Logger2.debug("setFragmentSize", "X:0, Y:0, heightOtherObj:0, widthOterObj:" + required_otherObjWidth);

    } // updateFragmentSize



    /**
     * メニューボタンの活性/非活性
     */
    public void setMenuEnabled(boolean enable) {

        // A disabled menu button is also dimmed to 20 % opacity so the state is visible.
        if (enable) {
            mInfoMenuButton.setEnabled(true);
            mInfoMenuButton.setAlpha(1f);
        } else {
            mInfoMenuButton.setEnabled(false);
            mInfoMenuButton.setAlpha(0.2f);
        }
    } // setMenuEnabled



    /**
     * 案内テキストをリストに追加
     */
    public void addInfoTexts(int OffPoint ,List<Integer> codeList, List<String> textList) {

        // Loops over the text list and reads codeList at the same index, so codeList must be at
        // least as long as textList.
        for (int i = 0; i < textList.size(); i++) {

            Logger2.debug("MAPLUS VOICE","#### setTextforInfomationView: code: " +
                    String.valueOf(codeList.get(i)) + "  text: " + textList.get(i));

            HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
            // Each map holds exactly one entry, which showNextInfoText relies on when it reads
            // only the first entry.
            hashMap.put(codeList.get(i)+OffPoint, textList.get(i));

            synchronized (this) {
                // After releaseViews has nulled the queue, a late fetch thread logs an error and
                // its text is dropped.
                if (null != mInfoTextList) {
                    mInfoTextList.offer(hashMap);
                } else {
                    Logger2.error("FragmentMain","setTextforInfomationView: fatail error! mInfoTextList is null !!!!!!!!!!!!!!!!!!!!");
                }
            }
        }

    } // addInfoTexts



    /**
     * ガイド中断
     */
    public void stopGuideInfoPlay() {

        // Stops the audio first, then clears the bubble, which returns to the idle animation only
        // when the queue is empty.
        globals.getRouteSetting().resetAudio();
        globals.getRouteSetting().stopSound();

        // 情報ビューのリセットを行う
        try {
            // Errors from resetting the view are logged and swallowed, so stopping audio never
            // fails because of the view.
            resetInfoView();
        } catch (Exception cie) {
            Logger2.error("FragmentMain","stopGuideInfoPlay:clearInfomationView() Error!: "
                    + cie.toString());
        }
    } // stopGuideInfoPlay



    /**
     * Same audio stop as stopGuideInfoPlay but leaves the bubble text and animation untouched.
     */
    public void resetGuidePlayback() {

        globals.getRouteSetting().resetAudio();
        globals.getRouteSetting().stopSound();
    }



    /**
     * 案内情報の表示（アニメーション、キャラ釣り出し）
     *
     * @param code 音声案内コード
     */
    public void showNextInfoText(Integer code) {
        // 案内情報リストからの取得
        HashMap<Integer,String> hashMap = null;
        // Starts as an empty string, so when no entry matches, the split below gives one part and
        // the character animation for code 0 plays with an empty bubble.
        String textAppend = "";
        // Polls from the front and discards every entry whose key differs from the requested code;
        // with no match the whole queue is emptied.
        while(true) {
            synchronized (this) {
                hashMap = mInfoTextList.poll();
            }
            if (null == hashMap) {
                break;
            }
            Iterator<Map.Entry<Integer, String>> iterator =
                    hashMap.entrySet().iterator();
            // Each map has a single entry, so the first entry is the only one to compare.
            Map.Entry<Integer,String> entry = iterator.next();
            if (code.intValue() == entry.getKey().intValue()) {
                textAppend = hashMap.get(code);
                break;
            }
        }
        if (null == textAppend) {
            // 該当する案内文字列がなかった場合
            mInfoImageAnimator.playAnimation(0);
        } else {
            // The limit of 2 splits only at the first comma, so commas inside the spoken text stay
            // in the second part.
            String[] codeAndText = textAppend.split(",", 2);

            if (2 <= codeAndText.length) {
                try {
                    // 案内情報画像アニメーションの設定
                    mInfoImageAnimator.playAnimation(Integer.parseInt(codeAndText[0]));
                    textAppend = codeAndText[1];
                } catch (Exception cie) {
                    // If the prefix is not a number, textAppend still holds the whole string, so
                    // the full line with its prefix is shown and animation 0 plays.
                    Logger2.error("Serif Error!","Serif include illeagal comma！ ParseInt Error!!! --> parse： " + codeAndText[0]);
                    mInfoImageAnimator.playAnimation(0);
                }

                // Removes every CRLF pair, not only a trailing one.
                textAppend = textAppend.replace("\r\n", "");
            }
            else {
                // 該当する案内文字列がなかった場合
                mInfoImageAnimator.playAnimation(0);
            }
        }

        // ダイアログ表示文字列の設定
        if (null != mInfoTextView) {
            mInfoTextView.setText(textAppend);
        }
    } // showNextInfoText



    /********************************************************************************
     *  Lifecycle methods
     ********************************************************************************/

	@Override
	public void onClick(View v) {

        // One listener serves all the buttons; createLayout registered this fragment on each of
        // them.
        switch (v.getId()) {

            case R.id.fragment_main_btn_route_edit:
            {
                MainActivity activity = (MainActivity) requireActivity();
                activity.showRouteEdit();
                break;
            }

            //検索バー
            case R.id.fragment_main_btn_searchBar:{
                MainActivity activity = (MainActivity) requireActivity();
                activity.getSearchFragment().showAnimated( 0 );
                break;
            }

            // キャラクター押下
            case R.id.fragment_main_layout_info_image: {
                onCharaTapped();
                break;
            }
            //キャラちゃんを非表示に変更する
            case R.id.fragment_main_layout_info_textView:{
                // Tapping the bubble text hides it and the ring and shows the mini character
                // button; the character image itself stays visible.
                if (null != mInfoLayout) {
        			mInfoLayout.setVisibility(View.INVISIBLE);
        		}

        		mMiniCharaButton.setVisibility(View.VISIBLE);

                mCharaRingAnimator.setRingVisibility(View.INVISIBLE);
        		// Cleared so that updateDispMode will not show the bubble again on a later mode
        		// change.
        		mInfoVisible = false;
                break;
            }

            //メニューボタン
            case R.id.fragment_main_layout_info_btn_menu: {

                MainActivity activity = (MainActivity) requireActivity();
                activity.getMenuFragment().slideMenu(true);
                break;
            }

            // Reverses the bubble tap: the bubble, ring and character come back and the mini
            // button hides.
            case R.id.fragment_main_btn_miniChara: {
                if (null != mInfoLayout) {
        			mInfoLayout.setVisibility(View.VISIBLE);
        		}

        		mMiniCharaButton.setVisibility(View.INVISIBLE);

        		mCharaRingAnimator.setRingVisibility(View.VISIBLE);

                if (null != mInfoImageAnimator) {
                    mInfoImageAnimator.setImageVisibility(View.VISIBLE);
                }

                mInfoVisible = true;
                break;
            }
		}

	} // onClick



	/**
	 * 画面回転時の呼び出し（）
	 */
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {

	    Logger2.debug("FragmentMain", "onConfigurationChanged called!");
		super.onConfigurationChanged(newConfig);

		// Reapplies visibility and recomputes the size, since the display width and the guide side
		// width depend on orientation.
		updateDispMode();
	} // onConfigurationChanged



    @Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        // Set in onCreate so the layout id is in place before onCreateView runs.
        layoutResId = R.layout.fragment_main;

	} // onCreate



	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// createLayout reads rootView, so the super call has to come first.
		super.onCreateView(inflater, container, savedInstanceState);

		globals.trackScreen("Main");

        createLayout();

		return rootView;
	} // onCreateView


	/**
	 * フラグメントの破棄
	 */
    @Override
	public void onDestroy() {

		super.onDestroy();

	} // onDestroy



    @Override
    public View createLayout() {

        mSearchView = rootView.findViewById(R.id.fragment_main_layout_search);

        mInfoMenuButton = rootView.findViewById(R.id.fragment_main_layout_info_btn_menu);
        mInfoMenuButton.setOnClickListener(this);
        // The fragment is also the touch listener for the menu, route-edit and search bar views.
        mInfoMenuButton.setOnTouchListener(this);

        MainActivity activity = (MainActivity) requireActivity();

        // Copies the activity's current menu state, so the button starts enabled or dimmed to
        // match.
        if (activity.isMenuEnabled()) {
            setMenuEnabled(true);
        } else {
            setMenuEnabled(false);
        }

        mInfoLayout = rootView.findViewById(R.id.fragment_main_layout_info);

        mRouteEditButton = rootView.findViewById(R.id.fragment_main_btn_route_edit);
        mRouteEditButton.setOnClickListener(this);
        mRouteEditButton.setOnTouchListener(this);

        mInfoTextView = rootView.findViewById(R.id.fragment_main_layout_info_textView);
        if(null !=  mInfoTextView) {
            mInfoTextView.setOnClickListener(this);
        }

        // デバッグ用にログ表示を行う
        debugView = rootView.findViewById(R.id.fragment_main_layout_debugView);
        if (null != debugView) {
            debugView.setVisibility(View.INVISIBLE);
        }

        // Built before onSetup, which immediately starts the default animation through it.
        mInfoImageAnimator = new InfoImageAnimator(rootView);

        View imageView = rootView.findViewById(R.id.fragment_main_layout_info_image);
        imageView.setOnClickListener(this);

        mCharaRingAnimator = new CharaRingAnimator(rootView);

        mSearchBar = rootView.findViewById(R.id.fragment_main_btn_searchBar);
        mSearchBar.setOnClickListener(this);
        mSearchBar.setOnTouchListener(this);

        mMiniCharaButton = rootView.findViewById(R.id.fragment_main_btn_miniChara);
        if (null != mMiniCharaButton) {
            mMiniCharaButton.setOnClickListener(this);
            // Starts hidden, because the bubble is visible at first; onClick swaps the two.
            mMiniCharaButton.setVisibility(View.INVISIBLE);
        }

        // 初期化
        synchronized (this) {
            // Created before onSetup and resetInfoView, since resetInfoView reads the queue's
            // size.
            mInfoTextList = new LinkedList<>();
        }

        // 各種設定
        onSetup();

        // The queue is empty here, so this clears the text and plays the idle animation a second
        // time after onSetup.
        resetInfoView();

        return rootView;

    } // createLayout



    @Override
    public void releaseViews() {

        mSearchBar = null;
        mRouteEditButton = null;
        mInfoLayout = null;
        mMiniCharaButton = null;
        mInfoTextView = null;
        mInfoMenuButton = null;

        mInfoImageAnimator = null;
        synchronized (this) {
            // Cleared and nulled under the lock so a fetch thread sees either the live queue or
            // null, never a half-released one.
            mInfoTextList.clear();
            mInfoTextList = null;
        }

        // リングアニメ停止
        mCharaRingAnimator.resetRing();
        mCharaRingAnimator = null;

        debugView = null;
    } // releaseViews



    @Override
    public boolean handleBack() {

		return false;
	}

} // FragmentMain
