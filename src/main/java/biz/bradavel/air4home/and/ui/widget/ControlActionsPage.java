/*
 * Holds the ordered actions shown together on one pager page. getActions returns the live list
 * itself, so changes made through it alter the page.
 */
package biz.bradavel.air4home.and.ui.widget;

import biz.bradavel.air4home.and.model.AirAction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ControlActionsPage implements Serializable{
    protected List<AirAction> mActions = new ArrayList<AirAction>();

    public void addAction(AirAction action) {
        mActions.add(action);
    }

    public AirAction getAction(int position) {
        return mActions.get(position);
    }

    public List<AirAction> getActions() {
        return mActions;
    }

    public int getActionCount() {
        return mActions.size();
    }
}
