/*
 * One page of the shop pager, showing the catalog items for its section number. newInstance puts
 * the section number in the arguments and sets context, globals, catalog data and inflater
 * directly on the instance. onCreate reads the section back. onCreateView builds the list, handing
 * a copy of the catalog items to a ShopItemArrayAdapter that sortData filters and sorts for the
 * section's tab. A tap on a banner opens its iconImage as a VIEW intent, any other tap sends
 * message 4002 with the item to the activity's handler, and a back press goes to the detail
 * fragment while it is added.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.fragments.ShopDetailFragment;
import app.intent.SkinCatalog;
import app.intent.SkinItem;
import app.util.Logger2;
import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.Globals;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class ShopListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    public Context						context;
    /**
     * Set only by newInstance. When it is null, onCreateView leaves the list without an adapter.
     */
    public SkinCatalog.CatalogData                   listener        = null;
    public ShopDetailFragment       detailFragment	= null;
    public ListView					listView		= null;
    public View						rootView5		= null;
    public ShopListFragment			parent			= null;
    public LayoutInflater				inflater		= null;             // inflater
    public List<SkinItem>			    items			= null;
    public Globals						globals2		= null;
    public int 						sectionNumber	= 0;

    public static ShopListFragment newInstance(Context context, Globals globals, int sectionNumber, SkinCatalog.CatalogData listener) {

        Logger2.debug("iwa", "ShopListFragment:newInstance:index " + sectionNumber);

        ShopListFragment fragment = new ShopListFragment();
        Bundle args = new Bundle();
        // Only the section number goes into the arguments Bundle. The other fields live on this
        // instance alone and are not restored if the system recreates the fragment.
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);

        fragment.context = context;
        fragment.listener = listener;
        fragment.globals2 = globals;
        fragment.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        return fragment;
    }

    @Override
    public void onSetup() {}

    /**
     * The shop screen's detail fragment, the one MainActivity gives the tapped item (message 4002).
     */
    public ShopDetailFragment getDetailFragment() {

        Logger2.debug("iwa", "ShopListFragment:getFragmentShopDetailInstance");

        // Looked up once from MainActivity's shop fragment and then cached. This requires the host
        // activity to be a MainActivity.
        if (detailFragment == null) {

            Logger2.debug("iwa", "ShopListFragment:getFragmentShopDetailInstance:new");
            detailFragment = ((MainActivity) getActivity()).getShopFragment().getShopDetailFragment();
        }

        return detailFragment;
    }

    public boolean sendToActivity(android.os.Message msg) {

        MainActivity activity = (MainActivity) getActivity();
        // Throws NullPointerException when the fragment is not attached, rather than returning
        // false.
        Objects.requireNonNull(activity);
        Handler uiHandler = activity.getHandler();

        boolean	ret = false;

        // Returns false when the activity has no handler, and otherwise whatever sendMessage
        // reports.
        if (null != uiHandler)		ret = uiHandler.sendMessage(msg);

        return ret;
    }

    public void showItems(List<SkinItem> data) {

        if (listView != null) {

            if (listView.getCount() > 0) {

                listView.removeAllViews();
            }

            // The adapter's applySortType clears its backing list, so the adapter gets a copy and
            // the catalog's own item list stays intact.
            List<SkinItem> list = new ArrayList<SkinItem>(data);
            ShopItemArrayAdapter	adapter = new ShopItemArrayAdapter(globals2, R.layout.list_shop_items_row, list);

            adapter = sortData( sectionNumber, adapter );
            listView.setAdapter(adapter);
        }
    }

    public ShopItemArrayAdapter sortData( int sectionNumber, ShopItemArrayAdapter adapter ) {

        // Sections 1 to 8 follow the order of the pager's tab titles; any other number falls back
        // to NORMAL.
        ShopItemArrayAdapter.SortType sortType = ShopItemArrayAdapter.SortType.NORMAL;

        Logger2.debug("iwa", "ShopListFragment:sortData:" + sectionNumber );

        switch( sectionNumber ) {
            case 1:
                sortType = ShopItemArrayAdapter.SortType.NORMAL;
                break;
            case 2:
                sortType = ShopItemArrayAdapter.SortType.SUBSCRIPTION;
                break;
            case 3:
                sortType = ShopItemArrayAdapter.SortType.TOPIC;
                break;
            case 4:
                sortType = ShopItemArrayAdapter.SortType.RANKING;
                break;
            case 5:
                sortType = ShopItemArrayAdapter.SortType.CHARACTER;
                break;
            case 6:
                sortType = ShopItemArrayAdapter.SortType.ARCHIVES;
                break;
            case 7:
                sortType = ShopItemArrayAdapter.SortType.ORIGINAL;
                break;
            case 8:
                sortType = ShopItemArrayAdapter.SortType.BUYSTATE;
                break;
        }

        adapter.applySortType( sortType );

        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger2.debug("iwa", "ShopListFragment:onCreate");

        super.onCreate(savedInstanceState);

        // Defaults to section 1 when no arguments were set. If arguments exist but lack the key,
        // getInt gives 0, which sortData treats as NORMAL.
        sectionNumber = 1;
        if (getArguments() != null) {

            sectionNumber = getArguments().getInt("section_number");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger2.debug("iwa", "ShopListFragment:onCreateView");

        rootView5  = inflater.inflate(R.layout.fragment_shop_list, container, false);
        listView   = (ListView)rootView5.findViewById(R.id.fragment_shop_itemList);

        listView.setOnItemClickListener(this);

        if( null != listener ) {
            showItems(listener.items);
        }

        return rootView5;
    }

    @Override
    public void onItemClick( android.widget.AdapterView<?> adapterView, View view, int position, long id ) {

        Logger2.debug("iwa", "ShopListFragment:onItemClick");

        ShopItemArrayAdapter adapter2 = (ShopItemArrayAdapter) adapterView.getAdapter();
        SkinItem sptAvd = adapter2.getItem(position);

        // Banner rows use iconImage as the link to open, and a null iconImage makes the tap do
        // nothing.
        if( sptAvd.pid.equals("BANAR") ) {

            if( sptAvd.iconImage != null ) {

                //バナーからの呼び出し
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(sptAvd.iconImage)));
            }

        } else {

            //詳細
            android.os.Message mes = android.os.Message.obtain();
            mes.what = 4002;
            mes.obj  = sptAvd;

            sendToActivity(mes);
        }
    }

    @Override
    public View createLayout() {

        return rootView5;
    }

    @Override
    public void releaseViews() {}

    @Override
    public boolean handleBack() {

        // 詳細画面が追加されているか
        Logger2.debug("iwa", "ShopListFragment:onBackPressed");

        // While the detail screen is added, it takes the back press and its answer is returned.
        // Otherwise this list removes itself with code 4099.
        if( getDetailFragment().isAdded() ) {
           return getDetailFragment().handleBack();
        }

        return removeFragment(this, 4099);
    }
}
