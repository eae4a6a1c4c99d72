/*
 * Loads an information page into a WebView. The URL is the place-search note with the user id, a
 * fixed os=0 and the device name appended as query values, and the screen view is recorded
 * afterwards.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.ui.BaseWebFragment;

import jp.co.cysaren.maplusPlus.R;

public class InfoFragment extends BaseWebFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @androidx.annotation.NonNull
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // webView is bound from the inflated layout before super.onCreateView and loadUrl run.
        webView = (WebView) rootView.findViewById(R.id.fragment_info_webView);
        super.onCreateView(inflater, container, savedInstanceState);
        // For user id 42 this is getNote() (the info URL) + "?uid=42&os=0&appver=" followed by the device
        // name, appended as is.
        String urlInfo =  globals.getPlaceSearch().getNote() + "?uid=" + Integer.toString(globals.getPlaceSearch().getUserId()) + "&os=0&appver=" + globals.getDeviceName();
        loadUrl(urlInfo);

        globals.trackScreen("Infomation");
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
