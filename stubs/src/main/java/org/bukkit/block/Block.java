// Stand-in, not Paper's own API.
package org.bukkit.block;

import org.bukkit.*;
import org.bukkit.block.data.*;

public interface Block {
    Material getType();
    BlockData getBlockData();
    void setBlockData(BlockData data);
    Block getRelative(BlockFace face);
    Location getLocation();
}
