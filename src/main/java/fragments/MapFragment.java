/*
 * Shows one banner as a centred ImageView and opens its url with ACTION_VIEW when tapped.
 * createFragment fills the fields directly and also copies image path and url into the arguments.
 * onCreateView uses the fields when set, falls back to the arguments, and reuses a drawable
 * already loaded on the item before asking the image loader.
 */
package fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.List;

import app.intent.BannerInfo;
import app.util.CallbackImageLoader;
import jp.co.cysaren.maplusPlus.application.Globals;

/**
 * One page of the menu's banner pager: the banner image, and a tap opens the banner's url.
 */
public class MapFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by createFragment and not restored after recreation.
     */
    public Globals globals = null;
    public BannerInfo.BannerItem item = null;

    public static Fragment createFragment(Globals globals, int position, List<BannerInfo.BannerItem> items) {
        MapFragment fragment = new MapFragment();
        fragment.globals = globals;
        // items must hold an entry at position, or get throws IndexOutOfBoundsException.
        fragment.item = items.get(position);
        // 作り直されたページがバナーを戻せるように画像と url を残す
        Bundle args = new Bundle();
        args.putString("imagePath", fragment.item.getImagePath());
        args.putString("url", fragment.item.getUrl());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The fields take priority. Only a recreated fragment, whose item is null, rebuilds the
        // item from the arguments; that item has no drawable yet, so the image is loaded again.
        if (item == null && getArguments() != null) {
            item = new BannerInfo.BannerItem(getArguments().getString("imagePath"), getArguments().getString("url"));
        }
        if (item != null) {
            // 読み込み済みの画像があればそれを使い、なければ読み込んでバナー項目に残す
            if (item.drawable != null) {
                imageView.setImageDrawable(item.drawable);
            } else {
                new CallbackImageLoader(imageView, item.getImagePath(), item).load();
            }
            // The listener is attached only when an item exists, so onClick is reached only with
            // an item set.
            imageView.setOnClickListener(this);
        }
        return imageView;
    }

    @Override
    public void onClick(View v) {
        // A null url makes the tap do nothing.
        if (item.getUrl() != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
        }
    }
}
