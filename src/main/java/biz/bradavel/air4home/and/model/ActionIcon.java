/*
 * Holds one icon choice: a drawable resource id paired with a numeric icon code, plus a selected
 * flag. The constructor sets only the id and the code, so each new instance starts unselected
 * until setSelected is called.
 */
package biz.bradavel.air4home.and.model;

import it.app3.android.ut.adapter.AbstractModel;

public class ActionIcon extends AbstractModel {

    protected static final String TAG = ActionIcon.class.getSimpleName();
    protected int mDrawableId;
    protected boolean mSelected;
    protected int mIconCode;

    public ActionIcon(int drawableId, int iconCode) {
        this.mDrawableId = drawableId;
        this.mIconCode = iconCode;
    }

    public int getDrawableId() {
        return mDrawableId;
    }

    public int getIconCode() {
        return mIconCode;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setDrawableId(int mDrawableId) {
        this.mDrawableId = mDrawableId;
    }

    public void setIconCode(int mIconCode) {
        this.mIconCode = mIconCode;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    @Override
    public String toString() {
        // Lists all three fields for logging.
        return "ActionIcon [mDrawableId=" + mDrawableId + ", mSelected=" + mSelected + ", mIconCode=" + mIconCode + "]";
    }

}
