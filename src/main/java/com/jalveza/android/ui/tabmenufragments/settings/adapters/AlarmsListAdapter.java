/*
 * Shows the stored alarms in a RecyclerView list. updateList replaces the adapter's own copy of
 * the alarms, and onCreateViewHolder inflates item_alarm rows. Each AlarmViewHolder renders one
 * Alarm and forwards taps to the AlarmsListListener given at construction. A toggle tap reports
 * the alarm id with its current status byte and the switch's new state, leaving the listener to
 * decide what to store.
 */
package com.jalveza.android.ui.tabmenufragments.settings.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalveza.android.R;
import com.jalveza.android.ui.tabmenufragments.settings.models.Alarm;
import com.jalveza.android.utils.Helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlarmsListAdapter extends RecyclerView.Adapter<AlarmsListAdapter.AlarmViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(AlarmsListAdapter.class);

    private List<Alarm> mAlarms;
    private AlarmsListListener mListener;

    public AlarmsListAdapter(AlarmsListListener listener) {
        mListener = listener;
        // Starts empty, so getItemCount is 0 and nothing is bound before the first updateList
        // call.
        mAlarms = Collections.emptyList();
    }

    public AlarmsListAdapter.AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_alarm, parent, false);

        return new AlarmsListAdapter.AlarmViewHolder(view);
    }

    public void onBindViewHolder(AlarmsListAdapter.AlarmViewHolder holder, int position) {
        holder.bind(mAlarms.get(position));
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mAlarms.size();
    }

    public void updateList(List<Alarm> alarms) {
        log.debug("ALARMS - updated alarms list.");
        // Copies the list, so later changes to the caller's list are not seen until the next
        // updateList. The Alarm objects themselves are shared, so triggerUpdateList redraws
        // whatever state they now hold.
        mAlarms = new ArrayList<>(alarms);
        notifyDataSetChanged();
    }

    public void triggerUpdateList() {
        notifyDataSetChanged();
    }


    /**
     * Non-static inner class so its click handlers can reach the adapter's mListener.
     */
    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        private Alarm mAlarm;

        @Bind(R.id.alarm_toggle)
        Switch mToggle;
        @Bind(R.id.alarm_time)
        TextView mTime;
        @Bind(R.id.alarm_title)
        TextView mName;

        public AlarmViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.alarm_toggle)
        public void onToggleClicked() {
            // Passes the bound alarm's stored status unchanged, while mToggle.isChecked() already
            // reflects the tap because a Switch flips its state before its click listener runs.
            mListener.onAlarmStatusChanged(mAlarm.getId(), mAlarm.getIsEnabled(), mToggle.isChecked());
        }

        @OnClick({R.id.alarm_time, R.id.alarm_title})
        public void onAlarmClicked() {
            mListener.onAlarmClicked(mAlarm.getId());
        }

        public void bind(Alarm alarm) {
            mAlarm = alarm;
            // Bit 0 of the status byte is the enabled flag; the day-repeat bits sit above it.
            mToggle.setChecked(Helpers.isBitSet(alarm.getIsEnabled(), (byte) 0));

            if (Helpers.is24hFormat(mName.getContext())) {
                // Example: 7 hours and 5 minutes shows as "07:05".
                mTime.setText(String.format("%02d", alarm.getNumberOfHours()) + ":" + String.format("%02d", alarm.getNumberOfMinutes()));
                mName.setText(alarm.getName());
            } else {
                int numberOfHours = alarm.getNumberOfHours();
                // Maps hours 13–23 onto 1–11, so 15 becomes 3; hours 1 to 12 are kept as they are.
                if (numberOfHours > 12) {
                    numberOfHours = numberOfHours - 12;
                }

                String timeOfDay = "";
                // Hour 0 is shown as 12 with the AM suffix.
                if (numberOfHours == 0) {
                    numberOfHours = 12;
                    timeOfDay = "AM";
                } else {
                    // The AM/PM choice uses the original 24-hour value, not the reduced one: 15 is
                    // passed as 15 to Helpers.getTimeOfDay, and a result of 1 selects PM.
                    timeOfDay = Helpers.getTimeOfDay(alarm.getNumberOfHours()) == 1 ? "PM" : "AM";
                }

                // Example: 15 hours and 30 minutes shows as "03:30 " followed by the chosen
                // suffix.
                mTime.setText(String.format("%02d", numberOfHours) + ":" + String.format("%02d", alarm.getNumberOfMinutes()) + " " + timeOfDay);
                mName.setText(alarm.getName());
            }

        }

    }

    /**
     * Callbacks fired from row taps, carrying the id of the row's bound alarm rather than the
     * Alarm object.
     */
    public interface AlarmsListListener {
        void onAlarmClicked(long id);
        void onAlarmStatusChanged(long id, byte currentStatus, boolean newStatus);
    }

}
