package in.meldenix.jugaad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.ArmorStand;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class SitListenerTest extends StandInTest {

    int seats() {
        return server.world.getEntitiesByClass(ArmorStand.class).size();
    }

    @Test
    void sitterTakesNoPlayerDamageAndTheSeatGoesWhenLeft() throws Exception {
        start();
        run("join Steve", "join Alex", "setblock 0 64 1 oak_stairs[half=bottom]", "use Steve 0 64 1", "use Alex 0 64 1", "list",
                "attack Alex Steve", "attack Steve Alex");
        assertTrue(out().contains("Steve (tab: Steve) riding Armor Stand\nAlex (tab: Alex)\n"));
        assertTrue(out().contains("Steve takes no damage (cancelled)\nAlex takes damage"));
        run("dismount Steve", "wait 0.2");
        assertEquals(0, seats());
        run("use Steve 0 64 1", "quit Steve");
        assertEquals(0, seats());
    }

    @Test
    void noSeatWhereSittingIsNotAllowed() throws Exception {
        start();
        run("join Steve", "setblock 1 64 1 oak_slab[type=top]", "use Steve 1 64 1",
                "setblock 2 64 1 oak_slab", "setblock 2 65 1 stone", "use Steve 2 64 1",
                "setblock 0 64 9 oak_slab", "use Steve 0 64 9",
                "setblock 0 64 2 oak_slab", "sneak Steve", "use Steve 0 64 2", "sneak Steve",
                "give Steve stone", "use Steve 0 64 2");
        assertEquals(0, seats());
    }

    @Test
    void orphanedSeatsAreSweptAtEnable() throws Exception {
        start();
        server.stop();
        newServer().world.spawn(new Location(server.world, 0, 64, 0), ArmorStand.class, seat -> seat.getPersistentDataContainer()
                .set(new NamespacedKey("jugaadbridge", "seat"), PersistentDataType.BYTE, (byte) 1));
        server.start(new File("target/classes"));
        assertTrue(out().contains("Removed 1 orphaned seat(s)"));
    }

    @Test
    void ridingAPlayerTakesASneakWhenSetAndNeverOnesOwnPassenger() throws Exception {
        start("sit.on-players-sneak", true);
        run("join Steve", "join Alex", "use Alex Steve", "list", "sneak Alex", "sneak Steve", "use Alex Steve", "use Steve Alex", "list",
                "attack Steve Alex");
        assertTrue(out().contains("Alex (tab: Alex)\nSteve (tab: Steve)\nAlex (tab: Alex) riding Steve\nAlex takes no damage"));
        server.stop();
        edit("on-players: true", "on-players: false");
        restart();
        run("join Steve", "join Alex", "sneak Alex", "use Alex Steve", "list");
        assertTrue(out().endsWith("Steve (tab: Steve)\nAlex (tab: Alex)\n"));
    }
}
