// Stand-in, not Paper's own API.
package org.bukkit.block.data;

import org.bukkit.block.*;

public interface Directional extends BlockData {
    BlockFace getFacing();
}
