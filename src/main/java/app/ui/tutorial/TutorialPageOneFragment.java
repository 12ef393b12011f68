/*
 * Shows the first tutorial page, whose already-know link ends the tutorial early. newInstance
 * stores two flags in the arguments, onCreate copies them into fields, and the click handler set
 * in onViewCreated uses them to choose where to go next: the settings screen, a plain close, or
 * the shared-or-not screen. Each branch finishes the hosting activity.
 */
package app.ui.tutorial;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.SettingsActivity;
import biz.bradavel.air4home.and.ui.SharedOrNotActivity;

public class TutorialPageOneFragment extends Fragment {
    /*
     * A boolean to see if the user come from the settings.
     */
    protected boolean startSettings;
    /**
     * When this is true and startSettings is false, leaving the tutorial only finishes the
     * activity, without opening another screen.
     */
    protected boolean close;

    /**
     * Creates a new instance of this tutorial page.
     */
    public static Fragment newInstance(boolean startSettings, boolean close) {
        Fragment f = new TutorialPageOneFragment();
        Bundle args = new Bundle();

        // These keys must match the ones read back in onCreate. A mismatch silently falls back to
        // false.
        args.putBoolean("start_settings", startSettings);
        args.putBoolean("close", close);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This expects the arguments set by newInstance. A fragment built another way has no
        // arguments, and this line then throws.
        startSettings = getArguments().getBoolean("start_settings", false);
        close = getArguments().getBoolean("close", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflate layout
        return inflater.inflate(R.layout.tutorial_page_one_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        ((TextView)v.findViewById(R.id.already_know_textview)).setText(Html.fromHtml(getString(R.string.tutorial_one_already_know)));
        v.findViewById(R.id.already_know_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // startSettings is checked first, so when both flags are true the settings screen
                // opens and close is ignored.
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
