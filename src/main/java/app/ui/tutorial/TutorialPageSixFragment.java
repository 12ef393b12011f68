/*
 * Shows the last tutorial page, whose start link leaves the tutorial. The two flags travel from
 * newInstance through the arguments into fields in onCreate. The click handler then picks the
 * settings screen, a plain close or the shared-or-not screen, and finishes the hosting activity in
 * every case.
 */
package app.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.SettingsActivity;
import biz.bradavel.air4home.and.ui.SharedOrNotActivity;

public class TutorialPageSixFragment extends Fragment {
    /*
     * A boolean to see if the user come from the settings.
     */
    protected boolean startSettings;
    /**
     * When this is true and startSettings is false, the start link only finishes the activity.
     */
    protected boolean close;

    /**
     * Creates a new instance of this tutorial page.
     */
    public static Fragment newInstance(boolean startSettings, boolean close) {
        Fragment f = new TutorialPageSixFragment();
        Bundle args = new Bundle();

        // These keys must match those read in onCreate, where a missing key falls back to false.
        args.putBoolean("start_settings", startSettings);
        args.putBoolean("close", close);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This relies on newInstance having set the arguments; without them, getArguments gives
        // nothing to read and this throws.
        startSettings = getArguments().getBoolean("start_settings", false);
        close = getArguments().getBoolean("close", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate layout
        return inflater.inflate(R.layout.tutorial_page_six_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.start_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startSettings takes priority, so if both flags are true the settings screen
                // opens and close has no effect.
                if (startSettings){
                    /*
                     * The user come from the settings activity
                     */
                    Intent myIntent = new Intent(getActivity(), SettingsActivity.class);
                    startActivity(myIntent);
                    getActivity().finish();
                } else if (close) {
                    getActivity().finish();
                } else {
                    Intent myIntent = new Intent(getActivity(), SharedOrNotActivity.class);
                    startActivity(myIntent);
                    getActivity().finish();
                }
            }
        });
    }

}
