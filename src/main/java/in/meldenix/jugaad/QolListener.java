package in.meldenix.jugaad;

import java.util.List;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.type.Door;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerBedEnterEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Small quality-of-life features: the two doors of a pair open and close together, fully grown
 * crops replant themselves when harvested, and the night is skipped once enough players sleep.
 * Each handler does nothing while its feature is off.
 */
public final class QolListener implements Listener {

    private static final Set<Material> CROPS = Set.of(Material.WHEAT, Material.CARROTS, Material.POTATOES,
            Material.BEETROOTS, Material.NETHER_WART);
    /** Clockwise, so the face after a door's facing is its right-hand side. */
    private static final List<BlockFace> AROUND = List.of(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST);

    private final JavaPlugin plugin;
    private final boolean doubleDoors;
    private final boolean replant;
    private final boolean sleep;
    private final int sleepPct;

    public QolListener(JavaPlugin plugin, boolean doubleDoors, boolean replant, boolean sleep, int sleepPct) {
        this.plugin = plugin;
        this.doubleDoors = doubleDoors;
        this.replant = replant;
        this.sleep = sleep;
        this.sleepPct = sleepPct;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDoor(PlayerInteractEvent event) {
        if (!doubleDoors || event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getHand() != EquipmentSlot.HAND) return;
        Block block = event.getClickedBlock();
        if (block == null || block.getType() == Material.IRON_DOOR || event.getPlayer().isSneaking()) return;
        if (!(block.getBlockData() instanceof Door door)) return;
        // The partner stands on the side away from the hinge: right of a left hinge, left of a right one.
        int turn = door.getHinge() == Door.Hinge.LEFT ? 1 : 3;
        Block other = block.getRelative(AROUND.get((AROUND.indexOf(door.getFacing()) + turn) % 4));
        if (!(other.getBlockData() instanceof Door pair) || pair.getFacing() != door.getFacing()
                || pair.getHalf() != door.getHalf() || pair.getHinge() == door.getHinge()) return;
        // The server swings the clicked door after this event, so the partner takes the state it is about to get.
        pair.setOpen(!door.isOpen());
        other.setBlockData(pair);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onHarvest(BlockBreakEvent event) {
        Block block = event.getBlock();
        if (!replant || !CROPS.contains(block.getType())) return;
        if (!(block.getBlockData() instanceof Ageable crop) || crop.getAge() < crop.getMaximumAge()) return;
        crop.setAge(0);
        // The drops are the server's; the seedling goes in on the next tick, once the block is broken.
        Bukkit.getScheduler().runTask(plugin, () -> block.setBlockData(crop));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSleep(PlayerBedEnterEvent event) {
        if (!sleep || event.getBedEnterResult() != PlayerBedEnterEvent.BedEnterResult.OK) return;
        World world = event.getPlayer().getWorld();
        // Counted on the next tick, once this player is in bed too.
        Bukkit.getScheduler().runTask(plugin, () -> {
            List<Player> players = world.getPlayers().stream().filter(p -> p.getGameMode() != GameMode.SPECTATOR).toList();
            long asleep = players.stream().filter(Player::isSleeping).count();
            if (!players.isEmpty() && asleep * 100 >= (long) sleepPct * players.size()) {
                world.setTime(0);
                world.setStorm(false);
                world.setThundering(false);
            }
        });
    }
}
