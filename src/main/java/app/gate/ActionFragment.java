/*
 * Base for pages that each show one action and can say whether a given action is theirs.
 */
package app.gate;

import androidx.fragment.app.Fragment;

import biz.bradavel.air4home.and.model.AirAction;

public abstract class ActionFragment extends Fragment {

    public abstract boolean matchesAction(AirAction action);

    public abstract AirAction getAction();

}
