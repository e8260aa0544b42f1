// Stand-in for the Paper API: the potion effects that the plugin names.
package org.bukkit.potion;

public enum PotionEffectType {
    BLINDNESS;

    @Override
    public String toString() { return name().toLowerCase(); }
}
