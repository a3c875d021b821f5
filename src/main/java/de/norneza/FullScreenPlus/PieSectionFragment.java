/*
 * Inflates one of two static layout pages of the pie settings pager, chosen by the section_number
 * argument: section 1 gets the second configure layout and section 2 the third. The pager's first
 * page is a different fragment.
 */
package de.norneza.FullScreenPlus;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PieSectionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutId = 0;

        switch(getArguments().getInt("section_number")) {
            case 1:
                layoutId = R.layout.preference_pie_configure_p2;
                break;
            case 2:
                layoutId = R.layout.preference_pie_configure_p3;
                break;
        }

        View rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }
}
