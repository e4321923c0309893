// Stand-in, not Paper's own API.
package org.bukkit.enchantments;

import org.bukkit.*;

public abstract class Enchantment {
    public abstract NamespacedKey getKey();
}
