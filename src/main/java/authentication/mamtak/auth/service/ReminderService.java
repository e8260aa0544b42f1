/*
 * Runs one repeating task every 20 ticks that reminds each online player without a session to log
 * in or to register, depending on whether a hash is stored. Per-player due times in nextSendAt
 * space these reminders a random whole number of seconds apart. When a player logs in, that entry
 * is removed, so a later logout reminds on the next run.
 */
package authentication.mamtak.auth.service;

import authentication.mamtak.auth.util.Msg;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class ReminderService {

    private final JavaPlugin plugin;
    private final AuthService auth;

    private final Random rng = new Random();
    private final Map<UUID, Long> nextSendAt = new ConcurrentHashMap<>();
    /**
     * -1 means no timer is running; start returns early when a timer exists, and stop resets the
     * field so start can run again.
     */
    private int taskId = -1;

    public ReminderService(JavaPlugin plugin, AuthService auth) {
        this.plugin = plugin;
        this.auth = auth;
    }

    public void start() {
        if (taskId != -1) return;

        // run every second, schedule random reminders
        taskId = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            long now = System.currentTimeMillis();

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (!p.isOnline()) continue;

                // stop spam for logged-in
                if (auth.isLoggedIn(p)) {
                    nextSendAt.remove(p.getUniqueId());
                    continue;
                }

                // A missing entry defaults to 0, so a player without a session is reminded at the
                // first run where no due time is set.
                long due = nextSendAt.getOrDefault(p.getUniqueId(), 0L);
                if (now < due) continue;

                if (auth.isRegistered(p)) {
                    p.sendMessage(Msg.c(plugin.getConfig().getString("messages.prefix","") + plugin.getConfig().getString("messages.reminder_login", "&c/login [password]")));
                } else {
                    p.sendMessage(Msg.c(plugin.getConfig().getString("messages.prefix","") + plugin.getConfig().getString("messages.reminder_register", "&c/register [password] [confirm password]")));
                }

                int min = plugin.getConfig().getInt("settings.reminder_min_seconds", 5);
                int max = plugin.getConfig().getInt("settings.reminder_max_seconds", 8);
                if (max < min) max = min;
                // With min 5 and max 8, nextInt(4) gives 0 to 3 and wait is 5 to 8 seconds; if max
                // < min, max becomes min, the bound is 1 and wait is exactly min. Because runs
                // happen once per second, a reminder goes out at the first run on or after the due
                // time.
                int wait = min + rng.nextInt(max - min + 1);

                nextSendAt.put(p.getUniqueId(), now + wait * 1000L);
            }
        }, 20L, 20L).getTaskId();
    }

    public void stop() {
        if (taskId != -1) Bukkit.getScheduler().cancelTask(taskId);
        taskId = -1;
        nextSendAt.clear();
    }
}
