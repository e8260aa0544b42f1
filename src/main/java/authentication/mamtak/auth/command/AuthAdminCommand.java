/*
 * Handles the admin subcommands reload, forcelogout, unregister and resetpw. Every path first
 * requires the auth.admin permission. Each subcommand that targets a player looks that player up
 * by exact online name, and does nothing, still returning true, when the player is not online.
 * Returning false for missing arguments or an unknown subcommand lets Bukkit show the command's
 * usage text.
 */
package authentication.mamtak.auth.command;

import authentication.mamtak.auth.service.AuthService;
import authentication.mamtak.auth.service.SessionService;
import authentication.mamtak.auth.storage.PlayerStore;
import authentication.mamtak.auth.util.Msg;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class AuthAdminCommand implements CommandExecutor {

    private final JavaPlugin plugin;
    private final AuthService auth;
    private final PlayerStore store;
    private final SessionService sessions;

    public AuthAdminCommand(JavaPlugin plugin, AuthService auth, PlayerStore store, SessionService sessions) {
        this.plugin = plugin;
        this.auth = auth;
        this.store = store;
        this.sessions = sessions;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // The permission check runs before any argument parsing, so a sender without auth.admin
        // gets the no-permission message even for malformed input.
        if (!sender.hasPermission("auth.admin")) {
            Msg.send(sender, "messages.no_permission");
            return true;
        }
        if (args.length == 0) return false;

        switch (args[0].toLowerCase()) {
            case "reload" -> {
                // Only the config is reread here; AuthService, SessionService and the listeners
                // read config values on each call, so new settings apply at their next check.
                plugin.reloadConfig();
                Msg.send(sender, "messages.admin_reload");
                return true;
            }
            case "forcelogout" -> {
                if (args.length < 2) return false;
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) return true;
                auth.forceLogout(target);
                Msg.send(sender, "messages.admin_done");
                return true;
            }
            case "unregister" -> {
                if (args.length < 2) return false;
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) return true;
                // The stored hash is removed, the session is dropped and a fresh timeout kick is
                // scheduled, then restrictions are reapplied, leaving the player as if newly
                // joined and unregistered; unlike forceLogout, no prompt is sent to the player
                // here.
                store.unregister(target.getUniqueId());
                sessions.setLoggedIn(target, false);
                sessions.scheduleTimeoutKick(target);
                auth.applyAuthState(target);
                Msg.send(sender, "messages.admin_done");
                return true;
            }
            case "resetpw" -> {
                if (args.length < 3) return false;
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) return true;
                // setPassword applies no minimum-length rule; forceLogout then ends any current
                // session, so the player must log in again with the new password.
                auth.setPassword(target, args[2]);
                auth.forceLogout(target);
                Msg.send(sender, "messages.admin_resetpw_done", "player", target.getName());
                return true;
            }
            default -> {
                return false;
            }
        }
    }
}
