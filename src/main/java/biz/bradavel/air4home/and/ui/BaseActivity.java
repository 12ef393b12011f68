/*
 * Base screen that can be closed from anywhere by a broadcast. onCreate builds a receiver that
 * calls finish. onResume registers it for the close action, and onDestroy unregisters it before
 * the parent teardown. sendCloseBroadcast sends that action, so each instance that has been
 * resumed and not yet destroyed finishes. The class also offers a main-thread Handler, a retry
 * counter for subclasses, and Up navigation that acts like Back.
 */
package biz.bradavel.air4home.and.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Created in onCreate with no Looper argument, so it is bound to the main thread that runs
     * onCreate.
     */
    public Handler uiHandler;
    protected BroadcastReceiver closeReceiver;
    /**
     * Starts at 0; SetDeviceNameActivity uses it to count silent rename retries.
     */
    protected int retryCount = 0;

    protected void sendCloseBroadcast() {
        Intent intent = new Intent();
        intent.setAction("biz.bradavel.air4home.close_base_act");
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHandler = new Handler();

        // Finishes this screen when a close broadcast is received
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        try {
            // Failure here, for instance when the receiver was never registered, is caught and
            // printed so destruction still completes.
            unregisterReceiver(closeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(closeReceiver, new IntentFilter("biz.bradavel.air4home.close_base_act"));
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public void showUpButton() {
        // Needs a theme that provides an action bar, since getSupportActionBar returns null
        // otherwise.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
