// Stand-in, not Paper's own API.
package org.bukkit.scheduler;

import org.bukkit.plugin.*;

public interface BukkitScheduler {
    BukkitTask runTask(Plugin plugin, Runnable task);
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
