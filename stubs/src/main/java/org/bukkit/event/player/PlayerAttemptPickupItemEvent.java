// Stand-in for the Paper API: a player tries to pick up an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerAttemptPickupItemEvent extends PlayerEvent {

    public PlayerAttemptPickupItemEvent(Player player) { super(player); }
}
