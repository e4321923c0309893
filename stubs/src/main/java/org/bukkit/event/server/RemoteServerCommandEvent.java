// Stand-in, not Paper's own API.
package org.bukkit.event.server;

import org.bukkit.command.*;

public class RemoteServerCommandEvent extends ServerCommandEvent {
    public RemoteServerCommandEvent(CommandSender sender, String command) {
        super(sender, command);
    }
}
