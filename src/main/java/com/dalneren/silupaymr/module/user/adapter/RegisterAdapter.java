/*
 * Pages through a caller-supplied list of registration-step fragments, with page order equal to
 * list order.
 */
package com.dalneren.silupaymr.module.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 注册各步骤的分页适配器
 */
public class RegisterAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragList;

	public RegisterAdapter(FragmentManager fm, ArrayList<Fragment> fragList) {
		super(fm);
		this.fragList = fragList;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the caller's own instance; the pager adapter calls this only when it holds no
		// fragment for that page yet.
		return fragList.get(position);
	}

	@Override
	public int getCount() {
		return fragList.size();
	}

}
