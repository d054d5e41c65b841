/* Stand-in for Bukkit's repeating task: the stand-in server runs it by ticks, 20 a second. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable, BukkitTask {
    public long nextRun, period;
    public boolean cancelled;

    /** The first run comes delay ticks after the current one (the next tick at the least), then every period ticks. */
    public BukkitTask runTaskTimer(JavaPlugin plugin, long delay, long period) {
        this.period = period;
        this.nextRun = Bukkit.server.tick + Math.max(1, delay);
        Bukkit.server.tasks.add(this);
        return this;
    }

    @Override
    public void cancel() { cancelled = true; }
}
