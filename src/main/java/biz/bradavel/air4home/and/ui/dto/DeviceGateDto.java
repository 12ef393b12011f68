/*
 * Shows one DeviceAir in a gate list row: its name, then its serial with a Pro label for
 * Air4HomePro devices and a basic label for every other type.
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
 * DeviceGateDto class
 * DeviceAir dto, for gate lists
 *
 */
public class DeviceGateDto extends AbstractDto<DeviceAir> {

    public DeviceGateDto(DeviceAir device) {
        super(device);
    }

    @Override
    public int getItemId() {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View createView(Context context, DtoAdapter<DeviceAir, AbstractDto<DeviceAir>> dtoAdapter) {
        // Inflated with no parent; bindView sets the texts.
        return LayoutInflater.from(context).inflate(R.layout.dto_device_gate, null);
    }

    @Override
    public void bindView(Context context, View rootView, DtoAdapter<DeviceAir, AbstractDto<DeviceAir>> dtoAdapter) {

        TextView name = (TextView) rootView.findViewById(R.id.name_textview);
        name.setText(getItem().getName());

        // Show generic device type if not special
        if (getItem().getDeviceType() == DeviceType.Air4HomePro) {
            TextView serialTextView = (TextView) rootView.findViewById(R.id.serial_textview);
            // Decimal serial, a space, then the label; e.g. serial 57 on a Pro device reads 57
            // followed by the pro string.
            serialTextView.setText(Integer.toString(getItem().getSerial()) + " " + context.getString(R.string.device_type_pro));
        }
        else {
            TextView serialTextView = (TextView) rootView.findViewById(R.id.serial_textview);
            // Reached for any type other than Air4HomePro, null included.
            serialTextView.setText(Integer.toString(getItem().getSerial()) + " " + context.getString(R.string.device_type_basic));
        }

    }

}
