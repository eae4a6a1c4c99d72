/*
 * Flattens an app.map route, made of legs, their steps and each step's points, into one indexed
 * list of straight links, one per pair of consecutive points. A second list holds steps that know
 * their link range. buildRoute sums link lengths into step, leg and total distances and gives
 * every link and step a buffered bounding box. Index lookups return null or -1 past the end
 * instead of throwing. distanceFromPoint uses the step ranges to measure what is left of the
 * current step.
 */
package app.mapmatch;

import com.google.android.gms.maps.model.LatLng;

import app.util.Logger2;
import app.util.GeoUtils;
import app.direction.DirectionConditions;

import java.util.ArrayList;
import java.util.List;

// マップルートクラスです。
public class Route {

    // ルート
    public final app.map.Route source;

    // 区間毎の距離のリスト
    public List<Double> legDistances;

    // リンクリスト
    public List<RouteLink> links = null;

    // ステップリスト
    public List<RouteStep> steps = null;

    // / <summary>
    // / 区間の距離のリストを取得します。
    // / </summary>
    public List<Double> getLegDistances() {
        return this.legDistances;
    }

    // / <summary>
    // / 指定区間の距離を取得します。
    // / </summary>
    public double getLegDistance(int legIndex) {
        // Only the upper bound is checked: an index at or past the end gives -1, and a negative
        // index throws from get.
        if (legIndex < getLegDistances().size()) {
            return getLegDistances().get(legIndex);
        } else {
            return -1;
        }
    }

    // / <summary>
    // / リンクのリストを取得します。
    // / </summary>
    public List<RouteLink> getLinks() {
        return this.links;
    }

    // / <summary>
    // / 指定ステップのリンクを取得します。
    // / </summary>
    public List<RouteLink> linksOfStep(int stepIndex) {
        RouteStep stepElement = getStep(stepIndex);
        if (null != stepElement) {
            int linkStart;
            int linkEnd;

            linkStart = stepElement.getLinkStart();
            linkEnd = stepElement.getLinkEnd();

            // Returns a new list of links from linkStart up to but not including linkEnd. Null if
            // the step is missing, there are no links or the range runs past the list.
            if (hasLinks() && linkEnd <= getLinks().size()) {
                List<RouteLink> linkList = new ArrayList<RouteLink>();
                for (int li = linkStart; li < linkEnd; li++) {
                    linkList.add(getLinks().get(li));
                }
                return linkList;
            }
        }
        return null;
    }

    // / <summary>
    // / 指定インデックスのリンクを取得します。
    // / </summary>
    public RouteLink getLink(int linkIndex) {
        RouteLink link = null;
        // As with getStep, only the upper bound is checked; a negative index throws.
        if (hasLinks() && getLinks().size() > linkIndex) {
            link = getLinks().get(linkIndex);
        }
        return link;
    }

    public RouteStep getStep(int stepIndex) {
        RouteStep step = null;
        if (hasSteps() && getSteps().size() > stepIndex) {
            step = getSteps().get(stepIndex);
        }
        return step;
    }

    /**
     * 指定ステップ以降のステップ距離の合計を取得します
     */
    public double remainingDistance(int curLinkIndex) {
        // 残りのステップ距離の合計
        double remainingDistance = 0.0;
        // The index selects steps: the distances of that step and every later one are summed. Step
        // distances 120, 80, 40 with index 1 give 120. Out of range or no steps gives 0.
        if (hasSteps() && curLinkIndex < getSteps().size()) {
            for (int i = curLinkIndex; i < getSteps().size(); i++) {
                remainingDistance += getSteps().get(i).getDistance();
            }
        }
        return remainingDistance;
    }


