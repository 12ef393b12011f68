package app.ui.barrier;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Constraint helper backed by a barrier widget. The helper itself is always GONE.
 */
public class ConstraintBarrier extends androidx.constraintlayout.widget.ConstraintHelper {
    private int type;
    private int resolvedType;
    private androidx.constraintlayout.solver.widgets.Barrier barrier;

    /**
     * Constructor for the barrier.
     */
    public ConstraintBarrier(Context context) {
        super(context);
        // Hidden from the start, so the helper never takes space in the layout.
        super.setVisibility(View.GONE);
    }

    /**
     * Reads the type and allows-gone-widget attributes and installs the barrier widget.
     */
    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // Created before the attributes are read, because setType and setAllowsGoneWidget write into it.
        this.barrier = new androidx.constraintlayout.solver.widgets.Barrier();
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ConstraintAttrs.allAttrIds);
            int N = typedArray.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = typedArray.getIndex(i);
                if (attr == ConstraintAttrs.typeIndex) {
                    // A type attribute with no value gives 0.
                    this.setType(typedArray.getInt(attr, 0));
                } else if (attr == ConstraintAttrs.allowsGoneWidgetIndex) {
                    this.barrier.setAllowsGoneWidget(typedArray.getBoolean(attr, true));
                }
            }
            typedArray.recycle();
        }
        this.mHelperWidget = this.barrier;
        this.validateParams();
    }

    /**
     * Sets the barrier type. Types 5 and 6 are resolved to 0 or 1 according to the layout direction.
     */
    public void setType(int type) {
        // Needs the barrier from init; before init runs, this and setAllowsGoneWidget hit a null field.
        this.type = type;
        this.resolvedType = type;
        // Direction 1 is right-to-left. Types 5 and 6 swap there: 5 becomes 1 and 6 becomes 0. In
        // left-to-right, 5 becomes 0 and 6 becomes 1. Other values pass through unchanged.
        boolean isRtl = 1 == this.getResources().getConfiguration().getLayoutDirection();
        if (isRtl) {
            if (this.type == 5) {
                this.resolvedType = 1;
            } else if (this.type == 6) {
                this.resolvedType = 0;
            }
        } else {
            if (this.type == 5) {
                this.resolvedType = 0;
            } else if (this.type == 6) {
                this.resolvedType = 1;
            }
        }
        this.barrier.setBarrierType(this.resolvedType);
    }

    /**
     * Return the type of barrier.
     */
    public int getType() {
        // Returns the type as given, e.g. 5, not the value resolved for the layout direction.
        return this.type;
    }

    /**
     * Passes the allows-gone-widget flag to the barrier widget.
     */
    public void setAllowsGoneWidget(boolean allowsGoneWidget) {
        this.barrier.setAllowsGoneWidget(allowsGoneWidget);
    }
}
