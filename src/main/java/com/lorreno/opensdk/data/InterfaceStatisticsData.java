package com.lorreno.opensdk.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Counts the calls of each SDK interface between a window's init (begin time) and uninit (end
 * time); the window then hands the counts to the report list.
 */
public class InterfaceStatisticsData {
    /**
     * One instance counts for every window.
     */
    private static final InterfaceStatisticsData instance = new InterfaceStatisticsData();
    private final Map<String, Integer> map = new HashMap<>();
    private Call calls;
    private String beginTime;
    private String endTime;

    public static InterfaceStatisticsData getInstance() {
        return instance;
    }

    /**
     * Synchronized so calls from several threads are counted without loss; a new name starts at 1.
     */
    public synchronized void setCalls(Call call) {
        // Holds only the latest call; the counts live in map.
        calls = call;
        Integer count = map.get(call.getName());
        map.put(call.getName(), count == null ? 1 : count + 1);
    }

    public Call getCalls() {
        return calls;
    }

    public Map<String, Integer> getMap() {
        // The live map, not a copy: later calls change what the caller holds.
        return map;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
