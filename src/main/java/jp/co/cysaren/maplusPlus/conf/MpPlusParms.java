/*
 * Holds color settings that Simple XML reads from an XML document, each @Element field bound to a
 * child element of the same name and stored as a long. Since @Element is required by default in
 * that framework, a document missing any listed element fails to deserialize. Most fields are
 * public and read directly. The two route colors are private and reached only through their
 * getters. toString gives the values as a single line of name:value pairs.
 */
package jp.co.cysaren.maplusPlus.conf;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 色設定パラメータ
 */
@Root
public class MpPlusParms {
    // 共通タイトル文字色
    @Element
    public long commonTitleStrColor;
    // 共通検索文字色
    @Element
    public long commonSearchStrColor;
    // 共通選択文字色
    @Element
    public long commonCharaStrColor;
    // 選択ルートの色
    @Element
    private long routeSelectedColor;
    // 非選択ルートの色
    @Element
    private long routeUnSelectedColor;
    // ポリゴン矢印の色
    @Element
    public long dirArrowPolyColor;

    // 案内画面残りステップ色
    @Element
    public long guideRemainStepColor;
    // 案内画面テキスト色
    @Element
    public long guideTextColor;
    // 案内画面目的地色
    @Element
    public long guideGoalInfoColor;

    // ルート検索結果画面残りステップ色
    @Element
    public long routeResultRemeinTextColor;
    // ルート検索結果画面ルート詳細色
    @Element
    public long routeResultRouteInfoTextColor;
    // ルート検索結果画面ルートポイント色
    @Element
    public long routeResultPointTextColor;
    // ルート検索結果画面ルートサマリー色
    @Element
    public long routeResultSummaryTextColor;
    // ルート検索結果画面ルート編集画面の場所変更ボタン
    @Element
    public long routeEditPlaceTextColor;

    // メニューマイレージ色
    @Element
    public long menuMileageTextColor;

    // 検索サジェスト色
    @Element
    public long searchCanditateColor;
    // 検索サジェストsub色
    @Element
    public long searchCanditateSubColor;

    /**
     * Read-only access to the selected-route color. No setter exists, so the value comes only from
     * deserialization, which Simple XML writes into the private field by reflection.
     */
    public long getRouteSelectedColor(){
        return routeSelectedColor;
    }

    /**
     * Read-only counterpart for the unselected-route color, filled the same way as the selected
     * one.
     */
    public long getRouteUnSelectedColor(){
        return routeUnSelectedColor;
    }

    @Override
    public String toString() {
        // Builds the dump in one StringBuilder with ", " between pairs, e.g.
        // "commonTitleStrColor:1, commonSearchStrColor:2, ...". Only the fields appended below
        // appear in the output.
        StringBuilder sb = new StringBuilder();
        sb.append("commonTitleStrColor:").append(commonTitleStrColor);
        sb.append(", commonSearchStrColor:").append(commonSearchStrColor);
        sb.append(", commonCharaStrColor:").append(commonCharaStrColor);
        sb.append(", routeSelectedColor:").append(routeSelectedColor);
        sb.append(", routeUnSelectedColor:").append(routeUnSelectedColor);
        sb.append(", dirArrowPolyColor:").append(dirArrowPolyColor);

        sb.append(", guideRemainStepColor:").append(guideRemainStepColor);
        sb.append(", guideTextColor:").append(guideTextColor);
        sb.append(", guideGoalInfoColor:").append(guideGoalInfoColor);

        sb.append(", routeResultRemeinTextColor:").append(routeResultRemeinTextColor);
        sb.append(", routeResultRouteInfoTextColor:").append(routeResultRouteInfoTextColor);

        sb.append(", menuMileageTextColor: ").append(menuMileageTextColor);
        sb.append(", searchCanditateColor: ").append(searchCanditateColor);
        return sb.toString();
    }
}
