/*
 * Shows one AirShareToken as a list row: its name, validity dates, day mask, allowed actions and
 * time slots. The background turns gray once the token has expired. The constructor fixes whether
 * the day selector is editable and whether the delete icon is shown. Clicks on a shown icon go to
 * the OnTokenDeleteListener set with setDeleteListener, which is looked up at click time.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.AirShareToken;
import biz.bradavel.air4home.and.model.TimeSlot;
import biz.bradavel.air4home.and.ui.widget.DaysSelector;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

import java.text.SimpleDateFormat;
import java.util.List;

public class TokenDto extends AbstractDto<AirShareToken> {

    /**
     * Prints dates only, as day/month/year, and is shared by every row because it is static.
     */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    protected boolean mEditable, mShowDelete;
    protected OnTokenDeleteListener mOnDeleteListener;


    public TokenDto(AirShareToken item, boolean editable, boolean showDelete) {
        super(item);
        mEditable = editable;
        mShowDelete = showDelete;
    }

    @Override
    public void bindView(Context context, View view, DtoAdapter<AirShareToken, AbstractDto<AirShareToken>> dtoAdapter) {
        // Final so that the delete click listener can pass this same token to the listener.
        final AirShareToken token = getItem();

        // Expiration is checked against the current time when the row is bound. A token that
        // expires while on screen keeps its white background until the row is bound again.
        if(token.getExpirationDate().isBeforeNow())
            view.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
        else
            view.setBackgroundColor(context.getResources().getColor(R.color.white));

        ((TextView) view.findViewById(R.id.name_textview)).setText(
                context.getString(R.string.sharelist_share_name) + " " + token.getTokenName());

        TextView dateTextView = ((TextView) view.findViewById(R.id.date_textview));
        String startDate = dateFormat.format(token.getStartDate().toDate());
        // The end date is not stored but derived: the start plus getDurationHours() hours. For
        // example, a start at 22:00 with 4 hours ends on the next day, so the row shows two
        // different dates.
        String endDate = dateFormat.format(token.getStartDate().plusHours(token.getDurationHours()).toDate());
        dateTextView.setText(String.format(context.getString(R.string.token_dates), startDate, endDate));

        DaysSelector daysSelector = ((DaysSelector) view.findViewById(R.id.days_selector));
        daysSelector.setMask(token.getDayMask());
        daysSelector.setEditable(mEditable);

        ((TextView) view.findViewById(R.id.actions_textview)).setText(token.getActionsNames());

        // The token's time mask is expanded into slots. An empty list shows the no-times message.
        // Otherwise the row shows one formatted start-end line per slot, each followed by a
        // newline.
        List<TimeSlot> times = TimeSlot.fromMask(token.getTimeMask());

        if(times.isEmpty())
            ((TextView) view.findViewById(R.id.times_textview)).setText(R.string.time_slot_no_times);
        else {
            String timesString = "";

            for (TimeSlot time : times) {
                String fromTime = BradavelApp.getTimeFormat().format(time.getStartDate().toDate());
                String toTime = BradavelApp.getTimeFormat().format(time.getEndDate().toDate());
                timesString += String.format(context.getString(R.string.time_slot_times), fromTime, toTime) + "\n";
            }
            ((TextView) view.findViewById(R.id.times_textview)).setText(timesString);
        }

        // INVISIBLE keeps the icon's space, so rows line up whether or not deletion is allowed.
        if(!mShowDelete)
            view.findViewById(R.id.delete_imageview).setVisibility(View.INVISIBLE);
        else {
            view.findViewById(R.id.delete_imageview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.delete_imageview).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnDeleteListener != null)
                        mOnDeleteListener.onDelete(token);
                }
            });
        }

    }

    public void setDeleteListener(OnTokenDeleteListener listener) {
        mOnDeleteListener = listener;
    }

    @Override
    public View createView(Context context, DtoAdapter<AirShareToken, AbstractDto<AirShareToken>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_token, null);
    }

    @Override
    public int getItemId() {
        return 0;
    }

    public interface OnTokenDeleteListener {
        void onDelete(AirShareToken token);
    }
}
