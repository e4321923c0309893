// Stand-in, not Paper's own API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class EntityDamageByEntityEvent extends Event implements Cancellable {
    private final Entity damager;
    private final Entity damagee;

    /**
     * Keeps no damage amount or cause, unlike Bukkit.
     */
    public EntityDamageByEntityEvent(Entity damager, Entity damagee) {
        this.damager = damager;
        this.damagee = damagee;
    }

    public Entity getEntity() {
        return damagee;
    }

    public Entity getDamager() {
        return damager;
    }
}
