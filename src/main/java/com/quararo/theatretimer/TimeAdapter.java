/*
 * Turns each Time entry into a list row showing its name, its clock time and its duration split
 * into hour, minute and second text views. getView first calls convertDurationToHmS, which writes
 * the parts into the fields s, m and h, and then reads them. Each unit is hidden when zero,
 * singular when one and plural otherwise, so a still-running entry with duration 0 shows no
 * duration at all.
 */
package com.quararo.theatretimer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quararo.theatertimer.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

class TimeAdapter extends ArrayAdapter<Time> {
    /**
     * These are scratch values that convertDurationToHmS rewrites for every row. The formatted
     * strings keep their last value between rows but are only shown when their view is made
     * visible.
     */
    private int h = 0;
    private String formattedHours = "";
    private String formattedMinutes;
    private String formattedSeconds;
    private int s, ms, m;

    TimeAdapter(Context context, ArrayList<Time> listOfTimes) {
        super(context, 0, listOfTimes);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Check if the existing view is being reused, otherwise inflate the view
        Time currentTime = getItem(position);
        View listItemView = convertView;
        // A new row is inflated only when ListView offers no recycled view. Passing false for
        // attachToRoot leaves attaching the row to ListView while still applying the parent's
        // layout parameters.
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(R.layout.list_item, parent, false);
        }

        TextView eventNameTextView = listItemView.findViewById(R.id.tv_event_name);
        assert currentTime != null;
        eventNameTextView.setText(currentTime.getEventName());

        Date dateObject = new Date(currentTime.getEventTime());
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a");
        String formattedTime = timeFormat.format(dateObject);

        TextView eventTimeTextView = listItemView.findViewById(R.id.tv_event_time);
        eventTimeTextView.setText(formattedTime);

        // This must run before the switches below, because they read s, m and h, which it sets.
        convertDurationToHmS(currentTime.getEventDuration());

        TextView durationSeconds = listItemView.findViewById(R.id.tv_event_duration_s);
        // A value of 0 hides the view, 1 gives 1 second and 45 gives 45 seconds. The minutes and
        // hours blocks follow the same pattern.
        switch (s) {
            case 0:
                durationSeconds.setVisibility(View.GONE);
                break;
            case 1:
                durationSeconds.setVisibility(View.VISIBLE);
                formattedSeconds = s + " second";
                break;
            default:
                durationSeconds.setVisibility(View.VISIBLE);
                formattedSeconds = s + " seconds";
        }
        durationSeconds.setText(formattedSeconds);

        TextView durationMinutes = listItemView.findViewById(R.id.tv_event_duration_m);
        switch (m) {
            case 0:
                durationMinutes.setVisibility(View.GONE);
                break;
            case 1:
                durationMinutes.setVisibility(View.VISIBLE);
                formattedMinutes = m + " minute";
                break;
            default:
                durationMinutes.setVisibility(View.VISIBLE);
                formattedMinutes = m + " minutes";
        }
        durationMinutes.setText(formattedMinutes);

        TextView durationHours = listItemView.findViewById(R.id.tv_event_duration_h);
        switch (h) {
            case 0:
                durationHours.setVisibility(View.GONE);
                break;
            case 1:
                durationHours.setVisibility(View.VISIBLE);
                formattedHours = h + " hour";
                break;
            default:
                durationHours.setVisibility(View.VISIBLE);
                formattedHours = h + " hours";
        }
        durationHours.setText(formattedHours);

        return listItemView;
    }

    /**
     * Uses the same arithmetic as the activity's formatter. For example, 3,725,000 ms gives h 1, m
     * 2 and s 5. Hours wrap at 24.
     */
    private void convertDurationToHmS(long duration) {
        // Format timestamp into hours, minutes, and seconds
        ms = (int) (duration % 1000);
        s = (int) ((duration - ms) / 1000) % 60;
        m = (int) (((duration - ms) / 1000 - s) / 60) % 60;
        h = (int) ((((duration - ms) / 1000 - s) / 60 - m) / 60) % 24;
    }
}
