/*
 * Requests the mileage page with loadUrl first, then inflates the layout, binds webView, calls the
 * base onCreateView and records the screen view.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.intent.WebApi;
import app.ui.BaseWebFragment;

import jp.co.cysaren.maplusPlus.R;

/**
 * Web page for the mileage URL under the web API base.
 */
public class MileageFragment extends BaseWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @androidx.annotation.NonNull
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike InfoFragment, the URL is requested before the layout is inflated and webView is
        // assigned.
        loadUrl(WebApi.getBaseUrl() + "mileage/mileage_android.php");
        rootView = inflater.inflate(R.layout.fragment_mileage, container, false);
        webView = (WebView)rootView.findViewById(R.id.fragment_mileage_webView);
        super.onCreateView(inflater, container, savedInstanceState);
        globals.trackScreen("Mileage");
        return rootView;
    }

    @Override
    public View createLayout() {
        return rootView;
    }

    @Override
    public void releaseViews() {

    }
}
