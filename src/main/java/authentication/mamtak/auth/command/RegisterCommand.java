/*
 * Handles /register from a player by passing the password and its confirmation to
 * AuthService.register; a console sender gets the players-only message instead.
 */
package authentication.mamtak.auth.command;

import authentication.mamtak.auth.service.AuthService;
import authentication.mamtak.auth.util.Msg;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /register <password> <confirm password>. AuthService checks and stores the password.
 */
public class RegisterCommand implements CommandExecutor {

    private final AuthService auth;

    public RegisterCommand(AuthService auth) { this.auth = auth; }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player p)) {
            Msg.send(sender, "messages.players_only");
            return true;
        }
        // Fewer than two arguments returns false, so the sender gets the usage; a third or later
        // argument is ignored.
        if (args.length < 2) return false;
        auth.register(p, args[0], args[1]);
        return true;
    }
}
