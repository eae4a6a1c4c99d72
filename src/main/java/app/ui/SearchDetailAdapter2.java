/*
 * Lays out search-detail rows the way the parent adapter does. It then shows each row's icon as
 * checked or unchecked from a list kept in step with the waypoints. It also supplies this list's
 * own text colors and row backgrounds.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import app.map.Waypoint;
import jp.co.cysaren.maplusPlus.R;

public class SearchDetailAdapter2 extends SearchDetailAdapter {
		/**
		 * getView reads this by position, so it needs an entry for every row. The caller's list is
		 * held by reference, so changes made to it later show on the next redraw.
		 */
		public List<Boolean> checked;

		public SearchDetailAdapter2(Context context, SearchSource src,
				List<Waypoint> list, List<Boolean> checked) {
			super(context, src, list);

			this.checked = checked;
		}
		@Override
		public int getCandidateSubColor() {
			return 0xff3d5f66; // #3d5f66
		}

		@Override
		public void applyRowBackground(View rowView, RowPosition position) {
			switch (position) {
			case TOP:
				rowView.setBackgroundResource(R.drawable.img_bg_searchlist_top);
				break;
			case BOTTOM:
				rowView.setBackgroundResource(R.drawable.img_bg_searchlist_bottom);
				break;
			case WHOLE:
				rowView.setBackgroundResource(R.drawable.img_bg_searchlist_whole);
				break;
			// Any position other than top, bottom or whole gets the middle-row background.
			default:
				rowView.setBackgroundResource(R.drawable.img_bg_searchlist_mid);
				break;
			}

		}

		@Override
		public int getCandidateColor() {
			return 0xff000000;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);

			if (!checked.get(position)) {
				View img = row.findViewById(R.id.list_search_detail_row_icon);
				img.setBackgroundResource(R.drawable.icon_searchlist_check_off);
			} else {
				View img = row.findViewById(R.id.list_search_detail_row_icon);
				img.setBackgroundResource(R.drawable.icon_searchlist_check_on);
			}

			return row;
		}
	}
