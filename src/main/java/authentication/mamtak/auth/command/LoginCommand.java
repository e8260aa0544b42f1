/*
 * Handles /login from a player by passing the first argument to AuthService.login; a console
 * sender gets the players-only message instead.
 */
package authentication.mamtak.auth.command;

import authentication.mamtak.auth.service.AuthService;
import authentication.mamtak.auth.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /login <password>. AuthService checks the password and counts failed attempts.
 */
public class LoginCommand implements CommandExecutor {

    private final AuthService auth;

    public LoginCommand(AuthService auth) { this.auth = auth; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            Msg.send(sender, "messages.players_only");
            return true;
        }
        // Returning false with no argument makes the server send the usage declared for the
        // command; any argument after the first is ignored.
        if (args.length < 1) return false;
        auth.login(p, args[0]);
        return true;
    }
}
