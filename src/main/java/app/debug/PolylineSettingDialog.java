/*
 * A debug dialog for editing the night route line colour and its alpha as hex text. onCreateDialog
 * shows the current values as hints. On OK, each non-empty field is checked and parsed into the
 * static DirectionConditions values, a message is logged, and the map fragment, when present,
 * redraws the route colours. Cancel changes nothing.
 */
package app.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import app.direction.DirectionConditions;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.FragmentMap;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class PolylineSettingDialog extends DialogFragment {

	//-----------------------------------------------
	// 入力欄

	/** 渋滞地図・夜間経路線透過値入力 */
	public EditText trafficJamAlphaInput;

	/** 夜間色コード入力 */
	public EditText nightColorInput;

	/**
	 * コンストラクタ(空)
	 */
	public PolylineSettingDialog() {}
	/**
	 * newInstance: ダイアログを生成する
	 * @return ダイアログ
	 */
	public static PolylineSettingDialog newInstance() {

		// フラグメントを作る
		PolylineSettingDialog fragment = new PolylineSettingDialog();
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// requireActivity throws if the fragment is not attached, and the cast needs the host to
		// be a MainActivity.
		final MainActivity activity = (MainActivity) requireActivity();
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		final FragmentMap fragmentMap = activity.getMapController();

		// rootViewのレイアウトからViewを読み込む
		View rootView = LayoutInflater.from(
				activity).inflate(R.layout.debug_input_polyline_setting, null);

		// 現在の夜間経路色
		String nightPolylineColor = "";
		if(null != fragmentMap) {
			// toHexString drops leading zeros, so a colour of 0x00ff00 shows as ff00.
			nightPolylineColor = Integer.toHexString(DirectionConditions.ROUTE_COLOR_NIGHT);
		} else {
			nightPolylineColor = "取得できません";
		}
		nightColorInput = (EditText) rootView.findViewById(R.id.nightPolylineColor);
		nightColorInput.setHint("夜間経路色(RGB:16進)=" + nightPolylineColor);

		// 現在の透過値
		int trafficJamOpacity = (DirectionConditions.ROUTE_ALPHA_NIGHT >> 24) & 0xFF;
		trafficJamAlphaInput = (EditText) rootView.findViewById(R.id.trafficJamTransParent);
		trafficJamAlphaInput.setHint("渋滞地図・夜間経路線透過値(16進)=" + Integer.toHexString(trafficJamOpacity));

		dialog.setView(rootView)
				.setTitle("経路線設定")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

						String msg = "";

						// 夜間経路色
						if (!nightColorInput.getText().toString().isEmpty()) {
							// Only exactly six characters are accepted, and only while the map
							// fragment exists; otherwise, or with a non-hex character, a toast
							// asks for six hex digits and the colour is kept. Example: ff0000
							// stores 16711680, with a top byte of zero.
							if (nightColorInput.getText().toString().length() == 6 && null != fragmentMap) {
								try {
									DirectionConditions.ROUTE_COLOR_NIGHT =
											(int)Long.parseLong(nightColorInput.getText().toString(), 16);
									msg += ",NightPolylineColor=" + DirectionConditions.ROUTE_COLOR_NIGHT;
								} catch (Exception e) {
									Toast.makeText(activity, "夜間経路色: 16進6桁で入力してください", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(activity, "夜間経路色: 16進6桁で入力してください", Toast.LENGTH_SHORT).show();
							}
						}
						if (!trafficJamAlphaInput.getText().toString().isEmpty()) {
							if (trafficJamAlphaInput.getText().toString().length() == 2) {
								try {
									// The cast binds before the shift, so the parsed value becomes
									// an int and is shifted into the top byte: 80 gives 128 << 24,
									// which is -2147483648 as an int.
									DirectionConditions.ROUTE_ALPHA_NIGHT =
																	(int) Long.parseLong(trafficJamAlphaInput.getText().toString(), 16) << 24;
									msg += ", TrafficJamTransParent=" + DirectionConditions.ROUTE_ALPHA_NIGHT;
								} catch (Exception e) {
									Toast.makeText(activity, "夜間色 渋滞経路線透過値: 16進2桁で入力してください", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(activity, "夜間色 渋滞経路線透過値: 16進2桁で入力してください", Toast.LENGTH_SHORT).show();
							}
						}

						Logger2.debug("経路線設定", "set TesParam:" + msg);

						// The redraw runs on every OK press, even when neither field changed, and
						// errors from it are only logged.
						if (null != fragmentMap) {
							try {
								fragmentMap.refreshRouteColor();
							} catch (Exception e) {
								Logger2.error("_debug_changeRoutePolylineByDayNight", "Error!! _debug_changeRoutePolylineByDayNight() "+e);
							}
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// 何もしない
					}
				});

		return dialog.create();
	}

}
