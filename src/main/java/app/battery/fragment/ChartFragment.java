/*
 * Empty fragment whose only member is a ChartFragmentListener field, set from outside.
 */
package app.battery.fragment;

import androidx.fragment.app.Fragment;

import app.battery.core.view.listener.ChartFragmentListener;

/**
 * Page 2 of the main pager (the tab titled history). It has no content of its own yet.
 */
public class ChartFragment extends Fragment {

    public ChartFragmentListener listener;
}
