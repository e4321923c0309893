// Stand-in, not Paper's own API.
package org.bukkit.command;

import net.kyori.adventure.audience.*;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String name);
}
