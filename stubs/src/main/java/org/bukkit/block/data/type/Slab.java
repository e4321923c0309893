// Stand-in, not Paper's own API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.*;

public interface Slab extends BlockData {
    enum Type { TOP, BOTTOM, DOUBLE }

    Type getType();
}
