// Stand-in for the Paper API: static access to the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Collection<? extends Player> getOnlinePlayers() { return List.copyOf(server.players.values()); }

    /** Matches a whole online name, ignoring case, or gives null. */
    public static Player getPlayerExact(String name) { return server.players.get(name.toLowerCase()); }
}
