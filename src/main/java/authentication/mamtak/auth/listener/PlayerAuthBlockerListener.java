/*
 * Cancels a player's actions while that player is online but has no session. It cancels movement
 * into another block when settings.freeze_until_auth is on (default true), chat, commands outside
 * the configured allow list, interaction, item drops and pickups, and player-on-player damage in
 * either direction. Every handler asks AuthService.isLoggedIn on each event, so the restrictions
 * lift as soon as a login adds the session.
 */
package authentication.mamtak.auth.listener;

import authentication.mamtak.auth.service.AuthService;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerAuthBlockerListener implements Listener {

    private final JavaPlugin plugin;
    private final AuthService auth;

    public PlayerAuthBlockerListener(JavaPlugin plugin, AuthService auth) {
        this.plugin = plugin;
        this.auth = auth;
    }

    /**
     * A player counts as blocked only while online and absent from the session set.
     */
    private boolean isBlocked(Player p) {
        return p.isOnline() && !auth.isLoggedIn(p);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (!isBlocked(p)) return;
        // The setting is read on every move event, so a config reload changes freezing without
        // registering the listener again.
        if (!plugin.getConfig().getBoolean("settings.freeze_until_auth", true)) return;

        // Prevent position change only; rotating is still allowed
        if (e.getFrom().getBlockX() != e.getTo().getBlockX()
                || e.getFrom().getBlockY() != e.getTo().getBlockY()
                || e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
            // For example, moving from x 10.2 to 10.8 stays in block 10 and is allowed, while 10.8
            // to 11.1 enters block 11 and is cancelled.
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        // AsyncPlayerChatEvent can fire off the main thread; the login check reads a concurrent
        // set in SessionService.
        if (isBlocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
public void onCommand(PlayerCommandPreprocessEvent e) {
    Player p = e.getPlayer();
    if (!isBlocked(p)) return;

    // For example, "/Login  secret" gives msg "Login  secret" and base "login"; a bare "/" gives
    // an empty base.
    String msg = e.getMessage().substring(1).trim(); // remove leading '/'
    String base = msg.split("\\s+")[0].toLowerCase();

    // getStringList returns an empty list for a missing key, which blocks every command, including
    // login and register, for players without a session.
    List<String> allowed = plugin.getConfig().getStringList("settings.allow_commands_before_auth");
    boolean ok = allowed.stream().anyMatch(a -> a.equalsIgnoreCase(base));

    // Whitelist only: block everything not allowed
    if (!ok) e.setCancelled(true);
}

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (isBlocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        if (isBlocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onPickup(PlayerAttemptPickupItemEvent e) {
        if (isBlocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        // Prevent blocked players from attacking or getting attacked by players
        if (e.getDamager() instanceof Player damager) {
            // A blocked attacker is stopped first; otherwise a hit on a blocked victim is also
            // cancelled, while damage from a non-player damager is left alone.
            if (isBlocked(damager)) {
                e.setCancelled(true);
                return;
            }
            if (e.getEntity() instanceof Player victim && isBlocked(victim)) {
                e.setCancelled(true);
            }
        }
    }
}
