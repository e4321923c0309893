// Stand-in, not Paper's own API.
package org.bukkit.event.player;

import org.bukkit.entity.*;
import org.bukkit.event.*;

public class PlayerBedEnterEvent extends PlayerEvent implements Cancellable {
    /**
     * Only OK here; Bukkit also lists failures.
     */
    public enum BedEnterResult { OK }

    private final BedEnterResult result;

    public PlayerBedEnterEvent(Player who, BedEnterResult result) {
        super(who);
        this.result = result;
    }

    public BedEnterResult getBedEnterResult() {
        return result;
    }
}
