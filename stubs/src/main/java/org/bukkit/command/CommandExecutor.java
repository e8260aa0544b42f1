// Stand-in for the Paper API: runs a command; false makes the sender get the command's usage.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
