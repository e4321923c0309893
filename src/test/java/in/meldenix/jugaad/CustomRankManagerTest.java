package in.meldenix.jugaad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CustomRankManagerTest extends StandInTest {

    @Test
    void titleShowsInChatAndTheTabListAndOutlivesARestart() throws Exception {
        start();
        run("join Steve", "join Alex", "cmd Steve customrank set Master Builder", "list", "chat Steve hi", "complete Steve customrank s");
        assertTrue(out().contains("Steve (tab: [Master Builder] Steve)") && out().contains("[to Alex] [Master Builder] <Steve> hi"));
        assertTrue(out().contains("[set]"));
        server.stop();
        restart();
        run("join Steve", "list", "cmd Steve customrank clear", "list", "chat Steve hi");
        assertTrue(out().contains("Steve (tab: [Master Builder] Steve)\n[to Steve] Custom rank cleared.\nSteve (tab: Steve)\n[to Steve] <Steve>"));
    }

    @Test
    void badUseGetsItsRedLine() throws Exception {
        start();
        run("join Steve", "customrank set X", "cmd Steve customrank", "cmd Steve customrank set", "cmd Steve customrank promote",
                "complete Steve customrank set M");
        assertTrue(out().contains("Only players can have a custom rank.\n") && out().contains("[]"));
        assertEquals(3, out().split("\\[to Steve] Usage: /customrank").length - 1);
    }
}
