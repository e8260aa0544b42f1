/*
 * Keeps the in-memory authentication state for each UUID: the set of logged-in players, the
 * failed-attempt counts and the scheduler task id of each pending timeout kick. The collections
 * are concurrent, and isLoggedIn is also reached from the async chat handler. Nothing here is
 * written to disk, so a new instance starts with nobody logged in.
 */
package authentication.mamtak.auth.service;

import authentication.mamtak.auth.util.Msg;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class SessionService {

    private final JavaPlugin plugin;
    private final Set<UUID> loggedIn = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Integer> attempts = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> timeoutTask = new ConcurrentHashMap<>();

    public SessionService(JavaPlugin plugin) { this.plugin = plugin; }

    public boolean isLoggedIn(UUID uuid) {
        return loggedIn.contains(uuid);
    }

    public void setLoggedIn(Player p, boolean value) {
        UUID id = p.getUniqueId();
        // Logging in clears attempts and cancels the kick; logging out keeps the attempt count,
        // and the callers shown schedule a new timeout themselves.
        if (value) {
            loggedIn.add(id);
            attempts.remove(id);
            cancelTimeout(id);
        } else {
            loggedIn.remove(id);
        }
    }

    public int addAttempt(UUID uuid) {
        // merge stores 1 for a new UUID and adds 1 afterwards, returning the new total, so the
        // third failure returns 3.
        return attempts.merge(uuid, 1, Integer::sum);
    }

    public int getAttempts(UUID uuid) {
        return attempts.getOrDefault(uuid, 0);
    }

    public void scheduleTimeoutKick(Player p) {
        UUID id = p.getUniqueId();
        // Cancelling first keeps at most one timeout task per player; a value of 0 or below
        // schedules none, and 60 seconds becomes 1200 ticks.
        cancelTimeout(id);

        int seconds = plugin.getConfig().getInt("settings.login_timeout_seconds", 60);
        if (seconds <= 0) return;

        int taskId = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // When the task runs it kicks the player only if the player is still online and still
            // without a session.
            if (p.isOnline() && !isLoggedIn(id)) {
                p.kickPlayer(Msg.c(plugin.getConfig().getString("messages.kicked_timeout", "&cYou took too long to login.")));
            }
        }, seconds * 20L).getTaskId();

        timeoutTask.put(id, taskId);
    }

    public void cancelTimeout(UUID uuid) {
        Integer taskId = timeoutTask.remove(uuid);
        if (taskId != null) Bukkit.getScheduler().cancelTask(taskId);
    }

    public void clear(UUID uuid) {
        loggedIn.remove(uuid);
        attempts.remove(uuid);
        cancelTimeout(uuid);
    }

    public void shutdown() {
        // Only timeout tasks are cancelled; the session set and attempt counts are left as they
        // are.
        for (Integer id : timeoutTask.values()) Bukkit.getScheduler().cancelTask(id);
        timeoutTask.clear();
    }
}
