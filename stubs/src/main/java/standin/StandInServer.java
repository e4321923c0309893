// Stand-in for the Paper server (not the real one): loads the plug-in and takes console lines for the clients.
package standin;

import io.papermc.paper.advancement.*;
import io.papermc.paper.event.player.*;
import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import java.util.concurrent.*;
import net.kyori.adventure.audience.*;
import net.kyori.adventure.text.*;
import net.kyori.adventure.text.event.*;
import net.kyori.adventure.text.serializer.plain.*;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.block.data.type.*;
import org.bukkit.command.*;
import org.bukkit.enchantments.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.block.*;
import org.bukkit.event.entity.*;
import org.bukkit.event.player.*;
import org.bukkit.event.server.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.*;
import org.bukkit.scheduler.*;

public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    public final StandInWorld world = new StandInWorld("world");
    private final File pluginsDir;
    private final PrintStream out;
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<String, StandInPlayer> known = new HashMap<>();
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<String, Enchantment> enchantments = new ConcurrentHashMap<>();
    private final Console console = new Console();
    private JavaPlugin plugin;

    private record Handler(EventHandler info, Listener listener, Method method) {
    }

    public StandInServer(File pluginsDir, PrintStream out) {
        this.pluginsDir = pluginsDir;
        this.out = out;
        // 20 ticks a second; statistics count the ticks a player is online.
        main.scheduleAtFixedRate(() -> online.forEach(p -> {
            p.playTicks++;
            p.ticksSinceDeath++;
        }), 50, 50, TimeUnit.MILLISECONDS);
    }

    /** Usage: StandInServer plugin.jar; then one console line a command, "stop" or end of input to stop. */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"), System.out);
        server.start(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            try {
                if (!line.isBlank()) server.handle(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }

    public void start(File jar) throws Exception {
        Bukkit.setServer(this);
        plugin = JavaPluginLoader.load(this, jar, pluginsDir, out);
        sync(() -> {
            plugin.onEnable();
            callEvent(new ServerLoadEvent(ServerLoadEvent.LoadType.STARTUP));
        });
    }

    public void stop() throws Exception {
        sync(plugin::onDisable);
        main.shutdownNow();
    }

    void print(String line) {
        out.println(line);
    }

    /** Plain text, with the text of any hover beside it. */
    static String text(Component component) {
        StringBuilder text = new StringBuilder(PLAIN.serialize(component));
        hovers(component, text);
        return text.toString();
    }

    private static void hovers(Component component, StringBuilder text) {
        HoverEvent<?> hover = component.hoverEvent();
        if (hover != null && hover.value() instanceof Component shown) {
            text.append("  {hover: ").append(PLAIN.serialize(shown).replaceAll("\n+", " | ")).append('}');
        }
        component.children().forEach(child -> hovers(child, text));
    }

    private void sync(Runnable task) throws Exception {
        try {
            main.submit(task).get();
        } catch (ExecutionException e) {
            print("Error: " + e.getCause());
        }
    }

    /** One console line; "wait" and "chat" run off the main thread, everything else on it. */
    public void handle(String line) throws Exception {
        String[] w = line.trim().split(" +");
        if (w[0].equals("wait")) {
            Thread.sleep((long) (Double.parseDouble(w[1]) * 1000));
        } else if (w[0].equals("chat")) {
            chat(player(w[1]), after(line, 2));
        } else {
            sync(() -> run(line.trim(), w));
        }
    }

    private static String after(String line, int words) {
        String[] parts = line.trim().split(" +", words + 1);
        return parts.length > words ? parts[words] : "";
    }

    private StandInPlayer player(String name) {
        return online.stream().filter(p -> p.getName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No player online named " + name));
    }

    private List<Audience> viewers() {
        List<Audience> viewers = new ArrayList<>(online);
        viewers.add(console);
        return viewers;
    }

    private void run(String line, String[] w) {
        switch (w[0]) {
            case "join" -> join(w[1]);
            case "quit" -> {
                StandInPlayer p = player(w[1]);
                callEvent(new PlayerQuitEvent(p));
                online.remove(p);
                p.remove();
                p.sleeping = false;
            }
            case "op" -> player(w[1]).op = true;
            case "tp" -> player(w[1]).location = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "sneak" -> player(w[1]).sneaking = !player(w[1]).sneaking;
            case "gamemode" -> player(w[2]).gameMode = GameMode.valueOf(w[1].toUpperCase());
            case "give" -> {
                StandInPlayer p = player(w[1]);
                int free = 0;
                while (p.slots[free] != null) free++;
                p.slots[free] = new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
            }
            case "enchant" -> player(w[1]).slot(0).addUnsafeEnchantment(enchantments.computeIfAbsent(w[2], name -> new Enchantment() {
                public NamespacedKey getKey() {
                    return NamespacedKey.minecraft(name);
                }
            }), w.length > 3 ? Integer.parseInt(w[3]) : 1);
            case "cmd" -> dispatchCommand(player(w[1]), after(line, 2));
            case "complete" -> {
                String[] parts = after(line, 2).split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[0]);
                print(String.valueOf(command == null ? List.of()
                        : command.tabComplete(player(w[1]), parts[0], Arrays.copyOfRange(parts, 1, parts.length))));
            }
            case "rcon" -> consoleCommand(new RemoteServerCommandEvent(console, after(line, 1)));
            case "broadcast" -> broadcast(Component.text(after(line, 1)));
            case "kill" -> {
                StandInPlayer p = player(w[1]);
                p.deaths++;
                p.ticksSinceDeath = 0;
                PlayerDeathEvent death = new PlayerDeathEvent(p, Component.text(w.length > 2 ? after(line, 2) : w[1] + " died"));
                callEvent(death);
                viewers().forEach(v -> v.sendMessage(death.deathMessage()));
            }
            case "advancement" -> {
                ItemStack icon = new ItemStack(Material.valueOf(w[2].toUpperCase()), 1);
                String title = after(line, 3);
                AdvancementDisplay display = title.isEmpty() ? null : new AdvancementDisplay() {
                    public boolean doesAnnounceToChat() {
                        return true;
                    }

                    public ItemStack icon() {
                        return icon;
                    }

                    public Component title() {
                        return Component.text(title);
                    }
                };
                callEvent(new PlayerAdvancementDoneEvent(player(w[1]), () -> display));
            }
            case "setblock" -> {
                String spec = w[4];
                int open = spec.indexOf('[');
                Map<String, String> states = new TreeMap<>();
                if (open > 0) {
                    for (String state : spec.substring(open + 1, spec.length() - 1).split(",")) {
                        states.put(state.split("=")[0], state.split("=")[1]);
                    }
                }
                Material type = Material.valueOf((open > 0 ? spec.substring(0, open) : spec).toUpperCase());
                block(w, 1).setBlockData(StandInWorld.blockData(type, states));
            }
            case "block" -> print(block(w, 1).getBlockData().getAsString());
            case "use" -> {
                StandInPlayer p = player(w[1]);
                if (w.length == 3) {
                    callEvent(new PlayerInteractEntityEvent(p, player(w[2]), EquipmentSlot.HAND));
                    return;
                }
                Block block = block(w, 2);
                PlayerInteractEvent click = new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, block, EquipmentSlot.HAND);
                callEvent(click);
                if (!click.isCancelled() && block.getBlockData() instanceof Door door && block.getType() != Material.IRON_DOOR) {
                    door.setOpen(!door.isOpen());
                    block.setBlockData(door);
                }
            }
            case "break" -> {
                Block block = block(w, 2);
                BlockBreakEvent event = new BlockBreakEvent(block, player(w[1]));
                callEvent(event);
                if (!event.isCancelled()) block.setBlockData(StandInWorld.blockData(Material.AIR, Map.of()));
            }
            case "attack" -> {
                EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player(w[1]), player(w[2]));
                callEvent(event);
                print(w[2] + (event.isCancelled() ? " takes no damage (cancelled)" : " takes damage"));
            }
            case "dismount" -> {
                StandInPlayer p = player(w[1]);
                if (p.getVehicle() == null) return;
                EntityDismountEvent event = new EntityDismountEvent(p, p.getVehicle());
                callEvent(event);
                if (!event.isCancelled()) p.dismount();
            }
            case "sleep" -> {
                PlayerBedEnterEvent event = new PlayerBedEnterEvent(player(w[1]), PlayerBedEnterEvent.BedEnterResult.OK);
                callEvent(event);
                if (!event.isCancelled()) player(w[1]).sleeping = true;
            }
            case "time" -> {
                if (w.length > 2) world.setTime(Long.parseLong(w[2]));
                else print("time " + world.time + ", weather " + world.weather());
            }
            case "weather" -> {
                world.setStorm(w[1].equals("rain"));
                world.setThundering(false);
            }
            case "list" -> online.forEach(p -> print(p.getName() + " (tab: " + text(p.playerListName()) + ")"
                    + (p.getVehicle() == null ? "" : " riding " + p.getVehicle().getName())));
            default -> consoleCommand(new ServerCommandEvent(console, line));
        }
    }

    private Block block(String[] w, int from) {
        return world.getBlockAt(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private void join(String name) {
        StandInPlayer p = known.get(name);
        if (p == null) known.put(name, p = new StandInPlayer(this, name, new Location(world, 0, 64, 0)));
        else p.playedBefore = true;
        online.add(p);
        world.entities.add(p);
        callEvent(new PlayerJoinEvent(p));
    }

    /** Fired off the main thread, as a client's chat is; then each viewer sees the rendered line. */
    private void chat(StandInPlayer p, String message) {
        AsyncChatEvent chat = new AsyncChatEvent(p, (source, name, text, viewer) ->
                Component.text().append(Component.text("<"), name, Component.text("> "), text).build(), Component.text(message));
        callEvent(chat);
        if (!chat.isCancelled()) {
            viewers().forEach(v -> v.sendMessage(chat.renderer().render(p, Component.text(p.getName()), chat.message(), v)));
        }
    }

    /** A console or RCON line: the event first, then "say" or a plug-in command. */
    private void consoleCommand(ServerCommandEvent event) {
        callEvent(event);
        if (event.isCancelled()) return;
        if (event.getCommand().startsWith("say ")) {
            viewers().forEach(v -> v.sendMessage(Component.text("[Server] " + after(event.getCommand(), 1))));
        } else {
            dispatchCommand(console, event.getCommand());
        }
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        // Only this plug-in's commands are known here; Paper also runs vanilla and other plug-ins'
        // commands.
        PluginCommand command = plugin.getCommand(parts[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + commandLine));
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public int broadcast(Component message) {
        BroadcastMessageEvent event = new BroadcastMessageEvent(message);
        callEvent(event);
        if (event.isCancelled()) return 0;
        viewers().forEach(v -> v.sendMessage(event.message()));
        return online.size();
    }

    public void registerEvents(Listener listener, Plugin owner) {
        // Only public methods are scanned here; Bukkit also registers the listener class's own
        // non-public handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info != null && method.getParameterCount() == 1) handlers.add(new Handler(info, listener, method));
        }
        handlers.sort(Comparator.comparing(h -> h.info().priority()));
    }

    /**
     * No thread check here, whereas Paper rejects an asynchronous event on the main thread and a
     * synchronous one off it.
     */
    public void callEvent(Event event) {
        for (Handler h : handlers) {
            if (h.method().getParameterTypes()[0] != event.getClass()) continue;   // each event class has its own handlers
            if (h.info().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (ReflectiveOperationException e) {
                print("Could not pass " + event.getClass().getSimpleName() + " to " + plugin.getName() + ": " + e.getCause());
            }
        }
    }

    public BukkitTask runTask(Plugin owner, Runnable task) {
        // Runs as soon as the main thread is free, not on the next tick as in Bukkit.
        Future<?> future = main.submit(guard(task));
        return () -> future.cancel(false);
    }

    public BukkitTask runTaskTimer(Plugin owner, Runnable task, long delay, long period) {
        // A period of zero or less throws here; Bukkit runs a zero period every tick and a
        // negative one once.
        Future<?> future = main.scheduleAtFixedRate(guard(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
        return () -> future.cancel(false);
    }

    private Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                print("Task of " + plugin.getName() + " failed: " + e);
            }
        };
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public BukkitScheduler getScheduler() {
        return this;
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot here; Bukkit returns a live unmodifiable view.
        return List.copyOf(online);
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    private final class Console implements ConsoleCommandSender {
        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            print(text(message));
        }
    }
}
