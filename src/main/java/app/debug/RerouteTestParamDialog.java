/*
 * Provides a debug dialog for viewing and overriding the reroute-judgement and bearing parameters
 * held in static state on DirectionConditions and Bearing. When the dialog is built, each input
 * field gets a hint showing the current value read from those classes. Pressing OK walks every
 * field in a fixed order, parses each non-empty entry, passes it to the matching static setter and
 * logs one summary string. Pressing Cancel changes nothing, so the settings only change through
 * the OK path.
 */
package app.debug;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.direction.DirectionConditions;
import app.util.Logger2;
import jp.co.cysaren.maplusPlus.R;
import voice.Bearing;

/**
 * The public EditText fields are null until onCreateDialog runs and assigns them from the inflated
 * layout; the OK handler reads them through this instance, so they must stay assigned for the
 * dialog's lifetime.
 */
public class RerouteTestParamDialog extends DialogFragment {
    /**
     * Fields prefixed "is" and mmBearingFilter take integer text that the OK handler turns into a
     * boolean; the others feed numeric setters.
     */
    public EditText isFrequentReroute;
    public EditText isNegativeRerouteDist;
    public EditText isRerouteAccuracy;
    public EditText mmMinDistToNearlink;
    public EditText mmNegativeDirMinTime;
    public EditText mmNegativeDirMinDist;

    /**
     * The short, middle and long groups each have a seconds, count and max-duration field; each is
     * parsed as an int and written through its own setter.
     */
    public EditText mmShortTimeSec;
    public EditText mmShortTimeMaxDuration;
    public EditText mmShortTimeCnt;
    public EditText mmMiddleTimeSec;
    public EditText mmMiddleTimeMaxDuration;
    public EditText mmMiddleTimeCnt;
    public EditText mmLongTimeSec;
    public EditText mmLongTimeCnt;
    public EditText mmLongTimeMaxDuration;

    /**
     * This group is parsed as int, so decimal text such as "2.5" is not accepted here, unlike the
     * double-valued fields further down.
     */
    public EditText mmAcrMmlistSize;
    public EditText mmAcrMinAcr;
    public EditText mmAcrMagNum;
    public EditText mmAcrToleranceAcr;
    public EditText mmAcrOverAcr;

    /**
     * This field and the other fields below it are applied in declaration order after the earlier
     * groups, which fixes their order in the log string.
     */
    public EditText mmDistGuidGoalEnd;
    public EditText isDistanceFromLastReroutePosCheck;
    public EditText isFirstDelayRerouteCheck;
    public EditText mmMinHistoryJudgeReroute;
    public EditText mmMinRerouteExecDistanceMove;
    public EditText mmRerouteFactorFirstTolerance;
    public EditText mmFirstToleranceDefaultFactor;
    /**
     * These four fields and their setters pair as follows: mmBearingFilter with the direction API
     * flag, the dist field with the guide distance factor, the speed field with the heading
     * factor, and the logical-speed field with the speed factor.
     */
    public EditText mmBearingFilter;
    public EditText mmBearingFilterDist;
    public EditText mmBearingFilterSpeed;
    public EditText mmBearingFilterSpeedLogical;
    /**
     * Unlike the other fields, this one reads and writes Bearing rather than DirectionConditions.
     */
    public EditText mvInfoStsCurvwayAngle;

