// Stand-in, not Paper's own API.
package org.bukkit.plugin.java;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.logging.*;
import org.bukkit.*;
import org.bukkit.command.*;
import org.yaml.snakeyaml.*;

/** Loads a plug-in jar (or classes folder) as Paper does: plugin.yml names the main class and the commands. */
public final class JavaPluginLoader {
    public static JavaPlugin load(Server server, File jar, File pluginsDir, PrintStream out) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, JavaPluginLoader.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.server = server;
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(pluginsDir, plugin.name);
        plugin.logger = new Logger(plugin.name, null) {
            @Override
            public void log(LogRecord record) {
                out.println("[" + record.getLevel() + "] [" + plugin.name + "] " + record.getMessage());
            }
        };
        // Only command names are read; aliases, usage and permissions in plugin.yml are ignored,
        // unlike Paper.
        Map<String, ?> commands = (Map<String, ?>) description.getOrDefault("commands", Map.of());
        commands.keySet().forEach(c -> plugin.commands.put(c, new PluginCommand(c, plugin)));
        return plugin;
    }
}
