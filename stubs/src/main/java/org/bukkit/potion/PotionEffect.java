// Stand-in for the Paper API: a potion effect; the stand-in server keeps only its type.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        this.type = type;
    }

    public PotionEffectType getType() { return type; }
}
