/*
 * Wraps a ProgressDialog whose show and dismiss happen only while
 * CommonUtil.isAppForegroundScreenOn reports the app in front with the screen on. setActivity must
 * be called before show or dismissSafely, since both read the activity's application context. When
 * a dismiss cannot happen, dismissPending records it so the owner can check isDismissPending and
 * retry later.
 */
package app.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.util.CommonUtil;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.application.MainActivity;

public class ProgressDialogFragment extends DialogFragment {
  public MainActivity activity = null;
  public boolean dismissPending = false;

  /**
   * Returns true only after a successful dismiss. It returns false and marks the dismiss as
   * pending when the app is in the background or dismiss throws.
   */
  public boolean dismissSafely() {
    boolean ret = true;

    if (CommonUtil.isAppForegroundScreenOn(activity.getApplicationContext()) == true) {
      Logger2.debug("ProgressDialogFragment", "closeDialog start");
      try{
        dismiss();
        dismissPending = false;
      } catch (Exception ex) {
        dismissPending = true;
        Logger2.error("ProgressDialogFragment::closeDialog", ex.toString());
        ret = false;
      }
    } else {
      dismissPending = true;
      Logger2.debug("ProgressDialogFragment WEB API", "closeDialog is suspended! because of app background!");
      ret = false;
    }

    Logger2.debug("ProgressDialogFragment WEB API", "closeDialog end");
    return ret;
  }

  public boolean isDismissPending() {
    return dismissPending;
  }

  public void setActivity(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    // The text comes from the "message" argument.
    dialog.setMessage(getArguments().getString("message"));
    Logger2.debug("ProgressDialogFragment","onCreateDialog");

    return dialog;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    Logger2.debug("ProgressDialogFragment","onDestroy");
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // The superclass handler only runs for a non-null dialog.
    if(dialog != null) {
      super.onDismiss(dialog);
    }

    Logger2.debug("ProgressDialogFragment","onDismiss");
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // In the background this does nothing and sets no flag, so a skipped show is not recorded.
    if (CommonUtil.isAppForegroundScreenOn(activity.getApplicationContext()) == true) {
      super.show(manager, tag);
    }
    Logger2.debug("ProgressDialogFragment","show");
  }
}
