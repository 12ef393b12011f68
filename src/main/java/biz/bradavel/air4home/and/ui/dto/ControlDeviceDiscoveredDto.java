/*
 * Shows one discovered DeviceAir in a list row, with its name and its serial followed by a Pro or
 * basic label. It also holds a near flag, set and read through setNear and isNear, which bindView
 * does not use.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.db.DeviceType;
import biz.bradavel.air4home.and.model.DeviceAir;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

/**
 * ControlDeviceDiscoveredDto class
 * DeviceAir dto, for listing discovered devices
 *
 */
public class ControlDeviceDiscoveredDto extends AbstractDto<DeviceAir> {

    /**
     * False until setNear is called; it is only stored, never shown.
     */
    protected boolean mIsNear;

    public ControlDeviceDiscoveredDto(DeviceAir device) {
        super(device);
    }

    @Override
    public int getItemId() {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<DeviceAir, AbstractDto<DeviceAir>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_device_discover, null);
    }

    @Override
    public void bindView(Context context, View rootView, DtoAdapter<DeviceAir, AbstractDto<DeviceAir>> dtoAdapter) {

        TextView name = (TextView) rootView.findViewById(R.id.name_textview);
        name.setText(getItem().getName());

        // Show generic device type if not special
        if (getItem().getDeviceType() == DeviceType.Air4HomePro) {
            TextView serialTextView = (TextView) rootView.findViewById(R.id.serial_textview);
            // Decimal serial, a space, then the type label; e.g. serial 1234 on an Air4HomePro
            // shows 1234 followed by the pro string.
            serialTextView.setText(Integer.toString(getItem().getSerial()) + " " + context.getString(R.string.device_type_pro));
        }
        else {
            // Every type other than Air4HomePro, null included, gets the basic label.
            TextView serialTextView = (TextView) rootView.findViewById(R.id.serial_textview);
            serialTextView.setText(Integer.toString(getItem().getSerial()) + " " + context.getString(R.string.device_type_basic));
        }
    }

    public boolean isNear() {
        return mIsNear;
    }

    public void setNear(boolean near) {
        mIsNear = near;
    }

}
