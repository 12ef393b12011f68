/*
 * Shows one TimeSlot as a row with its start and end times and a delete icon. A click on the icon
 * reports the slot to an optional OnTimeSlotDeleteListener. If either time is missing, the row
 * shows a no-times message and hides the icon instead.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.TimeSlot;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

public class TimeSlotDto extends AbstractDto<TimeSlot> {

    /**
     * Set through setDeleteListener and read only when the icon is clicked, so it may be set
     * before or after the row is bound. While it is null, clicks do nothing.
     */
    protected OnTimeSlotDeleteListener mOnTimeSlotDeleteListener;


    public TimeSlotDto(TimeSlot item) {
        super(item);
    }

    @Override
    public View createView(Context context, DtoAdapter<TimeSlot, AbstractDto<TimeSlot>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_time_slot, null);
    }

    @Override
    public void bindView(Context context, View view, DtoAdapter<TimeSlot, AbstractDto<TimeSlot>> dtoAdapter) {

        // Both ends are needed to print a range. The two times, formatted with the app-wide time
        // format, fill the two placeholders of time_slot_times in start, end order.
        if(getItem().getStartDate() != null && getItem().getEndDate() != null) {
            String startTime = BradavelApp.getTimeFormat().format(getItem().getStartDate().toDate());
            String endTime = BradavelApp.getTimeFormat().format(getItem().getEndDate().toDate());

            ((TextView) view.findViewById(R.id.text_textview)).setText(String.format(context.getString(R.string.time_slot_times), startTime, endTime));
            view.findViewById(R.id.delete_imageview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.delete_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnTimeSlotDeleteListener != null)
                        mOnTimeSlotDeleteListener.onDelete(getItem());
                }
            });
        } else {
            ((TextView) view.findViewById(R.id.text_textview)).setText(context.getString(R.string.time_slot_no_times));
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without times
            // keep the same layout. No click listener is set in this branch.
            view.findViewById(R.id.delete_imageview).setVisibility(View.INVISIBLE);
        }
    }

    public void setDeleteListener(OnTimeSlotDeleteListener listener) {
        mOnTimeSlotDeleteListener = listener;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    public interface OnTimeSlotDeleteListener {
        void onDelete(TimeSlot slot);
    }
}
