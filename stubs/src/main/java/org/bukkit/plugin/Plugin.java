// Stand-in, not Paper's own API.
package org.bukkit.plugin;

import org.bukkit.command.*;

public interface Plugin extends CommandExecutor {
    String getName();
}
