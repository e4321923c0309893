// Stand-in, not Paper's own API.
package org.bukkit.event.player;

import org.bukkit.advancement.*;
import org.bukkit.entity.*;

public class PlayerAdvancementDoneEvent extends PlayerEvent {
    private final Advancement advancement;

    /**
     * Lacks Paper's message() getter and setter.
     */
    public PlayerAdvancementDoneEvent(Player who, Advancement advancement) {
        super(who);
        this.advancement = advancement;
    }

    public Advancement getAdvancement() {
        return advancement;
    }
}
