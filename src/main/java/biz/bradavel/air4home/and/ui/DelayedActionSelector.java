/*
 * Holds the activity and action for a shortcut. When run, it posts an ActionSelectRunnable 400 ms
 * later on a Handler bound to the calling thread's looper.
 */
package biz.bradavel.air4home.and.ui;

import android.os.Handler;

import biz.bradavel.air4home.and.model.AirAction;

class DelayedActionSelector implements Runnable
{
    final MainActivity activity;
    final AirAction action;


    DelayedActionSelector(MainActivity activity, AirAction action)
    {
        this.activity = activity;
        this.action = action;
    }


    @Override
    public void run()
    {
        new Handler().postDelayed(new ActionSelectRunnable(this), 400);
    }
}
