package com.brirotro.sdk.base;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Command queue of one device connection: runs one RealCommand at a time, in priority order
 * (Immediately first, then HIGH, DEFAULT, LOW; FIFO within a level). A command reports back through
 * schedule() when it completes, fails or is cancelled, which frees the slot for the next one.
 */
public class CommandScheduler {

    private final List<RealCommand> pending = new ArrayList<>();
    private volatile RealCommand current;

    /**
     * Queues the command and starts it when no other command is running.
     */
    public void dispatch(RealCommand command) {
        RealCommand next;
        synchronized (this) {
            int index = pending.size();
            for (int i = 0; i < pending.size(); i++) {
                // A higher ordinal goes first, so reordering the Priority constants changes the
                // queue order. A strict > keeps FIFO order within a level: with [HIGH a, DEFAULT
                // b], a new DEFAULT c lands after b.
                if (rank(command) > rank(pending.get(i))) {
                    index = i;
                    break;
                }
            }
            pending.add(index, command);
            next = pollNext();
        }
        // The command starts outside the lock, so its write, or an immediate call back into
        // schedule, runs without holding it.
        if (next != null) {
            next.execute();
        }
    }

    /**
     * Called by a command when it has finished; starts the next queued command.
     */
    public void schedule(RealCommand finished) {
        RealCommand next;
        synchronized (this) {
            // A finished command that is not current was never started, for example one cancelled
            // while queued, so it is only dropped from the queue.
            if (current == finished) {
                current = null;
            } else {
                pending.remove(finished);
            }
            next = pollNext();
        }
        if (next != null) {
            next.execute();
        }
    }

    /**
     * The command now waiting for the device's reply, or null.
     */
    public RealCommand getBuffer() {
        // The field is volatile, so this read needs no lock. The value may change right after it
        // is read.
        return current;
    }

    /**
     * Cancels the running command and every queued one.
     */
    public void clear() {
        List<RealCommand> cancelled;
        synchronized (this) {
            cancelled = new ArrayList<>();
            if (current != null) {
                cancelled.add(current);
                current = null;
            }
            cancelled.addAll(pending);
            pending.clear();
        }
        // onCancel runs outside the lock and after the queue is emptied. A command dispatched from
        // a cancel callback starts on an empty queue.
        Iterator<RealCommand> iterator = cancelled.iterator();
        while (iterator.hasNext()) {
            RealCommand command = iterator.next();
            command.onCancel();
        }
    }

    private RealCommand pollNext() {
        if (current != null || pending.isEmpty()) {
            return null;
        }
        // The head of the list is always the highest-ranked, oldest command.
        current = pending.remove(0);
        return current;
    }

    private static int rank(RealCommand command) {
        RealCommand.Priority priority = command.getPriority();
        // A command with no priority ranks as DEFAULT.
        return priority == null ? RealCommand.Priority.DEFAULT.ordinal() : priority.ordinal();
    }
}
