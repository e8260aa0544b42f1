// Stand-in for the Paper API: a player on the stand-in server, who prints what happens to him.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements CommandSender {

    private final String name;
    private final Set<PotionEffectType> effects = EnumSet.noneOf(PotionEffectType.class);
    private boolean online = true;
    private boolean op;
    private boolean collidable = true;
    private Location location = new Location(0, 64, 0);

    public Player(String name) { this.name = name; }

    public String getName() { return name; }

    /** As on an offline-mode server, the name alone gives the UUID. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public void setOp(boolean op) { this.op = op; }

    public Location getLocation() { return location; }

    public void teleport(Location to) { location = to; }

    @Override
    public boolean hasPermission(String permission) { return op; }

    @Override
    public void sendMessage(String message) { Bukkit.getServer().print("[" + name + "] " + message); }

    public void kickPlayer(String reason) {
        Bukkit.getServer().print(name + " kicked: " + reason);
        Bukkit.getServer().quit(this);
    }

    /**
     * The force flag is ignored and true is always returned here, unlike Paper, whose result tells
     * whether the effect was added.
     */
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        if (effects.add(effect.getType())) Bukkit.getServer().print(name + " " + effect.getType() + ": on");
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        if (effects.remove(type)) Bukkit.getServer().print(name + " " + type + ": off");
    }

    public void setCollidable(boolean collidable) {
        if (this.collidable != collidable) Bukkit.getServer().print(name + " collidable: " + collidable);
        this.collidable = collidable;
    }
}
