/*
 * Introduction screen of the copy flow: its start button opens PositionRemoteActivity, passing the
 * device under EXTRA_CONTROL_DEVICE and an action gate number of 0.
 */
package biz.bradavel.air4home.and.ui.copy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.DeviceActivity;

public class HelpCopyActivity extends BaseCopyActivity {
    /**
     * Left empty, so a disconnection on this screen shows no copy error.
     */
    @Override
    protected void onDeviceDisconnected() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_copy);
        // The title is the device name rather than a fixed string.
        setTitle(getDevice().getName());
        showUpButton();
        findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpCopyActivity.this, PositionRemoteActivity.class);
                intent.putExtra(DeviceActivity.EXTRA_CONTROL_DEVICE, HelpCopyActivity.this.getDevice());
                intent.putExtra("arg_action_gate_num", 0);
                HelpCopyActivity.this.startActivity(intent);
            }
        });
    }
}
