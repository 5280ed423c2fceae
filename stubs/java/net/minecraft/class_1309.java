// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Living entity: health, status effects and fall damage. */
public class class_1309 extends class_1297 {
    private final Map<class_1294, class_1293> effects = new LinkedHashMap<>();
    private float health = 20f;

    public class_1309(class_1299<?> type, class_3218 world) {
        super(type, world);
    }

    public float method_6032() { return health; }
    public float method_6063() { return 20f; }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean method_6016(class_1294 effect) { return effects.remove(effect) != null; }
    public boolean method_6059(class_1294 effect) { return effects.containsKey(effect); }
    public Collection<class_1293> getEffects() { return effects.values(); }

    /** Fall damage: one point per block beyond 3, times the multiplier. */
    public boolean method_5747(float fallDistance, float damageMultiplier) {
        float damage = (float) Math.ceil((fallDistance - 3.0f) * damageMultiplier);
        if (damage <= 0) return false;
        health = Math.max(0f, health - damage);
        return true;
    }

    @Override
    protected void onLanding(float fallDistance) {
        method_5747(fallDistance, 1.0f);
    }

    @Override
    public void tick() {
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) it.remove();
        }
        super.tick();
    }
}
