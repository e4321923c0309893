// Stand-in, not Paper's own API.
package org.bukkit.block.data;

import org.bukkit.*;

public interface BlockData extends Cloneable {
    Material getMaterial();
    String getAsString();
    BlockData clone();
}
