package util;

import java.util.ArrayDeque;

/**
 * Round-robin queue of the recordings a manager thread polls: the manager polls the head, then
 * {@link #dequeue()} moves it to the tail, so every queued recording is polled in turn until it
 * is removed. Thread-safe: the manager thread and the plugin/service threads share it.
 */
public class ItemQueue<T> {
    private final ArrayDeque<T> items = new ArrayDeque<>();

    public synchronized void enqueue(T item) {
        items.addLast(item);
    }

    public synchronized T peek() {
        return items.peekFirst();
    }

    /** Moves the head to the tail; returns it. */
    public synchronized T dequeue() {
        T head = items.pollFirst();
        if (head != null) {
            items.addLast(head);
        }
        return head;
    }

    public synchronized boolean remove(T item) {
        return items.remove(item);
    }
}
