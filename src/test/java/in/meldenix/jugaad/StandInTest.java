package in.meldenix.jugaad;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.Bot;
import standin.StandInServer;

/** The plug-in on the stand-in server, posting to the stand-in bot: console lines in, log and bodies out. */
abstract class StandInTest {
    @TempDir
    Path dir;
    final List<String> bodies = new CopyOnWriteArrayList<>();
    final ByteArrayOutputStream log = new ByteArrayOutputStream();
    HttpServer bot;
    StandInServer server;

    /** settings: path, value, path, value… */
    void start(Object... settings) throws Exception {
        bot = Bot.start(0, "s3cret", bodies::add);
        FileConfiguration config = new FileConfiguration();
        config.load(new File("target/classes/config.yml"));
        config.set("endpoint", url());
        config.set("secret", "s3cret");
        for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
        config.save(dir.resolve("JugaadBridge/config.yml").toFile());
        restart();
    }

    void restart() throws Exception {
        log.reset();
        newServer().start(new File("target/classes"));
    }

    StandInServer newServer() {
        return server = new StandInServer(dir.toFile(), new PrintStream(log, true, StandardCharsets.UTF_8));
    }

    String url() {
        return "http://127.0.0.1:" + bot.getAddress().getPort() + "/mc-event";
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) server.stop();
        bot.stop(0);
    }

    void edit(String from, String to) throws Exception {
        Path config = dir.resolve("JugaadBridge/config.yml");
        Files.writeString(config, Files.readString(config).replace(from, to));
    }

    void run(String... lines) throws Exception {
        for (String line : lines) server.handle(line);
    }

    String out() {
        return log.toString(StandardCharsets.UTF_8);
    }

    String posted(String... parts) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String body : bodies) if (List.of(parts).stream().allMatch(body::contains)) return body;
            Thread.sleep(50);
        }
        throw new AssertionError(List.of(parts) + " not in " + bodies);
    }

    long count(String part) throws InterruptedException {
        Thread.sleep(500);
        return bodies.stream().filter(b -> b.contains(part)).count();
    }

    void waitFor(String logged) throws InterruptedException {
        for (int i = 0; i < 100 && !out().contains(logged); i++) Thread.sleep(50);
        assertTrue(out().contains(logged));
    }
}
