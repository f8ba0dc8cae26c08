// Stand-in for Firebase Performance Monitoring (com.google.firebase:firebase-perf is not served here): it sends
// nothing; each trace keeps its counters, and getTraces() holds the traces made, for a test to read.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;

public class FirebasePerformance {

    private static final FirebasePerformance INSTANCE = new FirebasePerformance();
    private static final List<Trace> TRACES = new ArrayList<>();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public Trace newTrace(String traceName) {
        // The name is ignored here, and the trace stores none.
        Trace trace = new Trace();
        TRACES.add(trace);
        return trace;
    }

    public static List<Trace> getTraces() {
        return TRACES;
    }
}
