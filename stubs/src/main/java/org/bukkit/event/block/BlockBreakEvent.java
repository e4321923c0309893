// Stand-in, not Paper's own API.
package org.bukkit.event.block;

import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;

public class BlockBreakEvent extends Event implements Cancellable {
    private final Block block;

    /**
     * The player is dropped; there is no getPlayer here.
     */
    public BlockBreakEvent(Block block, Player player) {
        this.block = block;
    }

    public final Block getBlock() {
        return block;
    }
}
