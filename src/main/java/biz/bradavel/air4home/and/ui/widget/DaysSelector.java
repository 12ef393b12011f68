/*
 * Shows seven day toggles, Monday to Sunday, and converts their selected states to and from a
 * 7-bit mask. Each day view flips its selected state on click, but only after setEditable(true).
 * The flag starts false, so the control is read-only by default. getMask reads the views directly,
 * while setMask writes them on a later pass of the UI thread.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import biz.bradavel.air4home.and.R;

import java.util.ArrayList;
import java.util.List;

public class DaysSelector extends LinearLayout {
    protected View dayRoot;
    protected boolean editable;
    /**
     * Day views in Monday-to-Sunday order, as they are added in initViews.
     */
    private final List<View> dayViews = new ArrayList<>();

    public DaysSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    private void initViews(Context context) {
        // Inflated without attaching, then added with full width and content height.
        dayRoot = LayoutInflater.from(context).inflate(R.layout.widget_days, this, false);
        addView(dayRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        View day = dayRoot.findViewById(R.id.monday_view);
        dayViews.add(day);
        // All seven click listeners work the same way: a click toggles the day only while editable
        // is true, and does nothing otherwise.
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });

        day = dayRoot.findViewById(R.id.tuesday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });

        day = dayRoot.findViewById(R.id.wednesday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });
        day = dayRoot.findViewById(R.id.thursday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });

        day = dayRoot.findViewById(R.id.friday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });

        day = dayRoot.findViewById(R.id.saturday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });

        day = dayRoot.findViewById(R.id.sunday_view);
        dayViews.add(day);
        day.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editable) {
                    view.setSelected(!view.isSelected());
                }
            }
        });
    }

    /**
     * Monday is bit 0x1 and each following day doubles the bit, up to Sunday at 0x40, so the top
     * bit is never set. Example: Monday, Wednesday and Sunday give 0x1 | 0x4 | 0x40 = 0x45. The
     * plain assignment for Monday works because the mask starts at zero.
     */
    public byte getMask() {
        byte mask = 0;
        if (dayRoot.findViewById(R.id.monday_view).isSelected()) {
            mask = 0x1;
        }

        if (dayRoot.findViewById(R.id.tuesday_view).isSelected()) {
            mask |= 0x2;
        }

        if (dayRoot.findViewById(R.id.wednesday_view).isSelected()) {
            mask |= 0x4;
        }

        if (dayRoot.findViewById(R.id.thursday_view).isSelected()) {
            mask |= 0x8;
        }

        if (dayRoot.findViewById(R.id.friday_view).isSelected()) {
            mask |= 0x10;
        }

        if (dayRoot.findViewById(R.id.saturday_view).isSelected()) {
            mask |= 0x20;
        }

        if (dayRoot.findViewById(R.id.sunday_view).isSelected()) {
            mask |= 0x40;
        }

        return mask;
    }

    /**
     * The update is posted, so a getMask call made right after setMask still reads the old states.
     * Each day is set from its own bit, and bit 0x80 is ignored. Example: 0x45 selects Monday,
     * Wednesday and Sunday and clears the other four.
     */
    public void setMask(final byte mask) {
        post(new Runnable() {
            @Override
            public void run() {
                dayRoot.findViewById(R.id.monday_view).setSelected((mask & 0x1) == 0x1);
                dayRoot.findViewById(R.id.tuesday_view).setSelected((mask & 0x2) == 0x2);
                dayRoot.findViewById(R.id.wednesday_view).setSelected((mask & 0x4) == 0x4);
                dayRoot.findViewById(R.id.thursday_view).setSelected((mask & 0x8) == 0x8);
                dayRoot.findViewById(R.id.friday_view).setSelected((mask & 0x10) == 0x10);
                dayRoot.findViewById(R.id.saturday_view).setSelected((mask & 0x20) == 0x20);
                dayRoot.findViewById(R.id.sunday_view).setSelected((mask & 0x40) == 0x40);
            }
        });
    }

    /**
     * Affects only later clicks; setMask still changes the days while editable is false.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
