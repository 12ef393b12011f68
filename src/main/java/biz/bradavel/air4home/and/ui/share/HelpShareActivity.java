/*
 * First screen of the sharing flow; its start button branches on device type. Air4HomePro devices
 * go to SelectUserTypeActivity, and every other type goes straight to SelectActionsActivity. The
 * inherited device and goodbye flag are passed along unchanged.
 */
package biz.bradavel.air4home.and.ui.share;

import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;

public class HelpShareActivity extends ShareActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_share);
        setTitle(getString(R.string.helpshare_title));
        showUpButton();

        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device.getDeviceType() == DeviceType.Air4HomePro) {
                    startDeviceScreen(SelectUserTypeActivity.class, device, showGoodbye);
                } else {
                    startDeviceScreen(SelectActionsActivity.class, device, showGoodbye);
                }
            }
        });
    }
}
