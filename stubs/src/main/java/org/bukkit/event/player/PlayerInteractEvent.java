// Stand-in, not Paper's own API.
package org.bukkit.event.player;

import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.inventory.*;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Action action;
    private final Block block;
    private final EquipmentSlot hand;

    /**
     * Holds no item or block face, unlike Bukkit.
     */
    public PlayerInteractEvent(Player who, Action action, Block block, EquipmentSlot hand) {
        super(who);
        this.action = action;
        this.block = block;
        this.hand = hand;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return block;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
