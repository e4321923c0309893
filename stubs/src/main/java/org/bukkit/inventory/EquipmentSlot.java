// Stand-in, not Paper's own API.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
