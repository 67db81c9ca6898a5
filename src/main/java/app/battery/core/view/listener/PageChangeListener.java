/*
 * Pager listener that copies each selected page index into MainActivity.tabIndex and ignores the
 * scroll callbacks.
 */
package app.battery.core.view.listener;

import androidx.viewpager.widget.ViewPager;

import com.melsator.batterymanager.view.activity.MainActivity;

/**
 * Keeps MainActivity.tabIndex at the page the pager shows.
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

    public MainActivity mainActivity;

    public PageChangeListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The position is zero-based, the same index the pager's adapter uses in getItem, so
        // tabIndex always names an adapter page.
        mainActivity.tabIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
