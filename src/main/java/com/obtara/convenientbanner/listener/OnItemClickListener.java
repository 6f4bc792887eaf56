package com.obtara.convenientbanner.listener;

/**
 * Told the data index of the banner page that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
