// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        final Runnable runnable;
        final long period;
        long next;

        Task(Runnable runnable, long next, long period) {
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    /** Runs the task after delay ticks, then every period ticks. */
    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) { tasks.add(new Task(task, tick + delay, period)); }

    /** One server tick: runs each task that falls due. */
    public void tick() {
        for (Task t : List.copyOf(tasks)) {
            if (t.next <= tick) {
                t.next += t.period;
                t.runnable.run();
            }
        }
        tick++;
    }
}
