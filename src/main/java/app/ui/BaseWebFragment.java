/*
 * Base for fragments showing a WebView that the subclass supplies in webView. Addresses requested
 * through loadUrl are remembered and loaded again in onCreateView. Links the page opens are routed
 * by prefix: to in-app shop screens, back into the WebView, or out to the external browser. Back
 * closes the fragment.
 */
package app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import app.intent.WebApi;

public abstract class BaseWebFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Remembers the last address requested through loadUrl, so it can be loaded once the WebView
     * exists.
     */
    public String pendingUrl = null;

    //region Handle Url
    public WebView webView = null;

    public void openInBrowser(String url) {
        // Launches whatever app handles ACTION_VIEW for the URI; startActivity throws if no such
        // app exists.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    public void loadInWebView(String url) {
        // Unlike loadUrl, this requires webView to be non-null and does not record the address.
        webView.loadUrl(url);
    }

    public void loadUrl(String address) {
        pendingUrl = address;
        if (null != webView) {
            webView.loadUrl(address);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // webView must already be non-null when this runs, since both the pending load and the
        // client setup use it without a check.
        super.onCreateView(inflater, container, savedInstanceState);

        if (pendingUrl != null) {
            webView.loadUrl(pendingUrl);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean result = false;
                // replace strips every occurrence of the prefix, not only the leading one.
                // Returning true stops the WebView from loading the original URL, while unmatched
                // URLs return false and load normally. Example: "applink:shoptab:2" becomes
                // handleAppLink("shoptab:2").
                if (url.startsWith("applink:")) {
                    url = url.replace("applink:", "");
                    handleAppLink(url);
                    result = true;
                } else if (url.startsWith("webviewlink:")) {
                    url = url.replace("webviewlink:", "");
                    loadInWebView(url);
                    result = true;
                } else if (url.startsWith("browserlink:")) {
                    url = url.replace("browserlink:", "");
                    openInBrowser(url);
                    result = true;
                }
                return result;
            }
        });
        // Returns the layout BaseFragment inflated, not the result of super.
        return rootView;
    }

    public void handleAppLink(String link) {
        // "shopDetail" and "shoptab" are tested before "shop" because both also start with "shop".
        // Example: "shopDetail:abc" splits into "shopDetail" and "abc" and fetches with name
        // "abc"; with no colon segment the name is null.
        if (link.startsWith("shopDetail")) {
            String[] text = link.split(":");
            if (1 < text.length) {
                String name = text[1];
                WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), name);
            } else {
                WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), null);
            }
        } else if (link.startsWith("shoptab")) {
            String[] text = link.split(":");
            int initialTabIndex = 0;
            // A missing segment ("shoptab" alone makes text[1] throw) or a non-numeric one leaves
            // the index at 0.
            try {
                initialTabIndex = Integer.parseInt(text[1]);
            } catch (Exception e) {
            }
            SharedPreferences sp = globals.getPreferences();
            SharedPreferences.Editor edit = sp.edit();
            edit.putInt("shop_tab_index", initialTabIndex);
            // commit writes synchronously, so the tab index is stored before fetchShopCatalog is
            // called.
            edit.commit();
            WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), null);
        } else if (link.startsWith("shop")) {
            WebApi.fetchShopCatalog(getActivity(), globals.getPlaceSearch().getUserId(), null);
        }
    }
    //endregion;

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView = null;
        pendingUrl = null;
    }

    @Override
    public boolean handleBack() {
        // True only if the remove transaction was committed.
        return closeFragment(BaseWebFragment.this);
    }

    @Override
    public void onSetup() {
    }
}
