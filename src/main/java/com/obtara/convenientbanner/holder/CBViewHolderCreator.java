package com.obtara.convenientbanner.holder;

/**
 * Gives ConvenientBanner a new page holder for each page it builds.
 */
public interface CBViewHolderCreator<T> {
    T createHolder();
}
