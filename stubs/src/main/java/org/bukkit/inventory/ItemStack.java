// Stand-in, not Paper's own API.
package org.bukkit.inventory;

import java.util.*;
import java.util.regex.*;
import net.kyori.adventure.text.*;
import org.bukkit.*;
import org.bukkit.enchantments.*;
import org.bukkit.inventory.meta.*;

public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private Meta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    public ItemMeta getItemMeta() {
        // Air still gets a fresh meta here, unlike Bukkit, which gives null for air.
        return meta == null ? new Meta() : meta.copy();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        // A null meta throws here, while Bukkit clears the meta.
        meta = ((Meta) itemMeta).copy();
        return true;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        meta = (Meta) getItemMeta();
        meta.enchants.put(enchantment, level);
    }

    /** The name as chat shows it: [custom name], else [Diamond Sword] from the key. */
    public Component displayName() {
        // Plain text here, with no hover or rarity colour as Paper gives.
        String name = Pattern.compile("(^|_)(.)").matcher(type.getKey().getKey())
                .replaceAll(m -> (m.start() > 0 ? " " : "") + m.group(2).toUpperCase());
        Component shown = meta != null && meta.hasDisplayName() ? meta.name : Component.text(name);
        return Component.text("[").append(shown).append(Component.text("]"));
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.copy();
        return copy;
    }

    private static final class Meta implements Damageable {
        private Component name;
        private List<Component> lore;
        private int damage;
        private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

        Meta copy() {
            Meta copy = new Meta();
            copy.name = name;
            copy.lore = lore;
            copy.damage = damage;
            copy.enchants.putAll(enchants);
            return copy;
        }

        public boolean hasDisplayName() {
            return name != null;
        }

        public Component displayName() {
            return name;
        }

        public void displayName(Component displayName) {
            name = displayName;
        }

        public List<Component> lore() {
            return lore;
        }

        public void lore(List<? extends Component> lines) {
            lore = lines == null ? null : new ArrayList<>(lines);
        }

        public Map<Enchantment, Integer> getEnchants() {
            return Collections.unmodifiableMap(enchants);
        }

        public boolean hasDamage() {
            return damage > 0;
        }

        public int getDamage() {
            return damage;
        }

        public void setDamage(int damage) {
            this.damage = damage;
        }
    }
}
