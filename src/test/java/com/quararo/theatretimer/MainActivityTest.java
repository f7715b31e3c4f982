/*
 * Drives MainActivity under Robolectric by clicking its views and stepping the system clock, then
 * checks the recorded timeline in listOfTimes, button and view states, toasts, the started email
 * intent, analytics labels and App Indexing log lines. The @Before method forces UTC, clears the
 * recorded analytics, builds and sets up the activity, and only then sets the clock to START.
 * After that, every tap lands at START plus the total that tapAfter has advanced. tapAfter is the
 * only place the tests move the clock. assertEntry, assertRunningState and assertStartState read
 * the resulting state back.
 */
package com.quararo.theatretimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quararo.theatertimer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// The app package is instrumented so that its System.currentTimeMillis() reads Robolectric's clock.
@Config(shadows = MainActivityTest.RecordingFirebaseAnalytics.class, instrumentedPackages = "com.quararo.theatretimer")
public class MainActivityTest {
    /**
     * Millisecond units: HOUR is 3,600,000, so 15 * MINUTE is 900,000 and 75 * MINUTE is
     * 4,500,000.
     */
    private static final long SECOND = 1000, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE;
    /** 2030-01-01 7:00:00 PM UTC. */
    private static final long START = 1893524400000L;

    /**
     * Kept so that a test can drive later lifecycle steps, as
     * appIndexingStartsOnStartAndEndsOnStop does with pause and stop.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startAtSevenPm() {
        // Formatted clock strings such as "7:00:00 PM" depend on the default zone, so it is pinned
        // before any activity formats a time.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The list is static and shared by every test in this class, so it must be emptied before
        // each one.
        RecordingFirebaseAnalytics.events.clear();
        // A paused Choreographer moves the clock only when the test does, so durations are exact.
        ShadowChoreographer.setPaused(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The clock is set after setup, so a first tap without tapAfter records exactly START. The
        // returned boolean is asserted so that a refused clock change fails here.
        assertTrue(SystemClock.setCurrentTimeMillis(START));
    }

    @Test
    public void launcherAndViewIntentOpenTheStartScreen() {
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading());
        assertStartState(activity);

        // Clearing the default handler means the check at the end can only pass if this second
        // launch installed Crashlytics itself.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // A VIEW intent with an http URI must reach the same start screen as the launcher intent.
        Intent deepLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/show"));
        assertStartState(Robolectric.buildActivity(MainActivity.class, deepLink).setup().get());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof Crashlytics);
    }

    @Test
    public void stopwatchTapRotatesTwice() {
        tap(R.id.img_stopwatch);

        Animation rotation = activity.findViewById(R.id.img_stopwatch).getAnimation();
        assertTrue(rotation instanceof RotateAnimation);
        // A repeat count of 1 means the rotation plays once and then repeats once.
        assertEquals(1, rotation.getRepeatCount());
    }

    @Test
    public void actAddsNumberedActsAndClosesThePreviousOne() {
        tap(R.id.btn_act);
        // The second Act tap closes Act 1 with its full hour and opens Act 2 at START + HOUR with
        // duration 0.
        tapAfter(HOUR, R.id.btn_act);

        assertEntry(0, "Act 1", START, HOUR);
        assertEntry(1, "Act 2", START + HOUR, 0);
        assertRunningState();
    }

    @Test
    public void intermissionKeepsTheActNumberAndOnlyThePreviousEntryIsClosed() {
        tap(R.id.btn_intermission);
        assertRunningState();
        // The act after an intermission is still "Act 1", so intermissions do not move the act
        // counter.
        tapAfter(15 * MINUTE, R.id.btn_act);
        tapAfter(HOUR, R.id.btn_intermission);

        assertEntry(0, "Intermission", START, 15 * MINUTE);
        assertEntry(1, "Act 1", START + 15 * MINUTE, HOUR);
        // 15 minutes of intermission plus a 60 minute act put this entry at START + 75 minutes.
        assertEntry(2, "Intermission", START + 75 * MINUTE, 0);
    }

    @Test
    public void endRecordsTheTotalRunTimeAndOffersTheEmail() {
        recordShow();

        assertEntry(1, "Intermission", START + HOUR, 15 * MINUTE);
        // End's duration is the whole show, 60 + 15 = 75 minutes from the first entry, not a
        // length of its own.
        assertEntry(2, "End", START + 75 * MINUTE, 75 * MINUTE);
        assertFalse(activity.findViewById(R.id.btn_act).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_intermission).isEnabled());
        assertFalse(activity.findViewById(R.id.btn_end).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_reset).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_time_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_email).getVisibility());
    }

    @Test
    public void resetClearsTheShowAndRestoresTheStartScreen() {
        recordShow();
        tap(R.id.btn_reset);

        assertTrue(activity.listOfTimes.isEmpty());
        assertEquals(0, ((ListView) activity.findViewById(R.id.list_view_times)).getAdapter().getCount());
        // After reset the act counter is back to 1, so the next Act tap is numbered "Act 1" again.
        assertEquals(1, activity.actCount);
        assertStartState(activity);
    }

    @Test
    public void timeCheckTellsTheClockTimeOrHowLongTheLatestEventRuns() {
        tap(R.id.btn_time_check);
        assertEquals("Current time is 7:00:00 PM", ShadowToast.getTextOfLatestToast());

        tap(R.id.btn_act);
        // This advances 1h 2m 5.4s. The toast drops the 400 ms, so it reads "1h 2m 5s".
        tapAfter(HOUR + 2 * MINUTE + 5 * SECOND + 400, R.id.btn_time_check);
        assertEquals("Act 1 is currently running: 1h 2m 5s", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emailSendsTheRunTimesToAMailAppOnly() {
        recordShow();
        tap(R.id.btn_email);
        // With no activity that accepts SENDTO mailto, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        // Registers a mail app whose filter matches the SENDTO mailto intent, so the second tap
        // resolves and starts it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        tap(R.id.btn_email);

        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:", email.getDataString());
        assertEquals("Show run times", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // Start lines come first, then a blank line, then durations. The 15-minute intermission
        // shows no hour field, and End is worded "Show ended" and "Total run time".
        assertEquals("Act 1 started at 7:00:00 PM\n"
                + "Intermission started at 8:00:00 PM\n"
                + "Show ended at 8:15:00 PM\n\n"
                + "Act 1 lasted 1h 0m 0s\n"
                + "Intermission lasted 15m 0s\n"
                + "Total run time was 1h 15m 0s\n", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void listRowsShowNameClockTimeAndDurationUnits() {
        tap(R.id.btn_act);
        // Act 1 lasts 1h 1m 1s, which checks the singular unit labels.
        tapAfter(HOUR + MINUTE + SECOND, R.id.btn_act);
        // Act 2 lasts 2h 0m 5.5s. The zero minute field must be hidden and the 500 ms dropped.
        tapAfter(2 * HOUR + 5 * SECOND + 500, R.id.btn_intermission);

        ListView list = activity.findViewById(R.id.list_view_times);
        // A null convertView makes the adapter inflate a fresh row for this position.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Act 1", text(first, R.id.tv_event_name));
        assertEquals("7:00:00 PM", text(first, R.id.tv_event_time));
        assertEquals("1 hour", text(first, R.id.tv_event_duration_h));
        assertEquals("1 minute", text(first, R.id.tv_event_duration_m));
        assertEquals("1 second", text(first, R.id.tv_event_duration_s));

        View second = list.getAdapter().getView(1, null, list);
        assertEquals("2 hours", text(second, R.id.tv_event_duration_h));
        assertEquals(View.GONE, second.findViewById(R.id.tv_event_duration_m).getVisibility());
        assertEquals("5 seconds", text(second, R.id.tv_event_duration_s));
    }

    @Test
    public void durationsDropMillisecondsAndLeadingZeroUnitsAndWrapAt24Hours() {
        // 5,400 ms becomes "5s": the milliseconds are cut and the zero hour and minute fields are
        // left out.
        assertEquals("5s", activity.convertDurationToHmmSS(5 * SECOND + 400));
        // 25 hours gives "1h 0m 0s", because the hour field wraps at 24 (25 mod 24 = 1).
        assertEquals("1h 0m 0s", activity.convertDurationToHmmSS(25 * HOUR));
    }

    @Test
    public void everyTapIsLoggedToFirebaseAnalytics() {
        tap(R.id.img_stopwatch);
        tap(R.id.btn_time_check);
        recordShow();
        tap(R.id.btn_email);
        tap(R.id.btn_reset);

        // Labels arrive in tap order. recordShow contributes Act, Intermission and End in the
        // middle.
        assertEquals(Arrays.asList("Stopwatch Click", "Time Check", "Act", "Intermission", "End", "E-mail",
                "Reset"), RecordingFirebaseAnalytics.events);
    }

    @Test
    public void appIndexingStartsOnStartAndEndsOnStop() {
        // setup already ran onStart, so pausing and stopping adds the matching end call.
        controller.pause().stop();

        // Built like the stubbed Action and Thing toString output: the type, then the name with
        // the URL in angle brackets, then the status.
        String action = "ViewAction Main Page <http://[ENTER-YOUR-URL-HERE]> CompletedActionStatus";
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppIndex")) {
            calls.add(item.msg);
        }
        // Exactly two calls, start before end, and both see an unconnected client.
        assertEquals(Arrays.asList("start " + action + ", not connected", "end " + action + ", not connected"),
                calls);
    }

    /** Act at 7:00 PM, Intermission at 8:00 PM, End at 8:15 PM. */
    private void recordShow() {
        tap(R.id.btn_act);
        tapAfter(HOUR, R.id.btn_intermission);
        // End 15 minutes after the intermission closes it, leaving three entries.
        tapAfter(15 * MINUTE, R.id.btn_end);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private void tapAfter(long millis, int id) {
        // Advancing before the click makes the clicked event's time the previous clock value plus
        // millis.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        tap(id);
    }

    private void assertEntry(int index, String name, long time, long duration) {
        // Entries are indexed in insertion order. An index past the end throws and fails the test.
        Time entry = activity.listOfTimes.get(index);
        assertEquals(name, entry.getEventName());
        assertEquals(time, entry.getEventTime());
        assertEquals(duration, entry.getEventDuration());
    }

    private void assertRunningState() {
        assertTrue(activity.findViewById(R.id.btn_end).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_reset).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view_times).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_stopwatch).getVisibility());
    }

    private static void assertStartState(MainActivity screen) {
        assertEquals(View.VISIBLE, screen.findViewById(R.id.img_stopwatch).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_view_times).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_act).isEnabled());
        assertTrue(screen.findViewById(R.id.btn_intermission).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_end).isEnabled());
        assertFalse(screen.findViewById(R.id.btn_reset).isEnabled());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_time_check).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_email).getVisibility());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Records each SELECT_CONTENT label, then hands the event on to the real FirebaseAnalytics. */
    @Implements(FirebaseAnalytics.class)
    public static class RecordingFirebaseAnalytics {
        static final List<String> events = new ArrayList<>();
        @RealObject
        private FirebaseAnalytics real;

        @Implementation
        public final void logEvent(String name, Bundle params) {
            // The label is read from params under the key equal to the SELECT_CONTENT constant. A
            // missing key records null, which fails the list comparison.
            events.add(params.getString(FirebaseAnalytics.Event.SELECT_CONTENT));
            assertEquals(FirebaseAnalytics.Event.SELECT_CONTENT, name);
            // The reflector proxy calls FirebaseAnalytics's own logEvent, so the event still goes
            // through without re-entering this shadow.
            reflector(Real.class, real).logEvent(name, params);
        }

        @ForType(FirebaseAnalytics.class)
        interface Real {
            @Direct
            void logEvent(String name, Bundle params);
        }
    }
}
