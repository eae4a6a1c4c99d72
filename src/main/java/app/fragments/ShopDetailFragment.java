/*
 * Shows one shop item's detail screen and lets the user buy, use, re-download or preview it.
 * onCreate reads the item's display mode and the billing manager's owned SKUs to choose between
 * the subscription layout and the regular layout, recording the choice in layoutResId and
 * isSbscLayout. createLayout then binds only that layout's views and calls updateItemLayout or
 * updateSbscLayout to fill them. Taps go through onClick, which sends purchases to purchaseItem
 * and sample previews to playSample, which builds a MediaPlayer on a worker thread. Loaded
 * background images are kept in Drawable fields so a later layout pass reuses them instead of
 * loading again; setItem must run before onCreate.
 */
package app.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;

import app.util.AudioPlayer;
import app.util.CommonUtil;
import app.util.Logger2;
import app.util.PreloadImageLoader;

import app.intent.SkinItem;
import app.intent.WebApi;

import app.skin.download.SkinDownloader;

import app.ui.AlertDialogFragment;
import app.ui.BaseBillingActivity;
import app.ui.BaseFragment;
import app.ui.ProgressDialogFragment;
import app.ui.ShopItemArrayAdapter;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.FragmentMain;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import billing.BillingManager;

/**
 * One instance serves as the click listener for every button and link on both layouts, and onClick
 * tells them apart by view id.
 */
