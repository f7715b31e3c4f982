/*
 * Records a show as an ordered list of timestamped events (acts, intermissions and a final end)
 * and shows them in a ListView. Each Act, Intermission or End click appends a Time entry to
 * listOfTimes, calls updateDuration to fill in the previous entry's length from the gap between
 * the two timestamps, and then calls refreshListView to rebind the list. End stores the total run
 * time since the first entry as its own duration and disables further entries. Reset clears the
 * list and restores the starting button state. Time Check and E-mail only read the list. Each
 * click handler also logs a Firebase Analytics event.
 */
package com.quararo.theatretimer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.Toast;

import com.quararo.theatertimer.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Number appended to the next Act label; only Act clicks increase it, and Reset sets it back
     * to 1.
     */
    int actCount = 1;
    /**
     * Scratch result shared by formatTime and the Time Check handler; callers read it right after
     * the call that sets it.
     */
    String formattedTime;
    /**
     * Latest wall-clock reading in milliseconds since the epoch; each handler overwrites it before
     * use.
     */
    long currentTime;
    /**
     * Events in click order. An entry's duration stays 0 until the next entry is added, except
     * End, which holds the total. The adapter is given this same list.
     */
    ArrayList<Time> listOfTimes = new ArrayList<>();
    private AdView mAdView;
    private FirebaseAnalytics mFirebaseAnalytics;
    private GoogleApiClient client;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        // gets deep link
        Intent intent = getIntent();
        String action = intent.getAction();
        String data = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
        }

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Banner Advert
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // set onClick listener for image view to perform rotate anim
        findViewById(R.id.img_stopwatch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation rotateAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.rotate);   //Create Animation
                // A repeat count of 1 plays the rotation once and then once more, so it turns
                // twice per tap.
                rotateAnimation.setRepeatCount(1);
                findViewById(R.id.img_stopwatch).startAnimation(rotateAnimation);   //Call Animation


                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "Stopwatch Click");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Sets the function for the Act button
        findViewById(R.id.btn_act).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // enables reset and end button
                findViewById(R.id.btn_reset).setEnabled(true);
                findViewById(R.id.btn_end).setEnabled(true);

                // Hide stopwatch and show listview
                findViewById(R.id.list_view_times).setVisibility(View.VISIBLE);
                findViewById(R.id.img_stopwatch).setVisibility(View.GONE);

                currentTime = System.currentTimeMillis();

                // The label is the act_ string plus the counter, so the second Act click gets the
                // suffix 2. The 0 is a placeholder duration until the next event arrives.
                listOfTimes.add(new Time(getString(R.string.act_) + actCount, currentTime, 0));
                actCount++;
                // Order matters: the entry must be added first so that updateDuration sees it as
                // the last item and sets the duration of the entry before it.
                updateDuration();
                refreshListView();
                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "Act");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });


        // Sets the function for the Intermission button
        findViewById(R.id.btn_intermission).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // enables reset and end button
                findViewById(R.id.btn_reset).setEnabled(true);
                findViewById(R.id.btn_end).setEnabled(true);

                // Hide stopwatch and show listview
                findViewById(R.id.list_view_times).setVisibility(View.VISIBLE);
                findViewById(R.id.img_stopwatch).setVisibility(View.GONE);

                // Save and load current time to listed events
                currentTime = System.currentTimeMillis();
                // Intermissions share one fixed label and leave actCount unchanged, so Act
                // numbering continues across them.
                listOfTimes.add(new Time(getString(R.string.intermission), currentTime, 0));

                updateDuration();
                refreshListView();
                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "Intermission");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

            }
        });

        // Sets the function for the end button

        findViewById(R.id.btn_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTime = System.currentTimeMillis();
                // Total run time is measured from the first entry. For example, a first Act at
                // 1,000 ms and End at 7,201,000 ms give 7,200,000 ms, which formats as 1h... no,
                // as 2h 0m 0s.
                long totalTime = currentTime - listOfTimes.get(0).getEventTime();
                // End's own duration field holds this total rather than a gap. updateDuration then
                // sets the gap for the entry before End.
                listOfTimes.add(new Time(getString(R.string.end), currentTime, totalTime));
                updateDuration();
                refreshListView();
                // Disabling entry buttons keeps End as the last item, which the E-mail text relies
                // on. Reset stays enabled.
                findViewById(R.id.btn_act).setEnabled(false);
                findViewById(R.id.btn_intermission).setEnabled(false);
                findViewById(R.id.btn_end).setEnabled(false);
                findViewById(R.id.btn_time_check).setVisibility(View.GONE);
                findViewById(R.id.btn_email).setVisibility(View.VISIBLE);

                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "End");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        // Sets the function for the reset button
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing the list and then refreshing rebinds an empty adapter. Disabling End
                // below stops it from running on an empty list.
                listOfTimes.clear();
                actCount = 1;
                refreshListView();

                findViewById(R.id.btn_act).setEnabled(true);
                findViewById(R.id.btn_intermission).setEnabled(true);
                findViewById(R.id.btn_time_check).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_email).setVisibility(View.GONE);
                findViewById(R.id.list_view_times).setVisibility(View.GONE);
                findViewById(R.id.img_stopwatch).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_reset).setEnabled(false);
                findViewById(R.id.btn_end).setEnabled(false);

                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "Reset");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });



        // Sets the function for the time checker button
        findViewById(R.id.btn_time_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                currentTime = System.currentTimeMillis();
                // The value is -1 when nothing has been recorded, which selects the current-time
                // branch below.
                int lastListItem = listOfTimes.size() - 1;

                // If something has been entered into list then display current activity and how long it has been running
                if (lastListItem >= 0) {
                    // Elapsed time since the last entry started. After End, this is the time since
                    // the show ended.
                    long duration = currentTime - listOfTimes.get(lastListItem).getEventTime();
                    formattedTime = convertDurationToHmmSS(duration);
                    Toast.makeText(MainActivity.this, listOfTimes.get(lastListItem).getEventName() + getString(R.string.is_currently_running) + formattedTime, Toast.LENGTH_LONG).show();
                } else {
                    // The return value is ignored; the toast reads the formattedTime field that
                    // formatTime sets as a side effect.
                    formatTime(currentTime);
                    Toast.makeText(MainActivity.this, getString(R.string.Current_time_is) + formattedTime, Toast.LENGTH_LONG).show();
                }

                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "Time Check");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });

        findViewById(R.id.btn_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // track onClick event for Firebase
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Event.SELECT_CONTENT, "E-mail");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);


                String subject = getString(R.string.show_run_times);
                String emailText = "";
                // The first pass lists start times. The last entry, which is the End entry because
                // this button only appears after End, is worded as the show's end and followed by
                // a blank line.
                for (int i = 0; i < listOfTimes.size(); i++) {
                    if (i == listOfTimes.size() - 1) {
                        formatTime(listOfTimes.get(i).getEventTime());
                        emailText = emailText + getString(R.string.show_ended_at) + formattedTime + "\n\n";
                    } else {
                        formatTime(listOfTimes.get(i).getEventTime());
                        emailText = emailText + listOfTimes.get(i).getEventName() + getString(R.string.started_at) + formattedTime + "\n";
                    }
                }
                // The second pass lists durations. Non-last entries carry the gaps set by
                // updateDuration, and the last carries End's total. For example, gaps of 3,600,000
                // and 900,000 ms give 1h 0m 0s and 15m 0s, and a 4,500,000 ms total gives 1h 15m
                // 0s.
                for (int i = 0; i < listOfTimes.size(); i++) {

                    if (i == listOfTimes.size() - 1) {
                        emailText = emailText + getString(R.string.total_run_time_was);
                    } else {
                        emailText = emailText + listOfTimes.get(i).getEventName() + getString(R.string.lasted);
                    }

                    emailText = emailText + convertDurationToHmmSS(listOfTimes.get(i).getEventDuration());
                    emailText = emailText + "\n";
                }

                // ACTION_SENDTO with a bare mailto: URI restricts the chooser to email apps.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
                // Without a matching app, startActivity would throw ActivityNotFoundException, so
                // the click does nothing beyond logging.
                if (emailIntent.resolveActivity(getPackageManager()) != null) {
                    startActivity(emailIntent);
                }
            }


        });



        // App Indexing API client
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Removes the millisecond remainder, then takes seconds modulo 60, minutes modulo 60 and hours
     * modulo 24, so whole days are dropped. For example, 90,061,000 ms (25h 1m 1s) returns 1h 1m
     * 1s, and 59,999 ms truncates to 59s.
     */
    public String convertDurationToHmmSS(long duration) {
        long milliseconds; // for ms portion of duration
        long seconds; // # of seconds remaining
        long minutes; // # of minutes
        long hours; // # of hours

        // account for portion of seconds and calculate hours, minutes, seconds
        milliseconds = duration % 1000;
        seconds = ((duration - milliseconds) / 1000) % 60;
        minutes = ((duration - milliseconds) / 1000 - seconds) / 60 % 60;
        hours = (((duration - milliseconds) / 1000 - seconds) / 60 - minutes) / 60 % 24;

        // returns formatted time String
        if (hours < 1 && minutes < 1) {
            return String.format("%ds", seconds);
        } else if (hours < 1) {
            return String.format("%dm %ds", minutes, seconds);
        } else {
            return String.format("%dh %dm %ds", hours, minutes, seconds);
        }
    }

    /**
     * Sets the second-to-last entry's duration to the gap between the last two timestamps and does
     * nothing with fewer than two entries. It only ever touches that one entry, so it must run
     * after every single append.
     */
    private void updateDuration() {
        int lastListItem = listOfTimes.size() - 1;

        if (lastListItem > 0) {
            long duration = listOfTimes.get(lastListItem).getEventTime() - listOfTimes.get(lastListItem - 1).getEventTime();
            listOfTimes.get(lastListItem - 1).setEventDuration(duration);
        }
    }

    /**
     * Builds a new adapter over the same list on each call instead of notifying an existing one;
     * the list is re-bound from scratch.
     */
    public void refreshListView() {
        TimeAdapter myAdapter = new TimeAdapter(this, listOfTimes);
        ListView listView = findViewById(R.id.list_view_times);
        listView.setAdapter(myAdapter);
    }

    /**
     * Produces a 12-hour clock time with seconds and an AM/PM marker in the default locale and
     * time zone, so 13:05:09 becomes 1:05:09 PM. It also stores the result in formattedTime.
     */
    public String formatTime(long time) {
        // Format timestamp into readable time
        Date dateObject = new Date(time);
        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm:ss a");
        formattedTime = timeFormat.format(dateObject);
        return formattedTime;
    }

    /**
     * Builds the App Indexing view action for the main page.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    /**
     * The client is connected before App Indexing starts. onStop reverses this order, ending the
     * action before disconnecting.
     */
    @Override
    public void onStart() {
        super.onStart();

        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
