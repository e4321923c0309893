// Stand-in, not Paper's own API.
package org.bukkit;

import java.util.*;

public enum Material {
    AIR(false, 0), STONE(true, 0), OAK_STAIRS(true, 0), OAK_SLAB(true, 0), OAK_DOOR(true, 0), IRON_DOOR(true, 0),
    WHEAT(false, 0), CARROTS(false, 0), POTATOES(false, 0), BEETROOTS(false, 0), NETHER_WART(false, 0),
    DIAMOND(false, 0), BREAD(false, 0), DIAMOND_SWORD(false, 1561), BOW(false, 384);

    private final boolean solid;
    private final short maxDurability;

    Material(boolean solid, int maxDurability) {
        this.solid = solid;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isSolid() {
        return solid;
    }

    public short getMaxDurability() {
        return maxDurability;
    }

    public NamespacedKey getKey() {
        return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT));
    }
}
