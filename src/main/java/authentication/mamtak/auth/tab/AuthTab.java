package authentication.mamtak.auth.tab;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Completes the /auth subcommands and the online names they take. /login and /register get
 * nothing, so no password or name is ever offered there.
 */
public class AuthTab implements TabCompleter {

    private static final List<String> SUBCOMMANDS = List.of("reload", "forcelogout", "unregister", "resetpw");

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {
        if (!cmd.getName().equalsIgnoreCase("auth")) return List.of();
        if (args.length == 1) return startingWith(SUBCOMMANDS, args[0]);
        // Every subcommand but reload takes a player name second.
        if (args.length == 2 && SUBCOMMANDS.indexOf(args[0].toLowerCase()) > 0) {
            return startingWith(Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), args[1]);
        }
        return List.of();
    }

    private static List<String> startingWith(List<String> options, String typed) {
        return options.stream().filter(o -> o.toLowerCase().startsWith(typed.toLowerCase())).toList();
    }
}
