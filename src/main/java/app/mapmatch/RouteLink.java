package app.mapmatch;

import com.google.android.gms.maps.model.LatLng;

import app.util.GeoUtils;

// リンククラスです。
public class RouteLink {

	// リンク番号
	public int linkNo;

	// ステップインデックス
	public int stepIndex;

	// 区間番号
	public int legNo;

	// ステップ番号
	public int stepNo;

	// 開始地点
	public LatLng from;

	// 目的地点
	public LatLng to;

	// 長さ
	public double length;

	// 角度
	public float angle;

	/**
	 * Bounds of this link, expanded by a buffer in Route.buildRoute; null when expandBounds did
	 * not return exactly two points.
	 */
	public LatLng northEast;

	public LatLng southWest;

	// / <summary>
	// / 位置(region)の東北点を取得します。
	// / </summary>
	public LatLng getNorthEast() {
		return this.northEast;
	}

	// / <summary>
	// / 位置(region)の西南点を取得します。
	// / </summary>
	public LatLng getSouthWest() {
		return this.southWest;
	}

	// / <summary>
	// / 角を取得します。
	// / </summary>
	public float getAngle() {
		return this.angle;
	}

	// / <summary>
	// / 始点を取得します。
	// / </summary>
	public LatLng getFrom() {
		return this.from;
	}

	// / <summary>
	// / ステップインデックスを取得します。
	// / </summary>
	public int getStepIndex() {
		return this.stepIndex;
	}

	// / <summary>
	// / ステップインデックスを設定します。
	// / </summary>
	public void setStepIndex(int stepIndex) {
		this.stepIndex = stepIndex;
	}

	// / <summary>
	// / 区間番号を取得します。
	// / </summary>
	public int getLegNo() {
		return this.legNo;
	}

	// / <summary>
	// / リンク番号を取得します。
	// / </summary>
	public int getLinkNo() {
		return this.linkNo;
	}

	// / <summary>
	// / 目的地点を取得します。
	// / </summary>
	public LatLng getTo() {
		return this.to;
	}

	// / <summary>
	// / 長さを取得します。
	// / </summary>
	public double getLength() {
		return this.length;
	}

	// / <summary>
	// / 長さを設定します。
	// / </summary>
	public void setLength(double length) {
		this.length = length;
	}

	// / <summary>
	// / ステップ番号を取得します。
	// / </summary>
	public int getStepNo() {
		return this.stepNo;
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	// / <param name="linkNo">リンク番号</param>
	// / <param name="stepNo">ステップ番号</param>
	// / <param name="from">始点</param>
	// / <param name="to">目的地点</param>
	// / <param name="angle">角度</param>
	public RouteLink(int linkNo, int stepIndex, int legNo, int stepNo, LatLng from, LatLng to, LatLng ne, LatLng sw, float angle) {
		// Route.buildRoute passes linkNo and stepIndex as counters across all legs, so they index
		// Route.links and Route.steps directly.
		this.linkNo = linkNo;
		this.setStepIndex(stepIndex);
		this.legNo = legNo;
		this.stepNo = stepNo;
		this.from = from;
		this.to = to;
		this.northEast = ne;
		this.southWest = sw;
		this.angle = angle;
		// Length is computed once here from from and to; setLength is the only way to change it
		// afterwards.
		this.setLength(GeoUtils.calcDistance(this.from, this.to));
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	public RouteLink() {
		this(0, 0, 0, 0, null, null, null, null, 0);
	}

	// / <summary>
	// / コンストラクタ
	// / </summary>
	// / <param name="link">MMLinkElement</param>
	public RouteLink(final RouteLink link) {
		// Length is recomputed from the points, so a value set through setLength is not copied.
		// The copy refers to the same LatLng objects.
		this(link.getLinkNo(), link.getStepIndex(), link.getLegNo(), link.getStepNo(), link.getFrom(), link.getTo(), link.getNorthEast(),
				link.getSouthWest(), link.getAngle());
	}

	// / <summary>
	// / 文字列に変換します。
	// / </summary>
	// / <returns>文字列</returns>
	@Override
	public String toString() {
		// Needs from, to, northEast and southWest all to be non-null.
		final String ret = "MmLinkNo:" + Integer.toString(this.linkNo) + //
				", LegNo:" + Integer.toString(legNo) + //
				", StepNo:" + Integer.toString(stepNo) + //
				", fromPt:(" + Double.toString(from.latitude) + "," + Double.toString(from.longitude) + ")" + //
				", topt:(" + Double.toString(to.latitude) + "," + Double.toString(to.longitude) + ")" + //
				", NEpos:(" + Double.toString(northEast.latitude) + "," + Double.toString(northEast.longitude) + ")" + //
				", SWpos:(" + Double.toString(southWest.latitude) + "," + Double.toString(southWest.longitude) + ")" + //
				", angle:" + Float.toString(angle);

		return ret;
	}
}
