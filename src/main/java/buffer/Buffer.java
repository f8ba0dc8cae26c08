/*
 * Producers and takers share one monitor, and every state change calls notifyAll so blocked
 * threads recheck. filling adds hysteresis to put, and warmedUp gates take. For example, with
 * minimum 2, refillLevel 3 and capacity 5, producers stop when 5 items are held. Takes then reopen
 * filling once 2 items remain, since that is below 3. take hands out nothing until 2 items have
 * been held.
 */
package buffer;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * A bounded queue between a producer and its consumers. Producers wait in put() while it is full
 * and, once it was full, until fewer than refillLevel items are left. take() hands nothing out
 * until minimum items have been gathered after start(), and gives null when it is empty.
 */
public class Buffer {

    /** How long take() waits for an item that is on its way. */
    private static final long TAKE_WAIT_MS = 100;

    private final int minimum;
    private final int refillLevel;
    private final int capacity;
    private final Deque<Object> items = new ArrayDeque<>();
    private boolean filling = true;
    /**
     * Once set, this stays true; only start recomputes it, and clear leaves it.
     */
    private boolean warmedUp;

    public Buffer(int minimum, int refillLevel, int capacity) {
        this.minimum = minimum;
        this.refillLevel = refillLevel;
        this.capacity = capacity;
    }

    /** Adds an item, waiting while the buffer is full; null is ignored. */
    public synchronized void put(Object item) {
        if (item == null) {
            return;
        }
        try {
            while (!filling) {
                wait();
            }
        } catch (InterruptedException e) {
            // This restores the interrupt flag and drops the item, so a producer loop that checks
            // isInterrupted can stop.
            Thread.currentThread().interrupt();
            return;
        }
        items.addLast(item);
        if (items.size() >= minimum) {
            warmedUp = true;
        }
        if (items.size() >= capacity) {
            filling = false;
        }
        notifyAll();
    }

    /** The oldest item, or null when there is none (or the buffer is still gathering its minimum). */
    public synchronized Object take() {
        if (items.isEmpty() && warmedUp) {
            try {
                // Only a warmed-up, empty buffer waits, for at most 100 ms, for a put's notifyAll;
                // before warm-up take returns null at once.
                wait(TAKE_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (!warmedUp || items.isEmpty()) {
            return null;
        }
        Object item = items.removeFirst();
        if (items.size() < refillLevel) {
            filling = true;
            notifyAll();
        }
        return item;
    }

    /** Drops every item and lets the producers fill it again. */
    public synchronized void clear() {
        items.clear();
        filling = true;
        notifyAll();
    }

    /** Starts gathering: take() hands out items once minimum are held. */
    public synchronized void start() {
        // Both flags are recomputed from the current size; with minimum 2 and 1 item held,
        // warmedUp becomes false again.
        warmedUp = items.size() >= minimum;
        filling = items.size() < capacity;
        notifyAll();
    }
}
