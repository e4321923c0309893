// Stand-in, not Paper's own API.
package org.bukkit.event.server;

import org.bukkit.event.*;

/**
 * Cancellable here, unlike in Bukkit.
 */
public class ServerLoadEvent extends Event {
    public enum LoadType { STARTUP, RELOAD }

    private final LoadType type;

    public ServerLoadEvent(LoadType type) {
        this.type = type;
    }

    public LoadType getType() {
        return type;
    }
}
