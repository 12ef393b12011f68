/*
 * Supplies a pager with ActionFragment pages held in an ordered list, where a fragment's list
 * index is its page position; callers fill the list with addFragment, empty it with clearFragments
 * and find an action's page with indexOfAction.
 */
package biz.bradavel.air4home.and.ui.widget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import biz.bradavel.air4home.and.model.AirAction;

import app.gate.ActionFragment;

import java.util.ArrayList;
import java.util.List;

public class ActionFragmentAdapter extends FragmentStatePagerAdapter {

    List<ActionFragment> fragments = new ArrayList<>();

    public ActionFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns the position of the first fragment whose matchesAction accepts the action, or -1
     * when none does.
     */
    public int indexOfAction(AirAction action) {
        int index = 0;
        for (ActionFragment actionFragment : fragments) {
            if (actionFragment.matchesAction(action)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public void addFragment(ActionFragment fragment) {
        fragments.add(fragment);
    }

    public void clearFragments() {
        fragments.clear();
    }
}
