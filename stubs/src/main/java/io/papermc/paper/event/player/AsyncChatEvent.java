// Stand-in, not Paper's own API.
package io.papermc.paper.event.player;

import io.papermc.paper.chat.*;
import net.kyori.adventure.text.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.player.*;

public final class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private ChatRenderer renderer;
    private Component message;

    public AsyncChatEvent(Player player, ChatRenderer renderer, Component message) {
        super(player);
        this.renderer = renderer;
        this.message = message;
    }

    public Component message() {
        return message;
    }

    public void message(Component message) {
        this.message = message;
    }

    public ChatRenderer renderer() {
        return renderer;
    }

    public void renderer(ChatRenderer renderer) {
        this.renderer = renderer;
    }
}
