package com.telrilio.video_to_gif.base;

import android.app.Fragment;

/**
 * Common parent of the app's fragments.
 */
public class BaseFragment extends Fragment {
}
