package in.meldenix.jugaad;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class QolListenerTest extends StandInTest {

    static final String PAIR = "setblock 0 64 1 oak_door[facing=north,hinge=left]";
    static final String PARTNER = "setblock 1 64 1 oak_door[facing=north,hinge=right]";

    @Test
    void doorsOfAPairSwingTogetherUntilTurnedOff() throws Exception {
        start();
        run("join Steve", PAIR, PARTNER, "setblock 5 64 1 oak_door", "use Steve 0 64 1", "use Steve 5 64 1",
                "block 1 64 1", "block 5 64 1", "use Steve 1 64 1", "block 0 64 1");
        assertTrue(out().contains("hinge=right,open=true]\noak_door[facing=north,half=bottom,hinge=left,open=true]\n"
                + "oak_door[facing=north,half=bottom,hinge=left,open=false]"));
        server.stop();
        edit("double-doors: true", "double-doors: false");
        restart();
        run("join Steve", PAIR, PARTNER, "use Steve 0 64 1", "block 1 64 1");
        assertTrue(out().endsWith("hinge=right,open=false]\n"));
    }

    @Test
    void onlyFullyGrownCropsReplant() throws Exception {
        start();
        run("join Steve", "setblock 0 64 1 wheat[age=7]", "setblock 1 64 1 wheat[age=3]", "break Steve 0 64 1", "break Steve 1 64 1",
                "block 0 64 1", "block 1 64 1");
        assertTrue(out().endsWith("wheat[age=0]\nair\n"));
    }

    @Test
    void enoughSleepersSkipTheNight() throws Exception {
        start();
        run("join Steve", "join Alex", "join Bob", "weather rain", "time set 13000", "sleep Steve", "time",
                "gamemode spectator Bob", "sleep Steve", "time");
        assertTrue(out().endsWith("time 13000, weather rain\ntime 0, weather clear\n"));
    }
}
