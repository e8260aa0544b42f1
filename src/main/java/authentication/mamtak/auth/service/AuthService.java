/*
 * Implements register, login, forced logout and the restricted "not logged in" state on top of
 * PlayerStore, which holds password hashes by UUID, and SessionService, which holds sessions,
 * attempt counts and timeout kicks. A join or forced logout removes the session, schedules a
 * timeout kick and applies blindness and no-collision. A session is added only by a successful
 * login, which also cancels the timeout, resets attempts and clears those effects. Registration
 * stores a hash but leaves the player logged out, so login is always a separate step.
 */
package authentication.mamtak.auth.service;

import authentication.mamtak.auth.storage.PlayerStore;
import authentication.mamtak.auth.util.Msg;
import authentication.mamtak.auth.util.Passwords;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class AuthService {

    private final JavaPlugin plugin;
    private final PlayerStore store;
    private final SessionService sessions;

    public AuthService(JavaPlugin plugin, PlayerStore store, SessionService sessions) {
        this.plugin = plugin;
        this.store = store;
        this.sessions = sessions;
    }

    public boolean isRegistered(Player p) {
        return store.isRegistered(p.getUniqueId());
    }

    public boolean isLoggedIn(Player p) {
        return sessions.isLoggedIn(p.getUniqueId());
    }

    public void onJoin(Player p) {
        // The session is removed and the timeout scheduled at once, so the blocking listeners act
        // from the moment of joining.
        sessions.setLoggedIn(p, false);
        sessions.scheduleTimeoutKick(p);

        // Apply restrictions (blindness + no collision) 2 ticks after join
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!p.isOnline()) return;
            if (!isLoggedIn(p)) {
                applyAuthState(p);

                if (isRegistered(p)) {
                    Msg.send(p, "messages.must_login");
                } else {
                    Msg.send(p, "messages.must_register");
                }
            }
        }, 2L);
    }

    /**
     * Checks run in order: already registered, shorter than settings.min_password_length (default
     * 6), then mismatch with the confirmation; each failure sends its message, reapplies
     * restrictions and returns false. For example, with a minimum of 6, a 5-character password
     * fails the second check even if the confirmation matches.
     */
    public boolean register(Player p, String password, String confirmPassword) {
        if (isRegistered(p)) {
            Msg.send(p, "messages.already_registered");
            applyAuthState(p);
            return false;
        }

        int min = plugin.getConfig().getInt("settings.min_password_length", 6);
        if (password.length() < min) {
            Msg.send(p, "messages.password_too_short", "min", String.valueOf(min));
            applyAuthState(p);
            return false;
        }

        if (!password.equals(confirmPassword)) {
            Msg.send(p, "messages.passwords_no_match");
            applyAuthState(p);
            return false;
        }

        store.setHash(p.getUniqueId(), Passwords.hash(password.toCharArray()));
        Msg.send(p, "messages.registered");

        // Keep them in "not logged in" state until /login
        applyAuthState(p);
        return true;
    }

    public boolean login(Player p, String password) {
        if (!isRegistered(p)) {
            Msg.send(p, "messages.must_register");
            applyAuthState(p);
            return false;
        }
        // An already logged-in player is turned away before any hash check, so no attempt is
        // counted.
        if (isLoggedIn(p)) {
            Msg.send(p, "messages.already_logged_in");
            return false;
        }

        String hash = store.getHash(p.getUniqueId());
        boolean ok = Passwords.verify(password.toCharArray(), hash);

        // With max 5, failures one to four reapply restrictions, and the fifth returns 5, which
        // meets 5 and kicks; a max of 0 or less never kicks. Counts persist until a successful
        // login or quit.
        int max = plugin.getConfig().getInt("settings.max_login_attempts", 5);
        if (!ok) {
            int attempts = sessions.addAttempt(p.getUniqueId());
            Msg.send(p, "messages.wrong_password", "attempts", String.valueOf(attempts), "max", String.valueOf(max));

            if (max > 0 && attempts >= max) {
                p.kickPlayer(Msg.c(plugin.getConfig().getString("messages.kicked_attempts", "&cToo many wrong attempts.")));
            } else {
                // still not logged in -> reapply restrictions
                applyAuthState(p);
            }
            return false;
        }

        // setLoggedIn(true) also resets the attempt count and cancels the pending timeout kick.
        sessions.setLoggedIn(p, true);

        // Restore normal state (remove blindness; restore collision)
        clearAuthState(p);

        Msg.send(p, "messages.logged_in");
        return true;
    }

    public void forceLogout(Player p) {
        sessions.setLoggedIn(p, false);
        sessions.scheduleTimeoutKick(p);

        // Put them back into the "not logged in" state
        applyAuthState(p);

        if (isRegistered(p)) {
            Msg.send(p, "messages.must_login");
        } else {
            Msg.send(p, "messages.must_register");
        }
    }

    public void applyAuthState(Player p) {
        // Blindness until login (config controlled)
        if (plugin.getConfig().getBoolean("settings.blindness_until_auth", true)) {
            // 20 * 60 * 60 is 72000 ticks, one hour at 20 ticks per second; each reapply starts
            // the hour again, with particles, ambient flag and icon all off.
            PotionEffect eff = new PotionEffect(PotionEffectType.BLINDNESS, 20 * 60 * 60, 1, false, false, false);
            // Force overwrite of an existing blindness effect
            p.addPotionEffect(eff, true);
        }

        // No collision until login (config controlled)
        if (plugin.getConfig().getBoolean("settings.no_collision_until_auth", true)) {
            p.setCollidable(false);
        }
    }

    public void clearAuthState(Player p) {
    p.removePotionEffect(PotionEffectType.BLINDNESS);

    // Blindness is removed whatever the blindness setting, while collision is restored only when
    // settings.no_collision_until_auth is on, the same condition under which applyAuthState turned
    // it off.
    if (plugin.getConfig().getBoolean("settings.no_collision_until_auth", true)) {
        p.setCollidable(true);
    }
}

    public void clearEffects(Player p) {
        clearAuthState(p);
    }

    // Admin helper
    public void setPassword(Player p, String newPassword) {
        // Overwrites the stored hash without touching the session; resetpw logs the player out
        // right after calling this.
        store.setHash(p.getUniqueId(), Passwords.hash(newPassword.toCharArray()));
    }
}