    /**
     * Creates the fragment without an arguments Bundle, because onCreateDialog reads every value
     * it shows straight from the static getters.
     */
    public static RerouteTestParamDialog newInstance() {
        RerouteTestParamDialog dialog = new RerouteTestParamDialog();
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The activity is used both as the builder's context and as the inflater source, so this
        // dialog must be created while the fragment is attached.
        final FragmentActivity activity = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent and then handed to the builder with setView, which
        // attaches it to the dialog.
        View testView = inflater.inflate(R.layout.fragment_inputtestparam, null);

        // Each findViewById result is cast to EditText, so the ids in fragment_inputtestparam must
        // refer to EditText views.
        isFrequentReroute = (EditText)testView.findViewById(R.id.is_frequent_reroute);
        // Boolean settings are shown as 1 or 0 in the hint, matching the integer form the OK
        // handler expects; for example, a true setting gives a hint ending in "=1".
        isFrequentReroute.setHint("頻回リルート抑止判定実施する=" + (DirectionConditions.isFrequentReroute() ? 1 : 0));

        isNegativeRerouteDist = (EditText)testView.findViewById(R.id.is_negative_reroute_dist);
        isNegativeRerouteDist.setHint("逆進で最低リルート距離判定実施する=" + (DirectionConditions.isNegativeRerouteDist() ? 1 : 0));

        isRerouteAccuracy = (EditText)testView.findViewById(R.id.is_reroute_accuracy);
        isRerouteAccuracy.setHint("gps精度依存リルート抑止判定実施=" + (DirectionConditions.isRerouteAccuracy() ? 1 : 0));

        mmMinDistToNearlink = (EditText)testView.findViewById(R.id.mm_min_dist_to_nearlink);
        // Numeric hints concatenate the getter's value as Java's string conversion prints it, so a
        // double shows a decimal point, for example "=30.0".
        mmMinDistToNearlink.setHint("リルート実行判定距離=" + DirectionConditions.getMinDistToNearlink());

        mmNegativeDirMinTime = (EditText)testView.findViewById(R.id.mm_negative_dir_min_time);
        mmNegativeDirMinTime.setHint("逆進リルートの最低間隔時間=" + DirectionConditions.getNegativeDirMinTime());

        mmNegativeDirMinDist = (EditText)testView.findViewById(R.id.mm_negative_dir_min_dist);
        mmNegativeDirMinDist.setHint("逆進時リルートの最低逆進距離=" + DirectionConditions.getNegativeDirMinDist());

        // The hint is shown only while the field is empty; it leaves the text blank, so an
        // untouched field is skipped on OK and the setting keeps its current value.
        mmShortTimeSec = (EditText)testView.findViewById(R.id.mm_short_time_sec);
        mmShortTimeSec.setHint("頻回リルートを抑止 短期（時間）=" + DirectionConditions.getShortTimeSec());

        mmShortTimeCnt = (EditText)testView.findViewById(R.id.mm_short_time_cnt);
        mmShortTimeCnt.setHint("頻回リルートを抑止 短期（回数）=" + DirectionConditions.getShortTimeCnt());

        mmShortTimeMaxDuration = (EditText)testView.findViewById(R.id.mm_short_time_max_duration);
        mmShortTimeMaxDuration.setHint("頻回リルートを抑止短期救済時間=" + DirectionConditions.getShortTimeMaxDuration());

        mmMiddleTimeSec = (EditText)testView.findViewById(R.id.mm_middle_time_sec);
        mmMiddleTimeSec.setHint("頻回リルートを抑止 中期（時間）=" + DirectionConditions.getMiddleTimeSec());

        mmMiddleTimeCnt = (EditText)testView.findViewById(R.id.mm_middle_time_cnt);
        mmMiddleTimeCnt.setHint("頻回リルートを抑止 中期（回数）=" + DirectionConditions.getMiddleTimeCnt());

        mmMiddleTimeMaxDuration = (EditText)testView.findViewById(R.id.mm_middle_time_max_duration);
        mmMiddleTimeMaxDuration.setHint("頻回リルートを抑止中期救済時間=" + DirectionConditions.getMiddleTimeMaxDuration());

        mmLongTimeSec = (EditText)testView.findViewById(R.id.mm_long_time_sec);
        mmLongTimeSec.setHint("頻回リルートを抑止 長期（時間）=" + DirectionConditions.getMmLongTimeSec());

        mmLongTimeCnt = (EditText)testView.findViewById(R.id.mm_long_time_cnt);
        mmLongTimeCnt.setHint("頻回リルートを抑止 長期（回数）=" + DirectionConditions.getMmLongTimeCnt());

        mmLongTimeMaxDuration = (EditText)testView.findViewById(R.id.mm_long_time_max_duration);
        mmLongTimeMaxDuration.setHint("頻回リルートを抑止長期救済時間=" + DirectionConditions.getMmLongTimeMaxDuration());

        // Hints are computed once, when the dialog is created, so they show the values from that
        // moment rather than updating live.
        mmAcrMmlistSize = (EditText)testView.findViewById(R.id.mm_acr_mmlist_size);
        mmAcrMmlistSize.setHint("GPS精度リルート抑止MM履歴=" + DirectionConditions.getMmAcrMmlistSize());

        mmAcrMinAcr = (EditText)testView.findViewById(R.id.mm_acr_min_acr);
        mmAcrMinAcr.setHint("GPS精度リルート抑止最高精度=" + DirectionConditions.getMmAcrMinAcr());

        mmAcrMagNum = (EditText)testView.findViewById(R.id.mm_acr_mag_num);
        mmAcrMagNum.setHint("GPS精度リルート抑止範囲倍率=" + DirectionConditions.getMmAcrMagNum());

        mmAcrToleranceAcr = (EditText)testView.findViewById(R.id.mm_acr_tolerance_acr);
        mmAcrToleranceAcr.setHint("GPS精度リルート抑止許容閾値=" + DirectionConditions.getMmAcrToleranceAcr());

        mmAcrOverAcr = (EditText)testView.findViewById(R.id.mm_acr_over_acr);
        mmAcrOverAcr.setHint("GPS精度リルート抑止不許容閾値=" + DirectionConditions.getMmAcrOverAcr());

        mmDistGuidGoalEnd = (EditText)testView.findViewById(R.id.mm_dist_guid_goal_end);
        mmDistGuidGoalEnd.setHint("案内終了距離=" + DirectionConditions.getMmDistGuidGoalEnd());

        isDistanceFromLastReroutePosCheck = (EditText)testView.findViewById(R.id.is_distance_from_Last_reroute_pos_check);
        // The isDistFromLastReroute and isFirstDelayReroute getters are shown in 1/0 form, like
        // the other boolean hints.
        isDistanceFromLastReroutePosCheck.setHint("前回リルート後移動距離判定実施=" + (DirectionConditions.isDistFromLastReroute() ? 1: 0));

        isFirstDelayRerouteCheck = (EditText)testView.findViewById(R.id.is_first_delay_reroute_check);
        isFirstDelayRerouteCheck.setHint("開始時MM不定リルート抑止実施=" + (DirectionConditions.isFirstDelayReroute() ? 1: 0));

        mmMinHistoryJudgeReroute = (EditText)testView.findViewById(R.id.mm_min_history_judge_reroute);
        mmMinHistoryJudgeReroute.setHint("リルート実行最低MM履歴個数=" + DirectionConditions.getMinHistoryJudgeReroute());

        mmMinRerouteExecDistanceMove = (EditText)testView.findViewById(R.id.mm_min_reroute_exec_distance_move);
        mmMinRerouteExecDistanceMove.setHint("連続リルート可能最低移動距離=" + DirectionConditions.getRerouteExecDistMove());

        mmRerouteFactorFirstTolerance = (EditText)testView.findViewById(R.id.mm_reroute_factor_first_tolerance);
        mmRerouteFactorFirstTolerance.setHint("開始時MM不定時: 距離係数値=" + DirectionConditions.getRerouteFactorFirstTolerance());

        mmFirstToleranceDefaultFactor = (EditText)testView.findViewById(R.id.mm_first_tolerance_default_factor);
        mmFirstToleranceDefaultFactor.setHint("開始生点からの規定距離計数=" + DirectionConditions.getMmFirstToleranceDefaultFactor());

        mmBearingFilter = (EditText)testView.findViewById(R.id.mm_bearing_filter);
        // This hint concatenates the boolean directly, so it reads "true" or "false", while the OK
        // handler expects integer text and treats 0 as false.
        mmBearingFilter.setHint("停止時方位補正="+ DirectionConditions.isDirectionApiFlag());
        mmBearingFilterDist = (EditText)testView.findViewById(R.id.mm_bearing_filter_dist);
        // The dist, speed and logical-speed hints read the guide distance, heading and speed
        // factors that the OK handler later writes for the same fields.
        mmBearingFilterDist.setHint("前回との移動距離=" + DirectionConditions.getGuideDistanceFactor());
        mmBearingFilterSpeed = (EditText)testView.findViewById(R.id.mm_bearing_filter_speed);
        mmBearingFilterSpeed.setHint("生速度=" + DirectionConditions.getHeadingFactor());
        mmBearingFilterSpeedLogical = (EditText)testView.findViewById(R.id.mm_bearing_filter_speed_logical);
        mmBearingFilterSpeedLogical.setHint("ロジカル速度=" + DirectionConditions.getSpeedFactor());

        mvInfoStsCurvwayAngle = (EditText)testView.findViewById(R.id.mv_info_sts_curvway_angle);
        // The curve-angle hint reads Bearing.getBearing, and the OK handler writes
        // Bearing.setBearing.
        mvInfoStsCurvwayAngle.setHint("連続カーブ判定積算角度=" + Bearing.getBearing());

        // The OK listener is the only place where entered values reach DirectionConditions or
        // Bearing; dismissing the dialog any other way leaves every setting unchanged.
        builder.setView(testView).setTitle("Fragment Dialog").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Accumulates a description of every applied field; the first field's entry is the
                // only one without a leading comma, so if it is left empty the string begins with
                // ",".
                String result = "";
                // Only non-empty fields are applied; boolean fields take 0 as false, anything else as true
                if (!isFrequentReroute.getText().toString().isEmpty()) {
                    // Integer.parseInt accepts an optional sign but no decimal point, so "2" gives
                    // true and "0" gives false, while text such as "1.0" makes parseInt throw
                    // NumberFormatException.
                    boolean b = Integer.parseInt(isFrequentReroute.getText().toString())!=0;
                    DirectionConditions.setIsFrequentReroute(b);
                    result += "is_frequent_reroute=" + b;
                }
                if (!isNegativeRerouteDist.getText().toString().isEmpty()) {
                    boolean b = Integer.parseInt(isNegativeRerouteDist.getText().toString())!=0;
                    DirectionConditions.setIsNegativeRerouteDist(b);
                    result += ",is_negative_reroute_dist=" + b;
                }
                if (!isRerouteAccuracy.getText().toString().isEmpty()) {
                    boolean b = Integer.parseInt(isRerouteAccuracy.getText().toString())!=0;
                    DirectionConditions.setIsRerouteAccuracy(b);
                    result += ",is_reroute_accurarcy=" + b;
                }
                if (!mmMinDistToNearlink.getText().toString().isEmpty()) {
                    // Distance-like values are parsed with Double.parseDouble and logged in double
                    // form, so entering "50" logs ",mm_min_dist_to_nearlink=50.0".
                    double d = Double.parseDouble(mmMinDistToNearlink.getText().toString());
                    DirectionConditions.setMinDistToNearlink(d);
                    result += ",mm_min_dist_to_nearlink=" + d;
                }
                if (!mmNegativeDirMinTime.getText().toString().isEmpty()) {
                    // Both negative-direction fields are parsed as long, so they accept integer
                    // text only.
                    long l = Long.parseLong(mmNegativeDirMinTime.getText().toString());
                    DirectionConditions.setNegativeDirMinTime(l);
                    result += ",mm_negative_dir_min_time=" + l;
                }
                if (!mmNegativeDirMinDist.getText().toString().isEmpty()) {
                    long l = Long.parseLong(mmNegativeDirMinDist.getText().toString());
                    DirectionConditions.setNegativeDirMinDist(l);
                    result += ",mm_negative_dir_min_dist=" + l;
                }
                if (!mmShortTimeSec.getText().toString().isEmpty()) {
                    // Each setter runs as soon as its field parses, before later fields are read,
                    // so if a later field throws on parsing, the values applied before it stay in
                    // effect.
                    int i = Integer.parseInt(mmShortTimeSec.getText().toString());
                    DirectionConditions.setShortTimeSec(i);
                    result += ",mm_short_time_sec=" + i;
                }
                if (!mmShortTimeCnt.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmShortTimeCnt.getText().toString());
                    DirectionConditions.setShortTimeCnt(i);
                    result += ",mm_short_time_cnt=" + i;
                }
                if (!mmShortTimeMaxDuration.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmShortTimeMaxDuration.getText().toString());
                    DirectionConditions.setShortTimeMaxDuration(i);
                    result += ",mm_short_time_max_duration=" + i;
                }
                if (!mmMiddleTimeSec.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmMiddleTimeSec.getText().toString());
                    DirectionConditions.setMiddleTimeSec(i);
                    result += ",mm_middle_time_sec=" + i;
                }
                if (!mmMiddleTimeCnt.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmMiddleTimeCnt.getText().toString());
                    DirectionConditions.setMiddleTimeCnt(i);
                    result += ",mm_middle_time_cnt=" + i;
                }
                if (!mmMiddleTimeMaxDuration.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmMiddleTimeMaxDuration.getText().toString());
                    DirectionConditions.setMiddleTimeMaxDuration(i);
                    result += ",mm_middle_time_max_duration=" + i;
                }
                if (!mmLongTimeSec.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmLongTimeSec.getText().toString());
                    DirectionConditions.setMmLongTimeSec(i);
                    result += ",mm_long_time_sec=" + i;
                }
                if (!mmLongTimeCnt.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmLongTimeCnt.getText().toString());
                    DirectionConditions.setMmLongTimeCnt(i);
                    result += ",mm_long_time_cnt=" + i;
                }
                if (!mmLongTimeMaxDuration.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmLongTimeMaxDuration.getText().toString());
                    DirectionConditions.setMmLongTimeMaxDuration(i);
                    result += ",mm_long_time_max_duration=" + i;
                }
                if (!mmAcrMmlistSize.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmAcrMmlistSize.getText().toString());
                    DirectionConditions.setMmAcrMmlistSize(i);
                    // Several log keys differ in spelling from the field names; for example, this
                    // one is written as mm_arc_mmlist_size, so a search of the log must use the
                    // keys as written here.
                    result += ",mm_arc_mmlist_size=" + i;
                }
                if (!mmAcrMinAcr.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmAcrMinAcr.getText().toString());
                    DirectionConditions.setMmAcrMinAcr(i);
                    result += ",mm_acr_min_acr=" + i;
                }
                if (!mmAcrMagNum.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmAcrMagNum.getText().toString());
                    DirectionConditions.setMmAcrMagNum(i);
                    result += ",mm_acr_mag_num=" + i;
                }
                if (!mmAcrToleranceAcr.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmAcrToleranceAcr.getText().toString());
                    DirectionConditions.setMmAcrToleranceAcr(i);
                    result += ",mm_acr_tolerance_acr=" + i;
                }
                if (!mmAcrOverAcr.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmAcrOverAcr.getText().toString());
                    DirectionConditions.setMmAcrOverAcr(i);
                    result += ",mm_acr_over_acr=" + i;
                }
                if (!mmDistGuidGoalEnd.getText().toString().isEmpty()) {
                    // Although the local is named l, the value is a double, so the log shows it
                    // with a decimal point, for example "=100.0".
                    double l = Double.parseDouble(mmDistGuidGoalEnd.getText().toString());
                    DirectionConditions.setMmDistGuidGoalEnd(l);
                    result += ",mm_dist_guid_goal_end=" + l;
                }
                if (!isDistanceFromLastReroutePosCheck.getText().toString().isEmpty()) {
                    boolean b = Integer.parseInt(isDistanceFromLastReroutePosCheck.getText().toString())!=0;
                    DirectionConditions.setIsDistFromLastReroute(b);
                    result += ",is_distance_from_Last_reroute_pos_check=" + b;
                }
                if (!isFirstDelayRerouteCheck.getText().toString().isEmpty()) {
                    boolean b = Integer.parseInt(isFirstDelayRerouteCheck.getText().toString())!=0;
                    DirectionConditions.setIsFirstDelayReroute(b);
                    result += ",is_first_delay_reroute_check=" + b;
                }
                if (!mmMinHistoryJudgeReroute.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mmMinHistoryJudgeReroute.getText().toString());
                    DirectionConditions.setMinHistoryJudgeReroute(i);
                    result += ",mm_min_history_judge_reroute=" + i;
                }
                if (!mmMinRerouteExecDistanceMove.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmMinRerouteExecDistanceMove.getText().toString());
                    DirectionConditions.setRerouteExecDistMove(d);
                    result += ",mm_min_reroute_exec_distance_move=" + d;
                }
                if (!mmRerouteFactorFirstTolerance.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmRerouteFactorFirstTolerance.getText().toString());
                    DirectionConditions.setRerouteFactorFirstTolerance(d);
                    result += ",mm_reroute_factor_first_tolerance=" + d;
                }
                if (!mmFirstToleranceDefaultFactor.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmFirstToleranceDefaultFactor.getText().toString());
                    DirectionConditions.setMmFirstToleranceDefaultFactor(d);
                    result += ",mm_first_tolerance_default_factor=" + d;
                }
                // Uses the same integer-to-boolean rule as the other flags: 0 clears the direction
                // API flag and any other integer sets it.
                if (!mmBearingFilter.getText().toString().isEmpty()) {
                    boolean b = Integer.parseInt(mmBearingFilter.getText().toString())!=0;
                    DirectionConditions.setDirectionApiFlag(b);
                    result += ",mm_bearing_filter=" + b;
                }
                if (!mmBearingFilterDist.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmBearingFilterDist.getText().toString());
                    DirectionConditions.setGuideDistanceFactor(d);
                    result += ",set_mm_bearing_filter_dist=" + d;
                }
                if (!mmBearingFilterSpeed.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmBearingFilterSpeed.getText().toString());
                    DirectionConditions.setHeadingFactor(d);
                    result += ",set_mm_bearing_filter_speed=" + d;
                }
                if (!mmBearingFilterSpeedLogical.getText().toString().isEmpty()) {
                    double d = Double.parseDouble(mmBearingFilterSpeedLogical.getText().toString());
                    DirectionConditions.setSpeedFactor(d);
                    result += ",set_mm_bearing_filter_speed_logical=" + d;
                }

                // Parsed as int and applied to Bearing, so an angle with a fractional part cannot
                // be entered here.
                if (!mvInfoStsCurvwayAngle.getText().toString().isEmpty()) {
                    int i = Integer.parseInt(mvInfoStsCurvwayAngle.getText().toString());
                    Bearing.setBearing(i);
                    result += ",t_mv_info_sts_curvway_angle=" + i;
                }

                // Logs all applied values under the "RerouteJudge" tag; for example, entering only
                // mmShortTimeSec=30 and mmAcrMinAcr=10 logs "set
                // TesParam:,mm_short_time_sec=30,mm_acr_min_acr=10", and with nothing entered only
                // "set TesParam:" is logged.
                Logger2.debug("RerouteJudge", "set TesParam:" + result);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel discards whatever was typed, because nothing is parsed or set on this path
            // and the dialog simply closes.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The returned AlertDialog is shown and dismissed by the DialogFragment, which keeps the
        // fields above tied to this fragment instance.
        return builder.create();
    }
}
