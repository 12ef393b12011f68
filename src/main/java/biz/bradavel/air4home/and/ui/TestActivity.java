/*
 * Screen on top of the gate screen with one start/stop button that flips the running flag and
 * updates the button and status text. Starting resets the total and pass counters and schedules
 * stopTimeoutTask 10000 ms later on timerHandler. Stopping only clears the flag and restores the
 * button text. The window keeps the screen on while this activity is shown.
 */
package biz.bradavel.air4home.and.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;

import ui.dialog.UiRunner;

import java.util.concurrent.atomic.AtomicBoolean;

public class TestActivity extends GateActivity {

    protected TextView resultTextView;
    /**
     * AtomicBoolean keeps reads and writes of the running state consistent across threads.
     */
    protected AtomicBoolean running = new AtomicBoolean();
    protected Handler timerHandler;
    protected int totalCount, passCount;
    protected Runnable stopTimeoutTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    protected void setButtonText(final String text) {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.start_stop_button)).setText(text);
            }
        });
    }

    protected void setStatusText(final String text) {
        UiRunner.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                resultTextView.setText(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        timerHandler = new Handler();

        // Kept in a field because setStatusText uses it later; setContentView must already have
        // run.
        resultTextView = (TextView) findViewById(R.id.test_textview);

        findViewById(R.id.start_stop_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (running.get()) {
                    running.set(false);
                    setButtonText("Start test");
                } else {
                    running.set(true);
                    // The chained assignment sets both counters to zero for the new run.
                    totalCount = passCount = 0;
                    setButtonText("Interrompi");
                    setStatusText("Test in corso");
                    timerHandler.postDelayed(stopTimeoutTask, 10000);
                }
            }
        });
    }
}
