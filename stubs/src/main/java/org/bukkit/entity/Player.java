// Stand-in, not Paper's own API.
package org.bukkit.entity;

import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.inventory.*;

public interface Player extends Entity {
    PlayerInventory getInventory();
    boolean hasPlayedBefore();
    int getStatistic(Statistic statistic);
    GameMode getGameMode();
    boolean isSneaking();
    boolean isSleeping();
    Component playerListName();
    void playerListName(Component name);
}
