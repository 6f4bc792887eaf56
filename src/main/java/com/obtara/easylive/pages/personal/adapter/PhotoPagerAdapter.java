/*
 * Pager of single-image fragments, one per PhotoInfo in photos. setPhotos swaps the list, and
 * because getItemPosition reports every page as gone, the pager rebuilds all pages from the new
 * list. When a page is destroyed, its pending image request is cleared first.
 */
package com.obtara.easylive.pages.personal.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.obtara.easylive.model.user.PhotoInfo;
import com.obtara.easylive.net.manager.ImageManager;
import com.obtara.easylive.pages.personal.fragments.SingleImageFragment;

import java.util.ArrayList;

public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<PhotoInfo> photos;

	public PhotoPagerAdapter(FragmentManager fm, ArrayList<PhotoInfo> photos) {
		super(fm);
		// This is replaced at once by setPhotos, which keeps the caller's list itself rather than
		// a copy.
		this.photos = new ArrayList<>();
		setPhotos(photos);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Fragment getItem(int position) {
		return SingleImageFragment.newInstance(photos.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged recreate every page, so a changed photo list
		// leaves no stale fragments.
		return POSITION_NONE;
	}

	public void setPhotos(ArrayList<PhotoInfo> photos) {
		this.photos = photos;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Any failure here, such as the object not being a SingleImageFragment, is swallowed so
		// that super.destroyItem still runs.
		try {
			SingleImageFragment imageFragment = (SingleImageFragment)object;
			if (imageFragment.getImageView() != null){
				ImageManager.clearRequest(imageFragment.getImageView());
			}
		} catch (Exception e) {
		
		}
		super.destroyItem(container, position, object);
	}

}
