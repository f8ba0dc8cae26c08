// Part of the stand-in for Firebase Performance Monitoring (not served here); see FirebasePerformance.
package com.google.firebase.perf.metrics;

import java.util.HashMap;
import java.util.Map;

/** A named trace with counters, counted while it runs. */
public class Trace {

    private final Map<String, Long> metrics = new HashMap<>();
    private boolean running;

    public void start() {
        // A stopped trace can start again here, while Firebase's trace refuses to start once
        // stopped.
        running = true;
    }

    public void stop() {
        running = false;
    }

    public void incrementMetric(String metricName, long incrementBy) {
        if (running) metrics.merge(metricName, incrementBy, Long::sum);
    }

    public long getLongMetric(String metricName) {
        return metrics.containsKey(metricName) ? metrics.get(metricName) : 0;
    }
}
