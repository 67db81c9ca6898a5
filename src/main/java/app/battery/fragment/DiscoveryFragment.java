package app.battery.fragment;

import androidx.fragment.app.Fragment;

/**
 * Page 4 of the main pager (the tab titled discovery). It has no content of its own yet.
 */
public class DiscoveryFragment extends Fragment {
}
