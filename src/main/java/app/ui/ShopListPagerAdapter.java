/*
 * Supplies the shop's eight tabbed pages. Each position gets a new ShopListFragment whose section
 * number is position + 1, all sharing the same globals and catalog data. Each tab's title comes
 * from TAB_TITLES at that position.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import app.intent.SkinCatalog;
import app.intent.SkinItem;
import app.util.Logger2;
import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;

public class ShopListPagerAdapter extends FragmentPagerAdapter {

    /**
     * This order must match the section mapping in ShopListFragment.sortData: index 0 is section 1
     * (NORMAL) and index 7 is section 8 (BUYSTATE).
     */
    @StringRes
    public static final int[] TAB_TITLES = new int[] {

            R.string.tab_shop_new,
            R.string.tab_shop_subscription,
            R.string.tab_shop_topic,
            R.string.tab_shop_ranking,
            R.string.tab_shop_character,
            R.string.tab_shop_archives,
            R.string.tab_shop_original,
            R.string.tab_shop_purchased
    };

    public LayoutInflater	inflater		= null;		// layout inflater
    public List<SkinItem>	items			= null;		// list items
    public SkinCatalog.CatalogData     listener		= null;
    public Globals 		globals		= null;
    public final Context mContext;

    public ShopListPagerAdapter(Context context, Globals globals, FragmentManager fm, SkinCatalog.CatalogData listener) {
        super(fm);

        Logger2.debug("iwa", "ShopListPagerAdapter:ShopListPagerAdapter");

        mContext = context;
        this.globals        = globals;
        this.listener		= listener;
        this.inflater		= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);       // inflater setting
    }

    @Override
    public Fragment getItem(int position) {

            // FragmentPagerAdapter calls this only when it holds no fragment for the page yet.
            // Position 0 becomes section 1.
            Logger2.debug("iwa", "ShopListPagerAdapter:Fragment:position " + position);

        // getItem is called to instantiate the fragment for the given page.
        return ShopListFragment.newInstance(mContext, globals, position + 1, listener);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        Logger2.debug("iwa", "ShopListPagerAdapter:getPageTitle:position " + position);

        return mContext.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        // The page count follows the title array, so adding a title adds a page.
        return TAB_TITLES.length;
    }
}
