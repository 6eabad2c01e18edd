/*
 * Supplies the ViewPager with one PhotosGallerySingleImageFragment per image in album, created on
 * demand by FragmentStatePagerAdapter. It also records which page is current and tells the old and
 * new page fragments when that changes.
 */
package com.veltedor.MyAppUI.Photos;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltedor.MyAppAPI.Models.Album;
import com.veltedor.MyAppAPI.Models.ImageAsset;

class SwipeImageAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;
    /**
     * -1 means no page has been made current yet.
     */
    private int currentItemPosition = -1;
    /**
     * Must be set before the adapter is attached; getCount and getItem read it.
     */
    Album album;

    SwipeImageAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        ImageAsset imageAsset = album.imageAssets.get(position);
        PhotosGallerySingleImageFragment fragment = new PhotosGallerySingleImageFragment(imageAsset);
        // A fragment created for the current page, for example after its state was dropped, starts
        // out marked as current.
        fragment.setIsCurrentFragment(position == currentItemPosition);
        return fragment;
    }

    void setCurrentItemPosition(int newPosition) {

        if (currentItemPosition == newPosition) {
            return;
        }

        /* Notify the current fragment it is no longer visible */
        PhotosGallerySingleImageFragment currentFragment = currentItemPosition == -1 ? null : (PhotosGallerySingleImageFragment) this.instantiateItem(viewPager, currentItemPosition);
        if (currentFragment != null) {
            currentFragment.setIsCurrentFragment(false);
        }

        /* Update the new position */
        currentItemPosition = newPosition;

        /* Notify the new fragment it is now visible */
        PhotosGallerySingleImageFragment newFragment = (PhotosGallerySingleImageFragment) this.instantiateItem(viewPager, currentItemPosition);
        if (newFragment != null) {
            newFragment.setIsCurrentFragment(true);
        }
    }

    @Override
    public int getCount() {
        return album.imageAssets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are one-based: position 0 gives "OBJECT 1".
        return "OBJECT " + (position + 1);
    }
}
