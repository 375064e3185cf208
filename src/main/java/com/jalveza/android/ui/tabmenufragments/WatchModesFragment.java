package com.jalveza.android.ui.tabmenufragments;

import android.app.Fragment;
import android.net.Uri;

/**
 * Watch modes screen. Nothing creates it; MainActivity implements its interaction interface.
 */
public class WatchModesFragment extends Fragment {

    /**
     * Implemented by the hosting activity to receive interactions from this fragment.
     */
    public interface OnWatchModesFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
