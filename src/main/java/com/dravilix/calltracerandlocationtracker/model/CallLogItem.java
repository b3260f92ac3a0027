/*
 * Holds the aggregate figures for one place in the location stats: a count, two durations and the
 * CallRecord that stands for the place, with getDate reading through to that record. Every field
 * starts at zero or null until a setter fills it.
 */
package com.dravilix.calltracerandlocationtracker.model;

/**
 * One place in the stats: its visit count, time spent and the first record seen there.
 */
public class CallLogItem {

    private int count;
    private long duration;
    private long totalDuration;
    /**
     * May stay null, which getDate turns into a null date.
     */
    private CallRecord record;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public CallRecord getRecord() {
        return record;
    }

    public void setRecord(CallRecord record) {
        this.record = record;
    }

    /** The date of the place's record, or null when it has none. */
    public String getDate() {
        return record == null ? null : record.getDate();
    }
}
