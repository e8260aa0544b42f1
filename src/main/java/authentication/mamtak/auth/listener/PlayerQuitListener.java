/*
 * On quit, drops the player's session, failed-attempt count and pending timeout kick, then removes
 * blindness and restores collision so the restrictions are not left on the player.
 */
package authentication.mamtak.auth.listener;

import authentication.mamtak.auth.service.AuthService;
import authentication.mamtak.auth.service.SessionService;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {

    private final SessionService sessions;
    private final AuthService auth;

    public PlayerQuitListener(SessionService sessions, AuthService auth) {
        this.sessions = sessions;
        this.auth = auth;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        // Clearing attempts here means a rejoining player starts with a fresh attempt count.
        sessions.clear(e.getPlayer().getUniqueId());
        auth.clearEffects(e.getPlayer());
    }
}
