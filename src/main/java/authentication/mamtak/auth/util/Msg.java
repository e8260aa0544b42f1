package authentication.mamtak.auth.util;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Sends the configured messages. Each send reads the config again, so a reload applies at once.
 */
public final class Msg {

    private static JavaPlugin plugin;

    private Msg() {}

    public static void init(JavaPlugin p) { plugin = p; }

    /**
     * Sends the prefix and the message at path, each "{name}" replaced by the value that follows
     * its name in vars.
     */
    public static void send(CommandSender to, String path, String... vars) {
        String text = plugin.getConfig().getString("messages.prefix", "") + plugin.getConfig().getString(path, path);
        for (int i = 0; i + 1 < vars.length; i += 2) {
            text = text.replace("{" + vars[i] + "}", vars[i + 1]);
        }
        to.sendMessage(c(text));
    }

    public static String c(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
