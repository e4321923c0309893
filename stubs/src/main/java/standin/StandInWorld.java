// Stand-in for a Paper world (not the real one): blocks with their states, entities, time and weather.
package standin;

import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.*;
import org.bukkit.block.data.type.*;
import org.bukkit.entity.*;

public final class StandInWorld implements World {
    private static final Map<Material, Integer> MAX_AGE = Map.of(Material.WHEAT, 7, Material.CARROTS, 7,
            Material.POTATOES, 7, Material.BEETROOTS, 3, Material.NETHER_WART, 3);
    private final String name;
    private final Map<String, BlockData> blocks = new ConcurrentHashMap<>();
    final List<Entity> entities = new CopyOnWriteArrayList<>();
    long time;
    private boolean storm;
    private boolean thundering;

    public StandInWorld(String name) {
        this.name = name;
    }

    /**
     * Block data of a type with its states, e.g. half=bottom: a proxy of the type's interface (Stairs, Slab,
     * Door, Ageable) whose getters and setters read and write those states.
     */
    public static BlockData blockData(Material type, Map<String, String> states) {
        String id = type.name();
        Class<?> kind = id.endsWith("_STAIRS") ? Stairs.class : id.endsWith("_SLAB") ? Slab.class
                : id.endsWith("_DOOR") ? Door.class : MAX_AGE.containsKey(type) ? Ageable.class : BlockData.class;
        Map<String, String> state = new TreeMap<>(Map.of(Stairs.class, Map.of("facing", "north", "half", "bottom"),
                Slab.class, Map.of("type", "bottom"), Ageable.class, Map.of("age", "0"),
                Door.class, Map.of("facing", "north", "half", "bottom", "hinge", "left", "open", "false"))
                .getOrDefault(kind, Map.of()));
        state.putAll(states);
        return (BlockData) Proxy.newProxyInstance(BlockData.class.getClassLoader(), new Class<?>[] {kind}, (self, method, args) -> {
            switch (method.getName()) {
                case "getMaterial": return type;
                case "clone": return blockData(type, state);
                case "getMaximumAge": return MAX_AGE.get(type);
                case "getAsString": case "toString":
                    // getAsString gives the key without its namespace here, e.g.
                    // oak_stairs[facing=north,half=bottom], where Bukkit writes
                    // minecraft:oak_stairs[...] with the prefix.
                    return type.getKey().getKey() + (state.isEmpty() ? "" : state.toString().replace(", ", ",").replace('{', '[').replace('}', ']'));
                default:
                    String property = method.getName().replaceFirst("^(get|is|set)", "").toLowerCase(Locale.ROOT);
                    if (args != null) {
                        state.put(property, (args[0] instanceof Enum<?> e ? e.name() : args[0].toString()).toLowerCase(Locale.ROOT));
                        return null;
                    }
                    Class<?> result = method.getReturnType();
                    String value = state.get(property);
                    return result == int.class ? Integer.valueOf(value) : result == boolean.class ? Boolean.valueOf(value)
                            : Enum.valueOf(result.asSubclass(Enum.class), value.toUpperCase(Locale.ROOT));
            }
        });
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new At(this, x, y, z);
    }

    public List<Player> getPlayers() {
        return getEntitiesByClass(Player.class).stream().toList();
    }

    public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
        return entities.stream().filter(cls::isInstance).map(cls::cast).toList();
    }

    public Collection<Entity> getNearbyEntities(Location at, double x, double y, double z) {
        // Tests entity locations against the box half-sizes, where Bukkit tests the entities'
        // bounding boxes, so a large entity whose location lies outside is missed here.
        return entities.stream().filter(e -> Math.abs(e.getLocation().getX() - at.getX()) <= x
                && Math.abs(e.getLocation().getY() - at.getY()) <= y && Math.abs(e.getLocation().getZ() - at.getZ()) <= z).toList();
    }

    public <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
        // Only armor stands spawn in this stub; any other class throws IllegalArgumentException,
        // where Bukkit spawns any spawnable entity class.
        if (clazz != ArmorStand.class) throw new IllegalArgumentException("Only armor stands spawn here: " + clazz);
        T entity = clazz.cast(new StandInEntity.Seat(location));
        function.accept(entity);
        entities.add(entity);
        return entity;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setStorm(boolean hasStorm) {
        storm = hasStorm;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
    }

    String weather() {
        return thundering ? "thunder" : storm ? "rain" : "clear";
    }

    private record At(StandInWorld world, int x, int y, int z) implements Block {
        public Material getType() {
            return getBlockData().getMaterial();
        }

        public BlockData getBlockData() {
            BlockData data = world.blocks.get(x + "," + y + "," + z);
            // Blocks never set read as air in this stub, where a real world returns whatever its
            // chunks hold.
            return data == null ? blockData(Material.AIR, Map.of()) : data.clone();
        }

        public void setBlockData(BlockData data) {
            world.blocks.put(x + "," + y + "," + z, data.clone());
        }

        public Block getRelative(BlockFace face) {
            return new At(world, x + face.getModX(), y + face.getModY(), z + face.getModZ());
        }

        public Location getLocation() {
            return new Location(world, x, y, z);
        }
    }
}
