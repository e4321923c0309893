/*
 * Turns server activity into small JSON objects and POSTs them to a configured HTTP endpoint, with
 * a shared secret sent as a header. The event handlers gather the data and hand it to post():
 * session start times kept in joinedAt, death positions, held-item and inventory details. post()
 * sends asynchronously until onDisable sets shuttingDown, and from then on it sends synchronously.
 * Chat passes through three AsyncChatEvent handlers: the tag rewrite and the name renderer run at
 * NORMAL, and the MONITOR relay runs after them, so it sees the rewritten message. onEnable reads
 * the config, registers the optional rank, sit and quality-of-life helpers, and schedules the
 * periodic playtime flush.
 */
package in.meldenix.jugaad;

import io.papermc.paper.advancement.AdvancementDisplay;
import io.papermc.paper.event.player.AsyncChatEvent;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextReplacementConfig;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Statistic;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.BroadcastMessageEvent;
import org.bukkit.event.server.RemoteServerCommandEvent;
import org.bukkit.event.server.ServerCommandEvent;
import org.bukkit.event.server.ServerLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Forwards server events (joins, leaves, chat, deaths, advancements, broadcasts,
 * playtime) to the Jugaad bot's HTTP endpoint.
 *
 * It also assigns a random LuckPerms rank (from a configured pool) to first-time
 * visitors, and can upgrade chat messages:
 *
 *  - [item] in chat  : the tag is replaced with the name of the item in your main
 *                      hand, and the item's details are posted to the bot.
 *  - [inv]  in chat  : the items in your inventory are posted to the bot.
 *
 * When enabled, hovering a player's name in chat shows a card with their stats.
 */
public final class JugaadBridge extends JavaPlugin implements Listener {

    /**
     * Strips all styling from a component, leaving its text; every plain() call goes through this
     * one shared serializer.
     */
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    /**
     * The closing bracket is literal outside a character class, so this matches "[item]" in any
     * letter case, such as "[ITEM]". It is used both to detect the tag in the plain text and to
     * replace it in the styled component.
     */
    private static final Pattern ITEM_TAG = Pattern.compile("\\[item]", Pattern.CASE_INSENSITIVE);
    private static final Pattern INV_TAG  = Pattern.compile("\\[inv]",  Pattern.CASE_INSENSITIVE);
    // A server broadcast typed into the console / RCON, e.g. "say Server restarting".
    private static final Pattern SAY_COMMAND = Pattern.compile("^say\\s+\\S", Pattern.CASE_INSENSITIVE);
    /**
     * Checked before each slot is appended, so the final body can exceed this by one entry. For
     * example, at 3190 characters one more entry is still added, and every later slot is skipped.
     */
    private static final int MAX_INV_JSON = 3200;     // stop adding inventory slots past this payload length

    /**
     * Built in onEnable with a 3-second connect timeout and shared by every post() call, whether
     * it sends synchronously or asynchronously.
     */
    private HttpClient http;
    /**
     * Read in onEnable, replaced by /jugaad reload or /jugaad setup; post() reads the current
     * value on each send.
     */
    private String endpoint;
    /**
     * Sent as the x-jugaad-secret header on every request.
     */
    private String secret;
    /**
     * Feature switches read in onEnable and read again by /jugaad reload.
     */
    private boolean randomRanks;
    private boolean customRank;
    /**
     * Created only in onEnable when customRank is on, otherwise null; onJoin and the chat renderer
     * check for null before using it.
     */
    private CustomRankManager ranks;
    private boolean itemHover;
    private boolean nameHover;
    private boolean relayBroadcasts;
    private boolean deathCoords;
    private List<String> rankGroups;
    /**
     * Count of consecutive failed async posts. Any response below 300 resets it to 0, and
     * warnOccasionally uses it to thin out log lines.
     */
    private final AtomicInteger failures = new AtomicInteger();
    /**
     * Holds epoch milliseconds, keyed by player UUID. onJoin puts the value, flushPlaytime
     * re-anchors it, and onQuit or onDisable removes it; every reader skips players with no entry.
     */
    private final Map<UUID, Long> joinedAt = new ConcurrentHashMap<>();   // session start
    /**
     * Set at the start of onDisable, it makes post() send synchronously with a 2-second timeout.
     * It is volatile because post() is also called from async chat threads.
     */
    private volatile boolean shuttingDown = false;
    /**
     * Used only to pick a rank group for first-time players.
     */
    private final Random random = new Random();

