/*
 * Serves pages from a fragment list supplied by the caller: page i is the fragment at index i, and
 * the page count is the list size. createFragment hands back the stored instances instead of
 * building new ones, so the list order fixes the page order.
 */
package com.example.mutiltab;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

//主画面ViewPager2的页面适配器
public class MyFragmentPagerAdapter extends FragmentStateAdapter {
	private ArrayList<Fragment> fragmentList;

	public MyFragmentPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, ArrayList<Fragment> fragments) {
		super(fragmentManager, lifecycle);
		fragmentList = fragments;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getItemCount() {
		return fragmentList.size();
	}
}
