/*
 * Shows a centered popup with a WebView loading pendingUrl and an OK button. Pressing OK either
 * closes the popup or, when no review answer is stored and the use count is a multiple of five,
 * hides it and shows a review prompt. Any answer to that prompt, or cancelling it, closes the
 * fragment. The background size is recomputed from the dp constants on creation and on each
 * configuration change while the fragment is added. On destroy, UrlSchemeManager is asked to run
 * any scheme it can.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import urlscheme.UrlSchemeManager;
import app.ui.AlertDialogFragment;
import app.ui.BaseWebFragment;
import app.util.CommonUtil;

import jp.co.cysaren.maplusPlus.R;

public class NotificationFragment
extends BaseWebFragment
implements View.OnClickListener
{

	/**
	 * Size used in portrait, in dp.
	 */
	public static int defaultWidthDp = 410;
	public static int defaultHeightDp = 330;
	/**
	 * Size used in any orientation that CommonUtil.isPortrait does not report as portrait.
	 */
	public static int smallWidthDp = 300;
	public static int smallHeightDp = 480;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@androidx.annotation.NonNull
	@Override
	public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_notification, container, false);
		View v = rootView.findViewById(R.id.fragment_notification_view_bg);
		v.setBackgroundResource(R.drawable.img_bg_map_popup);

		// ok
		v = (Button) rootView.findViewById(R.id.fragment_notification_btn_ok);
		v.setBackgroundResource(R.drawable.btn_map_popup_ok);
		v.setOnClickListener(this);
		v.setOnTouchListener(this);

		updateBackgroundLayout();

		webView = (WebView) rootView.findViewById(R.id.fragment_notification_webView);


		webView.loadUrl(pendingUrl);

		super.onCreateView(inflater, container, savedInstanceState);
		globals.trackScreen("Notification");
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UrlSchemeManager m = UrlSchemeManager.getInstance();
		// Every destroy asks UrlSchemeManager to run a scheme if possible, and the returned flag
		// is only logged.
		boolean is_executed = m.executeSchemeIfPossible();

		app.util.Logger2.debug("FragmentNotification.onDestroy", "[2022 intent]: isIntentExecutable result: " + is_executed);
	}

	@Override
	public View createLayout()
	{
		return rootView;
	}

	@Override
	public void releaseViews()
	{

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{

			case R.id.fragment_notification_btn_ok:
				// ダイアログ表示（レビューダイアログ）
				if( true == shouldShowReviewDialog() ){
					// The popup is hidden rather than closed so it stays the review dialog's
					// target; onItemClicked or onDialogCancelled closes it.
					rootView.setVisibility(View.INVISIBLE);
				}else{
                    closeFragment(this);
				}
				break;

		}
	}

	@Override
	public void onConfigurationChanged(@androidx.annotation.NonNull Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		if (isAdded())
		{
			updateBackgroundLayout();
		}
	}

	/**
	 * Picks the portrait or landscape dp pair, converts it to pixels with the activity's density,
	 * and applies it centered to the background view. In portrait the values are 410 and 330 dp.
	 */
	public final void updateBackgroundLayout()
	{
		int width = defaultWidthDp;
		int height = defaultHeightDp;

		if (!CommonUtil.isPortrait(getActivity().getApplicationContext()))
		{
			width = smallWidthDp;
			height = smallHeightDp;
		}

		width = CommonUtil.dpToPx(getActivity().getApplicationContext(), width);
		height = CommonUtil.dpToPx(getActivity().getApplicationContext(), height);

		int gravity = Gravity.CENTER;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height,
																	   width);
		params.gravity = gravity;

		View v = rootView.findViewById(R.id.fragment_notification_view_bg);
		v.setLayoutParams(params);
	}

	public void showReviewDialog() {

		// ダイアログ表示（レビューダイアログ）
		AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder();
		Bundle bundle = new Bundle();
		builder.setParams(bundle);
		builder.setTargetFragment(this, 0);
		builder.setTitle(getText(R.string.please_review_title).toString());
		builder.setMessage(getText(R.string.please_review_message).toString());
		builder.setPositiveButtonId(R.string.common_dlg_btnstr_yes);
		builder.setNegativeButtonId(R.string.common_dlg_btnstr_later);
		builder.setNeutralButtonId(R.string.common_dlg_btnstr_no);
		AlertDialogFragment dialog = builder.build();
		dialog.show(parentFragmentManager, getText(R.string.please_review_title).toString());
	}

	/**
	 * レビューダイアログ表示可否の判定
	 */
	public final boolean shouldShowReviewDialog() {
		boolean result = false;
		// 既に表示確認が済みの場合は表示しない
		int reviewed = globals.getPlaceSearch().isReview();
		// A stored answer of Yes or No sets this to 1; Later stores nothing, so the value stays 0
		// and the prompt can come back.
		if ( 0 == reviewed) {
			// 回数が5の倍数の場合表示する
			int count = globals.getPlaceSearch().getUseCount();
			// Counts of 5, 10 or 15, and also 0, show the prompt; a count of 7 goes straight to
			// closing.
			if (0 == (count % 5)) {
                showReviewDialog();
                result = true;
            }
        }
		return result;
	}



	@Override
	public void onItemClicked(String tag, Bundle Bundle, int id, boolean value) {

		// Any exception, for example from opening the store link, is logged, and the popup
		// is then closed.
		try {
			if (tag.equals(getText(R.string.please_review_title))) {
				switch (id) {
					// Yes and No both store 1 and save it so the prompt never returns; Yes also
					// opens the store page. Later changes nothing.
					case DialogInterface.BUTTON_POSITIVE ://yes
						globals.getPlaceSearch().setReview(1);
						globals.getPlaceSearch().save();
						// ストアのアプリページを表示
						String url = "https://play.google.com/store/apps/details?id=jp.co.cysaren.maplusPlus";
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						break;

					case DialogInterface.BUTTON_NEUTRAL://no
						globals.getPlaceSearch().setReview(1);
						globals.getPlaceSearch().save();
						break;

					case DialogInterface.BUTTON_NEGATIVE://Later
						break;
				}
				// Any button of the review prompt, including Later, closes the popup.
				closeFragment(this);
			}
		}
		catch(Exception e)
		{
            app.util.Logger2.error("FragmentNotification", "Exception on ReviewDialog onClick! : " + e);
            closeFragment(this);
        }
	}

	/** Back on the review prompt closes the popup as its buttons do. */
	@Override
	public void onDialogCancelled(String tag, Bundle params) {
		closeFragment(this);
	}
}