    /**
     * Order matters here: config fields and the HTTP client are set before the listener is
     * registered, so no handler can run with unset fields.
     */
    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so the getConfig() reads below see
        // either the user's file or the defaults.
        saveDefaultConfig();
        // Lookup order is api-url, then the older endpoint key, then the localhost default; a
        // config holding only endpoint still works.
        endpoint = getConfig().getString("api-url", getConfig().getString("endpoint", "http://127.0.0.1:5090/mc-event"));
        // Lookup order is token, then secret, then the empty string; the empty value triggers the
        // warning below.
        secret = getConfig().getString("token", getConfig().getString("secret", ""));
        randomRanks = getConfig().getBoolean("random-ranks.enabled", false);
        itemHover = getConfig().getBoolean("chat.item-hover", true);
        nameHover = getConfig().getBoolean("chat.name-hover", true);
        relayBroadcasts = getConfig().getBoolean("chat.relay-broadcasts", true);
        deathCoords = getConfig().getBoolean("death.coords-to-player", true);
        customRank = getConfig().getBoolean("custom-rank.enabled", true);
        rankGroups = getConfig().getStringList("random-ranks.groups");
        // Must exist before any post(), including the "started" event sent from onServerLoad.
        http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(3)).build();

        // Only a warning: the plugin stays enabled and keeps posting, with whatever header value
        // it has.
        if (secret.isEmpty() || "changeme".equals(secret)) {
            getLogger().warning("No secret set in config.yml — the bot will reject every event.");
        }
        // Registers every @EventHandler method in this class at once.
        getServer().getPluginManager().registerEvents(this, this);
        getLogger().info("Bridging events to " + endpoint);

        if (customRank) {
            ranks = new CustomRankManager(this);
            // getCommand returns null when the command is not declared in plugin.yml, so it is
            // checked before the executor is set.
            if (getCommand("customrank") != null) {
                getCommand("customrank").setExecutor(ranks);
                getCommand("customrank").setTabCompleter(ranks);
            } else {
                getLogger().warning("custom-rank is on but /customrank is missing from plugin.yml");
            }
        }

        // /jugaad is handled by onCommand in this class; it is silently skipped if it is not
        // declared.
        if (getCommand("jugaad") != null) {
            getCommand("jugaad").setExecutor(this);
        }

        if (getConfig().getBoolean("sit.enabled", true)) {
            SitListener sit = new SitListener(this,
                    getConfig().getBoolean("sit.on-players", true),
                    getConfig().getBoolean("sit.on-players-sneak", false));
            getServer().getPluginManager().registerEvents(sit, this);
            // The return value is the number of seats removed; the log line is written only when
            // it is above zero.
            int orphans = sit.sweepOrphans();          // clear any seats a crash left behind
            if (orphans > 0) {
                getLogger().info("Removed " + orphans + " orphaned seat(s) left by a crash.");
            }
        }

        boolean doubleDoors = getConfig().getBoolean("qol.double-doors", true);
        boolean replant = getConfig().getBoolean("qol.crop-replant", true);
        boolean sleep = getConfig().getBoolean("sleep.enabled", true);
        int sleepPct = getConfig().getInt("sleep.percentage", 50);
        // The QoL listener is registered only when at least one of its three features is on; the
        // sleep percentage is passed through unchanged.
        if (doubleDoors || replant || sleep) {
            getServer().getPluginManager().registerEvents(
                    new QolListener(this, doubleDoors, replant, sleep, sleepPct), this);
        }

        // Periodic playtime flush so a hard crash loses at most one interval, not the whole session.
        int flushMins = getConfig().getInt("playtime-flush-minutes", 5);
        // Zero or a negative value disables the periodic flush entirely.
        if (flushMins > 0) {
            // Minutes to ticks: minutes × 60 seconds × 20 ticks, so 5 gives 6000. The long
            // literals keep the product out of int range.
            long period = flushMins * 60L * 20L;
            // The task runs on the main server thread, first after one full period and then every
            // period.
            Bukkit.getScheduler().runTaskTimer(this, this::flushPlaytime, period, period);
        }
    }

    /** Record (and report) the playtime of everyone still online — protects long sessions from a crash. */
    private void flushPlaytime() {
        // One timestamp is shared by the whole pass, so every player is re-anchored to the same
        // instant.
        long now = System.currentTimeMillis();
        for (Player p : Bukkit.getOnlinePlayers()) {
            Long start = joinedAt.get(p.getUniqueId());
            // Players with no recorded start are skipped.
            if (start == null) continue;
            // Integer division truncates: 299,999 ms elapsed gives 299 seconds.
            long seconds = (now - start) / 1000L;
            // A zero-second result sends nothing and leaves the anchor where it is.
            if (seconds <= 0) continue;
            joinedAt.put(p.getUniqueId(), now);          // re-anchor so the next flush adds only new time
            // The "partial":1 flag marks an interim record; the final records from onQuit and
            // onDisable omit it.
            post("playtime", p.getName(), null, null, "\"session\":" + seconds + ",\"partial\":1");
        }
    }

    @Override
    public void onDisable() {
        // Must come first so every post() below, including "stopped", goes out synchronously.
        shuttingDown = true;
        // Flush a playtime record for everyone still online (stops / plugin reloads),
        // then report the stop. These go out synchronously, bounded by a short timeout.
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Removing the entry, rather than reading it, keeps any later flush from counting this
            // session again.
            Long start = joinedAt.remove(p.getUniqueId());
            if (start == null) continue;
            long seconds = (System.currentTimeMillis() - start) / 1000L;
            // Sessions shorter than one second send nothing.
            if (seconds > 0) post("playtime", p.getName(), null, null, "\"session\":" + seconds);
        }
        // Drops any leftover entries for players who are no longer online.
        joinedAt.clear();
        // Sent last, after every playtime record has been attempted.
        post("stopped", "server", null, null);
    }

    // ---- lifecycle ---------------------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onJoin(PlayerJoinEvent event) {
        // Runs at MONITOR and skips cancelled joins.
        Player player = event.getPlayer();
        joinedAt.put(player.getUniqueId(), System.currentTimeMillis());   // start of session
        post("join", player.getName(), null, null);
        if (ranks != null) {
            ranks.refreshTab(player);            // set a matching custom title, or clear it
        }
        // Random ranks go only to players with no prior visit, and only when a group list exists;
        // Random.nextInt needs a positive bound, so an empty list must never reach
        // assignRandomRank.
        if (randomRanks && !rankGroups.isEmpty() && !player.hasPlayedBefore()) {
            assignRandomRank(player);
        }
    }

    /**
     * Runs at MONITOR with no ignoreCancelled, so every quit is reported.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Removing the entry here ends the session, so a later flush or onDisable won't count it
        // again.
        Long start = joinedAt.remove(player.getUniqueId());
        String session = null;
        if (start != null) {
            // For example, 90,500 ms after the join this gives 90 seconds.
            long seconds = (System.currentTimeMillis() - start) / 1000L;
            if (seconds > 0) {
                session = "\"session\":" + seconds;      // session length
            }
        }
        // When session is null, post() leaves out the extra field and sends only the type and
        // player.
        post("leave", player.getName(), null, null, session);
    }

    // ---- rich chat: [item] and [inv] ---------------------------------------------

    /** Detect the [item] / [inv] tags, rewrite [item] into the held item's name, and post. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChatTags(AsyncChatEvent event) {
        // Tags are detected on the plain serialization, so styling inside the message doesn't
        // affect the match.
        String raw = plain(event.message());
        Player player = event.getPlayer();

        if (ITEM_TAG.matcher(raw).find()) {
            // The clone is a snapshot taken at chat time, so postHeldItem reports this item even
            // if the hand changes before the next tick.
            ItemStack item = player.getInventory().getItemInMainHand().clone();
            // An empty hand leaves the tag as typed and posts nothing.
            if (!item.getType().isAir()) {
                // Render the item's display name in place of the tag — when enabled.
                if (itemHover) {
                    // Every match of the tag in the styled message is replaced with the item's
                    // displayName() component.
                    Component styled = event.message().replaceText(TextReplacementConfig.builder()
                            .match(ITEM_TAG)
                            .replacement(item.displayName())
                            .build());
                    // Setting the message here means the name renderer and the MONITOR relay both
                    // see the rewritten text.
                    event.message(styled);
                }
                // Moves the work to the main server thread on the next tick.
                Bukkit.getScheduler().runTask(this, () -> postHeldItem(player, item));
            }
        }

        // Checked independently of [item], so a message with both tags leads to two posts.
        if (INV_TAG.matcher(raw).find()) {
            Bukkit.getScheduler().runTask(this, () -> postInventory(player));
        }
    }

    /** Render chat as [rank prefix]<name> message; when enabled, the name hovers to show stats. */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onChatNameHover(AsyncChatEvent event) {
        // With both features off, the default chat renderer is left in place.
        if (!nameHover && !customRank) {
            return;
        }
        // Built once per message on the chat thread and shared by every viewer's rendering.
        Component card = nameHover ? statsCard(event.getPlayer()) : null;

        Component prefix = null;
        if (customRank && ranks != null) {
            try {
                prefix = ranks.prefixFor(event.getPlayer());
            } catch (Exception e) {
                prefix = null;   // never let rank lookup break chat
            }
        }
        // An effectively final copy, so the renderer lambda can capture it.
        final Component rankPrefix = prefix;

        // The renderer is called once per audience member, so the output can differ for each
        // viewer.
        event.renderer((source, sourceName, message, audience) -> {
            var b = Component.text();
            if (rankPrefix != null) {
                b.append(rankPrefix);
            }
            b.append(Component.text("<"));
            // Plain (hover-free) name for Bedrock / legacy viewers.
            boolean plain = false;
            // Non-player audiences, such as the console, keep plain as false and get the hover
            // version.
            if (audience instanceof Player viewer) {
                plain = isBedrock(viewer) || isLegacyClient(viewer);
            }
            // The bare name is used when no card exists or the viewer can't show hover text;
            // otherwise the name carries the stats card.
            b.append(card == null || plain ? sourceName
                    : sourceName.hoverEvent(HoverEvent.showText(card)));
            b.append(Component.text("> "));
            b.append(message);
            return b.build();
        });
    }

    /**
     * Every handled path returns true, so Bukkit prints no usage text; false is returned only for
     * commands other than jugaad.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        if (!command.getName().equalsIgnoreCase("jugaad")) {
            return false;
        }
        if (!sender.hasPermission("jugaad.admin")) {
            sender.sendMessage(Component.text("You do not have permission to run this command.", NamedTextColor.RED));
            return true;
        }
        if (args.length == 0) {
            sender.sendMessage(Component.text("Usage: /jugaad setup <api-url> <token>  or  /jugaad reload", NamedTextColor.RED));
            return true;
        }
        // Reads the same keys and fallbacks as onEnable. The ranks manager, the sit and QoL
        // listeners, and the flush timer are not touched here.
        if (args[0].equalsIgnoreCase("reload")) {
            reloadConfig();
            endpoint = getConfig().getString("api-url", getConfig().getString("endpoint", "http://127.0.0.1:5090/mc-event"));
            secret = getConfig().getString("token", getConfig().getString("secret", ""));
            randomRanks = getConfig().getBoolean("random-ranks.enabled", false);
            itemHover = getConfig().getBoolean("chat.item-hover", true);
            nameHover = getConfig().getBoolean("chat.name-hover", true);
            relayBroadcasts = getConfig().getBoolean("chat.relay-broadcasts", true);
            deathCoords = getConfig().getBoolean("death.coords-to-player", true);
            customRank = getConfig().getBoolean("custom-rank.enabled", true);
            rankGroups = getConfig().getStringList("random-ranks.groups");
            sender.sendMessage(Component.text("JugaadBridge configuration reloaded!", NamedTextColor.GREEN));
            return true;
        }
        // The api-url and token keys it writes take precedence over the older endpoint and secret
        // keys on later reads.
        if (args[0].equalsIgnoreCase("setup")) {
            if (args.length < 3) {
                sender.sendMessage(Component.text("Usage: /jugaad setup <api-url> <token>", NamedTextColor.RED));
                return true;
            }
            String url = args[1];
            String token = args[2];
            getConfig().set("api-url", url);
            getConfig().set("token", token);
            // Writes the in-memory config, including the two new values, to config.yml.
            saveConfig();
            // The fields are updated directly, so the next post() uses the new values without a
            // reload.
            this.endpoint = url;
            this.secret = token;
            sender.sendMessage(Component.text("JugaadBridge setup successfully!", NamedTextColor.GREEN));
            // Only the URL is echoed back; the token is confirmed without being shown.
            sender.sendMessage(Component.text("API URL: " + url, NamedTextColor.GRAY));
            sender.sendMessage(Component.text("Token configured.", NamedTextColor.GRAY));
            return true;
        }
        sender.sendMessage(Component.text("Unknown subcommand. Use: setup, reload", NamedTextColor.RED));
        return true;
    }

    /** True if {@code p} is a Bedrock player (name starting with "." or "*", or known to Floodgate). */
    private boolean isBedrock(Player p) {
        // A name starting with "." or "*" counts as Bedrock without asking Floodgate.
        if (p.getName().startsWith(".") || p.getName().startsWith("*")) {
            return true;
        }
        try {
            // Looked up by reflection, so Floodgate is optional; when it is absent, the lookup
            // throws and the catch returns false.
            Class<?> apiClass = Class.forName("org.geysermc.floodgate.api.FloodgateApi");
            Object api = apiClass.getMethod("getInstance").invoke(null);
            return (Boolean) apiClass.getMethod("isFloodgatePlayer", UUID.class).invoke(api, p.getUniqueId());
        } catch (Exception e) {
            // Any reflection or lookup failure falls back to treating the player as Java Edition.
            return false;
        }
    }

    /** True if ViaVersion reports {@code p} on a client older than 1.16. */
    private boolean isLegacyClient(Player p) {
        try {
            // Looked up by reflection, so ViaVersion is optional; when it is absent, the catch
            // returns false.
            Class<?> viaClass = Class.forName("com.viaversion.viaversion.api.Via");
            Object api = viaClass.getMethod("getAPI").invoke(null);
            // The method is resolved on the runtime class of the API object that getAPI returned.
            int protoVer = (Integer) api.getClass().getMethod("getPlayerVersion", UUID.class)
                    .invoke(api, p.getUniqueId());
            // 735 is the protocol version of Minecraft 1.16.
            return protoVer < 735;
        } catch (Exception e) {
            // Any failure means the client is treated as modern and gets the hover name.
            return false;
        }
    }

    // ---- generic chat / broadcasts / advancements --------------------------------

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        // Runs at MONITOR, after the NORMAL handlers, so the relayed text already holds the item
        // name when item-hover replaced the tag. Cancelled chat is not relayed.
        post("chat", event.getPlayer().getName(), plain(event.message()), null);
    }

    /**
     * Console-typed commands go through the same "say" filter as RCON commands.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsoleCommand(ServerCommandEvent event) {
        relaySay(event.getCommand());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onRconCommand(RemoteServerCommandEvent event) {
        relaySay(event.getCommand());
    }

    /** Server started — post once the world is loaded and plugins are enabled. */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onServerLoad(ServerLoadEvent event) {
        // Plugin reloads also fire this event with type RELOAD; only STARTUP produces a "started"
        // post.
        if (event.getType() != ServerLoadEvent.LoadType.STARTUP) {
            return; // skip /reload — the server didn't actually start
        }
        post("started", "server", null, null);
    }

    /** Any plugin's broadcast. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBroadcast(BroadcastMessageEvent event) {
        // Broadcasts are relayed only when chat.relay-broadcasts is on.
        if (!relayBroadcasts) {
            return;
        }
        // Whitespace-only broadcasts trim to empty and are not posted.
        String text = plain(event.message()).trim();
        if (!text.isEmpty()) {
            post("broadcast", "server", text, null);
        }
    }

    /** An operator ran "say …" from the server console or RCON — relay it as a broadcast. */
    private void relaySay(String command) {
        // Returns early when relaying is off or there is no command text.
        if (!relayBroadcasts || command == null) {
            return;
        }
        String cmd = command.trim();
        // Only one leading slash is removed.
        if (cmd.startsWith("/")) {
            cmd = cmd.substring(1);
        }
        // Needs "say", then whitespace, then a non-space at the start. "say  hi" matches; "say"
        // alone, "sayhi" and "saying hi" do not.
        if (!SAY_COMMAND.matcher(cmd).find()) {
            return;
        }
        // Takes everything after the first space and trims it: "say  hi" gives "hi".
        String text = cmd.substring(cmd.indexOf(' ') + 1).trim();
        if (!text.isEmpty()) {
            post("broadcast", "server", text, null);
        }
    }

    // ---- deaths & advancements ----------------------------------------------------

    @EventHandler(priority = EventPriority.MONITOR)
    public void onDeath(PlayerDeathEvent event) {
        // A null death message falls back to "died".
        Component death = event.deathMessage();
        String text = death == null ? "died" : plain(death);
        String name = event.getEntity().getName();
        // Drops the victim's name from the front: "Steve was slain by Zombie" becomes "was slain
        // by Zombie".
        if (text.startsWith(name + " ")) {
            text = text.substring(name.length() + 1);       // drop the leading name
        }
        Location loc = event.getEntity().getLocation();
        // Block coordinates as integers; the world name is escaped because it sits inside a JSON
        // string.
        String extra = "\"pos\":{\"x\":" + loc.getBlockX() + ",\"y\":" + loc.getBlockY()
                + ",\"z\":" + loc.getBlockZ() + ",\"world\":\"" + escape(loc.getWorld().getName()) + "\"}";
        post("death", name, text, null, extra);
        // Tell the victim their own coords (toggleable in config).
        if (deathCoords) {
            // Sent only to the victim, as gray text.
            event.getEntity().sendMessage(Component.text(
                    "☠ You died at " + loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ(),
                    NamedTextColor.GRAY));
        }
    }

    /**
     * Runs at MONITOR for every completed advancement; the filter below decides what gets posted.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        AdvancementDisplay display = event.getAdvancement().getDisplay();
        if (display == null || !display.doesAnnounceToChat()) {
            return;     // skip recipe unlocks and hidden advancements
        }
        // The icon item's namespaced key, such as a "minecraft:"-prefixed item id, is sent as the
        // icon.
        String icon = display.icon().getType().getKey().toString();
        // The title is sent as plain text, without styling.
        post("advancement", event.getPlayer().getName(), plain(display.title()), icon);
    }

    // ---- payload builders ---------------------------------------------------------

    /** Post the item in the player's main hand: name, count, durability, enchantments, and lore. */
    private void postHeldItem(Player player, ItemStack item) {
        // Runs on the main thread one tick after the chat, using the snapshot taken then.
        if (item.getType().isAir()) {
            return;
        }
        ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
        // A custom display name wins; otherwise the type key is prettified, so "diamond_sword"
        // becomes "Diamond Sword".
        String display = (meta != null && meta.hasDisplayName())
                ? plain(meta.displayName())
                : prettify(item.getType().getKey().getKey());

        StringBuilder spec = new StringBuilder(128);
        // Count is always the first field, so every later field can start with a comma.
        spec.append("\"count\":").append(item.getAmount());

        int maxDur = item.getType().getMaxDurability();
        // Damage is reported only for types with durability that actually carry damage; undamaged
        // tools omit both fields.
        if (maxDur > 0 && meta instanceof Damageable dmg && dmg.hasDamage()) {
            spec.append(",\"damage\":").append(dmg.getDamage());
            spec.append(",\"maxDurability\":").append(maxDur);
        }

        if (meta != null) {
            Map<Enchantment, Integer> ench = meta.getEnchants();
            if (!ench.isEmpty()) {
                spec.append(",\"enchantments\":[");
                // Tracks the first entry so commas go only between elements.
                boolean first = true;
                for (Map.Entry<Enchantment, Integer> e : ench.entrySet()) {
                    if (!first) spec.append(',');
                    first = false;
                    // e.g. "Sharpness IV" — pretty name + roman numeral, like a player would write
                    String label = prettify(e.getKey().getKey().getKey()) + " " + roman(e.getValue());
                    spec.append('"').append(escape(label)).append('"');
                }
                spec.append(']');
            }
            List<Component> lore = meta.lore();
            if (lore != null && !lore.isEmpty()) {
                spec.append(",\"lore\":[");
                // At most MAX_LORE_LINES lines are sent; any further lore lines are dropped.
                for (int i = 0; i < lore.size() && i < MAX_LORE_LINES; i++) {
                    if (i > 0) spec.append(',');
                    spec.append('"').append(escape(plain(lore.get(i)))).append('"');
                }
                spec.append(']');
            }
        }

        // Wraps the fields so the request carries them as one "item" object.
        String extra = "\"item\":{" + spec + "}";
        // The display name goes as text and the namespaced type key as the icon.
        post("item", player.getName(), display, item.getType().getKey().toString(), extra);
    }

    /**
     * Caps the lore lines sent by postHeldItem.
     */
    private static final int MAX_LORE_LINES = 8;

    /** Post every non-empty slot of the player's inventory (hotbar, main, armor, offhand). */
    private void postInventory(Player player) {
        // Runs on the main thread one tick after the chat message.
        PlayerInventory inv = player.getInventory();
        StringBuilder arr = new StringBuilder(1024);

        ItemStack[] storage = inv.getStorageContents();      // 0-8 hotbar, 9-35 main
        // Slot numbers follow the array index, so the hotbar is 0 to 8 and the main inventory
        // starts at 9.
        for (int i = 0; i < storage.length; i++)              appendSlot(arr, i, storage[i]);

        ItemStack[] armor = inv.getArmorContents();           // feet,legs,chest,head -> 36-39
        for (int i = 0; i < armor.length; i++)                appendSlot(arr, 36 + i, armor[i]);

        // The offhand is numbered 40 and appended last, so it is the first slot lost when the size
        // cap is hit.
        appendSlot(arr, 40, inv.getItemInOffHand());

        // Every slot was empty or skipped, so nothing is posted.
        if (arr.length() == 0) {
            return;     // totally empty inventory — don't send anything
        }
        // Each array element has the shape appendSlot writes.
        String extra = "\"inv\":[" + arr + "]";
        post("inv", player.getName(), null, null, extra);
    }

    /** Append one non-empty inventory entry: [slot,"id",count,enchanted(0/1)]. */
    private static void appendSlot(StringBuilder arr, int slot, ItemStack stack) {
        // Null and air slots are left out, so slot numbers in the payload can have gaps.
        if (stack == null || stack.getType().isAir()) {
            return;
        }
        // Once the text passes the cap, every remaining slot is skipped without notice.
        if (arr.length() > MAX_INV_JSON) {
            return;     // payload is already long enough
        }
        String id = stack.getType().getKey().toString();
        // Only the minecraft namespace is stripped: "minecraft:stone" becomes "stone", and other
        // namespaces stay whole.
        if (id.startsWith("minecraft:")) {
            id = id.substring("minecraft:".length());
        }
        ItemMeta meta = stack.hasItemMeta() ? stack.getItemMeta() : null;
        // 1 when the item has any enchantment, else 0.
        int enchanted = (meta != null && !meta.getEnchants().isEmpty()) ? 1 : 0;
        // A comma is added only between entries, never before the first.
        if (arr.length() > 0) {
            arr.append(',');
        }
        // Writes an entry such as [0,"diamond_sword",1,1].
        arr.append('[').append(slot).append(",\"").append(escape(id)).append('"')
           .append(',').append(stack.getAmount()).append(',').append(enchanted).append(']');
    }

    /** Hover card shown on the player's name in chat (plain stats). */
    private Component statsCard(Player player) {
        // PLAY_ONE_MINUTE is counted in ticks, as is TIME_SINCE_DEATH.
        int ticks = player.getStatistic(Statistic.PLAY_ONE_MINUTE);
        int sinceDeath = player.getStatistic(Statistic.TIME_SINCE_DEATH);
        // The name comes first; each stat() line adds its own leading newline. "Last death" reads
        // "never" when the death count is zero.
        return Component.text()
                .append(Component.text(player.getName(), NamedTextColor.AQUA))
                .append(Component.newline())
                .append(stat("Playtime", playedFor(ticks)))
                .append(stat("Last death", player.getStatistic(Statistic.DEATHS) == 0
                        ? "never" : playedFor(sinceDeath) + " ago"))
                .append(stat("Deaths", String.valueOf(player.getStatistic(Statistic.DEATHS))))
                .append(stat("Mobs killed", String.valueOf(player.getStatistic(Statistic.MOB_KILLS))))
                .append(stat("Fish caught", String.valueOf(player.getStatistic(Statistic.FISH_CAUGHT))))
                .build();
    }

    /**
     * Starts with a newline so that appended stats stack as separate lines under the name.
     */
    private static Component stat(String key, String value) {
        return Component.text()
                .append(Component.newline())
                .append(Component.text(key + ": ", NamedTextColor.GRAY))
                .append(Component.text(value, NamedTextColor.WHITE))
                .build();
    }

    /** Minecraft ticks (0.05s each) -> a readable duration. */
    private static String playedFor(int ticks) {
        // 1,500,000 ticks is 75,000 seconds: 0 weeks, 0 days, 20 hours and 3,000 seconds left,
        // which gives "20h 50m".
        long s = ticks / 20L;
        long weeks = s / (3600L * 24 * 7);        s %= 3600L * 24 * 7;
        long days  = s / (3600L * 24);             s %= 3600L * 24;
        long hours = s / 3600L;                    s %= 3600L;
        long mins  = s / 60L;
        // Shows at most three units, starting from the largest non-zero one; seconds are never
        // shown.
        if (weeks > 0) return weeks + "w " + days + "d " + hours + "h";
        if (days  > 0) return days + "d " + hours + "h " + mins + "m";
        if (hours > 0) return hours + "h " + mins + "m";
        return mins + "m";
    }

    /** DIAMOND_SWORD -> "Diamond Sword". */
    private static String prettify(String id) {
        StringBuilder sb = new StringBuilder(id.length());
        // Empty parts from doubled or leading underscores are skipped, so no extra spaces appear.
        for (String part : id.split("_")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            // Only the first character is uppercased; the rest of each part keeps its case.
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.toString();
    }

    /** 2 -> "II" (for showing enchantment levels like Sharpness IV). */
    private static String roman(int n) {
        // Levels 1 to 10 become numerals; anything else stays in digits, so 0 gives "0" and 255
        // gives "255".
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            case 4 -> "IV";
            case 5 -> "V";
            case 6 -> "VI";
            case 7 -> "VII";
            case 8 -> "VIII";
            case 9 -> "IX";
            case 10 -> "X";
            default -> String.valueOf(n);
        };
    }

    // ---- random ranks -------------------------------------------------------------

    private void assignRandomRank(Player player) {
        // Each configured group is equally likely.
        String group = rankGroups.get(random.nextInt(rankGroups.size()));
        String command = "lp user " + player.getName() + " parent add " + group;
        // The console command runs on the main thread on the next tick; the log line and the
        // "rank" post follow it.
        Bukkit.getScheduler().runTask(this, () -> {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            getLogger().info("Assigned random rank '" + group + "' to " + player.getName());
            post("rank", player.getName(), group, null);
        });
    }

    // ---- HTTP --------------------------------------------------------------------

    private static String plain(Component c) {
        // Returns only the text content, without colours or hover events.
        return PLAIN.serialize(c);
    }

    /**
     * Null becomes the empty string, so optional names append as "".
     */
    private static String escape(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '"'  -> out.append("\\\"");
                case '\\' -> out.append("\\\\");
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> {
                    if (ch < 0x20) out.append(String.format("\\u%04x", (int) ch));
                    else out.append(ch);
                }
            }
        }
        return out.toString();
    }

    /**
     * The short form sends no extra fragment.
     */
    private void post(String type, String player, String text, String icon) {
        post(type, player, text, icon, null);
    }

    /** extra (optional) must be a pre-formed JSON fragment WITHOUT a leading comma, e.g. "\"item\":{...}". */
    private void post(String type, String player, String text, String icon, String extra) {
        // The JSON is built by hand in the order type, player, optional text, optional icon,
        // extra; post("join","Steve",null,null) gives {"type":"join","player":"Steve"}.
        StringBuilder json = new StringBuilder(128);
        json.append("{\"type\":\"").append(escape(type)).append('"');
        json.append(",\"player\":\"").append(escape(player)).append('"');
        if (text != null) {
            json.append(",\"text\":\"").append(escape(text)).append('"');
        }
        if (icon != null) {
            json.append(",\"icon\":\"").append(escape(icon)).append('"');
        }
        if (extra != null && !extra.isEmpty()) {
            json.append(',').append(extra);
        }
        json.append('}');

        // endpoint must parse as a URI; URI.create throws IllegalArgumentException before any send
        // otherwise.
        HttpRequest request = HttpRequest.newBuilder(URI.create(endpoint))
                .timeout(Duration.ofSeconds(shuttingDown ? 2 : 4))
                .header("content-type", "application/json")
                .header("x-jugaad-secret", secret)
                .POST(HttpRequest.BodyPublishers.ofString(json.toString()))
                .build();

        // While shutting down, the send blocks this thread for up to the 2-second timeout.
        if (shuttingDown) {
            // Send synchronously so the request actually lands before the plugin is disabled.
            try {
                // The response body is discarded; the status code is not checked on this path.
                http.send(request, HttpResponse.BodyHandlers.discarding());
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            } catch (Exception e) {
                // Shutdown failures are logged every time and do not touch the failures counter.
                getLogger().warning("Failed to post " + type + " during shutdown: " + e.getMessage());
            }
            return;
        }

        // The callbacks run on the HTTP client's threads; any status of 300 or above, redirects
        // included, counts as a failure.
        http.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .thenAccept(resp -> {
                    if (resp.statusCode() >= 300) {
                        warnOccasionally("bot returned HTTP " + resp.statusCode());
                    } else {
                        // A success ends the streak, so the next failure logs again as "1 in a
                        // row".
                        failures.set(0);
                    }
                })
                .exceptionally(err -> {
                    // Covers connection errors and timeouts; returning null completes the chain
                    // without rethrowing.
                    warnOccasionally(err.getMessage());
                    return null;
                });
    }

    private void warnOccasionally(String detail) {
        // Atomic, because callbacks for several requests can finish on different threads.
        int count = failures.incrementAndGet();
        // Logs the 1st, 50th, 100th and so on of consecutive failures, so an unreachable bot
        // doesn't flood the log.
        if (count == 1 || count % 50 == 0) {
            getLogger().warning("Failed to reach the bot (" + count + " in a row): " + detail);
        }
    }
}
