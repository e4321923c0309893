// Stand-in, not Paper's own API.
package org.bukkit.event.server;

import org.bukkit.command.*;
import org.bukkit.event.*;

public class ServerCommandEvent extends Event implements Cancellable {
    private final String command;

    /**
     * Drops the sender; no setCommand here.
     */
    public ServerCommandEvent(CommandSender sender, String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
