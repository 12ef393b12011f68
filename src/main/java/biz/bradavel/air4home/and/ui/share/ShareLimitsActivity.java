/*
 * Second step of the share flow, where the user picks the days and time slots of a share. Days
 * start with every bit of the mask set, and Next writes both the time mask and the day mask into
 * the inherited token. It then opens ShareDetailsActivity, passing on the device, actions, token
 * and goodbye flag unchanged.
 */
package biz.bradavel.air4home.and.ui.share;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;
import biz.bradavel.air4home.and.ui.widget.TimeSelector;

public class ShareLimitsActivity extends ShareActivity
{
    /**
     * Tag for the debug log of the time mask.
     */
    protected static final String TAG = "ShareLimitsActivity";

    protected DaysSelector daysSelector;
    protected TimeSelector timeSelector;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_limits);

        setTitle(getString(R.string.sharelimits_title));
        showUpButton();

        // days
        daysSelector = (DaysSelector) findViewById(R.id.days_selector);
        daysSelector.setEditable(true);
        // 0xff sets every bit of the day mask, so all days start selected and the user clears the
        // ones not allowed.
        daysSelector.setMask((byte)0xff);

        findViewById(R.id.next_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Log.d(TAG, "time mask: " + timeSelector.getMask());

                // times
                token.setTimeMask(timeSelector.getMask());

                // days
                token.setDayMask(daysSelector.getMask());

                startShareScreen(ShareDetailsActivity.class, device, actions, token, showGoodbye);
            }
        });

        // timeSelector is assigned after the Next listener is attached; this is fine because the
        // listener runs only on a click, after onCreate has returned.
        timeSelector = (TimeSelector) findViewById(R.id.time_selector);
        // The selector receives the activity's support fragment manager here, before the user can
        // interact with it.
        timeSelector.setSupportFragmentManager(getSupportFragmentManager());
    }
}
