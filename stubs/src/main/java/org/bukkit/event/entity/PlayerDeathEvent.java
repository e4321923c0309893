// Stand-in, not Paper's own API.
package org.bukkit.event.entity;

import net.kyori.adventure.text.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private final Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() {
        return player;
    }

    /**
     * No setter, so listeners cannot change this message.
     */
    public Component deathMessage() {
        return deathMessage;
    }
}
