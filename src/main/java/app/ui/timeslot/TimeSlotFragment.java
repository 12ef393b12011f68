/*
 * Shows a dialog with four spinners for the start and end hour and minute, filled from
 * string-array resources. The ok button turns the four selections into two DateTime values on the
 * current day, wraps them in a TimeSlot and hands it to the listener given to setListener.
 * onCreateView supplies the layout that onViewCreated then searches for the spinners and the
 * button, so the ids and the layout must agree.
 */
package app.ui.timeslot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import biz.bradavel.air4home.and.R;
import biz.bradavel.air4home.and.model.TimeSlot;

import org.joda.time.DateTime;

public class TimeSlotFragment extends androidx.fragment.app.DialogFragment {
    protected static final String TAG = TimeSlotFragment.class.getSimpleName();

    /*
     * Use this instance of the interface to deliver action events
     */
    protected TimeSlotListener listener;

    /*
     * Receives the time slot chosen with the ok button.
     */
    public interface TimeSlotListener {
        void onSlotSelected(TimeSlot timeSlot);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final Spinner startHours = (Spinner)v.findViewById(R.id.starttime_hours_spinner);
        final Spinner startMinutes = (Spinner)v.findViewById(R.id.starttime_minutes_spinner);
        final Spinner endHours = (Spinner)v.findViewById(R.id.endtime_hours_spinner);
        final Spinner endMinutes = (Spinner)v.findViewById(R.id.endtime_minutes_spinner);
        // One adapter instance backs both hour spinners and another backs both minute spinners.
        // Each Spinner still keeps its own selection.
        ArrayAdapter<CharSequence> hours_adapter = ArrayAdapter.createFromResource(getContext(), R.array.time_slot_hours, android.R.layout.simple_spinner_item);
        hours_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ArrayAdapter<CharSequence> minutes_adapter = ArrayAdapter.createFromResource(getContext(), R.array.time_slot_minutes, android.R.layout.simple_spinner_item);
        minutes_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        startHours.setAdapter(hours_adapter);
        startMinutes.setAdapter(minutes_adapter);
        endHours.setAdapter(hours_adapter);
        endMinutes.setAdapter(minutes_adapter);

        v.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click does nothing, and the handler never dismisses
                // the dialog.
                if (listener != null) {
                    // Each selected item must be a plain integer string, or parseInt throws.
                    // withTime then needs hours from 0 to 23 and minutes from 0 to 59.
                    int h1 = Integer.parseInt(startHours.getSelectedItem().toString());
                    int m1 = Integer.parseInt(startMinutes.getSelectedItem().toString());
                    int h2 = Integer.parseInt(endHours.getSelectedItem().toString());
                    int m2 = Integer.parseInt(endMinutes.getSelectedItem().toString());
                    // Both times take today's date and the default zone from new DateTime().
                    // Nothing compares them, so a start of 22:00 and an end of 06:00 give an end
                    // earlier than the start on the same date.
                    DateTime d1 = new DateTime();
                    d1 = d1.withTime(h1, m1, 0,0);
                    DateTime d2 = new DateTime();
                    d2 = d2.withTime(h2, m2, 0,0);
                    TimeSlot ts = new TimeSlot(d1, d2);
                    listener.onSlotSelected(ts);
                }
            }
        });
    }

    /*
     * Sets the listener that receives the selected time slot.
     */
    public void setListener(TimeSlotListener l) {
        // Only the latest listener is kept, and passing null turns the ok button into a no-op.
        this.listener = l;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_time_slot, container, false);
    }
}
