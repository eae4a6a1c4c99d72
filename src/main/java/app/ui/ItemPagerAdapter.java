/*
 * Supplies one MapFragment per banner item to a pager, letting FragmentStatePagerAdapter create
 * and save pages on demand. The context must be the Globals application object because it is cast
 * to Globals; each page is built from Globals, its position and the whole item list.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

import fragments.MapFragment;
import app.intent.BannerInfo;
import jp.co.cysaren.maplusPlus.application.Globals;

public class ItemPagerAdapter extends FragmentStatePagerAdapter {
    public List<BannerInfo.BannerItem> items;
    public Globals globals = null;
    public LayoutInflater layoutInflater = null;

    public ItemPagerAdapter(Context context, FragmentManager manager, List<BannerInfo.BannerItem> items){
        super(manager);
        this.items = items;
        globals = (Globals)context;
        layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Fragment getItem(int position) {
        return MapFragment.createFragment(globals, position,items);
    }

    /**
     * フラグメントの総数を返します。
     */
    @Override
    public int getCount() {
        return items.size();
    }
}
