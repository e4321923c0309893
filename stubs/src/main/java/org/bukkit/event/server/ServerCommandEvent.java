// Stand-in, not Paper's own API.
package org.bukkit.event.server;

import org.bukkit.command.*;
import org.bukkit.event.*;

public class ServerCommandEvent extends Event implements Cancellable {
    private final CommandSender sender;
    private final String command;

    public ServerCommandEvent(CommandSender sender, String command) {
        this.sender = sender;
        this.command = command;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getCommand() {
        return command;
    }
}
