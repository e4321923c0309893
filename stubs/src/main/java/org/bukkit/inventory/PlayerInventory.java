// Stand-in, not Paper's own API.
package org.bukkit.inventory;

public interface PlayerInventory {
    ItemStack getItemInMainHand();
    ItemStack getItemInOffHand();
    ItemStack[] getStorageContents();
    ItemStack[] getArmorContents();
}
