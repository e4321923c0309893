// Stand-in, not Paper's own API.
package io.papermc.paper.advancement;

import net.kyori.adventure.text.*;
import org.bukkit.inventory.*;

public interface AdvancementDisplay {
    boolean doesAnnounceToChat();
    ItemStack icon();
    Component title();
}
