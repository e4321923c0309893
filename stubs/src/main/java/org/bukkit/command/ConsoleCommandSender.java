// Stand-in, not Paper's own API.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
