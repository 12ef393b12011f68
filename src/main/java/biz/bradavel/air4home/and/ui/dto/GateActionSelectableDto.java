/*
 * Fills a selectable list row for one AirAction: an optional device name line, the channel name
 * and a check image. Selection lives in mSelected on the dto, starts false and flips on each tap
 * of the action layout. isSelected lets the owner read which rows were chosen.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.AirAction;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

/**
 * GateActionSelectableDto class
 * Gate action dto that can be selected
 *
 */
public class GateActionSelectableDto extends AbstractDto<AirAction> {

    protected boolean mSelected;
    /**
     * Null hides the device name line; otherwise the line is shown with this text.
     */
    protected String mDeviceName;

    public GateActionSelectableDto(AirAction action) {
        super(action);
        mSelected = false;
    }

    @Override
    public int getItemId() {
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<AirAction, AbstractDto<AirAction>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_selectable_gate_action, null);
    }

    @Override
    public void bindView(Context context, final View rootView, DtoAdapter<AirAction, AbstractDto<AirAction>> dtoAdapter) {

        AirAction a = getItem();

        if (mDeviceName == null) {
            rootView.findViewById(R.id.device_name_textview).setVisibility(View.GONE);
        }
        else {
            TextView deviceName = (TextView) rootView.findViewById(R.id.device_name_textview);
            deviceName.setVisibility(View.VISIBLE);
            deviceName.setText(mDeviceName);
        }

        TextView name = (TextView) rootView.findViewById(R.id.name_textview);

        // The check image follows mSelected on each bind, so a reused view shows this row's
        // choice.
        rootView.findViewById(R.id.check_imageview).setSelected(mSelected);

        String actionName = getItem().getName();

        // Same naming rule as GateActionDto: the not-completed text for a cloned channel with an
        // invalid name, and the available text for one that is not cloned.
        if (a.isCloned()) {
            if (getItem().isNameInvalid()) {
                actionName = context.getString(R.string.devicegatedetails_not_completed);
            }
        }
        else {
            actionName = context.getString(R.string.devicegatedetails_available);
        }

        name.setText(actionName);

        rootView.findViewById(R.id.action_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the dto's flag changes here; the check image is updated by the posted
                // runnable, which runs later from the view's message queue.
                mSelected = !mSelected;

                v.post(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the rootView captured by this bind; the listener is set again on
                        // every bind.
                        rootView.findViewById(R.id.check_imageview).setSelected(mSelected);
                    }
                });
            }
        });
    }

    public boolean isSelected() {
        return mSelected;
    }
}
