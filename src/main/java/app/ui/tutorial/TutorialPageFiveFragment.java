/*
 * Shows a static tutorial page. newInstance builds it with no arguments, and onCreateView inflates
 * its layout without attaching it, leaving that to the fragment's container.
 */
package app.ui.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import biz.bradavel.air4home.and.R;

public class TutorialPageFiveFragment extends Fragment {

    /**
     * Creates a new instance of this tutorial page.
     */
    public static Fragment newInstance() {
        return new TutorialPageFiveFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate layout
        return inflater.inflate(R.layout.tutorial_page_five_fragment, container, false);
    }

    /**
     * Adds no behaviour, since this page has no listeners or state of its own.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }
}
