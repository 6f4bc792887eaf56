/*
 * Pager over a user's three production tabs, short video, gallery and record, each fragment built
 * for the given userId. Fragments and titles are created once in the constructor in the same
 * order, so one position indexes both.
 */
package com.obtara.easylive.pages.personal.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtara.easylive.appunion.R;
import com.obtara.easylive.pages.personal.fragments.PersonalProductionGalleryFragment;
import com.obtara.easylive.pages.personal.fragments.PersonalProductionRecordFragment;
import com.obtara.easylive.pages.personal.fragments.PersonalProductionShortVideoFragment;

import java.util.ArrayList;

public class ProductionPagerAdapter extends FragmentStatePagerAdapter {
	private ArrayList<Fragment> fragments = new ArrayList<>(3);
	private String[] titles;
	
	public ProductionPagerAdapter(FragmentManager fm,Context context,int userId){
		super(fm);
		// This order must match the titles array below, because getPageTitle uses the same index.
		fragments.add(PersonalProductionShortVideoFragment.newInstance(userId));
		fragments.add(PersonalProductionGalleryFragment.newInstance(userId));
		fragments.add(PersonalProductionRecordFragment.newInstance(userId));
		titles = new String[]{
				context.getString(R.string.el_personal_shot_video),
				context.getString(R.string.el_personal_gallery),
				context.getString(R.string.el_personal_record_short_name)
		};
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance rather than building a new fragment on each call.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * Exposes the live list, so callers reach the same fragment instances the pager shows.
	 */
	public ArrayList<Fragment> getFragments(){
		return fragments;
	}
	
}
