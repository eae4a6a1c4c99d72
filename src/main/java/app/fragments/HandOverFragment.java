/*
 * Runs the account handover screen. It shows this device's handover code, lets the user type
 * another 8-character code to register it, and drives FirebaseUI sign-in and sign-out. onCreate
 * registers loginLauncher. A login-button click either launches the sign-in intent through it or,
 * when already signed in, asks in a dialog whether to sign out. handleSignInResult receives the
 * sign-in result: it either sends a verification mail and signs out again, or sends the Firebase
 * uid, the stored user id and the handover code to the server. The login button, status icon and
 * warning view are static fields bound in onCreateView and shared with the static updateLoginViews
 * and signOut, so those need onCreateView to have run first.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.FirebaseAuthUIActivityResultContract;
import com.firebase.ui.auth.IdpResponse;
import com.firebase.ui.auth.data.model.FirebaseAuthUIAuthenticationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import app.intent.WebApi;
import app.direction.DirectionConditions;
import app.ui.AlertDialogFragment;
import app.ui.BaseFragment;

import java.util.Arrays;
import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import auth2.UserInfo;
import auth2.FirebaseUser;

public class HandOverFragment extends BaseFragment implements View.OnClickListener {
	public TextView codeView = null;
	public EditText codeInput = null;
	public Button sendButton = null;
	/**
	 * Static so that the static sign-out callback can refresh it; each onCreateView overwrites it
	 * with the newest inflated view, as it does the other two static views.
	 */
	public static Button loginButton;
	public static ImageView loginStatusIcon;
	public static TextView deprecatedWarningView;
	public TextView expLinkView = null;

	/**
	 * Registered once in onCreate and cleared in onDestroy; onClick launches the sign-in intent
	 * through it, and its callback forwards the result to onSignInResult.
	 */
	public ActivityResultLauncher<Intent> loginLauncher;


	/**
	 * A null result from auth.getCurrentUser() is the only case treated as logged out.
	 */
	public static boolean isLoggedIn(){
		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser user = auth.getCurrentUser();
		return user!=null;
	}
	/**
	 * When signed in, the button shows the logout label and the status icon is chosen from the
	 * provider at index 1 of the provider list. twitter.com and facebook.com also show their
	 * warning text, while apple.com, google.com and password hide it. An id matching no case
	 * leaves icon and warning as they were but still makes the icon visible. When signed out, the
	 * login label shows and both icon and warning are hidden.
	 */
	public static void updateLoginViews(){
		if(isLoggedIn()){
			loginButton.setText(R.string.take_over_logout);
			FirebaseAuth auth = FirebaseAuth.getInstance();
			FirebaseUser user = auth.getCurrentUser();

			List<? extends UserInfo> providerData =  user.getProviders();

			// 2番目のプロバイダ情報でアイコンを切り替える
			String provId = providerData.get(1).getProviderId();
			switch (provId){
				case "apple.com":
					loginStatusIcon.setImageResource(R.drawable.icon_fa_apple);
					deprecatedWarningView.setVisibility(View.GONE);
					break;
				case "twitter.com":
					loginStatusIcon.setImageResource(R.drawable.icon_fa_twitter);
					deprecatedWarningView.setText(R.string.handover_code_warn_deprecated_twitter);
					deprecatedWarningView.setVisibility(View.VISIBLE);
					break;
				case "google.com":
					loginStatusIcon.setImageResource(R.drawable.icon_fa_google);
					deprecatedWarningView.setVisibility(View.GONE);
					break;
				case "facebook.com":
					loginStatusIcon.setImageResource(R.drawable.icon_fa_facebook);
					deprecatedWarningView.setText(R.string.handover_code_warn_deprecated_facebook);
					deprecatedWarningView.setVisibility(View.VISIBLE);
					break;
				case "password":
					loginStatusIcon.setImageResource(R.drawable.icon_fa_mail);
					deprecatedWarningView.setVisibility(View.GONE);
					break;
			}
			loginStatusIcon.setVisibility(View.VISIBLE);
		}else{
			loginButton.setText(R.string.take_over_login);
			loginStatusIcon.setVisibility(View.GONE);
			deprecatedWarningView.setVisibility(View.GONE);
		}
	}

	/**
	 * Sign-out without toasts, used once the verification-mail attempt has finished.
	 */
	public static void signOut2(){
		signOut(false);
	}
	/**
	 * flg chooses whether a toast reports success or failure. Without a MainActivity instance the
	 * method only logs and returns, since the sign-out call and the toasts need its application
	 * context. Completion is asynchronous, and updateLoginViews runs in the callback whether
	 * sign-out succeeded or failed.
	 */
	public static void signOut(boolean flg){
		if(null == MainActivity.getInstance()){
			app.util.Logger2.error("Fatal Error!", "FragmentHandOver signOut() MainActivity getInstance --> null!!");
			return;
		}
		// Captured by the anonymous completion listener below.
		final boolean showMessage = flg;
		AuthUI.getInstance()
				.signOut(MainActivity.getInstance().getApplicationContext())
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							// ログアウト成功
							app.util.Logger2.info("FragmentHandOver", "signOut success.");
							if(showMessage) {
								Toast.makeText(MainActivity.getInstance().getApplicationContext(), "サインアウトしました。", Toast.LENGTH_LONG).show();
							}
						} else {
							// ログアウト失敗
							app.util.Logger2.error("FragmentHandOver", "signOut fail...");
							if(showMessage) {
								Toast.makeText(MainActivity.getInstance().getApplicationContext(), "サインアウトに失敗しました。", Toast.LENGTH_LONG).show();
							}
						}
						// ログインボタンのアイコン切替
						updateLoginViews();
					}
				});
	}

	@Override
	public void onSetup() {

	}

	/**
	 * Target of the launcher callback registered in onCreate.
	 */
	public final void onSignInResult(FirebaseAuthUIAuthenticationResult result){
		handleSignInResult(result);
	}

	public void handleSignInResult(FirebaseAuthUIAuthenticationResult result)
	{
		IdpResponse response = result.getIdpResponse();
		// -1 is the value of Activity.RESULT_OK; any other code is handled as a cancel or an error
		// in the else branch.
		if( -1 == (result.getResultCode()))
		{
			// SUCCESS
			FirebaseAuth auth = FirebaseAuth.getInstance();
			FirebaseUser user = auth.getCurrentUser();
			app.util.Logger2.debug("onSignInResult", "login mail:" + user.getEmail() + " name:" + user.getDisplayName() + " uid:" + user.getUid());

			// Uses the same index 1 of the provider list that updateLoginViews uses to pick the
			// icon.
			UserInfo overwriteLink = (UserInfo) user.getProviders().get(1);

			// A "password" account with isProviderVerified() false is never kept signed in: it is signed out
			// whatever sendEmailVerification() returns, and the handover request is sent only from the other branch.
			if (!user.isProviderVerified() && overwriteLink.getProviderId().equals("password")) {
				// The listener runs later, so the updateLoginViews call after this branch first
				// shows the signed-in state, and the sign-out callback refreshes the views again
				// afterwards.
				user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						if (task.isSuccessful()) {
							showEmailVerifyDialog(user.getEmail());
						} else {
							Toast.makeText(getActivity(), "確認メールを送信できませんでした。", Toast.LENGTH_LONG).show();
						}
						signOut2();
					}
				});
			} else {
				//サーバーに送信
				WebApi.checkUserTakeOver(getActivity(), (globals.getPlaceSearch()).getUserId(), user.getUid(), globals.getPlaceSearch().getTakeOverCode());
			}

			// ログインボタンのアイコン切替
			updateLoginViews();
		}
		else
		{
			// ERROR
			if (null == response) {
				// A non-OK result with no IdpResponse is logged as a user cancel, with no toast.
				app.util.Logger2.debug("onSignInResult", "FirebaseAuthUI user cancelled....");
			} else {
				app.util.Logger2.error("onSignInResult", "login error:" + response.getError().getErrorCode());
				Toast.makeText(getContext(), "ログインに失敗しました。", Toast.LENGTH_LONG).show();
			}
			// ログインボタンのアイコン切替
			updateLoginViews();
		}
	}

	/**
	 * Only choice 0 acts. It stores hand_over as true with a synchronous commit, refreshes the
	 * menu fragment and closes this screen; onCreateView reads the same flag to hide the code
	 * input.
	 */
	public void onHandOverAgreed(int which) {
		if (which == 0) {
			SharedPreferences.Editor edit = globals.getPreferences().edit();
			edit.putBoolean("hand_over", true);
			edit.commit();
			((MainActivity) getActivity()).getMenuFragment().onSetup();
			handleBack();
		}
	}

	/**
	 * The dialog targets this fragment and uses its title text as the tag, so button presses come
	 * back to onItemClicked, where this tag takes no action.
	 */
	public void showEmailVerifyDialog(String userEmail) {
		// ダイアログ表示（メール認証ダイアログ）
		AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder();
		Bundle bundle = new Bundle();
		builder.setParams(bundle);
		builder.setTargetFragment(this, 0);
		builder.setTitle(getText(R.string.login_dialog_title_email_verify).toString());
		if (userEmail != null) {
			builder.setMessage(userEmail + " に" + getText(R.string.login_dialog_email_verify).toString());
		} else {
			builder.setMessage(userEmail + " " + getText(R.string.login_dialog_email_verify).toString());
		}
		builder.setPositiveButton(getText(R.string.login_dialog_ok).toString());
		AlertDialogFragment dialog = builder.build();
		dialog.show(parentFragmentManager, getText(R.string.login_dialog_title_email_verify).toString());
	}

	/**
	 * Uses the same builder pattern; onItemClicked matches the title tag and signs out with toasts
	 * only for the positive button.
	 */
	public void showLogoutDialog() {
		// ダイアログ表示（ログアウト）
		AlertDialogFragment.AlertDialogFragmentBuilder builder = new AlertDialogFragment.AlertDialogFragmentBuilder();
		Bundle bundle = new Bundle();
		builder.setParams(bundle);
		builder.setTargetFragment(this, 0);
		builder.setTitle(getText(R.string.logout_dialog_title).toString());
		builder.setPositiveButton(getText(R.string.logout_dialog_yes).toString());
		builder.setNegativeButton(getText(R.string.logout_dialog_no).toString());
		AlertDialogFragment dialog = builder.build();
		dialog.show(parentFragmentManager, getText(R.string.logout_dialog_title).toString());
	}

	/**
	 * Tags are compared with the dialog titles. The email-verify and login dialog tags fall into
	 * an empty branch, and only the positive button of the logout dialog signs out.
	 */
	@Override
	public void onItemClicked(String tag, Bundle Bundle, int id, boolean value) {
		if (tag.equals(getText(R.string.login_dialog_title_email_verify)) ||
			tag.equals(getText(R.string.login_dialog_title))) {
		} else if (tag.equals(getText(R.string.logout_dialog_title))) {
			if (id == DialogInterface.BUTTON_POSITIVE) {
				// ログアウト処理
				signOut(true);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if ( R.id.fragment_hand_over_btn_send == view.getId()) {
			// The code must be exactly 8 characters long, so an empty or 7-character entry only
			// shows an error toast. A valid code is sent through WebApi.registerUser with the
			// stored user id, and the keyboard is then hidden.
			if( 8 == codeInput.getText().length()) {
				// API
				WebApi.registerUser(getActivity(), globals, globals.getPlaceSearch().getUserId(), 1, codeInput.getText().toString());
				// キーボード隠す
				toggleKeyboard(getActivity(), codeInput, false);
			}
			else
			{
				Toast.makeText(globals, "入力された文字列が間違っています", Toast.LENGTH_LONG).show();
			}
		} else if( R.id.fragment_hand_over_btn_login == view.getId()){

			// Signed in, the button opens the logout confirmation; signed out, it launches
			// FirebaseUI offering e-mail, Google and Apple sign-in with Smart Lock off.
			if( isLoggedIn()){
				showLogoutDialog();
			}
			else {
				List<AuthUI.IdpConfig> providers = Arrays.asList(
						// メールアドレス認証
						new AuthUI.IdpConfig.EmailBuilder().build(),
						// Googleを追加
						new AuthUI.IdpConfig.GoogleBuilder().build(),
						new AuthUI.IdpConfig.AppleBuilder().build()
				);
				// Any exception while building or launching the intent is only logged at debug
				// level, and the click then has no visible effect.
				try {
					// Launch the sign-in flow
					Intent signInIntent = AuthUI.getInstance()
							.createSignInIntentBuilder()
							.setIsSmartLockEnabled(false)
							.setAvailableProviders(providers)
							.setTosAndPrivacyPolicyUrls("https://service.example/api/terms/terms.html",
									"https://service.example/api/terms/privacy.html")
							.build();
					loginLauncher.launch(signInIntent);
				}
				catch(Exception e)
				{
					app.util.Logger2.debug("jdoe", " catch:" + e.getMessage());
				}
			}
		} else if( R.id.fragment_hand_over_btn_exp == view.getId()){
			// Opens the explanation page in whatever app handles ACTION_VIEW for that URL.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://service.example/api/auth/detail_android.html")));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app.util.Logger2.debug("FirebaseAuthLog", "onCreate called...");
		// AndroidX requires registerForActivityResult before the fragment is started, so it is
		// done here, once per instance while the field is null.
		if(null == loginLauncher) {
			app.util.Logger2.debug("FirebaseAuthLog", "callback created");
			loginLauncher = registerForActivityResult(
					new FirebaseAuthUIActivityResultContract(),
					result -> onSignInResult(result)
			);
		}
	}

	@androidx.annotation.NonNull
	@Override
	public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// GoogleAnalytics setting
		super.onCreateView(inflater, container, savedInstanceState);
		globals.trackScreen("HandOver");

		// ビュー追加
		rootView = inflater.inflate(R.layout.fragment_hand_over, container, false);
		deprecatedWarningView = rootView.findViewById(R.id.fragment_hand_over_deprecated_provider_warning);
		codeView = (TextView) rootView.findViewById(R.id.fragment_hand_over_code);
		codeView.setText(globals.getPlaceSearch().getTakeOverCode());


		codeInput = (EditText) rootView.findViewById(R.id.fragment_hand_over_edit_text);
		sendButton = (Button) rootView.findViewById(R.id.fragment_hand_over_btn_send);
		sendButton.setOnClickListener(this);

		// hand_over is the flag written by onHandOverAgreed; when it is set, the input area is
		// hidden with INVISIBLE, which keeps its layout space.
		boolean handover_done = globals.getPreferences().getBoolean("hand_over", false);
		if(handover_done){
			rootView.findViewById(R.id.fragment_hand_over_input).setVisibility(View.INVISIBLE);
		}

		loginButton = (Button) rootView.findViewById(R.id.fragment_hand_over_btn_login);
		loginButton.setOnClickListener(this);

		loginStatusIcon = (ImageView) rootView.findViewById(R.id.fragment_hand_over_login_status);
		// With an empty handover code the button keeps the enabled state from the layout; any
		// other code enables it.
		if( "".equals(globals.getPlaceSearch().getTakeOverCode())) {
			// 未設定
		}
		else
		{
			loginButton.setEnabled(true);
		}

		expLinkView = rootView.findViewById(R.id.fragment_hand_over_btn_exp);
		expLinkView.setOnClickListener(this);
		expLinkView.setPaintFlags(expLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		FirebaseAuth auth = FirebaseAuth.getInstance();
		FirebaseUser user = auth.getCurrentUser();
		if( null != user) {
			// すでにログイン済みの場合
			app.util.Logger2.debug("jdoe", "Auth mail:" + user.getEmail() + " name:" + user.getDisplayName() + " uid:" + user.getUid());
		}

		// With auto-start enabled, the transfer section is given full width and made visible.
		if(true == DirectionConditions.isAutoStartEnabled )
		{
			View view = rootView.findViewById(R.id.fragment_hand_over_transfer);
			view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			view.setVisibility(View.VISIBLE);
		}

		// Runs after the static views above are bound to this layout, so it updates the visible
		// screen.
		updateLoginViews();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		app.util.Logger2.debug("FirebaseAuthLog", "onDestroy called...  callback set null.");
		// Cleared so that a later onCreate on this instance registers a new launcher.
		loginLauncher = null;
	}

	@Override
	public View createLayout() {
		return rootView;
	}

	@Override
	public void releaseViews() {

	}

	/**
	 * Also called from onHandOverAgreed to close the screen after the user agrees; back is always
	 * reported as handled.
	 */
	@Override
	public boolean handleBack() {
		closeFragment(this);
		return true;
	}
}
