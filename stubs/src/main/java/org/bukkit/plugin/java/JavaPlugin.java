// Stand-in for the Paper API: the base of a plugin's main class, with its data folder and config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {

    private YamlConfiguration config;

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() { return Bukkit.getServer(); }

    public Logger getLogger() { return getServer().getLogger(); }

    public File getDataFolder() { return getServer().pluginFolder; }

    public Command getCommand(String name) { return getServer().commands.get(name); }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(configFile()); }

    /** Copies the config.yml bundled with the plugin, only when the data folder has none. */
    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        getDataFolder().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File configFile() { return new File(getDataFolder(), "config.yml"); }
}
