/*
 * Base callback for the app's HTTP calls, bound to the MainActivity passed as context. onStart can
 * show a progress dialog. onSuccess logs the body, passes it to the activity's traceResponse and
 * closes the dialog. onFailure shows a toast with the status code and closes the dialog. Helpers
 * expose the activity's handler, application globals and fragments to subclasses.
 */
package app.intent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import app.ui.ProgressDialogFragment;
import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class WebApiResponseHandler extends AsyncHttpResponseHandler {
    public MainActivity activity = null;
    public Bundle bundle = null;
    public ProgressDialogFragment dialogListener = null;
    public boolean showDialog = true;

    /**
     * The context is cast to MainActivity, so any other context type fails here. This form always
     * shows the progress dialog.
     */
    public WebApiResponseHandler(Context context, Bundle apiMessageBundle) {
        this.activity = (MainActivity) context;
        this.bundle = apiMessageBundle;
        this.showDialog = true;
    }

    /**
     * With showDialog false, onStart skips the dialog, but success and failure still call
     * closeDialog.
     */
    public WebApiResponseHandler(Context context, Bundle apiMessageBundle, boolean showDialog) {
        this.activity = (MainActivity) context;
        this.bundle = apiMessageBundle;
        this.showDialog = showDialog;
    }

    public void closeDialog() {
        Logger2.debug("WEB API", "closeDialog start");
        this.activity.dismissProgressDialog();
        Logger2.debug("WEB API", "closeDialog end");
    }

    /**
     * Returns null when the activity has no fragment manager or no fragment with that id.
     */
    public Fragment findFragment(int fragmentId) {
        Fragment fragment = null;
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        if (supportFragmentManager != null) {
            fragment = supportFragmentManager.findFragmentById(fragmentId);
        }
        return fragment;
    }

    /**
     * Returns null when no activity is bound. Otherwise the application object is cast to Globals.
     */
    public Globals getGlobals() {
        Globals globals = null;
        if (this.activity != null) {
            globals = (Globals) this.activity.getApplication();
        }
        return globals;
    }

    public Handler getHandler() {
        Handler handler = null;
        if (this.activity != null) {
            handler = this.activity.getHandler();
        }
        return handler;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public void openDialog() {
        Logger2.debug("WEB API", "openDialog start");
        this.activity.showProgressDialog(this.activity.getResources().getText(R.string.common_dlg_connecting).toString(), false, "HttpProgress");
        Logger2.debug("WEB API", "openDialog end");
    }

    /**
     * Returns false when no activity or handler is available. Otherwise it returns the handler's
     * sendMessage result.
     */
    public boolean sendHandlerMessage(Message msg) {
        Handler handler = this.getHandler();
        if (handler != null) {
            return handler.sendMessage(msg);
        }
        return false;
    }

    public void showToast(String str) {
        Toast.makeText(this.activity.getApplicationContext(), str, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFailure(int statusCode, Header[] responseMessage, byte[] responseBody, Throwable dataObject) {
        Logger2.debug("WEB API", "onFailure : " + getRequestURI());
        // The long toast shows a fixed failure text followed by the HTTP status code. For example,
        // status 500 ends the message with 500.
        showToast("通信に失敗しました：" + statusCode);
        closeDialog();
    }

    @Override
    public void onRetry(int retryNo) {
        Logger2.debug("MyAsyncHttpResponseHandler", "onRetry : " + getRequestURI());
    }

    @Override
    public void onStart() {
        if (this.showDialog) {
            openDialog();
        }
        Logger2.debug("WEB API", "onStart : " + getRequestURI());
    }

    @Override
    public void onSuccess(int statusCode, Header[] responseMessage, byte[] responseBody) {
        Logger2.debug("WEB API", "onSuccess URL: " + getRequestURI());
        Logger2.debug("WEB API", "onSuccess Response: " + CommonUtil.bytesToString(responseBody));
        // The raw body goes to the activity before the dialog is dismissed.
        this.activity.traceResponse(responseBody);
        closeDialog();
    }
}
