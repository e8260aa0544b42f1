// Stand-in for the Paper API: counts the stand-in server's ticks and runs each task on its tick.
package org.bukkit.scheduler;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final Map<Integer, BukkitTask> tasks = new TreeMap<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return runTaskTimer(plugin, task, delay, 0);
    }

    /** A period of 0 runs the task once. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(nextId++, task, currentTick + Math.max(1, delay), period);
        tasks.put(t.id, t);
        return t;
    }

    public void cancelTask(int taskId) { tasks.remove(taskId); }

    public void tick() {
        currentTick++;
        for (BukkitTask t : List.copyOf(tasks.values())) {
            // A task that an earlier one cancelled on this tick does not run.
            if (t.nextTick > currentTick || !tasks.containsKey(t.id)) continue;
            if (t.period > 0) t.nextTick += t.period;
            else tasks.remove(t.id);
            t.task.run();
        }
    }
}
