// Stand-in for the Paper API: a task that the stand-in scheduler runs on a tick.
package org.bukkit.scheduler;

public class BukkitTask {

    final int id;
    final Runnable task;
    final long period;
    long nextTick;

    BukkitTask(int id, Runnable task, long nextTick, long period) {
        this.id = id;
        this.task = task;
        this.nextTick = nextTick;
        this.period = period;
    }

    public int getTaskId() { return id; }
}
