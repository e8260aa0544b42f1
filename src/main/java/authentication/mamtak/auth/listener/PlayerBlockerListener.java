/*
 * Cancels movement into another block, chat, commands outside an allow list, interaction, drops
 * and pickups for online players who have no session. It follows the same rules as
 * PlayerAuthBlockerListener, with these differences: freezing always applies and has no config
 * switch, there is no damage handling, and the allow list comes from
 * settings.block_commands_before_login.
 */
package authentication.mamtak.auth.listener;

import authentication.mamtak.auth.service.AuthService;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class PlayerBlockerListener implements Listener {

    private final JavaPlugin plugin;
    private final AuthService auth;

    public PlayerBlockerListener(JavaPlugin plugin, AuthService auth) {
        this.plugin = plugin;
        this.auth = auth;
    }

    /**
     * Blocked means online and not in the session set, the same test AuthService.isLoggedIn backs.
     */
    private boolean blocked(Player p) {
        return p.isOnline() && !auth.isLoggedIn(p);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        if (!blocked(p)) return;
        // Only a change of block coordinates is cancelled, so head rotation and small shifts
        // inside one block still pass.
        if (e.getFrom().getBlockX() != e.getTo().getBlockX() ||
            e.getFrom().getBlockY() != e.getTo().getBlockY() ||
            e.getFrom().getBlockZ() != e.getTo().getBlockZ()) {
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        if (blocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent e) {
        Player p = e.getPlayer();
        if (!blocked(p)) return;

        String msg = e.getMessage().substring(1).trim(); // remove leading '/'
        String base = msg.split("\\s+")[0].toLowerCase();

        // Entries of this list are the commands let through; a missing or empty list cancels every
        // command.
        List<String> allowed = plugin.getConfig().getStringList("settings.block_commands_before_login");
        // Matching ignores case, so "/LOGIN pw" and an entry "login" match.
        if (allowed.stream().anyMatch(a -> a.equalsIgnoreCase(base))) return; // allowed
        e.setCancelled(true);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {
        if (blocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent e) {
        if (blocked(e.getPlayer())) e.setCancelled(true);
    }

    @EventHandler
    public void onPickup(PlayerAttemptPickupItemEvent e) {
        if (blocked(e.getPlayer())) e.setCancelled(true);
    }
}
