// Stand-in, not Paper's own API.
package org.bukkit;

import java.util.*;
import java.util.function.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;

public interface World {
    String getName();
    Block getBlockAt(int x, int y, int z);
    List<Player> getPlayers();
    <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
    Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);
    void setTime(long time);
    void setStorm(boolean hasStorm);
    void setThundering(boolean thundering);
}
