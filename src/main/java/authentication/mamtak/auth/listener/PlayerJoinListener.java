/*
 * Passes each join event to AuthService.onJoin, which removes any session, schedules the timeout
 * kick and applies restrictions two ticks later.
 */
package authentication.mamtak.auth.listener;

import authentication.mamtak.auth.service.AuthService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerJoinListener implements Listener {

    private final AuthService auth;

    public PlayerJoinListener(AuthService auth) { this.auth = auth; }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        auth.onJoin(e.getPlayer());
    }
}
