// Stand-in for the Paper API: a command that plugin.yml declares, with its executor and tab completer.
package org.bukkit.command;

import java.util.List;

public class Command {

    private final String name;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter completer;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() { return name; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) sender.sendMessage(usage.replace("<command>", label));
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer this gives an empty list, whereas Bukkit's PluginCommand falls back to
        // online player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
