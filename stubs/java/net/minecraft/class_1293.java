// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** A status effect on an entity, counting down each tick. */
public class class_1293 {
    private final class_1294 effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_1294 effect, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1294 getEffect() { return effect; }
    public int getDuration() { return duration; }

    /** Counts one tick down; false once the effect has run out. */
    boolean tick() {
        return --duration > 0;
    }

    @Override
    public String toString() {
        return effect + " " + amplifier + " (" + duration + " ticks)";
    }
}
