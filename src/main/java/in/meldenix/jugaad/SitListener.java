package in.meldenix.jugaad;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Slab;
import org.bukkit.block.data.type.Stairs;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDismountEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Lets players sit on bottom-half stairs and bottom slabs by right-clicking them with an empty
 * hand. Seating uses an invisible marker ArmorStand "seat" that the player rides, facing the
 * direction the player was looking. Optionally players can also mount other players with an empty
 * hand. Player-versus-player damage to a seated or riding player is cancelled.
 */
public final class SitListener implements Listener {

    /** Vertical offset of the seat above the base of the clicked block. */
    private static final double SEAT_HEIGHT = 0.2;

    private final JavaPlugin plugin;
    private final NamespacedKey key;
    private final boolean onPlayers;
    private final boolean playersNeedSneak;

    public SitListener(JavaPlugin plugin, boolean onPlayers, boolean playersNeedSneak) {
        this.plugin = plugin;
        this.onPlayers = onPlayers;
        this.playersNeedSneak = playersNeedSneak;
        this.key = new NamespacedKey(plugin, "seat");
    }

    /**
     * Removes seat ArmorStands in all worlds that no longer carry a passenger.
     *
     * @return the number of seats removed
     */
    public int sweepOrphans() {
        int n = 0;
        for (var world : Bukkit.getWorlds()) {
            for (ArmorStand as : world.getEntitiesByClass(ArmorStand.class)) {
                // Only seats with no passenger are removed. Occupied seats and untagged stands are
                // left alone.
                if (isSeat(as) && as.getPassengers().isEmpty()) {
                    as.remove();
                    n++;
                }
            }
        }
        return n;
    }

    private boolean isSeat(Entity e) {
        // Also false for null, so callers may pass a player's missing vehicle directly.
        return e instanceof ArmorStand && e.getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }

    private boolean isSitting(Player p) {
        Entity vehicle = p.getVehicle();
        return isSeat(vehicle) || vehicle instanceof Player;
    }

    /**
     * Cancels player-versus-player damage to a player who sits on a seat or rides another player.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!(event.getDamager() instanceof Player)) return;   // leave PvE untouched
        if (isSitting(victim)) event.setCancelled(true);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (event.getHand() != EquipmentSlot.HAND) return;   // ignore the offhand mirror

        Player player = event.getPlayer();
        Block block = event.getClickedBlock();
        if (block == null) return;
        if (!player.getInventory().getItemInMainHand().getType().isAir()) return;
        // Sneaking skips seating so a sneak-click keeps the normal block interaction. A rider
        // cannot take a second seat.
        if (player.isSneaking() || player.isInsideVehicle()) return;
        if (player.getGameMode() == GameMode.SPECTATOR) return;

        if (!isSittable(block.getBlockData())) return;
        // 25 is a squared distance, so the limit is 5 blocks from the horizontal centre of the
        // block's base.
        if (player.getLocation().distanceSquared(block.getLocation().add(0.5, 0, 0.5)) > 25) return;

        // The block just above the seat must not be solid.
        if (block.getRelative(BlockFace.UP).getType().isSolid()) return;

        // One seat per spot: refuse if a seat already exists here.
        Location seatLoc = block.getLocation().add(0.5, SEAT_HEIGHT, 0.5);
        // The seat takes the player's yaw so the rider keeps facing where they looked.
        seatLoc.setYaw(player.getLocation().getYaw());
        if (isOccupied(seatLoc)) return;

        event.setCancelled(true);   // consume the click
        sit(player, seatLoc);
    }

    /** True for bottom-half stairs and bottom slabs. */
    private static boolean isSittable(BlockData data) {
        if (data instanceof Stairs s) {
            return s.getHalf() == Bisected.Half.BOTTOM;
        }
        if (data instanceof Slab s) {
            return s.getType() == Slab.Type.BOTTOM;
        }
        return false;
    }

    /** True if a seat already exists within a small box (0.8 x 1 x 0.8) around this spot. */
    private boolean isOccupied(Location seatLoc) {
        for (Entity e : seatLoc.getWorld().getNearbyEntities(seatLoc, 0.4, 0.5, 0.4)) {
            if (isSeat(e)) return true;
        }
        return false;
    }

    private void sit(Player player, Location seatLoc) {
        ArmorStand seat = seatLoc.getWorld().spawn(seatLoc, ArmorStand.class, as -> {
            as.setInvisible(true);
            as.setMarker(true);
            as.setGravity(false);
            as.setBasePlate(false);
            as.setInvulnerable(true);
            as.setSilent(true);
            // Seats are never saved with the chunk, so a restart cannot leave empty seats in the
            // world.
            as.setPersistent(false);
            // This tag is what isSeat checks. Only tagged stands are ever treated as seats or
            // removed.
            as.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        });
        if (!seat.addPassenger(player)) {
            seat.remove();   // failed to mount: don't leave an unused seat behind
        }
    }

    /**
     * Right-click another {@link Player} with an empty hand to ride on them. Riding a player makes
     * {@link #onDamage} cancel player attacks on the rider.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        if (!onPlayers) return;
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (!(event.getRightClicked() instanceof Player target)) return;

        Player player = event.getPlayer();
        // When configured, only a sneaking click mounts a player.
        if (playersNeedSneak && !player.isSneaking()) return;
        if (!player.getInventory().getItemInMainHand().getType().isAir()) return;
        if (player.isInsideVehicle() || player.getGameMode() == GameMode.SPECTATOR) return;

        // Don't mount a player who is already riding us.
        for (Entity passenger : player.getPassengers()) {
            // Mounting your own passenger would make each ride the other.
            if (passenger.equals(target)) return;
        }

        event.setCancelled(true);   // consume the click
        target.addPassenger(player);
    }

    /**
     * Runs at MONITOR without ignoreCancelled, so it sees every dismount; the deferred empty check
     * decides whether the seat goes.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onDismount(EntityDismountEvent event) {
        if (!isSeat(event.getDismounted())) return;
        Entity seat = event.getDismounted();
        // Deferred one tick so the passenger list is read after the dismount has taken effect. The
        // seat is kept if someone rides it by then, which also covers a dismount cancelled by
        // another handler.
        Bukkit.getScheduler().runTask(plugin, () -> {
            if (seat.getPassengers().isEmpty()) seat.remove();
        });
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Entity vehicle = event.getPlayer().getVehicle();
        // The seat is removed directly as the rider leaves rather than waiting for the dismount
        // handler.
        if (isSeat(vehicle)) vehicle.remove();
    }
}
