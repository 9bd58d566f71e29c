/*
 * Immutable event pairing a Collector with the Collector.Event kind that concerns it.
 */
package com.torromex.animarium.model.events;

import com.torromex.animarium.model.Collector;

public class CollectorEvent {
    public final Collector.Event event;
    public final Collector collector;

    public CollectorEvent(Collector.Event event, Collector collector) {
        this.event = event;
        this.collector = collector;
    }
}
