// Stand-in, not Paper's own API.
package org.bukkit.event.server;

import net.kyori.adventure.text.*;
import org.bukkit.event.*;

public class BroadcastMessageEvent extends Event implements Cancellable {
    private final Component message;

    /**
     * No setter or recipients here.
     */
    public BroadcastMessageEvent(Component message) {
        this.message = message;
    }

    public Component message() {
        return message;
    }
}
