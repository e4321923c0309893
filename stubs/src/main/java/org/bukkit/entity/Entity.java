// Stand-in, not Paper's own API.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.persistence.*;

public interface Entity extends CommandSender {
    UUID getUniqueId();
    Location getLocation();
    World getWorld();
    Entity getVehicle();
    boolean isInsideVehicle();
    List<Entity> getPassengers();
    boolean addPassenger(Entity passenger);
    void remove();
    PersistentDataContainer getPersistentDataContainer();
}
