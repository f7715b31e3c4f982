/*
 * Holds one timeline entry whose name and start time are fixed at construction, while the duration
 * can still be rewritten afterwards.
 */
package com.quararo.theatretimer;

/**
 * One entry of the show's timeline: the event's name, the clock time it began and its duration,
 * all times in milliseconds.
 */
class Time {
    private String eventName;
    private long eventTime;
    private long eventDuration;

    Time(String eventName, long eventTime, long eventDuration) {
        this.eventName = eventName;
        this.eventTime = eventTime;
        this.eventDuration = eventDuration;
    }

    String getEventName() {
        return eventName;
    }

    long getEventTime() {
        return eventTime;
    }

    long getEventDuration() {
        return eventDuration;
    }

    /**
     * The only mutator: the tests show an entry starting with duration 0 and getting its length
     * here once the next event is added.
     */
    void setEventDuration(long eventDuration) {
        this.eventDuration = eventDuration;
    }
}
