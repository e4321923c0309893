// Stand-in, not Paper's own API.
package org.bukkit.event.entity;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class EntityDismountEvent extends Event implements Cancellable {
    private final Entity dismounted;

    /**
     * Ignores the rider; no getEntity() here.
     */
    public EntityDismountEvent(Entity what, Entity dismounted) {
        this.dismounted = dismounted;
    }

    public Entity getDismounted() {
        return dismounted;
    }
}
