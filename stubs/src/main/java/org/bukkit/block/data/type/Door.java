// Stand-in, not Paper's own API.
package org.bukkit.block.data.type;

import org.bukkit.block.data.*;

public interface Door extends Bisected, Directional {
    enum Hinge { LEFT, RIGHT }

    Hinge getHinge();
    boolean isOpen();
    void setOpen(boolean open);
}
