package in.meldenix.jugaad;

import java.util.Arrays;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * /customrank: players pick a title of their own, shown as "[title] " before their name in chat and
 * in the tab list. Titles are kept in config.yml under custom-rank.titles, keyed by UUID.
 */
public final class CustomRankManager implements CommandExecutor, TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("set", "clear");

    private final JavaPlugin plugin;

    public CustomRankManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(Component.text("Only players can have a custom rank.", NamedTextColor.RED));
            return true;
        }
        String path = "custom-rank.titles." + player.getUniqueId();
        if (args.length >= 2 && args[0].equalsIgnoreCase("set")) {
            // The rest of the line, spaces kept.
            String title = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            plugin.getConfig().set(path, title);
            plugin.saveConfig();
            player.sendMessage(Component.text("Custom rank set to [" + title + "].", NamedTextColor.GREEN));
        } else if (args.length == 1 && args[0].equalsIgnoreCase("clear")) {
            plugin.getConfig().set(path, null);
            plugin.saveConfig();
            player.sendMessage(Component.text("Custom rank cleared.", NamedTextColor.GREEN));
        } else {
            player.sendMessage(Component.text("Usage: /customrank set <title>  or  /customrank clear", NamedTextColor.RED));
            return true;
        }
        refreshTab(player);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        if (args.length != 1) {
            return List.of();
        }
        return SUBCOMMANDS.stream().filter(s -> s.startsWith(args[0].toLowerCase())).toList();
    }

    /** "[title] " for a player with a custom rank, else null. */
    public Component prefixFor(Player player) {
        String title = plugin.getConfig().getString("custom-rank.titles." + player.getUniqueId());
        return title == null ? null : Component.text("[" + title + "] ", NamedTextColor.GOLD);
    }

    /** The tab-list name becomes prefix + name, or is reset when the player has no title. */
    public void refreshTab(Player player) {
        Component prefix = prefixFor(player);
        player.playerListName(prefix == null ? null : prefix.append(Component.text(player.getName())));
    }
}
