/*
 * Turns one LogAccess entry into a list row. createView inflates the dto_log_access layout.
 * bindView fills it with the user name, the action name, the entry date in the app-wide date-time
 * format, and an icon that shows whether access was granted.
 */
package biz.bradavel.air4home.and.ui.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.BradavelApp;
import biz.bradavel.air4home.and.model.LogAccess;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.DtoAdapter;

public class LogAccessDto extends AbstractDto<LogAccess> {
    public LogAccessDto(LogAccess item) {
        super(item);
    }

    @Override
    public View createView(Context context, DtoAdapter<LogAccess, AbstractDto<LogAccess>> dtoAdapter) {
        return LayoutInflater.from(context).inflate(R.layout.dto_log_access, null);
    }

    @Override
    public void bindView(Context context, View view, DtoAdapter<LogAccess, AbstractDto<LogAccess>> dtoAdapter) {
        ((TextView) view.findViewById(R.id.username_textview)).setText(getItem().getUserName());
        ((TextView) view.findViewById(R.id.gate_textview)).setText(getItem().getActionName());

        // The entry date is turned into a java.util.Date with toDate() so that the shared
        // java.text formatter can print it.
        String date = BradavelApp.getDateTimeFormat().format(getItem().getDate().toDate());

        ((TextView) view.findViewById(R.id.date_textview)).setText(date);

        // Both branches set the image, so the icon always matches the entry being bound: the
        // confirmed icon when access was granted, the no-entry icon when it was refused.
        if(getItem().isAccessGranted())
            ((ImageView)view.findViewById(R.id.icon_imageview)).setImageResource(R.drawable.ic_confirmed);
        else
            ((ImageView)view.findViewById(R.id.icon_imageview)).setImageResource(R.drawable.ic_no_entry);


    }

    @Override
    public int getItemId() {
        return 0;
    }
}
