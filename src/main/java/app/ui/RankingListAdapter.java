/*
 * Fills ranking list rows from RankingItem objects, each with a rank label, title, subtitle and,
 * when an image path exists, a thumbnail loaded through TargetImageLoader. The items list passed
 * to the constructor is kept and read by position in getView.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.intent.RankingInfo.RankingItem;
import app.util.Logger2;
import app.util.TargetImageLoader;

import java.util.List;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

public class RankingListAdapter extends ArrayAdapter<RankingItem> {

    public LayoutInflater inflater = null;
    public Globals globals = null;
    public List<RankingItem> items = null;

    public RankingListAdapter(Context context, int textViewResourceId, List<RankingItem> items) {

        super(context, textViewResourceId, items);
        this.items = items;
        // The context must itself be the Globals object, or this cast throws.
        globals = (Globals) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        Logger2.debug("RankingListAdapter", "##### getView position = " + position);

        RankingItem info = items.get(position);

        Logger2.debug("RankingListAdapter", "##### info.pid = " + info.getPid());

        // A new row is inflated on every call, and the recycled view v is never reused.
        View layout = inflater.inflate(R.layout.list_ranking_item_row, null);

        ImageView thumbnailImageView = (ImageView) layout.findViewById(R.id.list_ranking_items_row_image);
        TextView rankDisplay = (TextView) layout.findViewById(R.id.list_ranking_items_row_no);
        TextView titleDisplay = (TextView) layout.findViewById(R.id.list_ranking_items_row_title);
        TextView subTitleDisplay = (TextView) layout.findViewById(R.id.list_ranking_items_row_subTitle);

        // The rank comes from the list position, so position 0 shows "第1位".
        rankDisplay.setText("第" + (position + 1) + "位");
        titleDisplay.setText(info.getTitle());
        subTitleDisplay.setText(info.getSubTitle());

        // With no image path the loader is skipped and the ImageView keeps its layout default.
        if(info.getImagePath() != null) {
            TargetImageLoader loader = new TargetImageLoader(
                    thumbnailImageView, info.getImagePath(), info);
            loader.load();
        }

        return layout;

    }
}
