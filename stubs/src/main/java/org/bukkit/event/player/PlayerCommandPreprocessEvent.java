// Stand-in for the Paper API: a player sends a command line, before it is run.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerCommandPreprocessEvent extends PlayerEvent {

    private final String message;

    public PlayerCommandPreprocessEvent(Player player, String message) {
        super(player);
        this.message = message;
    }

    /** The whole line, with its leading slash. */
    public String getMessage() { return message; }
}
