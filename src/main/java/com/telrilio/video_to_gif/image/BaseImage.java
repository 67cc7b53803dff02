/*
 * Base for image grid pages: it inflates one of four grid layouts picked from the saved image
 * layout setting, binds the grid view and then lets the subclass fill it through initList.
 */
package com.telrilio.video_to_gif.image;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.telrilio.video_to_gif.R;
import com.telrilio.video_to_gif.app.MySettings;
import com.telrilio.video_to_gif.base.DBFragment;

public abstract class BaseImage extends DBFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = R.layout.fragment_grid_1;
        mLayoutPosition = MySettings.layoutImage;
        // Settings 1, 2 and 3 pick fragment_grid_2, _3 and _4; 0 and any other value keep
        // fragment_grid_1.
        switch (mLayoutPosition) {
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
        }
        View rootView = inflater.inflate(layout, container, false);

        grid = (AbsListView) rootView.findViewById(R.id.grid);
        // initList runs only after grid is assigned, so subclasses can attach their adapter to it.
        initList();
        return rootView;
    }

    protected abstract void initList();
}
