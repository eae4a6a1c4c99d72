/*
 * Builds an Android AlertDialog from the fragment's argument Bundle and passes clicks and
 * cancellation on to a callback. The nested builder collects icon, title, message, button texts,
 * item lists and a caller-supplied "params" Bundle, and writes only the values that were set into
 * the arguments under fixed keys. onCreateDialog reads the same keys back, preferring a resource
 * id over its string form. It picks the callback from the target fragment first, then the hosting
 * activity, and otherwise uses a no-op. Every callback receives the fragment tag and the params
 * Bundle, so one receiver can tell several dialogs apart.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public final class AlertDialogFragment extends DialogFragment {
	
	/**
	 * Assigned in onCreateDialog, and onCancel and every listener read it, so they rely on
	 * onCreateDialog having run first.
	 */
	public DialogCallback callback;
  /**
   * Row last tapped in single-choice mode. It starts at 0, only the single-choice listener changes
   * it, and it is copied into params when a button is pressed.
   */
  public int selectedItem = 0;

	public AlertDialogFragment() {}

	/**
	 * Implemented by the target fragment or the activity; tag is the tag the fragment was shown
	 * with.
	 */
	public interface DialogCallback {
		public void onItemClicked(String tag, Bundle params, int which, boolean isChecked);
		public void onDialogCancelled(String tag, Bundle params);
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// params is the Bundle stored by the builder's setParams, handed back unchanged so the
		// receiver can identify the dialog.
		callback.onDialogCancelled(getTag(), getArguments().getBundle("params"));
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		// The target fragment wins over the activity when both implement the interface.
		if ((getTargetFragment() != null) && (getTargetFragment() instanceof DialogCallback)) {
			callback = (DialogCallback) getTargetFragment();
		} else if (getActivity() instanceof DialogCallback) {
			callback = (DialogCallback) getActivity();
		} else {
			 //コールバックが設定されていない場合は何もしない.
			 callback = new DialogCallback() {
				 public void onItemClicked(String tag, Bundle params, int which, boolean isChecked) {}
				 public void onDialogCancelled(String tag, Bundle params) {}
			 };
		}
		
		// Multi-choice toggles are forwarded immediately with their new checked state; the
		// fragment keeps no copy of the selection.
		DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				callback.onItemClicked(getTag(), getArguments().getBundle("params"), which, isChecked);
			}
		};
		
		// Shared by all three buttons and by plain item lists, so arg1 is either a negative button
		// constant or a row index.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		 
		    // Stores selectedItem into params before forwarding, so the receiver reads the
		    // single-choice pick from the Bundle it is given. Example: the user taps row 2, then
		    // the positive button, and the callback gets which = BUTTON_POSITIVE (-1) with
		    // "single_selected_item_id" = 2.
		    @Override
		    public void onClick(DialogInterface arg0, int arg1) {
          // 選択項目の設定
          getArguments().getBundle("params").putInt("single_selected_item_id", selectedItem);
          callback.onItemClicked(getTag(), getArguments().getBundle("params"), arg1, false);
		    }
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle bundle = getArguments();
		
		if (bundle.containsKey("icon")) {
			builder.setIcon(bundle.getInt("icon"));
		}
		
		// In each text pair the "_id" key is checked first; the builder writes only one key of
		// each pair anyway.
		if (bundle.containsKey("title_id")) {
			builder.setTitle(bundle.getInt("title_id"));
		} else if (bundle.containsKey("title")) {
			builder.setTitle(bundle.getString("title"));
		}
		
		if (bundle.containsKey("message_id")) {
			builder.setMessage(bundle.getInt("message_id"));
		} else if (bundle.containsKey("message")) {
			builder.setMessage(bundle.getString("message"));
		}
		
		if (bundle.containsKey("positive_text_id")) {
			builder.setPositiveButton(bundle.getInt("positive_text_id"), listener);
		} else if (bundle.containsKey("positive_text")) {
			builder.setPositiveButton(bundle.getString("positive_text"), listener);
		}
		
		if (bundle.containsKey("negative_text_id")) {
			builder.setNegativeButton(bundle.getInt("negative_text_id"), listener);
		} else if (bundle.containsKey("negative_text")) {
			builder.setNegativeButton(bundle.getString("negative_text"), listener);
		}
		
		if (bundle.containsKey("neutral_text_id")) {
			builder.setNeutralButton(bundle.getInt("neutral_text_id"), listener);
		} else if (bundle.containsKey("neutral_text")) {
			builder.setNeutralButton(bundle.getString("neutral_text"), listener);
		}
		
		// The mode is chosen by key: "checked_items" gives multi-choice, "checked_item" gives
		// single-choice, and otherwise a plain list. Both choice modes take labels only from
		// "items", never from "items_id".
		if (bundle.containsKey("checked_items")) {
			builder.setMultiChoiceItems(bundle.getStringArray("items"), bundle.getBooleanArray("checked_items"), multiChoiceListener);
		} else if (bundle.containsKey("checked_item")) {
      // Single-choice taps do not reach the callback; they only record the row, which is reported
      // when a button is pressed.
      builder.setSingleChoiceItems(bundle.getStringArray("items"), bundle.getInt("checked_item"), 
        new AlertDialog.OnClickListener() {
				  @Override
		      public void onClick(DialogInterface arg0, int arg1) {
             selectedItem = arg1;
        }}
       );
		} else if (bundle.containsKey("items_id")) {
			builder.setItems(bundle.getInt("items_id"), listener);
		} else if (bundle.containsKey("items")) {
			builder.setItems(bundle.getStringArray("items"), listener);
		}
		
		return builder.create();
	}
	
	/**
	 * A value of -1 or null in these fields means "not set", and such fields are left out of the
	 * arguments.
	 */
	public static class AlertDialogFragmentBuilder {
		
		public Fragment targetFragment;
		public int iconId = -1;
		public String title, message, positiveText, negativeText, neutralText;
		public int titleId = -1;
		public int messageId = -1;
		public int positiveTextId = -1;
		public int negativeTextId = -1;
		public int neutralTextId = -1;
		public int itemsId = -1;
		public int checkedItem = -1;
		public String[] items;
		public boolean[] checkedItems;
		public Bundle params;
		public int requestCode;
		public boolean cancelable = true;
    
		public AlertDialogFragmentBuilder() {}

		/**
		 * Text ids win over strings. Button strings are skipped when empty, while title and
		 * message are written whenever they are non-null.
		 */
		public AlertDialogFragment build() {
			
			AlertDialogFragment fragment = new AlertDialogFragment();
			
			if (targetFragment != null) {
				// requestCode is only attached when there is a target fragment.
				fragment.setTargetFragment(targetFragment, requestCode);
			}
			
			Bundle bundle = new Bundle();
			
			if (iconId != -1) {
				bundle.putInt("icon", iconId);
			}
			
			if (titleId != -1) {
				bundle.putInt("title_id", titleId);
			} else if (title != null) {
				bundle.putString("title", title);
			}
			
			if (messageId != -1) {
				bundle.putInt("message_id", messageId);
			} else if (message != null) {
				bundle.putString("message", message);
			}
			
			if (positiveTextId != -1) {
				bundle.putInt("positive_text_id", positiveTextId);
			} else if (!TextUtils.isEmpty(positiveText)) {
				bundle.putString("positive_text", positiveText);
			}
			
			if (negativeTextId != -1) {
				bundle.putInt("negative_text_id", negativeTextId);
			} else if (!TextUtils.isEmpty(negativeText)) {
				bundle.putString("negative_text", negativeText);
			}
			
			if (neutralTextId != -1) {
				bundle.putInt("neutral_text_id", neutralTextId);
			} else if (!TextUtils.isEmpty(neutralText)) {
				bundle.putString("neutral_text", neutralText);
			}
			
			if (itemsId != -1) {
				bundle.putInt("items_id", itemsId);
			} else if (items != null) {
				bundle.putStringArray("items", items);
			}
			
			// -1 means unset, so checkedItem = 0 both preselects the first row and switches the
			// dialog to single-choice mode.
			if (checkedItem != -1) {
				bundle.putInt("checked_item", checkedItem);
			}
			
			if (checkedItems != null) {
				bundle.putBooleanArray("checked_items", checkedItems);
			}
			
			if (params != null) {
				bundle.putBundle("params", params);
			}
			
			// Stored on the fragment rather than in the Bundle, and applied when it is shown.
			fragment.setCancelable(cancelable);
			fragment.setArguments(bundle);
			
			return fragment;
		}
		
		public AlertDialogFragmentBuilder setIcon(int iconId) {
			this.iconId = iconId;
			return this;
		}
        
		public AlertDialogFragmentBuilder setMessageId(int messageId) {
			this.messageId = messageId;
			return this;
		}
		
		public AlertDialogFragmentBuilder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public AlertDialogFragmentBuilder setNegativeButtonId(int negativeTextId) {
			this.negativeTextId = negativeTextId;
			return this;
		}
		
		public AlertDialogFragmentBuilder setNegativeButton(String negativeText) {
			this.negativeText = negativeText;
			return this;
		}
		
		public AlertDialogFragmentBuilder setNeutralButtonId(int neutralTextId) {
			this.neutralTextId = neutralTextId;
			return this;
		}
		
		public AlertDialogFragmentBuilder setParams(Bundle params) {
			// Copies the caller's Bundle, so later top-level changes by the caller do not reach
			// the dialog.
			this.params = new Bundle(params);
			return this;
		}
		
		public AlertDialogFragmentBuilder setPositiveButtonId(int positiveTextId) {
			this.positiveTextId = positiveTextId;
			return this;
		}
		
		public AlertDialogFragmentBuilder setPositiveButton(String positiveText) {
			this.positiveText = positiveText;
			return this;
		}
		
		public AlertDialogFragmentBuilder setTargetFragment(Fragment fragment, int requestCode) {
			this.targetFragment = fragment;
			this.requestCode = requestCode;
			return this;
		}
		
		public AlertDialogFragmentBuilder setTitleId(int titleId) {
			this.titleId = titleId;
			return this;
		}
		
		public AlertDialogFragmentBuilder setTitle(String title) {
			this.title = title;
			return this;
		}
	}
}