public class ShopDetailFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Static, so every instance shares it: playSample stores the URL here just before starting its
	 * thread, and the thread reads it back when it creates the player.
	 */
	public static String pendingSampleUrl = "";

	/**
	 * Read without a null check in onCreate, onCreateView and createLayout, so setItem must supply
	 * it before the fragment is created; onDestroy sets it back to null.
	 */
	public SkinItem item = null;

	/**
	 * Filled by createLayout from rootView. Only the views that belong to the chosen layout are
	 * looked up, so the regular-only and subscription-only fields stay null on the other layout.
	 */
	public ImageView bgImage = null;
	public ImageView copyrightImage = null;
	public TextView charaNameView = null;
	public TextView cvNameView = null;
	public TextView priceView = null;
	public TextView infoView = null;
	public Button sampleNaviButton = null;
	public Button sampleInfoButton = null;
	public Button buyPayButton = null;
	public Button buyPointButton = null;
	public Button buyFreeButton = null;
	public Button buyUseButton = null;
	public Button buyUsingButton = null;
	public TextView redownloadView = null;
	public TextView transactionsView = null;
	public ImageView otherImage = null;
	public Button sbscDetailButton = null;
	public TextView sbscAgreementView = null;
	public TextView sbscRestoreView = null;

	/**
	 * Images that PreloadImageLoader callbacks deliver are cached here, one slot per orientation,
	 * and the update methods use a cached image instead of loading it again.
	 */
	public Drawable portraitBg = null;
	public Drawable landscapeBg = null;
	public Drawable copyrightBg = null;
	public Drawable portraitOtherBg = null;
	public Drawable landscapeOtherBg = null;

	/**
	 * Created on playSample's worker thread and cleared only through releasePlayer, which also
	 * hands back audio focus.
	 */
	public MediaPlayer mediaPlayer = null;
	public ProgressDialogFragment stateHolder = null;	// 状態ホルダー

	public boolean isSbscTab = false;	// サブスクタブ選択時true
	public String skuType = null;		// SKUタイプ
	public boolean isSbscLayout = false;	// サブスク用レイアウトを表示するときtrue
	public boolean isSbscOwned = false;		// サブスク購入済みのときtrue
	public BillingManager billing = null;		// 課金処理
	public List<String> ownedSkus = null;		// 購入済みのSKU
	public Purchase helper = null;

	/**
	 * purchaseType 0 (free) and 2 (daily points) both ask the server for a download key with the
	 * user id and item pid. Type 1 starts the billing flow through the hosting
	 * BaseBillingActivity. On the subscription tab it charges the first subscription pid: the
	 * subscription layout passes the subscription price and an empty extra, and the regular layout
	 * passes needPrice and the item pid. Returns true for 0, 1 and 2 and false for any other
	 * value.
	 */
	public final boolean purchaseItem(final int purchaseType) {
		boolean isPurchase = false;

		switch (purchaseType) {
		case 0: // 無料商品
			WebApi.requestDownloadKey(this.getActivity(), globals.getPlaceSearch().getUserId(), purchaseType, item.pid, null, null, null);
			isPurchase = true;
			break;
		case 1: // 有料商品
		{
			// 購入処理
			if (isSbscTab) {
				// サブスク購入
				if (isSbscLayout) {
					((BaseBillingActivity) this.getActivity()).startItemPurchase(
							item.firstSubscriptionPid,
							Integer.toString(globals.getPlaceSearch().getUserId()),
							item.subscriptionItem.price,
							"");
					isPurchase = true;
				} else {
					((BaseBillingActivity) this.getActivity()).startItemPurchase(
							item.firstSubscriptionPid,
							Integer.toString(globals.getPlaceSearch().getUserId()),
							item.needPrice,
							item.pid);
					isPurchase = true;
				}
			} else {
				// 有料商品の購入
				((BaseBillingActivity) this.getActivity()).startItemPurchase(
						item.pid,
						Integer.toString(globals.getPlaceSearch().getUserId()),
						item.needPrice,
						"");
				isPurchase = true;
			}
		}
		break;

		case 2: // デイリーポイント
			WebApi.requestDownloadKey(this.getActivity(), globals.getPlaceSearch().getUserId(), purchaseType, item.pid, null, null, null);
			isPurchase = true;
			break;
		}

		// Runs for every purchaseType, including values that match no case, so this screen always
		// closes right after the request is issued.
		refreshPurchaseState();
		return isPurchase;
	}
	/**
	 * Also called from playSample's worker thread. The null check covers a fragment that has
	 * already been detached.
	 */
	public final void closeProgressDialog() {
		Logger2.debug("ProgressDialog SampleVoicePlay", "closeDialog start");
		MainActivity main = (MainActivity) getActivity();
		if (main != null) {
			main.dismissProgressDialog();
		}
		Logger2.debug("ProgressDialog SampleVoicePlay", "closeDialog end");
	}

	/**
	 * Removes the activity's current fragment and then closes this one. The activity is cast and
	 * used without a null check, so the fragment must still be attached.
	 */
	public final void refreshPurchaseState() {
		MainActivity activity = (MainActivity) this.getActivity();
		BaseFragment fragment = activity.getCurrentFragment();

		this.removeFragment(fragment, 0);
		this.closeFragment(this);
	}

	/**
	 * Reports false when there is no player. An exception from isPlaying, which MediaPlayer throws
	 * for a player in an invalid state, is logged and also reported as false.
	 */
	public boolean isSamplePlaying() {
		boolean isPlay = false;
		if (mediaPlayer != null) {
			try {
				isPlay = mediaPlayer.isPlaying();
			} catch (Exception e) {
				Logger2.error("FragmentShopDetail", "isPlaySampleVoice mMediaPlayer.isPlaying() Error! : " + e);
			}

		}


		return isPlay;
	}

	// 購入済み
	public void showOwnedState(String pid) {
		// Called from outside this screen, so it may arrive after the fragment has left its
		// activity; the views are not touched in that case.
		if (!isAdded()) {
			return;
		}
		// The subscription layout never binds the regular buy buttons, so those fields would be
		// null here.
		if (isSbscLayout) {
			return;
		}

		// Only the notice for this screen's item changes the buttons; notices for other pids are
		// ignored.
		if (item.pid.equals(pid)) {
			this.buyUseButton.setVisibility(View.VISIBLE);
			this.redownloadView.setVisibility(View.VISIBLE);

			this.buyPayButton.setVisibility(View.GONE);
			this.buyPointButton.setVisibility(View.GONE);
			this.buyFreeButton.setVisibility(View.GONE);
			this.buyUsingButton.setVisibility(View.GONE);
			this.transactionsView.setVisibility(View.GONE);
		}
	}

	// ダウンロード中
	public void showDownloadingState(String pid) {
		// Same guards as showOwnedState: no change after detach or on the subscription layout.
		if (!isAdded()) {
			return;
		}
		if (isSbscLayout) {
			return;
		}

		// While the download runs only the re-download link stays visible, and every buy and use
		// button is hidden.
		if (item.pid.equals(pid)) {
			this.redownloadView.setVisibility(View.VISIBLE);

			this.buyUseButton.setVisibility(View.GONE);
			this.buyPayButton.setVisibility(View.GONE);
			this.buyPointButton.setVisibility(View.GONE);
			this.buyFreeButton.setVisibility(View.GONE);
			this.buyUsingButton.setVisibility(View.GONE);
			this.transactionsView.setVisibility(View.GONE);
		}
	}

	/**
	 * Must be called before the fragment is created, because onCreate reads the item right away.
	 */
	public void setItem(SkinItem item) {
		this.item = item;
	}

	/**
	 * "skin0000" uses bundled backgrounds and never shows price or sample buttons. Other items
	 * load images from item.backImage.
	 */
	public final void updateItemLayout() {
		// onDestroy nulls the item, so a late call does nothing.
		if (item == null) {
			return;
		}
		if (item.pid.equals("skin0000")) {
			if (true == CommonUtil.isPortrait(globals)) {
				bgImage.setImageResource(R.drawable.img_bg_shopdetail_default);
			} else {
				bgImage.setImageResource(R.drawable.img_bg_shopdetail_h_default);
			}
			// The skin whose number equals the active voice id shows the in-use button; any other
			// skin shows the use button.
			if (item.getSkinNumber() == globals.getRouteSetting().getVoiceId()) {
				buyUsingButton.setVisibility(View.VISIBLE);
			} else {
				buyUseButton.setVisibility(View.VISIBLE);
			}
			cvNameView.setVisibility(View.GONE);
			priceView.setVisibility(View.GONE);
			sampleNaviButton.setVisibility(View.GONE);
			sampleInfoButton.setVisibility(View.GONE);
		} else {
			// キャラ背景画像をダウンロードして設定する.
			if (true == CommonUtil.isPortrait(globals) && portraitBg != null) {
				// A cached image for the current orientation is shown at once, with no download.
				bgImage.setImageDrawable(portraitBg);
			} else if ( false == CommonUtil.isPortrait(globals) && landscapeBg != null ) {
				bgImage.setImageDrawable(landscapeBg);
			} else {
				//-----------------------------------------
				// 非同期でイメージを設定する.
				String imageUrl = item.backImage;
				// The orientation is captured before loading and handed back through the callback
				// flag, so the image is cached in the slot for the orientation it was requested
				// for, even if the device rotates while it loads.
				final boolean isPortrait = CommonUtil.isPortrait(globals);
				if ( false == isPortrait ) {
					// 横画面のとき
					imageUrl = imageUrl.replace(".png", "_h.png");
				}
				// In landscape the URL is rewritten, for example "chara.png" becomes
				// "chara_h.png". replace changes every ".png" in the string, not just the
				// extension.
				PreloadImageLoader loader = new PreloadImageLoader(bgImage, imageUrl);
				loader.setCallbackWithFlag(new PreloadImageLoader.ImageCallback() {
					@Override
					public void onImageReady(Drawable drawable, boolean isPortrait) {
						if ( true == isPortrait ) {
							Logger2.debug("CallbackTest", "callback is Called! save Portrait bg drawable.");
							portraitBg = drawable;
						} else {
							Logger2.debug("CallbackTest", "callback is Called! save Landscape bg drawable.");
							landscapeBg = drawable;
						}
					}
				}, isPortrait);
				loader.load();
				//-----------------------------------------
			}

			// Copyright画像をダウンロードして設定する.
			if (copyrightBg != null) {
				copyrightImage.setImageDrawable(copyrightBg);
			} else {
				PreloadImageLoader loaderCopyright = new PreloadImageLoader(copyrightImage, item.backImage.replace(".png", "_cr.png"));
				loaderCopyright.setCallback(new PreloadImageLoader.ImageCallback() {
					@Override
					public void onImageReady(Drawable drawable, boolean isPortrait) {
						Logger2.debug("CallbackTest", "callback is Called! save copyright drawable.");
						copyrightBg = drawable;
					}
				});
				loaderCopyright.load();
			}

			// The checks run in priority order: the skin in use first, then the download status of
			// a bought item, then the offer for an unbought item. The price is hidden in the first
			// two cases.
			if (item.getSkinNumber() == globals.getRouteSetting().getVoiceId()) {
				priceView.setVisibility(View.GONE);
				buyUsingButton.setVisibility(View.VISIBLE);
			} else if (item.purchased == 1) {
				priceView.setVisibility(View.GONE);
				// For a bought item, the local file status from SkinDownloader decides whether it
				// can be used now or must be downloaded again.
				switch (SkinDownloader.getItemStatus(globals, item.pid)) {
					case ITEM_STATUS_VALID:
						buyUseButton.setVisibility(View.VISIBLE);
						redownloadView.setVisibility(View.VISIBLE);
						break;
					case ITEM_STATUS_INVALID:
						redownloadView.setVisibility(View.VISIBLE);
						break;
					case ITEM_STATUS_DOWNLOADING:		// ダウンロード中の表示
						// During a download the in-use button is reused as a label and shows the
						// download text.
						buyUsingButton.setText(getString(R.string.shop_detail_btn_dl));
						buyUsingButton.setVisibility(View.VISIBLE);
						break;
					case ITEM_STATUS_SKINVERSION_LOWER:		// スキンバージョンが低い
					{
						// A skin file older than required gets the re-download link plus a
						// one-button confirmation dialog explaining why.
						redownloadView.setVisibility(View.VISIBLE);
						Bundle bundle = new Bundle();
						final AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder();
						builder.setParams(bundle);
						builder.setTitleId(R.string.common_dlg_title_confirm);
						builder.setMessageId(R.string.shop_detail_dlg_title_skinlower);
						builder.setPositiveButtonId(R.string.common_dlg_title_confirm);
						final AlertDialogFragment dlg = builder.build();
						dlg.show(getFragmentManager(), "DLG_CONFIRM_OK");

					}
					break;
					default:
						break;
				}
			}
				else {
					// A needPrice of 0 shows the free label. Otherwise the amount gets the
					// currency string appended, so 300 becomes "300" plus shop_yen.
					if (item.needPrice == 0) {
						priceView.setText(getText(R.string.shop_price_free));
					} else {
						priceView.setText(Integer.toString(item.needPrice) + getString(R.string.shop_yen));
					}
					// saleType picks which buy buttons appear, and both paid cases also show the
					// transactions link. Any other saleType shows no buy button.
					switch (item.saleType) {
						case 0: // 無料商品
							buyFreeButton.setVisibility(View.VISIBLE);
							break;

						case 1: // 有料商品
							buyPayButton.setVisibility(View.VISIBLE);
							transactionsView.setVisibility(View.VISIBLE);
							break;

						case 2: // デイリーポイント
							buyPointButton.setVisibility(View.VISIBLE);
							break;

						case 3: // 有料＆デイリーポイント
							buyPointButton.setVisibility(View.VISIBLE);
							buyPayButton.setVisibility(View.VISIBLE);
							transactionsView.setVisibility(View.VISIBLE);
							break;
					}
				}
		}

		// These text fields are filled for the default skin as well as for shop skins.
		charaNameView.setText(item.title);
		cvNameView.setText(item.subTitle);
		infoView.setText(item.detail);
	}

	// サブスク用のレイアウトに表示を更新
	public final void updateSbscLayout() {
		// Without subscription data there is nothing to show, and the views keep what the layout
		// gives them.
		if (item.subscriptionItem == null) {
			return;
		}

		// キャラ背景画像をダウンロードして設定する.
		if (true == CommonUtil.isPortrait(globals) && portraitBg != null) {
			// The subscription background shares the regular background's cache slots, keyed by
			// orientation in the same way.
			bgImage.setImageDrawable(portraitBg);
		} else if ( false == CommonUtil.isPortrait(globals) && landscapeBg != null ) {
			bgImage.setImageDrawable(landscapeBg);
		} else {
			//-----------------------------------------
			// 非同期でイメージを設定する.
			String imageUrl = item.subscriptionItem.imageUrl;
			// Captured for the same reason as in updateItemLayout: the callback stores the image
			// under the orientation it was loaded for.
			final boolean isPortrait = CommonUtil.isPortrait(globals);
			if ( false == isPortrait ) {
				// 横画面のとき
				imageUrl = item.subscriptionItem.imageUrl.replace(".png", "_h.png");
			}
			PreloadImageLoader loader = new PreloadImageLoader(bgImage, imageUrl);
			loader.setCallbackWithFlag(new PreloadImageLoader.ImageCallback() {
				@Override
				public void onImageReady(Drawable drawable, boolean isPortrait) {
					if ( true == isPortrait ) {
						Logger2.debug("CallbackTest", "callback is Called! save Portrait bg drawable.");
						portraitBg = drawable;
					} else {
						Logger2.debug("CallbackTest", "callback is Called! save Landscape bg drawable.");
						landscapeBg = drawable;
					}
				}
			}, isPortrait);
			loader.load();
			//-----------------------------------------
		}
		// もう一つの画像をダウンロードして設定する.
		if (true == CommonUtil.isPortrait(globals) && portraitOtherBg != null) {
			// The second subscription image has its own cache slots, separate from the background.
			otherImage.setImageDrawable(portraitOtherBg);
		} else if ( false == CommonUtil.isPortrait(globals) && landscapeOtherBg != null ) {
			otherImage.setImageDrawable(landscapeOtherBg);
		} else {
			//-----------------------------------------
			// 非同期でイメージを設定する.
			String imageUrl = item.subscriptionItem.otherImageUrl;
			final boolean isPortrait = CommonUtil.isPortrait(globals);
			if ( false == isPortrait ) {
				// 横画面のとき
				imageUrl = item.subscriptionItem.otherImageUrl.replace(".png", "_h.png");
			}
			// Landscape uses the "_h" variant of the URL here as well, for example "other.png"
			// becomes "other_h.png".
			PreloadImageLoader loader = new PreloadImageLoader(otherImage, imageUrl);
			loader.setCallbackWithFlag(new PreloadImageLoader.ImageCallback() {
					@Override
					public void onImageReady(Drawable drawable, boolean isPortrait) {
						if ( true == isPortrait ) {
							Logger2.debug("CallbackTest", "callback is Called! save Portrait bg drawable.");
							portraitOtherBg = drawable;
						} else {
							Logger2.debug("CallbackTest", "callback is Called! save Landscape bg drawable.");
							landscapeOtherBg = drawable;
						}
					}
			}, isPortrait);
			loader.load();
			//-----------------------------------------
		}

		// 画像以外の要素を設定する.
		buyPayButton.setVisibility(View.VISIBLE);
		// サブスクの説明を表示する
		infoView.setText(item.subscriptionItem.detail);
	}

	@Override
	public void onClick(View view) {
		// Records which purchase type the tapped button stands for before it is passed to
		// purchaseItem.
		int nPurchase = -1;
		switch (view.getId()) {
			// サンプルナビ
			case R.id.fragment_shop_detail_info_sampleNavi:
				// playSample ignores a null URL, so an item without a sample does nothing here.
				playSample(item.guideSample);
				break;
			// サンプル案内
			case R.id.fragment_shop_detail_info_sampleInfo:
				playSample(item.infoSample);
				break;
			// 有料
			case R.id.fragment_shop_detail_info_buy_pay:
				nPurchase = 1;
				purchaseItem(nPurchase);
				break;
			// デイリーポイント
			case R.id.fragment_shop_detail_info_buy_point:
				nPurchase = 2;
				purchaseItem(nPurchase);
				break;
			// 無料
			case R.id.fragment_shop_detail_info_buy_free:
				nPurchase = 0;
				purchaseItem(nPurchase);
				break;
			// 使う
			case R.id.fragment_shop_detail_info_buy_use:
				// 計測
				globals.trackEvent("USER_ACTION", "CHARACTOR_CHANGE", "CHARACTOR_ID: " + item.getSkinNumber());
				// Two tracking calls run for the same use action, under different event names.
				globals.sendTrackEvent("USER_ACTION", "USE_CHARA", "CHARACTOR_ID: " + item.getSkinNumber(), null);
				// The subscription pid is stored when the skin is chosen from the subscription tab
				// and set to an empty string otherwise, so the saved value always shows which tab
				// the skin came from.
				SharedPreferences.Editor editor = globals.getPreferences().edit();		// サブスク契約PIDの保存
				if (isSbscTab) {
					((MainActivity) this.getActivity()).changeSkin(item.getSkinNumber(), true);
					editor.putString("subscription_pid", item.subscriptionItem.pid);
					// commit writes synchronously, so the preference is saved before the upload
					// and the screen close that follow.
					editor.commit();
					WebApi.sendUseLog(this.getActivity(), globals.getPlaceSearch().getUserId(), item.pid, item.subscriptionItem.pid);
				} else {
					((MainActivity) this.getActivity()).changeSkin(item.getSkinNumber(), true);
					editor.putString("subscription_pid", "");
					editor.commit();
				}

				// After the skin changes, the screen closes in the same way it does after a
				// purchase.
				refreshPurchaseState();
				break;
			// 再ダウンロード
			case R.id.fragment_shop_detail_redownload:
				// A re-download repeats the original purchase path. For example, onCreate sets
				// purchasedType to 1 for an owned subscription, so that case goes through the
				// billing flow again.
				purchaseItem(item.purchasedType);
				break;
			case R.id.fragment_shop_detail_transactions:
				// 特定商取引法へ遷移
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/api/terms/terms.html#SCT"));
				startActivity(intent);
				break;
			case R.id.fragment_shop_detail_sbsc_detail:
				// サブスクの詳細ページ
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.subscriptionItem.infoUrl)));
				break;
			case R.id.fragment_shop_detail_sbsc_agreement:
				// 利用規約
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/api/terms/terms.html")));
				break;
			case R.id.ragment_shop_detail_sbsc_transactions:
				// 特定商取引法へ遷移
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/api/terms/terms.html#SCT")));
				break;
			case R.id.fragment_shop_detail_sbsc_restore:
				// 購入復元
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.subscriptionItem.restoreInfoUrl)));
				break;
		}
	}

	@Override
	public void onSetup() {

	}


	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		// Nothing is rebuilt here, so a rotation that does not recreate the fragment leaves the
		// current images in place until the next layout pass.
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Decides which layout to use before the view exists. createLayout and the update methods
		// depend on isSbscTab and isSbscLayout being set here.
		super.onCreate(savedInstanceState);
		// サブスク表示なら
		if (ShopItemArrayAdapter.SortType.SUBSCRIPTION == this.item.displayMode) {
			// サブスク商品があればtrue
			if (this.item.sbscOnly || this.item.firstSubscriptionPid != null) {
				// The subscription tab applies only when the item is listed in subscription mode
				// and is either subscription-only or has a first subscription pid.
				isSbscTab = true;
			} else {
				isSbscTab = false;
			}
		} else {
			isSbscTab = false;
		}
		// 購入処理準備
		this.billing = ((MainActivity) this.getActivity()).getInventory();
		// 購入済みを取得
		this.ownedSkus = this.billing.getOwnedSkus();

		// SKU取得
		this.skuType = this.billing.getSkuType(this.item.pid);

		// 購入ステータスを参照する
		if (isSbscTab) {
			// サブスクが購入済みなら購入済み商品として扱う
			if (this.ownedSkus.size() != 0) {
				// Ownership is checked only when the billing manager lists at least one owned SKU.
				// An owned subscription marks the item bought with purchasedType 1, so the screen
				// and the re-download link treat it like a paid item.
				if (this.billing.isOwned(this.item.firstSubscriptionPid)) {
					this.isSbscOwned = true;
					this.item.purchased = 1;
					this.item.purchasedType = 1;
				} else {
					this.isSbscOwned = false;
				}
			}
		} else {
			this.isSbscOwned = false;
		}

		if (null != this.item.subscriptionItem) {
			int subscriptionStatus;
			String expiredDate;
			long purchsedDate;
			String recoveredUrl;
			int fetchCount;

			subscriptionStatus = this.item.subscriptionItem.purchased;
			expiredDate=  this.item.subscriptionItem.expireText;
			// expiryTime is unboxed here, so it must be non-null whenever a subscription item is
			// present.
			purchsedDate = this.item.subscriptionItem.expiryTime.longValue();
			recoveredUrl = this.item.subscriptionItem.recoveredUrl;
			fetchCount = this.item.subscriptionItem.fetchCount;
		}

		// サブスク時
		if (isSbscTab && this.ownedSkus.size() == 0) {
			// 未契約時
			layoutResId = R.layout.fragment_shop_sbsc_detail;
			// Subscription tab with no owned SKUs at all: the offer is shown on the subscription
			// layout.
			isSbscLayout = true;
			Logger2.debug("iwa2", "if 1");
		} else if (isSbscTab && this.isSbscOwned && this.skuType.equals("subs")) {
			// 契約済みの場合は契約用レイアウトを表示
			layoutResId = R.layout.fragment_shop_sbsc_detail;
			// Subscription tab, owned, and the billing SKU type is "subs": the subscription layout
			// shows the contract state.
			isSbscLayout = true;
			Logger2.debug("iwa2", "if 2");
		} else if (isSbscTab && this.isSbscOwned && this.skuType.equals("inapp")) {
			// 買い切りの場合は通常の購入済み用レイアウトを表示
			layoutResId = R.layout.fragment_shop_detail;
			// Subscription tab, owned, but SKU type "inapp": the item is shown as a normal bought
			// item on the regular layout.
			isSbscLayout = false;
			Logger2.debug("iwa2", "if 3");
		} else {
			// サブスクでないので通常のレイアウトを表示
			layoutResId = R.layout.fragment_shop_detail;
			// Every other case, including a subscription tab where SKUs are owned but not this
			// one, uses the regular layout.
			isSbscLayout = false;
			Logger2.debug("iwa2", "if 4");
		}

		Logger2.debug("iwa2", "FragmentShopDetail >>> pid:" + this.item.pid + " mSkuType:" + this.skuType + " sort:" + this.item.displayMode + " sbscContructPid:" + this.item.firstSubscriptionPid );
		Logger2.debug("iwa2", "FragmentShopDetail >>> mIsSbscTab:" + isSbscTab + " mIsSbscOwned:" + this.isSbscOwned + " mIsSbscLayout:" + this.isSbscLayout);

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The screen name sent for tracking includes the item title, so item must already be set.
		globals.trackScreen("ShopDetail: " + this.item.title);	// 計測用
		// createLayout looks up views in rootView, so it runs after the base call, and rootView is
		// what this method returns.
		this.createLayout();
		return this.rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Drops references to images, billing data and the item once the fragment is destroyed.
		portraitBg = null;
		landscapeBg = null;
		copyrightBg = null;
		ownedSkus = null;
		item = null;
		billing = null;
	}

	@Override
	public View createLayout() {
		// These three views exist on both layouts, so they are looked up before the layout branch.
		bgImage = (ImageView) this.rootView.findViewById(R.id.fragment_shop_detail_bgImage);
		infoView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_info_info);
		buyPayButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_buy_pay);
		// サブスク以外
		if (!this.isSbscLayout) {
			// On the regular layout the pay button always responds to taps.
			this.buyPayButton.setOnClickListener(this);
			buyPayButton.setOnTouchListener(this);
		} else {
			// 一時停止中か有効期限があるときはリスナーを設定しない
			if (this.item.subscriptionItem.pauseStatus == 1 || (0 != this.item.subscriptionItem.expiryTime && -1 !=this.item.subscriptionItem.expiryTime)) {
				// 一時停止中or有効期限あり
			} else {
				// 有効期限なし
				this.buyPayButton.setOnClickListener(this);
				// Reached only when the subscription is not paused and expiryTime is 0 or -1, the
				// values the code reads as having no expiry. Any other expiryTime leaves the
				// button without listeners, so it only displays the contract state.
				buyPayButton.setOnTouchListener(this);
			}
		}

		if (!isSbscLayout) {
			charaNameView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_info_charaName);
			cvNameView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_info_cvName);
			priceView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_info_price);
			copyrightImage = (ImageView) this.rootView.findViewById(R.id.fragmen_shop_detail_copyright);
			sampleNaviButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_sampleNavi);
			sampleNaviButton.setOnClickListener(this);
			sampleNaviButton.setOnTouchListener(this);
			sampleInfoButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_sampleInfo);
			sampleInfoButton.setOnClickListener(this);
			sampleInfoButton.setOnTouchListener(this);
			buyPointButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_buy_point);
			buyPointButton.setOnClickListener(this);
			buyPointButton.setOnTouchListener(this);
			buyFreeButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_buy_free);
			buyFreeButton.setOnClickListener(this);
			buyFreeButton.setOnTouchListener(this);
			buyUseButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_buy_use);
			buyUseButton.setOnClickListener(this);
			buyUseButton.setOnTouchListener(this);
			// The in-use button gets no listeners, so it works only as a status label.
			buyUsingButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_info_buy_using);
			this.redownloadView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_redownload);
			this.redownloadView.setOnClickListener(this);
			this.transactionsView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_transactions);
			this.transactionsView.setOnClickListener(this);
		} else {
			// サブスク用のView
			otherImage = (ImageView) this.rootView.findViewById(R.id.fragment_shop_detail_otherImage);
			this.sbscDetailButton = (Button) this.rootView.findViewById(R.id.fragment_shop_detail_sbsc_detail);
			this.sbscDetailButton.setOnClickListener(this);
			this.sbscDetailButton.setOnTouchListener(this);
			this.sbscAgreementView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_sbsc_agreement);
			this.sbscAgreementView.setOnClickListener(this);
			this.sbscAgreementView.setOnTouchListener(this);
			this.sbscAgreementView = (TextView) this.rootView.findViewById(R.id.ragment_shop_detail_sbsc_transactions);
			this.sbscAgreementView.setOnClickListener(this);
			this.sbscAgreementView.setOnTouchListener(this);
			this.sbscRestoreView = (TextView) this.rootView.findViewById(R.id.fragment_shop_detail_sbsc_restore);
			this.sbscRestoreView.setOnClickListener(this);
			this.sbscRestoreView.setOnTouchListener(this);
			// サブスクの状態によって文言を変える
			if (this.item.subscriptionItem.pauseStatus == 1) {
				// 一時停止中
				buyPayButton.setBackgroundResource(R.drawable.btn_shopdetail_sbsc_buy_3);
				// A paused subscription overrides every other button label.
				buyPayButton.setText("一時停止中");
			} else if (this.item.purchased == 1 && !this.item.subscriptionItem.expireText.equals("") ) {
				// 契約済みで有効期限の文言が存在する場合
				buyPayButton.setBackgroundResource(R.drawable.btn_shopdetail_sbsc_buy_2);
				String str;
				// With a real expiry the label shows it formatted as "MM/dd HH:mm". With 0 or -1
				// the server's expireText is shown instead.
				if (0 != this.item.subscriptionItem.expiryTime && -1 != this.item.subscriptionItem.expiryTime) {
					str = "有効期限 " + CommonUtil.formatTime("MM/dd HH:mm", this.item.subscriptionItem.expiryTime);
				} else {
					// 無期限表示
					str = this.item.subscriptionItem.expireText;
				}
				buyPayButton.setText(str);
			}
		}

		// Runs after every view is bound, because both update methods write to the bound fields.
		onSetup();
		if (!isSbscLayout) {
			updateItemLayout();
		} else {
			updateSbscLayout();
		}

		return this.rootView;
	}

	@Override
	public void releaseViews() {
		// Drops view references when the view hierarchy goes away, so a later layout pass binds
		// fresh views.
		bgImage = null;
		copyrightImage = null;
		charaNameView = null;
		cvNameView = null;
		priceView = null;
		infoView = null;
		sampleNaviButton = null;
		sampleInfoButton = null;
		buyPayButton = null;
		buyPointButton = null;
		buyFreeButton = null;
		buyUseButton = null;
		buyUsingButton = null;
		this.transactionsView = null;
		otherImage = null;
		this.sbscDetailButton = null;
		this.sbscAgreementView = null;
		this.sbscRestoreView = null;
	}

	@Override
	public boolean handleBack() {
		Logger2.debug("iwa","FragmentShopDetail:onBackPressed");
		// The sample preview is stopped first so audio does not keep playing after the screen
		// closes.
		releasePlayer();

		return this.closeFragment(this);
	}


	/**
	 * Set while the worker thread builds and starts a player. A sample tap that arrives while it
	 * is set is ignored.
	 */
	public boolean mIsSampleLock = false;		// サンプル再生処理中のロック
	public final boolean playSample(final String url) {
		final boolean result = false;

		// セマフォチェック
		if (mIsSampleLock) {
			Logger2.debug("SampleVoicePlay", "semapho is locked!!");
			return false;
		}

		if (url != null) {
			// The URL reaches the worker thread through this static field rather than a captured
			// variable.
			pendingSampleUrl = url;

			// Sample Voice start(別スレッドで起動する)
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					// セマフォロック
					mIsSampleLock = true;

					// ボイス停止
					releasePlayer();

					// プログレスダイアログ
					openProgressDialog();
					Logger2.debug("SampleVoicePlay", "before MediaPlayer.create()");

					// MediaPlayer.create prepares the source synchronously and returns null on
					// failure, which is why this runs off the main thread.
					mediaPlayer = MediaPlayer.create(globals, Uri.parse(pendingSampleUrl));

					Logger2.debug("SampleVoicePlay", "after MediaPlayer.create()");
					// On failure no player is started, but the dialog is still closed and the lock
					// released below.
					if (mediaPlayer == null) {
						Logger2.debug("SampleVoicePlay", "mMediaPlayer is null... -> closeDialog call!");
					} else {
						// When playback ends, audio focus is given back and the player is
						// released, so the next sample starts from a clean state.
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// フォーカスを解放
								AudioPlayer.getInstance().abandonFocus();

								// プレイヤーリリース
								try {
									releasePlayer();

								} catch (Exception e) {
									Logger2.error("FragmentShopDetail", "ediaPlayer.onCompletion sampleVoiceStop() Error! : " + e);
								}
							}
						});
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								Logger2.debug("SampleVoicePlay", "onPrepared() called.");

							}
						});

						// サンプルサウンド再生開始
						Logger2.debug("SampleVoicePlay", "Route 1.");
						// The fragment may have left its activity while the player was being
						// prepared, so both lookups are null-checked before playback.
						MainActivity activity = (MainActivity) getActivity();
						if ( null == activity ) {
							Logger2.error("SampleVoicePlay", "activity null!");
						} else {
							FragmentMain mainFragment = activity.getMainFragment();
							if ( null == mainFragment ) {
								Logger2.error("SampleVoicePlay", "mainFragment null!");
							} else {
								// Guide再生を停止する
								mainFragment.resetGuidePlayback();
								// フォーカス確保
								AudioPlayer.getInstance().requestFocus();
								// Guide playback is reset and audio focus requested before the
								// sample starts, so the two do not play over each other.
								mediaPlayer.start();
							}
						}
					}
					// プログレスダイアログclose
					closeProgressDialog();

					// セマフォロック解除
					mIsSampleLock = false;
					// The dialog closes and the lock is released on every path through the thread,
					// whether or not playback started.
					Logger2.debug("SampleVoicePlay", "Route 2.");
				}
			});
			thread.start();
		}

		return result;
	}

	// 再生停止
	public final void releasePlayer() {
		// Does nothing when no player exists, and nulling the field makes repeated calls harmless.
		if (mediaPlayer != null) {
			AudioPlayer.getInstance().abandonFocus();
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public final void openProgressDialog() {

		Logger2.debug("WEB API", "openDialog start");
		MainActivity main = (MainActivity) getActivity();
		if (main != null) {
			// Opened from the worker thread; the dialog is tagged "samplevoice".
			main.showProgressDialog("Loading....", false, "samplevoice");
		}
		Logger2.debug("ProgressDialog SampleVoicePlay", "openDialog end");
	}


}