    /**
     * Distance left to the end of the link's step: straight line from point to the link's To, plus
     * the lengths of the step's later links. Example: 30 m to To of link 3, in a step with linkEnd
     * 6 whose links 4 and 5 are 50 m and 20 m, gives 100 m. The link and its step must exist,
     * since their lookups are used without null checks.
     */
    public double distanceFromPoint(int linkIndex, final LatLng point) {
        double distance = 0;

        // 最初の棒ルートのToまでの距離
        distance = GeoUtils.calcDistance(point, getLink(linkIndex).getTo());
        // リンクインデックスのステップを取得
        RouteStep step = getStep(getLink(linkIndex).getStepIndex());
        // ステップに入っているリンク数の終了インデックス
        int linkEndNo = step.getLinkEnd();

        // 全リンクの長さ合計
        for (int i = linkIndex + 1; i < linkEndNo; i++) {
            if (null != getLink(i)) {
                distance += getLink(i).getLength();
            }
        }

        return distance;
    }

    public double getStepDistance(int stepIndex) {
        RouteStep step = getStep(stepIndex);
        if (null != step) {
            return step.getDistance();
        } else {
            return -1;
        }
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    // 全体の距離
    public double totalDistance;

    // / <summary>
    // / コンストラクタ
    // / </summary>
    // / <param name="route">ルート</param>
    public Route(final app.map.Route route) {
        this.source = route;

        // reset leaves links and steps null and an empty leg list, so a Route built from null has
        // no route and a total distance of 0.
        reset();
        if (route != null) {
            buildRoute();
        }

    }

    // / <summary>
    // / リセットします。
    // / </summary>
    public void reset() {
        clearLinks();
        clearSteps();
        resetLegDistances();
    }

    public void resetLegDistances() {
        if (null != getLegDistances()) {
            // clear() empties the list in place, so a caller still holding it from getLegDistances
            // also sees it empty; the same holds for steps and links below.
            getLegDistances().clear();
            this.legDistances = null;
        }
        this.legDistances = new ArrayList<Double>();
    }

    public void clearSteps() {
        if (null != getSteps()) {
            getSteps().clear();
        }
        setSteps(null);
    }

    public void clearLinks() {
        if (null != getLinks()) {
            getLinks().clear();
        }
        setLinks(null);
    }

    // / <summary>
    // / リンクを保持しているかを確認します。
    // / </summary>
    // / <returns>リンクを保持している場合、true</returns>
    public final boolean hasLinks() {
        final boolean ret = ((null != getLinks()) && (getLinks().size() > 0)) ? true : false;
        return ret;
    }

    // / <summary>
    // / ステップを保持しているかを確認します。
    // / </summary>
    // / <returns>ステップを保持している場合、true</returns>
    public final boolean hasSteps() {
        final boolean ret = ((null != getSteps()) && (getSteps().size() > 0)) ? true : false;
        return ret;
    }

    // / <summary>
    // / 経路を保持しているかを確認します。
    // / </summary>
    // / <returns>経路を保持している場合、true</returns>
    public boolean hasRoute() {
        // Both lists must be non-empty; a Route with steps but no links counts as having no route.
        final boolean ret = (hasSteps() && hasLinks()) ? true : false;

        return ret;
    }
    /**
     * ステップのリストを取得します。
     */
    public List<RouteStep> getSteps() {
        return this.steps;
    }
    /**
     * Requires a non-null source. Leg distances are appended to the existing list, so reset must
     * run before a second build.
     */
    public final void buildRoute() {
        int mLinkNoCounter = 0;

        int mStepNoCounter = 0;

        double mLegDistAccum = 0.0;
        setLinks(new ArrayList<RouteLink>());
        setSteps(new ArrayList<RouteStep>());
        for (int legNo = 0; legNo < source.getSections().size(); legNo++) {
            double mStepDistAccum = 0.0;
            for (int stepNo = 0; stepNo < source.getSections().get(legNo).getSections().size(); stepNo++) {
                int mStepLinkCount = 0;
                // ステップ内リンク距離の合計
                double mLinkDistance = 0.0;
                app.map.RouteStep stepElement = source.getSections().get(legNo).getSections().get(stepNo);
                // A step with n points makes n-1 links; a step with fewer than two points adds
                // none and gets distance 0.
                for (int i = 0; i < stepElement.getPoints().size() - 1; i++) {
                    double buffer_inner;
                    float angle;
                    LatLng fromPt;
                    LatLng ToPt;
                    double latBuffer = 100;// 領域のバッファ(m)
                    LatLng NEpos = null;
                    LatLng SWpos = null;
                    fromPt = stepElement.getPoints().get(i);
                    ToPt = stepElement.getPoints().get(i + 1);
                    // The 100 m buffer is turned into longitude degrees at the From point's
                    // latitude before it is passed to expandBounds.
                    buffer_inner = GeoUtils.metersToLngDegrees(fromPt.latitude, latBuffer);

                    ArrayList<LatLng> points = new ArrayList<LatLng>();
                    points.add(fromPt);
                    points.add(ToPt);

                    List<LatLng> northEastSouthWest = GeoUtils.expandBounds(points, DirectionConditions.referenceSizeX, buffer_inner);

                    // 領域を設定します。
                    if ((null != northEastSouthWest) && (2 == northEastSouthWest.size())) {
                        NEpos = northEastSouthWest.get(0);
                        SWpos = northEastSouthWest.get(1);
                    }
                    angle = (float) GeoUtils.calcBearingBetween(fromPt, ToPt);
                    RouteLink addLinkElement = new RouteLink(mLinkNoCounter, mStepNoCounter, legNo, stepNo, fromPt, ToPt,
                            NEpos, SWpos, angle);
                    getLinks().add(addLinkElement);
                    // リンクカウントアップ
                    mLinkNoCounter++;
                    mStepLinkCount++;

                    mLinkDistance += addLinkElement.getLength();

                }

                double buffer_outer;
                LatLng fromPtX;
                double latBufferX = 100;// 領域のバッファ(m)
                LatLng NEposX = null;
                LatLng SWposX = null;

                fromPtX = stepElement.getStartPoint();
                buffer_outer = GeoUtils.metersToLngDegrees(fromPtX.latitude, latBufferX);
                List<LatLng> northEastSouthWestX = GeoUtils.expandBounds(stepElement.getPoints(),
                        DirectionConditions.referenceSizeY, buffer_outer);

                // 領域を設定します。
                if ((null != northEastSouthWestX) && (2 == northEastSouthWestX.size())) {
                    NEposX = northEastSouthWestX.get(0);
                    SWposX = northEastSouthWestX.get(1);
                }

                // linkStart is the counter minus this step's link count. A first step of 4 points
                // makes links 0-2; a second step of 3 points makes links 3-4 and gets start 5 - 2
                // = 3 with count 2.
                RouteStep addXStepElement = new RouteStep(mStepNoCounter, legNo, stepNo, mLinkDistance,
                        mLinkNoCounter - mStepLinkCount, mStepLinkCount, NEposX, SWposX);
                getSteps().add(addXStepElement);
                mStepNoCounter++;

                mStepDistAccum += mLinkDistance;
            }
            getLegDistances().add(mStepDistAccum);
            mLegDistAccum += mStepDistAccum;
        }
        // The total is the sum of the leg distances, and each leg distance is the sum of its
        // steps' link lengths.
        setTotalDistance(mLegDistAccum);
        // デバッグ用
        if (DirectionConditions.isBackgroundGuide && getLinks() != null && getSteps() != null) {
            for (RouteLink linkElm : getLinks()) {
                Logger2.debug("DEBUG", "MmLinkElm--->" + linkElm.toString());
            }
            Logger2.debug("DEBUG", "----------------------------------------");

            for (RouteStep stepElm : getSteps()) {
                Logger2.debug("DEBUG", "MmStepElm--->" + stepElm.toString());
            }

            Logger2.debug("DEBUG", "----------------------------------------");
            Logger2.debug("DEBUG", "TotalDistance: " + Double.toString(getTotalDistance()) + "m.");
            for (int i = 0; i < getLegDistances().size(); i++)
                Logger2.debug("DEBUG", "LegDistance[" + Integer.toString(i) + "]: " + Double.toString(getLegDistance(i)) + "m.");
        }
    }
    /**
     * リンクのリストを設定します。
     */
    public void setLinks(List<RouteLink> links) {
        this.links = links;
    }

    /**
     * ステップのリストを設定します。
     */
    public void setSteps(List<RouteStep> steps) {
        this.steps = steps;
    }

    /**
     * 距離を設定します
     */
    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }
}
