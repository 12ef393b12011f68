/*
 * Fills one list row for a CloudShare from its share token: background by expiry, share name,
 * destination user, date range, allowed days, action names and time slots. The DaysSelector gets
 * the token's day mask and is editable only when mEditable is set. The delete icon is shown only
 * when mShowDelete is set. A click on it passes the row's CloudShare to the listener set through
 * setOnDeleteListener, if there is one.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.CloudShare;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * CloudShareTokenDto class
 * Cloud share dto, for a list of cloud shares
 *
 */
public class CloudShareTokenDto extends AbstractDto<CloudShare> {

    /**
     * May be null; a delete click then has no effect.
     */
    protected OnDeleteListener mOnDeleteListener;

    /**
     * Shared by every row; gives a two-digit day and month and a four-digit year, separated by
     * slashes.
     */
    protected static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");

    protected boolean mEditable;
    protected boolean mShowDelete;

    public CloudShareTokenDto(CloudShare shareToken, boolean editable, boolean showDelete) {
        super(shareToken);
        mEditable = editable;
        mShowDelete = showDelete;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<CloudShare, AbstractDto<CloudShare>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_share_token, null);
    }

    /**
     * Bind view to data
     */
    @Override
    public void bindView(final Context context, View rootView, DtoAdapter<CloudShare, AbstractDto<CloudShare>> dtoAdapter) {

        AirShareToken shareToken = getItem().getShareToken();

        // Shown de-emphasized if expired
        if (shareToken.getStartDate().plusHours(shareToken.getDurationHours()).isBeforeNow()) {
            // The token ends at its start plus its duration in hours; once that moment has passed,
            // the row turns light grey.
            rootView.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        }
        else {
            // Setting white in this branch keeps a reused row from staying grey.
            rootView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        ((TextView)rootView.findViewById(R.id.name_textview)).setText(context.getString(R.string.sharelist_share_name) + " " + shareToken.getTokenName());

        ((TextView)rootView.findViewById(R.id.username_textview)).setText(context.getString(R.string.sharelist_share_user) + " " + getItem().getDestination());

        TextView dateTextView = (TextView) rootView.findViewById(R.id.date_textview);
        String fromDate = DATE_FORMAT.format(shareToken.getStartDate().toDate());
        // The last day shown is the day on which the final 24 hours begin; the row greys only once
        // they are over.
        String toDate = DATE_FORMAT.format(shareToken.getStartDate().plusHours(shareToken.getDurationHours()).minusHours(24).toDate());
        // Example: a 48-hour token starting at midnight ends at midnight two days later; minus 24
        // hours gives the next day, so the range shows the start day and the day after.
        dateTextView.setText(String.format(context.getString(R.string.token_dates), fromDate, toDate));

        DaysSelector daysSelector = (DaysSelector) rootView.findViewById(R.id.days_selector);
        // The day mask and the editable flag are both set again on every bind.
        daysSelector.setMask(shareToken.getDayMask());
        daysSelector.setEditable(mEditable);

        ((TextView) rootView.findViewById(R.id.actions_textview)).setText(shareToken.getActionsNames());

        // The time mask is turned into slots; an empty list shows the no-times text instead.
        List<TimeSlot> timeSlots = TimeSlot.fromMask(shareToken.getTimeMask());
        if (timeSlots.isEmpty()) {
            ((TextView) rootView.findViewById(R.id.times_textview)).setText(R.string.time_slot_no_times);
        }
        else {
            // Each slot becomes one line, start to end, in the app's time format, and every line,
            // the last included, ends with a newline.
            String slotList = "";
            for (TimeSlot t : timeSlots) {
                String from = BradavelApp.getTimeFormat().format(t.getStartDate().toDate());
                String to = BradavelApp.getTimeFormat().format(t.getEndDate().toDate());
                slotList += String.format(context.getString(R.string.time_slot_times), from, to) + "\n";
            }
            ((TextView) rootView.findViewById(R.id.times_textview)).setText(slotList);
        }

        if (!mShowDelete) {
            // INVISIBLE hides the icon but keeps its space in the layout.
            rootView.findViewById(R.id.delete_imageview).setVisibility(View.INVISIBLE);
        }
        else {
            rootView.findViewById(R.id.delete_imageview).setVisibility(View.VISIBLE);
            // A new click listener is set on every bind, so it reports this dto's item.
            rootView.findViewById(R.id.delete_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mOnDeleteListener != null) {
                        mOnDeleteListener.onDelete(getItem());
                    }
                }
            });
        }
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        mOnDeleteListener = onDeleteListener;
    }

    /**
     * Callback for the delete icon; it receives the CloudShare of the clicked row.
     */
    public static interface OnDeleteListener {

        /**
         * Handler for delete click
         */
        public void onDelete(CloudShare cloudShare);
    }

}
