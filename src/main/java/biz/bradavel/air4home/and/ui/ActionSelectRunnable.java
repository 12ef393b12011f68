/*
 * Selects a shortcut action on screen. It finds the action's page index in the MainActivity
 * adapter, marks the action in the strip, moves the pager to that page and calls openGate on the
 * page. Any exception is swallowed, such as a failed cast when the page is not a
 * DeviceActionFragment.
 */
package biz.bradavel.air4home.and.ui;

import app.gate.DeviceActionFragment;

class ActionSelectRunnable implements Runnable
{
    final DelayedActionSelector selector;


    @Override
    public void run()
    {
        try {
            int position = selector.activity.pagerAdapter.indexOfAction(selector.action);
            selector.activity.actionsPager.setActionSelected(selector.action);
            selector.activity.viewPager.setCurrentItem(position);
            DeviceActionFragment fragment = (DeviceActionFragment) selector.activity.pagerAdapter.getItem(position);
            fragment.openGate();
        } catch (Exception e) {
        }
    }


    ActionSelectRunnable(DelayedActionSelector selector)
    {
        this.selector = selector;
    }
}
