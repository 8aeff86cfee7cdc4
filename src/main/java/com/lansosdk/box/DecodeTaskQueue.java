/*
 * Runs queued FrameSliceWriter tasks one at a time, in the order they were enqueued, on a single
 * worker thread. The worker sleeps 300 ms whenever the queue is empty. Nothing runs until start
 * creates the worker. Calling start again while running first releases and drops every pending
 * task. releaseAll stops the worker and releases pending tasks, and pauseAll and resumeAll forward
 * to each queued task.
 */
package com.lansosdk.box;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DecodeTaskQueue implements Runnable {
    private static DecodeTaskQueue instance;
    private List<FrameSliceWriter> tasks = new ArrayList<>();
    private AtomicBoolean running = new AtomicBoolean(false);
    private volatile Thread worker;

    private void processTasks() throws Exception {
        // The worker also exits once start has replaced it with a new thread, so only one worker
        // takes tasks at a time.
        while (running.get() && Thread.currentThread() == worker) {
            FrameSliceWriter task = null;
            synchronized (this) {
                if (!tasks.isEmpty()) {
                    // The task is removed under the lock but run outside it, so enqueue is not
                    // blocked by a long decode.
                    task = tasks.get(0);
                    tasks.remove(0);
                }
            }
            if (task != null) {
                task.run();
            } else {
                MediaUtils.sleep(300);
            }
        }
    }

    public final void enqueue(FrameSliceWriter task) {
        synchronized (this) {
            // A task already in the queue is not added twice.
            if (tasks != null && !tasks.contains(task)) {
                tasks.add(task);
            }
        }
    }

    public final void start() {
        if (running.get()) {
            // Tasks still queued from the previous run are released, not run.
            synchronized (this) {
                running.set(false);
                for (FrameSliceWriter task : tasks) {
                    task.release();
                }
                tasks.clear();
            }
        }
        // The old worker exits on its next loop check because worker is reassigned below.
        MediaUtils.sleep(10);
        running.set(true);
        worker = new Thread(this);
        worker.start();
    }

    public final void pauseAll() {
        synchronized (this) {
            for (FrameSliceWriter task : tasks) {
                task.pause();
            }
        }
    }

    public final void resumeAll() {
        synchronized (this) {
            for (FrameSliceWriter task : tasks) {
                task.resume();
            }
        }
    }

    public final void releaseAll() {
        synchronized (this) {
            running.set(false);
            if (tasks == null || tasks.isEmpty()) {
                return;
            }

            for (FrameSliceWriter task : tasks) {
                task.release();
            }
            tasks.clear();
        }
    }

    @Override
    public final void run() {
        try {
            // An exception from a task ends this worker thread. No further tasks run until start
            // creates a new worker.
            processTasks();
        } catch (Exception ex) {
            LSOLog.e(getClass().getName() + " run is error!!!", ex);
            LayerShader.releaseContext();
            MediaUtils.sleep(10);
        }
    }

    public static DecodeTaskQueue getInstance() {
        // Created lazily on the first call.
        if (instance == null) {
            instance = new DecodeTaskQueue();
        }
        return instance;
    }
}
