// Stand-in, not Paper's own API.
package org.bukkit.persistence;

import org.bukkit.*;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
}
