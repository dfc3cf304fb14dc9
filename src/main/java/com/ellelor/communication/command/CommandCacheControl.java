/*
 * Runs queued commands one at a time for one device. The head entry's callback is executed and a
 * one-shot timeout is armed, and the entry stays queued until onNotify reports an action listed in
 * its commands, the timeout action or the error action. A match or a timeout removes the head and
 * starts the next entry through scheduleHead, while the error action empties the queue. If the
 * timer fires first, CacheTimeoutTask drops the head and starts the next entry, or clears the
 * queue when at most one entry is left.
 */
package com.ellelor.communication.command;

import com.ellelor.communication.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 指令缓存队列
 */
public class CommandCacheControl {
    private static final String TAG = "CommandCacheControl";

    private String deviceId;
    /**
     * A concurrent queue because getCommandQueue hands it out and clearQueue runs without the
     * lock; the head is the command currently running.
     */
    private Queue<CommandEntry> commandQueue = new ConcurrentLinkedQueue<CommandEntry>();
    private Timer timer;

    /**
     * Task for the running head; each arm replaces it, and a fired task compares itself with this
     * field to know whether it is still current.
     */
    public CacheTimeoutTask timeoutTask = new CacheTimeoutTask();

    private String errorAction;
    private String commandAction;

    public CommandCacheControl(String deviceId, String commandAction, String errorAction) {

        this.deviceId = deviceId;

        this.commandAction = commandAction;
        this.errorAction = errorAction;

        timer = new Timer();

    }

    /**
     * Starts the new head. A head with a null callback is neither run nor timed, so it stays
     * queued until a matching notify or an error arrives; a timeout of zero or less arms no timer
     * either.
     */
    private void scheduleHead() {
        if (commandQueue.size() > 0) {
            CommandEntry head = commandQueue.peek();
            ActionCallback callback = head.getCallback();
            if (callback != null) {
                callback.execute();
                timeoutTask = replaceTimeoutTask(timeoutTask);
                long time = head.getTimeout();
                if (time > 0) {
                    timer.schedule(timeoutTask, time);
                }
            }
        }
    }

    /**
     * commandList needs at least one action because the log reads its first element, and callback
     * must not be null when the queue is empty since it is executed directly.
     */
    public synchronized void addCommand(List<String> commandList, long timeout,
            ActionCallback callback) {

        Log.p(TAG, Log.Level.VERBOSE, "commandExecuteInsSet",
                "Action = " + commandList.get(0), " Queen Size =" + commandQueue.size(), deviceId);

        CommandEntry commandEntry = new CommandEntry(commandList, timeout, callback);
        // Only the first command of an empty queue runs at once; later ones wait until
        // scheduleHead reaches them. This method, onNotify and the timer task share one lock.
        if (commandQueue.isEmpty()) {
            commandQueue.offer(commandEntry);
            callback.execute();
            timeoutTask = replaceTimeoutTask(timeoutTask);
            long time = commandEntry.getTimeout();
            if (time > 0) {
                timer.schedule(timeoutTask, time);
            }

        } else {
            commandQueue.offer(commandEntry);
        }
    }

    public Queue<CommandEntry> getCommandQueue() {
        return commandQueue;
    }

    public synchronized void onNotify(String deviceId, String action, String message) {
        // Only an error, a timeout or a reply matching the head cancels the running timeout, so
        // a non-matching reply leaves the head's timeout armed.
        boolean matchesHead = commandQueue.size() > 0
                && commandQueue.peek().getCommands().contains(action);
        if (timeoutTask != null && (matchesHead || action.equals(errorAction)
                || action.equals("action_communication_timeout"))) {
            timeoutTask.cancel();
        }
        if (action.equals(errorAction)) {// 错误信息
            Log.p(TAG, Log.Level.WARN, "ERROR NUM CallBack notifyInfoClass.message=" + message);
            // An error drops every waiting command, not just the head, and no next command is
            // started.
            clearQueue();
        } else if (action.equals("action_communication_timeout")) {
            // 超时操作
            if (commandQueue.size() > 0) {
                // The timeout action removes the head whether or not its reply came.
                commandQueue.poll();
                scheduleHead();
            }
        } else {// 其他回调
            if (commandQueue.size() > 0
                    && commandQueue.peek().getCommands().contains(action)) {
                commandQueue.poll();
                scheduleHead();
            }
        }

    }

    public void clearQueue() {
        if (!commandQueue.isEmpty()) {
            commandQueue.clear();
        }
    }

    /**
     * A TimerTask can be scheduled only once, so each arm needs a new instance; the old one is
     * cancelled so it cannot fire for the wrong head.
     */
    public CacheTimeoutTask replaceTimeoutTask(CacheTimeoutTask task) {
        if (task != null) {
            task.cancel();
        }
        return new CacheTimeoutTask();
    }

    public class CacheTimeoutTask extends TimerTask {

        @Override
        public void run() {
            synchronized (CommandCacheControl.this) {
            // A task replaced after it began waiting for the lock returns here instead of dropping
            // the new head.
            if (this != timeoutTask) {
                return;
            }

            Log.p(TAG, Log.Level.VERBOSE, "Cache TimeOut", deviceId);
            if (commandQueue.size() > 1) {
                Log.p(TAG, Log.Level.VERBOSE, "__Cache TimeOut", "* time out *  ["
                        + commandQueue.size() + "] command left in queue");
                commandQueue.poll();
                scheduleNext(CommandCacheControl.this);
            } else if (commandQueue.size() == 1) {
                // With only the timed-out head left, clearing removes it.
                clearQueue();
            } else {
                clearQueue();
                Log.p(TAG, Log.Level.VERBOSE, "__Cache TimeOut", "* time out * command finish in queue");
            }
            }
        }

    }

    private static void scheduleNext(CommandCacheControl commandCacheControl) {
        commandCacheControl.scheduleHead();
    }

    public class CommandEntry {
        private List<String> commands = new ArrayList<String>();
        private long timeout;
        private ActionCallback callback;

        public CommandEntry(List<String> commands, long timeout, ActionCallback callback) {
            this.commands = commands;
            this.callback = callback;
            this.timeout = timeout;
        }

        public long getTimeout() {
            return timeout;
        }

        public ActionCallback getCallback() {
            return callback;
        }

        public List<String> getCommands() {
            return commands;
        }
    }
}
