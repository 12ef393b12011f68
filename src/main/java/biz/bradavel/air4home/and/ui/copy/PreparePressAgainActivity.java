/*
 * Screen shown before a second press: its next button opens PressAgainActivity, and a lost
 * connection shows copy error 1 with the current remote data.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;

public class PreparePressAgainActivity extends BaseCopyActivity {
    @Override
    protected void onDeviceDisconnected() {
        showCopyError(1, this.remoteData);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepare_press_again);
        setTitle(getString(R.string.preparepressagain_title));
        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreparePressAgainActivity.this.launchActivity(PressAgainActivity.class);
            }
        });
    }
}
