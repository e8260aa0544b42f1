// Stand-in for a Minecraft server: loads the plugin that plugin.yml on the classpath names, ticks 20 times a
// second, and takes one console line at a time that drives players or runs a console command (see README.md).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    public final File pluginFolder;
    public final Map<String, Command> commands = new HashMap<>();
    final Map<String, Player> players = new LinkedHashMap<>();
    private final PrintStream out;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Logger logger = Logger.getAnonymousLogger();
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) { print("[console] " + message); }

        @Override
        public boolean hasPermission(String permission) { return true; }
    };
    private boolean running = true;

    /** Loads and enables the plugin, with its data folder in folder/plugins. */
    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        String name = (String) description.get("name");
        pluginFolder = new File(folder, "plugins/" + name);
        ((Map<String, Map<String, Object>>) description.get("commands")).forEach((command, properties) ->
                commands.put(command, new Command(command, String.valueOf(properties.get("usage")))));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { print("[" + name + "] " + record.getMessage()); }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        // Only onEnable is called here, whereas a Bukkit server calls onLoad on the plugin before
        // enabling it.
        plugin.onEnable();
    }

    /** Starts the server in the working directory, driven by standard input in real time. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                server.print("error: " + e);
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long waitTicks = 0;
        while (server.running) {
            Thread.sleep(50);
            server.tick();
            if (waitTicks > 0) waitTicks--;
            while (waitTicks == 0 && server.running && !lines.isEmpty()) {
                String line = lines.poll();
                try {
                    if (line.startsWith("wait ")) waitTicks = Long.parseLong(line.substring(5).trim());
                    else server.line(line);
                } catch (RuntimeException e) {
                    server.print("error: " + e);
                }
            }
        }
        System.exit(0);
    }

    /** Runs console lines in order; a wait line runs its ticks at once, so that tests need not wait. */
    public void run(String... lines) {
        for (String line : lines) {
            if (line.startsWith("wait ")) for (long i = Long.parseLong(line.substring(5)); i > 0; i--) tick();
            else line(line);
        }
    }

    public void line(String line) {
        String[] a = line.split(" ", 3);
        Player p = a.length > 1 ? Bukkit.getPlayerExact(a[1]) : null;
        switch (a[0]) {
            case "join" -> join(a[1]);
            case "quit" -> quit(p);
            case "op" -> p.setOp(true);
            case "chat" -> chat(p, a[2]);
            case "move" -> {
                String[] xyz = a[2].split(" ");
                Location to = new Location(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
                // A cancelled move just leaves the player in place, whereas a real server also
                // teleports the player back to the event's from location.
                if (fire(a[1] + " move", new PlayerMoveEvent(p, p.getLocation(), to))) p.teleport(to);
            }
            case "interact" -> fire(a[1] + " interact", new PlayerInteractEvent(p));
            case "drop" -> fire(a[1] + " drop", new PlayerDropItemEvent(p));
            case "pickup" -> fire(a[1] + " pickup", new PlayerAttemptPickupItemEvent(p));
            case "attack" -> fire(a[1] + " attack", new EntityDamageByEntityEvent(p != null ? p : new Entity(), Bukkit.getPlayerExact(a[2])));
            case "tab" -> tab(p, a[2]);
            case "stop" -> stop();
            default -> dispatch(console, line);
        }
    }

    public void tick() { scheduler.tick(); }

    public BukkitScheduler getScheduler() { return scheduler; }

    public PluginManager getPluginManager() { return pluginManager; }

    public Logger getLogger() { return logger; }

    /** Prints one line of output, colour codes stripped. */
    public void print(String line) { out.println(line.replaceAll("\u00a7.", "")); }

    /** The quit event still sees the player online, as on a server. */
    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        players.remove(p.getName().toLowerCase());
        p.setOnline(false);
    }

    private void join(String name) {
        Player p = new Player(name);
        players.put(name.toLowerCase(), p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
    }

    private void chat(Player p, String text) {
        boolean command = text.startsWith("/");
        // Both events fire on the calling thread here, whereas a real server fires
        // AsyncPlayerChatEvent for client chat off the main thread.
        if (!fire(p.getName() + " chat", command ? new PlayerCommandPreprocessEvent(p, text) : new AsyncPlayerChatEvent(p))) return;
        if (command) dispatch(p, text.substring(1));
        else for (Player other : players.values()) other.sendMessage("<" + p.getName() + "> " + text);
    }

    private boolean fire(String action, Event event) {
        pluginManager.callEvent(event);
        print(action + ": " + (event.isCancelled() ? "cancelled" : "allowed"));
        return !event.isCancelled();
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) sender.sendMessage("Unknown command.");
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void tab(Player p, String text) {
        String[] words = text.replaceFirst("^/", "").split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        List<String> offered = command == null ? List.of() : command.tabComplete(p, words[0], Arrays.copyOfRange(words, 1, words.length));
        print("tab: " + String.join(", ", offered));
    }

    private void stop() {
        if (!running) return;
        running = false;
        // Only onDisable runs here. When a Bukkit server disables a plugin, it also cancels that
        // plugin's scheduled tasks and unregisters its listeners, which this stub leaves to the
        // plugin.
        plugin.onDisable();
    }
}
