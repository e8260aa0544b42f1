/*
 * Reads players.yml once, when constructed, and serves every lookup from that copy in memory. Each
 * write goes through setHash, which saves the whole file at once.
 */
package authentication.mamtak.auth.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Keeps each player's password hash by UUID in players.yml, written on every change so that it
 * survives a restart.
 */
public class PlayerStore {

    private final File file;
    private final YamlConfiguration data;

    public PlayerStore(JavaPlugin plugin) {
        file = new File(plugin.getDataFolder(), "players.yml");
        data = YamlConfiguration.loadConfiguration(file);
    }

    public boolean isRegistered(UUID uuid) {
        // Any stored value counts as registered, whether or not it is a readable hash.
        return getHash(uuid) != null;
    }

    public String getHash(UUID uuid) {
        return data.getString(uuid.toString());
    }

    public void setHash(UUID uuid, String hash) {
        data.set(uuid.toString(), hash);
        try {
            data.save(file);
        } catch (IOException e) {
            // When the save fails, the caller gets an UncheckedIOException, but the value in
            // memory has already changed.
            throw new UncheckedIOException(e);
        }
    }

    public void unregister(UUID uuid) {
        // Setting null removes the UUID key, so getHash gives null again and the player counts as
        // unregistered.
        setHash(uuid, null);
    }
}
