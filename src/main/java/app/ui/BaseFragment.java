/*
 * Abstract base for the app's fragments. It holds the inflated root view, the parent
 * FragmentManager and the application Globals, which are set in onCreateView and cleared in
 * onDestroy. Subclasses set layoutResId before onCreateView so the layout gets inflated, build
 * their views in createLayout, drop them in releaseViews and answer back presses in handleBack.
 * The transaction helpers, toasts and voice input all use those fields, so they only work between
 * onCreateView and onDestroy. Touch and long-click callbacks give pressed views a small offset and
 * a selection background.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

import app.util.CommonUtil;
import app.util.Logger2;

/**
 * Fragmentの基底クラス
 * 共通機能を定義する
 */
public abstract class BaseFragment extends Fragment
		implements View.OnLongClickListener, View.OnTouchListener, AlertDialogFragment.DialogCallback {

	//region View
	public static final Point touchOrigin = new Point();//タッチ座標
	public static final Point touchOffset = new Point(4, 4);//乗せるオフセット
	public View rootView = null;
	/**
	 * -1 means no layout: onCreateView inflates nothing and onConfigurationChanged does not
	 * rebuild the view.
	 */
	public int layoutResId = -1;//表示するレイアウト(Fragmentごと設定する)
	//endregion;

	//region Param
	public FragmentManager parentFragmentManager = null;
	public Globals globals;
	public static int timeoutMillis = 3000;
	public ActivityResultLauncher<Intent> voiceInputLauncher;
	//endregion;

	/*==============
	必須仮想関数
	===============*/
	/**
	 * 画面の表示を行う.
	 * レイアウトファイルの読み込み.画面の要素の設定を行う.
	 */
	public abstract View createLayout();

	/**
	 * 各種リソースの解放を行う.
	 * 参照を全て解除すること
	 */
	public abstract void releaseViews();

	/**
	 * 戻る操作の処理を行う
	 *
	 * @return 処理したら、true
	 */
	public abstract boolean handleBack();

	//region Utilities
	public void showToast(int resId) {
		showToast(getText(resId), Toast.LENGTH_LONG);
	}

	public void showToast(CharSequence text, int duration) {
		// The toast uses the application context and appears only when CommonUtil reports the app
		// in the foreground with the screen on; otherwise the message is dropped silently.
		if (CommonUtil.isAppForegroundScreenOn(globals)) {
			Toast.makeText(globals, text, duration).show();
		}
	}

	public void toggleKeyboard(Context context, View view, boolean showKey) {
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only the hide path below checks view and its window token, logging and returning when
		// either is missing; a detached view has no token.
		if (showKey) {
			inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED); // キーボードを表示
		} else {
			if (view == null) {
				Logger2.error("InputMethodEditorVisible", "view is null!");
				return;
			}
			IBinder windowToken = view.getWindowToken();
			if (windowToken == null) {
				Logger2.error("InputMethodEditorVisible", "view.getWindowToken() is null!");
				return;
			}
			inputManager.hideSoftInputFromWindow(windowToken, 0); // キーボードを非表示
		}
	}

	/**
	 * タッチした位置に表示するview位置設定する
	 */
	public static void dragView(View view, MotionEvent event) {
		Logger2.debug("onButtonClickAction", " event = " + event.getAction());
		// Example: a view at left 100, top 200 moves to 104, 204 on ACTION_DOWN and returns to
		// 100, 200 on the first move, up, outside or cancel event, so the offset lasts only while
		// the finger rests. touchOrigin is static, so all instances share one saved position.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchOrigin.set(view.getLeft(), view.getTop());
				view.setLeft(touchOrigin.x + touchOffset.x);
				view.setTop(touchOrigin.y + touchOffset.y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_MOVE:
				view.setLeft(touchOrigin.x);
				view.setTop(touchOrigin.y);
				break;
		}
	}

	public void setRootVisible(boolean visible) {
		// INVISIBLE keeps the root's space in the layout, unlike GONE; rootView must already be
		// inflated.
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			rootView.setVisibility(View.INVISIBLE);
		}
	}

	public int dpToPx(float dp) {
		return CommonUtil.dpToPx(requireContext(), dp);//換算
	}

	public int pxToDp(float px) {
		return CommonUtil.pxToDp(requireContext(), px);//換算
	}

	public Drawable loadDrawable(String skinName) {
		return CommonUtil.loadSkinDrawable(skinName);
	}
	//endregion;

	/**
	 * フラグメントの追加
	 *
	 * @param viewId   Fragmentの入れ物となるView
	 * @param fragment Fragment
	 * @param animMode see
	 *                 androidx.fragment.app.FragmentTransaction.setTransition(int transition);
	 */
	public void addFragment(int viewId, Fragment fragment, int animMode) {
		// Already-added fragments are skipped because adding one twice would throw.
		// parentFragmentManager is only set from onCreateView until onDestroy, hence the null
		// check; the commit runs asynchronously.
		if (!fragment.isAdded()) {
			if (parentFragmentManager != null) {
				parentFragmentManager
						.beginTransaction()
						.add(viewId, fragment)
						.setTransition(animMode)
						.commit();
			} else {
				Logger2.error("BaseFragment", "Fatal Error! addFragment:mFm is null");
			}
		}
	}

	public void addFragmentToContainer(Fragment fragment) {
		addFragment(R.id.fragment_container, fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
	}

	public Fragment findFragment(int id) {
		// Calling this before onCreateView or after onDestroy throws NullPointerException, because
		// parentFragmentManager is null then.
		return parentFragmentManager.findFragmentById(id);
	}

	/**
	 * Fragmentの削除
	 *
	 * @param fragment Fragment
	 * @param animType Animation
	 * @return true/Success
	 */
	public boolean removeFragment(Fragment fragment, int animType) {
		// True only when a remove transaction was committed; a fragment that is not added, or any
		// exception from the transaction, gives false.
		boolean result = false;
		try {
			if (fragment.isAdded()) {
				parentFragmentManager.beginTransaction()
						.setTransition(animType)
						.remove(fragment)
						.commit();
				result = true;
			} else {
				Logger2.debug("iwa", "closeFragment:fragment.isAdded false");
			}
		} catch (Exception e) {
			Logger2.error("BaseFragment::closeFragment", e.toString());
		}
		return result;
	}

	public boolean closeFragment(Fragment fragment) {
		Logger2.debug("closeFragment", "closeFragment called fragment:" + fragment.toString());
		return removeFragment(fragment, FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
	}

	//region ContextUse
	public void registerVoiceInput() {
		// The guard keeps a single registration per instance. AndroidX only accepts
		// registerForActivityResult early in the lifecycle, so call this during initialization
		// such as onCreate, before startVoiceInput.
		if (voiceInputLauncher == null) {
			voiceInputLauncher =
					registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onVoiceResult);
		}
	}

	//region VoiceInput
	public final void onVoiceResult(ActivityResult result) {
		// Cancelled recognition or a result without data never reaches onVoiceInputResult; the
		// method is final, so subclasses only see successful results.
		if (result.getResultCode() == Activity.RESULT_OK) {
			Intent intent = result.getData();
			if (intent != null) {
				onVoiceInputResult(intent);
			}
		}
	}

	public void onVoiceInputResult(@NonNull Intent data) {
	}

	public void startVoiceInput() {
		if (voiceInputLauncher == null) {
			Logger2.error("BaseFragment",
					"voiceInputStart() Error! voiceInputResult is null! if you would like to use " +
							"voiceInputActivity, it need to call setVoiceInputResultInstance() before");
		} else {
			// The request uses the free-form language model with the search prompt; if launch
			// throws, for example because no activity handles speech recognition, a toast is shown
			// instead.
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.search_voice_input));
			try {
				voiceInputLauncher.launch(intent);
			} catch (Exception e) {
				showToast(R.string.error_intent_voice_input);
			}
		}
	}
	//endregion;
	//endregion;

	/**
	 * Alert要素のタップをハンドルする仮想関数
	 *
	 * @param requestTag リクエストタグ
	 * @param itemTag    アイテムタグ
	 */
	@Override
	public void onItemClicked(String requestTag, Bundle b, int itemTag, boolean isDirectLink) {

	}

	/**
	 * Alertのキャンセルをハンドルする
	 *
	 * @param requestTag リクエストタグ
	 */
	@Override
	public void onDialogCancelled(String requestTag, Bundle b) {

	}

	/*==============
	lifecycle
	===============*/
	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Without a layout id there is nothing to re-inflate. Views are released first so
		// subclasses drop references to the old views before they are removed.
		if (-1 != layoutResId) {
			releaseViews();//各種オブジェクトの解放
			ViewGroup parent = (ViewGroup) getView();//再配置
			if (parent != null) {
				parent.removeAllViews();//一度削除
				// inflate with a non-null root attaches the layout to it and returns that root, so
				// rootView now refers to the fragment's own view rather than to the layout's top
				// view as after onCreateView.
				rootView = ((LayoutInflater) requireActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(layoutResId, (ViewGroup) getView());
				createLayout();//再取得
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance, and with it these fields, is kept across activity recreation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// These are set here, not in onCreate, so every helper that uses globals or
		// parentFragmentManager needs onCreateView to have run.
		globals = (Globals) requireActivity().getApplicationContext();
		parentFragmentManager = getParentFragmentManager();
		if (-1 != layoutResId) {
			// Attach is false, so the caller decides where rootView goes; subclasses such as
			// BaseWebFragment return rootView themselves.
			rootView = inflater.inflate(layoutResId, container, false);//初回時読み込み
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		rootView = null;
		parentFragmentManager = null;
		globals = null;
		voiceInputLauncher = null;
		// releaseViews runs after rootView, globals and the launcher are cleared, so
		// implementations cannot rely on them.
		releaseViews();//各種オブジェクトの解放
	}

	@Override
	public boolean onLongClick(View v) {
		v.setBackgroundResource(R.color.color_view_select);//選択時色
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		dragView(view, event);
		// Returning false lets the view keep handling the event after the drag offset is applied.
		return false;
	}

	public boolean isScreenHeightNormal(int activityHeight) {
		boolean result = true;
		Point size = CommonUtil.getDisplaySize(requireContext());
		Logger2.debug("Layout", "judgeScreenHeightNormal device size x:" + pxToDp(size.x) + ", y:" + pxToDp(size.y)
				+ ", heightDp: " + activityHeight);
		// Both values are in dp. Example: if pxToDp gives 640 for the display height, an activity
		// height of 600 (diff 40) counts as normal, while 580 (diff 60) exceeds the 50 dp
		// tolerance and returns false with a warning.
		int diff = pxToDp(size.y) - activityHeight;
		int tol = 50;
		if (Math.abs(diff) > tol) {
			result = false;
			Logger2.warn("Layout", "judgeScreenHeightNormal Abnormal Diff! : " + diff);
		}
		return result;
	}

	public abstract void onSetup();
}
