// Stand-in for a Paper entity (not the real one): where it is, what it rides, who rides it, its data tags.
package standin;

import java.util.*;
import java.util.concurrent.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.persistence.*;

public class StandInEntity implements Entity, PersistentDataContainer {
    private final String name;
    private final UUID id;
    Location location;
    private StandInEntity vehicle;
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private final Map<NamespacedKey, Object> data = new HashMap<>();

    StandInEntity(String name, UUID id, Location location) {
        this.name = name;
        this.id = id;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean hasPermission(String permission) {
        return false;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public boolean addPassenger(Entity passenger) {
        StandInEntity rider = (StandInEntity) passenger;
        if (rider == this || rider.vehicle != null) return false;
        rider.vehicle = this;
        passengers.add(rider);
        return true;
    }

    /** Leaves the world: riders get off, and so does this entity. */
    public void remove() {
        passengers.forEach(p -> ((StandInEntity) p).dismount());
        dismount();
        ((StandInWorld) getWorld()).entities.remove(this);
    }

    void dismount() {
        if (vehicle != null) vehicle.passengers.remove(this);
        vehicle = null;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return this;
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The type is ignored and a null value is stored, whereas Bukkit rejects a null value.
        data.put(key, value);
    }

    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        // Any value under the key counts here; in Bukkit the stored type must match too.
        return data.containsKey(key);
    }

    /** An armor stand; its looks and physics do not show on this console, so those setters change nothing. */
    public static final class Seat extends StandInEntity implements ArmorStand {
        public Seat(Location location) {
            super("Armor Stand", UUID.randomUUID(), location);
        }

        public void setInvisible(boolean invisible) {
        }

        public void setMarker(boolean marker) {
        }

        public void setGravity(boolean gravity) {
        }

        public void setBasePlate(boolean basePlate) {
        }

        public void setInvulnerable(boolean flag) {
        }

        public void setSilent(boolean flag) {
        }

        public void setPersistent(boolean persistent) {
        }
    }
}
