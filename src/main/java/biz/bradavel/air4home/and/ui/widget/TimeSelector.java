/*
 * Lets the user build a list of time slots. The add row opens a TimeSlotFragment dialog; accepted
 * slots go into the slots list, and refresh rebuilds one TimeSlotDto row per slot inside timeList.
 * Deleting a row removes its slot and rebuilds the list, and getMask combines the chosen slots
 * into one bit mask. setSupportFragmentManager must be called before the add row can open the
 * dialog.
 */
package biz.bradavel.air4home.and.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.ui.dto.TimeSlotDto;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import app.ui.timeslot.TimeSlotFragment;

public class TimeSelector extends LinearLayout {

    protected ViewGroup timeList;
    protected TimeSlot defaultSlot;
    /**
     * Placeholder slot with no start or end, shown as the only row whenever slots is empty; this
     * class never puts it into slots.
     */
    protected TimeSlot emptySlot;
    protected FragmentManager fragmentManager;
    private final List<TimeSlot> slots = new ArrayList<>();

    public TimeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        emptySlot = new TimeSlot(null, null);
        defaultSlot = new TimeSlot(
            new DateTime().withTime(8,0,0,0),
            new DateTime().withTime(12,0,0,0)
        );

        // The layout is inflated without attaching and is then added below with full width and
        // wrap-content height.
        View content = LayoutInflater.from(context).inflate(R.layout.widget_time, this, false);
        timeList = content.findViewById(R.id.time_list_layout);

        View addTime = content.findViewById(R.id.add_time_slot_layout);

        addTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //default deletable layout;
        addSlotView(emptySlot, context);
    }

    protected void addSlotView(final TimeSlot slot, Context context) {
        TimeSlotDto slotDto = new TimeSlotDto(slot);
        View view = slotDto.createView(context, null);
        slotDto.bindView(context, view, null);
        slotDto.setDeleteListener(new TimeSlotDto.OnTimeSlotDeleteListener() {
            @Override
            public void onDelete(final TimeSlot timeSlot) {
                // Removal and refresh are posted to run after the current event returns, so the
                // row whose delete fired is not torn down inside its own callback. Deleting the
                // placeholder row finds nothing in slots and simply redraws it.
                TimeSelector.this.post(new Runnable() {
                @Override
                    public void run() {
                        removeSlot(timeSlot);
                        refresh(getContext());
                    }
                });
            }
        });
        timeList.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void refresh(Context context) {
        // Every row is rebuilt from slots rather than patched, so row order always matches list
        // order.
        timeList.removeAllViews();
        if (slots.isEmpty()) {
            addSlotView(emptySlot, context);
        } else {
            for (TimeSlot slot : slots) {
                addSlotView(slot, context);
            }
        }
    }

    protected void showTimePicker() {
        if(fragmentManager != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Any earlier dialog with the same tag is removed in the same transaction, so only one
            // picker is shown.
            Fragment prev = fragmentManager.findFragmentByTag("dialogTime");

            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack lets the back button undo showing the dialog.
            ft.addToBackStack(null);

            final TimeSlotFragment slotFragment = new TimeSlotFragment();
            slotFragment.setListener(new TimeSlotFragment.TimeSlotListener() {
                @Override
                public void onSlotSelected(TimeSlot slot) {
                    slotFragment.dismiss();

                    // Only slots whose end is strictly after their start are kept, e.g. 9:00 to
                    // 9:00 or 10:00 to 8:00 is dropped, but the list is redrawn either way.
                    if (slot.getEndDate().isAfter(slot.getStartDate())) {
                        addSlot(slot);
                    }
                    TimeSelector.this.post(new Runnable() {
                        @Override
                        public void run() {
                            refresh(getContext());
                        }
                    });
                }
            });
            slotFragment.show(ft, "dialogTime");
        }
    }

    public BigInteger getMask() {
        if (slots.isEmpty()) {
            // With no slots chosen, a fixed constant mask is returned instead of zero.
            return new BigInteger("281474976710655", 10);
        } else {
            BigInteger mask = BigInteger.valueOf(0);
            for (TimeSlot slot : slots) {
                // Slot masks are ORed, e.g. 0011 and 0110 give 0111, so bits shared by overlapping
                // slots are set once.
                mask = mask.or(slot.getMask());
            }
            return mask;
        }
    }

    public void addSlot(TimeSlot slot) {
        // Duplicates are allowed and the rows are not redrawn; call refresh to show the change.
        slots.add(slot);
    }

    public void removeSlot(TimeSlot slot) {
        // Removes the first equal slot, and does nothing when none matches.
        slots.remove(slot);
    }

    public void setSupportFragmentManager(FragmentManager supportFragmentManager) {
        this.fragmentManager = supportFragmentManager;
    }
}
