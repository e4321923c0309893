// Stand-in, not Paper's own API.
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
