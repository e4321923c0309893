// Stand-in, not Paper's own API.
package io.papermc.paper.chat;

import net.kyori.adventure.audience.*;
import net.kyori.adventure.text.*;
import org.bukkit.entity.*;

public interface ChatRenderer {
    Component render(Player source, Component sourceDisplayName, Component message, Audience viewer);
}
