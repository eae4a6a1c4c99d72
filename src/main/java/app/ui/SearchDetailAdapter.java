/*
 * Renders Waypoint rows (name and address) for search results, history or saved spots, in a
 * grouped style. Each row gets an icon chosen by the list's source, plus a skin background and
 * minimum height chosen by its place in the list. Recycled rows keep their child views in a
 * ViewHolder tag. The context must be a MainActivity whose application is Globals, which supplies
 * the text colours.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.map.Waypoint;
import app.util.CommonUtil;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class SearchDetailAdapter extends ArrayAdapter<Waypoint>
{

    public Context context = null;
    public Globals globals = null;
    public LayoutInflater inflater = null;

    public List<Waypoint> items = null;
    /**
     * Chooses the row icon in getSourceIcon.
     */
    public static enum SearchSource {SEARCH, HISTORY, MYSPOT}
    public SearchSource source = SearchSource.SEARCH;
    /**
     * Chooses the background image in applyRowBackground.
     */
    public static enum RowPosition {WHOLE, TOP, BOTTOM, MIDDLE}

    public SearchDetailAdapter(Context context, SearchSource source, List<Waypoint> objects)
    {
        super(context, R.layout.list_search_detail_row, objects);
        this.items = objects;
        this.context = context;
        this.source = source;
        globals = (Globals)((MainActivity)context).getApplication();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Attached to a row as its tag, so a recycled row skips the findViewById lookups.
     */
    public class ViewHolder
    {
        public TextView nameView;
        public TextView addressView;
        public View iconView;
        public View marginView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder viewHolder = null;

        if (row == null)
        {
            row = inflater.inflate(R.layout.list_search_detail_row, null);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)row.findViewById(R.id.list_search_detail_row_name);
            viewHolder.addressView = (TextView)row.findViewById(R.id.list_search_detail_row_adress);
            viewHolder.iconView = row.findViewById(R.id.list_search_detail_row_icon);
            viewHolder.marginView = row.findViewById(R.id.list_search_detail_row_margin);
            row.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        Waypoint target = items.get(position);
        viewHolder.iconView.setBackground(getSourceIcon());

        viewHolder.nameView.setText(target.name);
        viewHolder.nameView.setTextColor(getCandidateColor());
        viewHolder.addressView.setText(target.address);
        viewHolder.addressView.setTextColor(getCandidateSubColor());

        // A single item is WHOLE; otherwise the first row is TOP, the last is BOTTOM and the rest
        // are MIDDLE. Example with 3 items: 0 TOP, 1 MIDDLE, 2 BOTTOM. Minimum heights are 60, 55,
        // 57 and 52 dp respectively.
        if(1 == items.size()){
            applyRowBackground(row, RowPosition.WHOLE);
            row.setMinimumHeight(CommonUtil.dpToPx(context, 60.0F));
            // The margin view is only made visible in the WHOLE and TOP cases.
            viewHolder.marginView.setVisibility(View.VISIBLE);
        }
        else if(position == 0) {
            applyRowBackground(row, RowPosition.TOP);
            row.setMinimumHeight(CommonUtil.dpToPx(context, 55.0F));
            viewHolder.marginView.setVisibility(View.VISIBLE);
        }
        else if((position+1) == items.size()){
            applyRowBackground(row, RowPosition.BOTTOM);
            row.setMinimumHeight(CommonUtil.dpToPx(context, 57.0F));
        }
        else {
            applyRowBackground(row, RowPosition.MIDDLE);
            row.setMinimumHeight(CommonUtil.dpToPx(context, 52.0F));
        }

        return row;
    }

    /**
     * Loads the skin image for the current source; a null source falls through to null.
     */
    public Drawable getSourceIcon(){
        if(SearchSource.SEARCH == source){
            return CommonUtil.loadSkinDrawable("icon_searchlist_result.png");
        }
        else if(SearchSource.HISTORY == source){
            return CommonUtil.loadSkinDrawable("icon_searchlist_history.png");
        }
        else if(SearchSource.MYSPOT == source){
            return CommonUtil.loadSkinDrawable("icon_searchlist_spot.png");
        }
        return null;
    }

    public void applyRowBackground(View row, RowPosition pos){
        switch (pos)
        {
            case WHOLE:
                row.setBackground(CommonUtil.
                    loadSkinDrawable("img_bg_searchlist_whole.png"));
                break;

            case TOP:
                row.setBackground(CommonUtil.
                    loadSkinDrawable("img_bg_searchlist_top.png"));
                break;

            case BOTTOM:
                row.setBackground(CommonUtil.
                    loadSkinDrawable("img_bg_searchlist_bottom.png"));
                break;

            // MIDDLE falls through to default, so both use the mid image.
            case MIDDLE:

            default:
                row.setBackground(CommonUtil.
                    loadSkinDrawable("img_bg_searchlist_mid.png"));
                break;
        }
    }

    public int getCandidateColor(){
        // The colour is read from app params on each call and narrowed to int.
        return (int)(globals.getAppParams().searchCanditateColor);
    }

    public int getCandidateSubColor(){
        return (int)(globals.getAppParams().searchCanditateSubColor);
    }

}
