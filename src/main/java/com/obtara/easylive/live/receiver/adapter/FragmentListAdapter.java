/*
 * Backs a pager with a fixed list of fragments taken in argument order; a null argument array
 * leaves it empty.
 */
package com.obtara.easylive.live.receiver.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtara.easylive.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentListAdapter extends FragmentStatePagerAdapter {

	private List<Fragment> fragments = new ArrayList<>();


	public FragmentListAdapter(FragmentManager fm,Fragment ... frgaments) {
		super(fm);
		if (fragments!=null){
			fragments.clear();
		}
		if (frgaments!=null){
			for (int i = 0; i < frgaments.length; i++) {
				fragments.add(frgaments[i]);
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		return position < getCount() ? fragments.get(position) : null;
	}

	@Override
	public int getCount() {
		return EmptyUtils.isEmpty(fragments) ? 0 : fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every page as changed, so each notifyDataSetChanged rebuilds all
		// pages from the list.
		return POSITION_NONE;
	}
}
