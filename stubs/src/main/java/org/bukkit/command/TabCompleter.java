// Stand-in, not Paper's own API.
package org.bukkit.command;

import java.util.*;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}
