package in.meldenix.jugaad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.junit.jupiter.api.Test;

class JugaadBridgeTest extends StandInTest {

    @Test
    void setupOutlivesARestartAndStartIsPostedOnce() throws Exception {
        start("secret", "changeme");
        assertTrue(out().contains("No secret set"));
        run("jugaad setup " + url() + " s3cret");
        server.stop();
        restart();
        posted("\"started\"");
        server.callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.RELOAD));
        assertEquals(1, count("\"started\""));
        assertTrue(out().contains("Bridging events to " + url()) && !out().contains("No secret"));
    }

    @Test
    void onlyAFirstJoinGetsARandomRank() throws Exception {
        start("random-ranks.enabled", true, "random-ranks.groups", List.of("vip"));
        run("join Steve", "quit Steve", "join Steve");
        posted("\"join\"", "Steve");
        posted("\"rank\"", "\"text\":\"vip\"");
        assertTrue(out().contains("Unknown command: lp user Steve parent add vip"));
        assertEquals(1, count("\"rank\""));
    }

    @Test
    void leaveCarriesTheSessionOnceASecondPassed() throws Exception {
        start();
        run("join Steve", "join Alex", "quit Alex", "wait 1.1", "quit Steve");
        posted("\"leave\"", "Steve", "\"session\":1");
        assertFalse(posted("\"leave\"", "Alex").contains("session"));
    }

    @Test
    void playtimeIsPostedEachMinuteAndAtStop() throws Exception {
        start("playtime-flush-minutes", 1);
        run("join Steve", "wait 58");
        posted("\"playtime\"", "\"partial\":1");
        run("wait 1.5");
        server.stop();
        server = null;
        posted("\"playtime\"", "\"session\":1}");
        posted("\"stopped\"");
    }

    @Test
    void chatIsPostedAndItsNameShowsTheStatsCard() throws Exception {
        start();
        run("join Steve", "join .Bob", "kill Steve", "chat Steve hi");
        posted("\"chat\"", "\"text\":\"hi\"");
        assertTrue(out().contains("[to Steve] <Steve> hi  {hover: Steve | Playtime: 0m | Last death: 0m ago | Deaths: 1 |"));
        assertTrue(out().contains("[to .Bob] <Steve> hi\n"));
    }

    @Test
    void itemTagShowsAndPostsTheHeldItem() throws Exception {
        start();
        run("join Steve", "chat Steve [item]?", "give Steve diamond_sword", "enchant Steve sharpness 4", "chat Steve my [ITEM]");
        assertTrue(out().contains("<Steve> [item]?") && out().contains("<Steve> my [Diamond Sword]"));
        posted("\"text\":\"Diamond Sword\",\"icon\":\"minecraft:diamond_sword\",\"item\":{\"count\":1,\"enchantments\":[\"Sharpness IV\"]}");
        ItemStack sword = Bukkit.getOnlinePlayers().iterator().next().getInventory().getItemInMainHand();
        Damageable meta = (Damageable) sword.getItemMeta();
        meta.setDamage(10);
        meta.displayName(Component.text("Excalibur"));
        meta.lore(Collections.nCopies(9, Component.text("old")));
        sword.setItemMeta(meta);
        run("chat Steve [item]");
        posted("\"text\":\"Excalibur\"", "\"damage\":10,\"maxDurability\":1561", "\"lore\":[" + "\"old\",".repeat(7) + "\"old\"]");
        assertEquals(2, count("\"item\""));
    }

    @Test
    void invTagPostsTheFilledSlots() throws Exception {
        start();
        run("join Steve", "chat Steve [inv]", "give Steve diamond_sword", "enchant Steve sharpness", "give Steve stone 5", "chat Steve [INV]");
        posted("\"inv\":[[0,\"diamond_sword\",1,1],[1,\"stone\",5,0]]");
        assertEquals(1, count("\"inv\""));
    }

    @Test
    void broadcastsAndSayAreRelayedUntilReloadedOff() throws Exception {
        start();
        run("broadcast Hello", "say Restarting", "rcon say Back soon", "rcon jugaad reload");
        posted("\"broadcast\"", "\"text\":\"Hello\"");
        posted("\"text\":\"Restarting\"");
        posted("\"text\":\"Back soon\"");
        edit("relay-broadcasts: true", "relay-broadcasts: false");
        run("jugaad reload", "broadcast Quiet", "say Quiet");
        assertEquals(3, count("\"broadcast\""));
        assertTrue(out().contains("JugaadBridge configuration reloaded!"));
    }

    @Test
    void deathIsPostedWithWhereAndToldToTheVictim() throws Exception {
        start();
        run("join Steve", "tp Steve 10.5 70 -3.2", "kill Steve Steve fell from a high place");
        posted("\"death\"", "\"text\":\"fell from a high place\",\"pos\":{\"x\":10,\"y\":70,\"z\":-4,\"world\":\"world\"}");
        assertTrue(out().contains("[to Steve] ☠ You died at 10, 70, -4"));
        edit("coords-to-player: true", "coords-to-player: false");
        run("jugaad reload", "kill Steve");
        posted("\"text\":\"died\"");
        assertEquals(1, out().split("You died").length - 1);
    }

    @Test
    void onlyAnnouncedAdvancementsArePosted() throws Exception {
        start();
        run("join Steve", "advancement Steve bread", "advancement Steve diamond Diamonds!");
        posted("\"advancement\"", "\"text\":\"Diamonds!\",\"icon\":\"minecraft:diamond\"");
        assertEquals(1, count("\"advancement\""));
    }

    @Test
    void jugaadCommandRefusesBadUse() throws Exception {
        start();
        run("join Steve", "cmd Steve jugaad reload", "op Steve", "cmd Steve jugaad", "cmd Steve jugaad setup x", "cmd Steve jugaad what");
        for (String line : List.of("You do not have permission", "Usage: /jugaad setup <api-url> <token>  or",
                "Usage: /jugaad setup <api-url> <token>\n", "Unknown subcommand")) {
            assertTrue(out().contains("[to Steve] " + line), line);
        }
    }

    @Test
    void failuresAreLoggedFirstAndEveryFiftiethInARow() throws Exception {
        start("secret", "wrong");
        waitFor("(1 in a row): bot returned HTTP 401");
        for (int i = 0; i < 49; i++) run("broadcast " + i);
        waitFor("(50 in a row)");
        run("jugaad setup " + url() + " s3cret", "broadcast ok");
        posted("\"text\":\"ok\"");
        run("jugaad setup http://127.0.0.1:1/mc-event s3cret", "broadcast lost");
        waitFor("(1 in a row): java.net.ConnectException");
    }
}
