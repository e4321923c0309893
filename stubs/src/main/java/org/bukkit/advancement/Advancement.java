// Stand-in, not Paper's own API.
package org.bukkit.advancement;

import io.papermc.paper.advancement.*;

public interface Advancement {
    AdvancementDisplay getDisplay();
}
