// Stand-in for a Paper player (not the real one): typed console lines act for the client.
package standin;

import java.nio.charset.*;
import java.util.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;

public final class StandInPlayer extends StandInEntity implements Player, PlayerInventory {
    private final StandInServer server;
    final ItemStack[] slots = new ItemStack[41];    // 0-35 storage (0 is the main hand), 36-39 armour, 40 offhand
    boolean playedBefore;
    boolean op;
    boolean sneaking;
    boolean sleeping;
    GameMode gameMode = GameMode.SURVIVAL;
    int playTicks;
    int ticksSinceDeath;
    int deaths;
    private Component listName;

    StandInPlayer(StandInServer server, String name, Location spawn) {
        super(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), spawn);
        this.server = server;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only op grants a permission here; Bukkit also grants permissions whose default is true
        // for everyone.
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        server.print("[to " + getName() + "] " + StandInServer.text(message));
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    public int getStatistic(Statistic statistic) {
        return switch (statistic) {
            case PLAY_ONE_MINUTE -> playTicks;
            case TIME_SINCE_DEATH -> ticksSinceDeath;
            case DEATHS -> deaths;
            default -> 0;   // no mobs or fish here
        };
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public Component playerListName() {
        return listName == null ? Component.text(getName()) : listName;
    }

    public void playerListName(Component name) {
        listName = name;
    }

    public PlayerInventory getInventory() {
        return this;
    }

    public ItemStack getItemInMainHand() {
        return slot(0);
    }

    public ItemStack getItemInOffHand() {
        return slot(40);
    }

    public ItemStack[] getStorageContents() {
        return Arrays.copyOfRange(slots, 0, 36);
    }

    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(slots, 36, 40);
    }

    ItemStack slot(int index) {
        return slots[index] == null ? new ItemStack(Material.AIR, 0) : slots[index];
    }
}
