// Stand-in, not Paper's own API.
package org.bukkit.entity;

public interface ArmorStand extends Entity {
    void setInvisible(boolean invisible);
    void setMarker(boolean marker);
    void setGravity(boolean gravity);
    void setBasePlate(boolean basePlate);
    void setInvulnerable(boolean flag);
    void setSilent(boolean flag);
    void setPersistent(boolean persistent);
}
