// Stand-in, not Paper's own API.
package org.bukkit.event;

public interface Listener {
}
