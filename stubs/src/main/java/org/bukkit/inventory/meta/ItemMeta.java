// Stand-in, not Paper's own API.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.*;
import org.bukkit.enchantments.*;

public interface ItemMeta {
    boolean hasDisplayName();
    Component displayName();
    void displayName(Component displayName);
    List<Component> lore();
    void lore(List<? extends Component> lore);
    Map<Enchantment, Integer> getEnchants();
}
