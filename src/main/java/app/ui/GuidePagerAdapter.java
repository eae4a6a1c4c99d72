/*
 * ViewPager adapter that turns a list of Maneuver guidance steps into pages, one inflated row per
 * step. Each row gets skin images, colors from the app parameters, title and detail text, the
 * distance text and a maneuver image. In landscape it swaps in "_h" image variants and resizes the
 * row through layoutCellViews, using a scale taken from MainActivity's guide fragment, so context
 * must be that activity. getItemPosition returns POSITION_NONE, so every notifyDataSetChanged
 * destroys and rebuilds all pages through destroyItem and instantiateItem.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;
import java.util.regex.Pattern;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;

import app.guidance.Maneuver;
import app.util.CommonUtil;
import app.util.Logger2;

public class GuidePagerAdapter extends PagerAdapter {

	/**
	 * Selectors passed to Maneuver.getDisplayText: TITLE_MODE for the main line, DETAIL_MODE for
	 * the second line.
	 */
	public static int TITLE_MODE = 1;
	public static int DETAIL_MODE = 2;

	public Context context = null;
	public Globals appCtx = null;
	public LayoutInflater inflater = null;

	public List<Maneuver> guideItems;

	public GuidePagerAdapter(Globals appCtx, Context c, List<Maneuver> guideItems) {
		// The list is held by reference, so changes to it appear after notifyDataSetChanged.
		this.guideItems = guideItems;
		this.context = c;
		this.appCtx = appCtx;
		this.inflater = (LayoutInflater) this.context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public Maneuver getItem(int position) {
		return guideItems.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View)object);
	}
	
    @Override
	public int getCount() {
		return guideItems.size();
	}
  
	@Override  
	public int getItemPosition(Object object){
		   return POSITION_NONE;
	}  

	@SuppressLint({ "InflateParams", "ShowToast" }) @Override
	public Object instantiateItem(ViewGroup container, int position) {
		Logger2.debug("guide Layout",  "GuideDatailPagerAdapter.instantiateItem() called...");
		// Inflated without a parent, so layout params from the row's root element are not applied;
		// the cell is added to the container at the end.
		FrameLayout cell =
				(FrameLayout) inflater.inflate(R.layout.view_guide_detail_row, null);
		
		if (CommonUtil.isPortrait(context)) {
			// Portrait sets backgrounds for both the distance area and the text field; landscape
			// only replaces the distance background, using its "_h" variant.
			cell.findViewById(R.id.cell_dist_bg).setBackground(CommonUtil.loadSkinDrawable("img_bg_txt_next.png"));
			cell.findViewById(R.id.cell_text_field).setBackground(CommonUtil.loadSkinDrawable("img_bg_navitext.png"));
		}
		else {
			cell.findViewById(R.id.cell_dist_bg).setBackground(CommonUtil.loadSkinDrawable("img_bg_txt_next_h.png"));
		}

		Maneuver guideItem = guideItems.get(position);

		TextView cellTxt = (TextView)cell.findViewById(R.id.cell_detail_txt);
		cellTxt.setTextColor((int)appCtx.getAppParams().guideTextColor);
		TextView cell2Txt = (TextView)cell.findViewById(R.id.cell_detail_second_txt);
		cell2Txt.setTextColor((int)appCtx.getAppParams().guideTextColor);
		if (guideItem.getDisplayTexts() != null && guideItem.getDisplayTexts().size() > 0) {
			String detailText = guideItem.getDisplayText(DETAIL_MODE);
			// With an empty detail line, the second frame collapses to 0 by 0 and the first frame
			// fills the row with 5 px side margins, its text enlarged to 30 sp.
			if (detailText != null && detailText.length() > 0) {
				cell2Txt.setText(guideItem.getDisplayText(DETAIL_MODE));
			}
			else {
				//詳細が空の場合
				FrameLayout frame = (FrameLayout) cell.findViewById(R.id.cell_detail_txt_frame);
				FrameLayout frame2 = (FrameLayout) cell.findViewById(R.id.cell_detail_second_txt_frame);
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, 0);
				frame2.setLayoutParams(llp);
				llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				llp.setMargins(5, 0, 5, 0);
				frame.setLayoutParams(llp);

				cellTxt.setTextSize(30);
			}
			// Whenever display texts exist, the title text must be non-null here; an empty title
			// leaves the layout's default text.
			if (guideItem.getDisplayText(TITLE_MODE).length() > 0) {
				cellTxt.setText(guideItem.getDisplayText(TITLE_MODE));
			}
		} else {
			// With no display texts, both lines are cleared.
			cellTxt.setText("");
			cell2Txt.setText("");
		}
		TextView cellDist = (TextView)cell.findViewById(R.id.cell_dist);
		cellDist.setText(guideItem.getDistanceText());
		cellDist.setTextColor((int) appCtx.getAppParams().guideRemainStepColor);
		View cellImage = cell.findViewById(R.id.cell_image);
		String imagePath = guideItem.getManeuverName();
		if (!CommonUtil.isPortrait(context)) {//ランドスケープ用
			// Pattern.quote makes ".png" match literally, and every occurrence is replaced; for
			// example "a.png" becomes "a_h.png".
			imagePath = imagePath.replaceAll(Pattern.quote(".png"), "_h.png");

			Logger2.debug("Landscape turnImg", "path: " + imagePath);
		}
		cellImage.setBackground(CommonUtil.loadSkinDrawable(imagePath));

		// In landscape this replaces the 30 sp size set above with the scaled text sizes.
		layoutCellViews(cell);

		container.addView(cell);
		return cell;	
	}
	
	/**
	 * 各種View配置を行う
	 */
	public void layoutCellViews(FrameLayout cell) {
		// Portrait keeps the sizes from the layout file unchanged.
		if (!CommonUtil.isPortrait(context)) {
			MainActivity activity = (MainActivity) context;
			FrameLayout targetLayout = cell;
			// Every dimension below is dp converted to px, multiplied by this rate and rounded up.
			// Example: at 3 px per dp, 130 dp is 390 px, and with scale 0.85 that gives 331.5,
			// stored as 332. Font sizes are sp values scaled the same way: 24, 18 and 26 sp at
			// scale 1.
			double scale = activity.getFragmentGuide().getRightAreaHeightAspectRate();

			float turnImageLayoutWidth = toPixels(130);
			float turnImageLayoutHeight = toPixels(130);
			float turnImageLayoutTopMargin = toPixels(8);
			float cellTextFieldLayoutWidth = toPixels(130);
			float cellTextFieldLayoutHeight = toPixels(172);
			float cellDistBgLayoutWidth = toPixels(130);
			float cellDistBgLayoutHeight = toPixels(50);
			float cellDistBgLayoutTopMargin = toPixels(88);
			float cellDetailTxtFrameLayoutHeight = toPixels(80);
			float cellDetailSecondTxtFrameLayoutHeight = toPixels(40);

			float text1FontSize = (float) (24.0 * scale);
			float text2FontSize = (float) (18.0 * scale);

			View turnImage = targetLayout.findViewById(R.id.cell_image);
			View cellTextField = (LinearLayout) targetLayout.findViewById(R.id.cell_text_field);
			View cellDistFrame = (FrameLayout) targetLayout.findViewById(R.id.cell_dist_bg);
			TextView cellDist = (TextView) targetLayout.findViewById(R.id.cell_dist);
			View cellDetailTxtFrame = (FrameLayout) targetLayout.findViewById(R.id.cell_detail_txt_frame);
			View cellDetailSecondTxtFrame = (FrameLayout) targetLayout.findViewById(R.id.cell_detail_second_txt_frame);
			TextView cellDetailTxt = (TextView) targetLayout.findViewById(R.id.cell_detail_txt);
			TextView cellDetailSecondTxt = (TextView) targetLayout.findViewById(R.id.cell_detail_second_txt);

			if (null != turnImage) {
				// The margin casts below require the parent layout to supply margin-capable layout
				// params.
				ViewGroup.LayoutParams turnImageLayoutParams = turnImage.getLayoutParams();
				turnImageLayoutParams.height = (int)Math.ceil(turnImageLayoutHeight*scale);
				turnImageLayoutParams.width = (int)Math.ceil(turnImageLayoutWidth*scale);
				((ViewGroup.MarginLayoutParams) turnImageLayoutParams).topMargin = (int)Math.ceil(turnImageLayoutTopMargin*scale);
				turnImage.setLayoutParams(turnImageLayoutParams);

				Logger2.debug("guide Layout",  "GuideDatailPagerAdapter turnImageLayoutParams size: " + turnImageLayoutParams.height + ", " + turnImageLayoutParams.width);

				// The distance frame is resized only when the turn image exists too.
				if (null != cellDistFrame && null != cellDist) {
					ViewGroup.LayoutParams cellDistBgLayoutParams = cellDistFrame.getLayoutParams();
					cellDistBgLayoutParams.height = (int)Math.ceil(cellDistBgLayoutHeight*scale);
					cellDistBgLayoutParams.width = (int)Math.ceil(cellDistBgLayoutWidth*scale);
					((ViewGroup.MarginLayoutParams) cellDistBgLayoutParams).topMargin = (int)Math.ceil(cellDistBgLayoutTopMargin*scale);
					cellDistFrame.setLayoutParams(cellDistBgLayoutParams);

					cellDist.setTextSize((float) (26.0 * scale));

					Logger2.debug("guide Layout",  "GuideDatailPagerAdapter cellDistBgLayoutParams size: " + cellDistBgLayoutParams.height + ", " + cellDistBgLayoutParams.width);
				}
			}

			if (null != cellTextField) {
				ViewGroup.LayoutParams cellTextFieldLayoutParams = cellTextField.getLayoutParams();
				cellTextFieldLayoutParams.height = (int)Math.ceil(cellTextFieldLayoutHeight*scale);
				cellTextFieldLayoutParams.width = (int)Math.ceil(cellTextFieldLayoutWidth*scale);
				cellTextField.setLayoutParams(cellTextFieldLayoutParams);
			}

			if (null != cellDetailTxtFrame) {
				ViewGroup.LayoutParams cellDetailTxtFrameLayoutParams = cellDetailTxtFrame.getLayoutParams();
				cellDetailTxtFrameLayoutParams.height = (int)Math.ceil(cellDetailTxtFrameLayoutHeight*scale);
				((ViewGroup.MarginLayoutParams) cellDetailTxtFrameLayoutParams).topMargin = (int)Math.ceil(toPixels(1)*scale);
				((ViewGroup.MarginLayoutParams) cellDetailTxtFrameLayoutParams).leftMargin = (int)Math.ceil(toPixels(5)*scale);
				((ViewGroup.MarginLayoutParams) cellDetailTxtFrameLayoutParams).rightMargin = (int)Math.ceil(toPixels(5)*scale);
				cellDetailTxtFrame.setLayoutParams(cellDetailTxtFrameLayoutParams);
			}

			if (null != cellDetailSecondTxtFrame) {
				ViewGroup.LayoutParams cellDetailSecondTxtFrameLayoutParams = cellDetailSecondTxtFrame.getLayoutParams();
				cellDetailSecondTxtFrameLayoutParams.height = (int)Math.ceil(cellDetailSecondTxtFrameLayoutHeight*scale);
				((ViewGroup.MarginLayoutParams) cellDetailSecondTxtFrameLayoutParams).bottomMargin = (int)Math.ceil(toPixels(10)*scale);
				((ViewGroup.MarginLayoutParams) cellDetailSecondTxtFrameLayoutParams).leftMargin = (int)Math.ceil(toPixels(5)*scale);
				((ViewGroup.MarginLayoutParams) cellDetailSecondTxtFrameLayoutParams).rightMargin = (int)Math.ceil(toPixels(5)*scale);
				cellDetailSecondTxtFrame.setLayoutParams(cellDetailSecondTxtFrameLayoutParams);
			}

			if (null != cellDetailTxt && null != cellDetailSecondTxt) {
				cellDetailTxt.setTextSize(text1FontSize);
				cellDetailSecondTxt.setTextSize(text2FontSize);

				Logger2.debug("guide Layout",  "GuideDatailPagerAdapter text1FontSize: " + text1FontSize + ", text2FontSize: " + text2FontSize);
			}
		}
	}

	public final int toPixels(float dp) {
		return CommonUtil.dpToPx(context, dp);
	}
	
	@Override
    public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the cell itself as the page key, so a page matches only its
            // own view.
            return view.equals(object);
    }
}
