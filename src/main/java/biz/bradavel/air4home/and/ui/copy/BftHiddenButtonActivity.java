/*
 * Asks whether the remote has a hidden button, then opens the press-hidden-button screen for yes
 * or the press-two-buttons screen for no, passing remoteData on. A disconnection shows copy error
 * 1.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;

import biz.bradavel.air4home.and.R;

/**
 * Activity for BFT hidden button. (Step before)
 */
public class BftHiddenButtonActivity extends BaseCopyActivity {
    @Override
    protected void onDeviceDisconnected() {
        //Device Disconnected
        showCopyError(1, remoteData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bft_hidden_button);
        setTitle(getString(R.string.bfthiddenbutton_title));

        findViewById(R.id.no_button).setOnClickListener(view ->
                launchActivityWithData(BftPressTwoButtonsActivity.class, remoteData));

        findViewById(R.id.yes_button).setOnClickListener(view ->
                launchActivityWithData(BftPressHiddenButtonActivity.class, remoteData));
    }


}
