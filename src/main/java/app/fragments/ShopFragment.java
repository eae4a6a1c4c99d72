/*
 * Hosts the shop. A ViewPager of list pages with tabs is built from catalog data that must be set
 * through setShopItems before the view is created. The selected tab index is saved to preferences
 * on pause and restored on resume. Back goes first to the detail fragment when it is added, and
 * otherwise removes this fragment with a fade.
 */
package app.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.intent.SkinCatalog;
import app.ui.BaseFragment;
import app.ui.ShopListFragment;
import app.ui.ShopListPagerAdapter;
import app.util.Logger2;

import jp.co.cysaren.maplusPlus.R;
import jp.co.cysaren.maplusPlus.application.MainActivity;

public class ShopFragment
extends BaseFragment
{
	public SkinCatalog.CatalogData shopItems = null;
	public ListView itemListView = null;
	public ShopListPagerAdapter pagerAdapter = null;
	public ViewPager viewPager = null;
	public TabLayout tabLayout = null;

	/**
	 * Created lazily by getShopDetailFragment and cleared in onDestroy, so the next call creates a
	 * fresh one.
	 */
	public ShopDetailFragment shopDetailFragment = null;
	public ShopListFragment shopInfo = null;

	@Override
	public void onSetup()
	{

	}

	public ShopDetailFragment getShopDetailFragment()
	{
		Logger2.debug("jdoe", "FragmentShop:getFragmentShopDetailInstance");

		// シングルトンにする
		if (null == shopDetailFragment)
		{
			shopDetailFragment = new ShopDetailFragment();
		}
		return shopDetailFragment;
	}

	public void setShopItems(SkinCatalog.CatalogData items)
	{
		Logger2.debug("jdoe", "FragmentShop:setShopItems");
		shopItems = items;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((MainActivity) getActivity()).getMainFragment().onSetup();
	}

	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		globals.trackScreen("Shop");

		// ビュー追加
		rootView = inflater.inflate(R.layout.fragment_shop, container, false);
		// Built from shopItems as set by setShopItems, which is still null if setShopItems was
		// never called.
		pagerAdapter = new ShopListPagerAdapter(getContext(), globals, getChildFragmentManager(), shopItems);
		viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
		viewPager.setAdapter(pagerAdapter);
		tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		View view = inflater.inflate(R.layout.fragment_shop_list, container, false);
		itemListView = (ListView) view.findViewById(R.id.fragment_shop_itemList);

		return rootView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		shopItems = null;
		itemListView = null;
		shopDetailFragment = null;
		pagerAdapter = null;
		viewPager = null;
		tabLayout = null;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// タブの選択状態を保存
		SharedPreferences.Editor edit = globals.getPreferences().edit();
		// Saved with a synchronous commit so onResume reads the value back.
		edit.putInt("shop_tab_index", tabLayout.getSelectedTabPosition());
		edit.commit();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// タブの選択状態を復元
		int saveCount = globals.getPreferences().getInt("shop_tab_index", 0);
		int index = 0;
		// The saved index is used only when it is below the page count; a saved 3 with two pages
		// selects tab 0.
		if (pagerAdapter.getCount() > saveCount) {
			index = saveCount;
		}
		tabLayout.getTabAt(index).select();
	}

	@Override
	public View createLayout()
	{
		return rootView;
	}

	@Override
	public void releaseViews()
	{

	}

	/**
	 * While the detail screen is added it decides the back result; otherwise this fragment is
	 * removed with a fade, and the result of removeFragment is returned.
	 */
	@Override
	public boolean handleBack() {
		Logger2.debug("jdoe", "FragmentShop:onBackPressed");
		// アイテム詳細画面が表示中の場合は詳細画面に処理を渡す
		if (getShopDetailFragment().isAdded()) {
			return getShopDetailFragment().handleBack();
		}
        // 画面をクローズ
        return removeFragment(this, FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	}

}
