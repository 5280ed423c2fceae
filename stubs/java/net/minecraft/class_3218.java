// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Server world: a flat world (bedrock at 0, dirt, grass at 3, a glass block on every fourth
 * column pair), its entities, time and weather.
 */
public class class_3218 extends class_1937 {
    private static final int BOTTOM_Y = 0;

    private final class_5321<class_1937> key;
    private final Map<class_2338, class_2680> changed = new ConcurrentHashMap<>();
    private int highestChangedY = BOTTOM_Y;
    private final List<class_1297> entities = new CopyOnWriteArrayList<>();
    private long time;
    private long timeOfDay;
    private boolean raining, thundering;
    private int blocksBroken, particles;

    public class_3218(class_5321<class_1937> key) {
        this.key = key;
    }

    public class_5321<class_1937> method_27983() { return key; }

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = changed.get(pos);
        return state != null ? state : generated(pos);
    }

    private static class_2680 generated(class_2338 pos) {
        int y = pos.y();
        if (y == BOTTOM_Y) return class_2246.field_9987;
        if (y == 1 || y == 2) return class_2246.field_10566;
        if (y == 3) return class_2246.field_10219;
        if (y == 4 && Math.floorMod(pos.x(), 4) == 2 && Math.floorMod(pos.z(), 4) == 2) return class_2246.field_10033;
        return class_2246.field_10124;
    }

    public void setBlockState(class_2338 pos, class_2680 state) {
        changed.put(pos, state);
        highestChangedY = Math.max(highestChangedY, pos.y());
    }

    /** The y just above the highest non-air block of the column. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        // The heightmap type is ignored, unlike the game, which keeps a separate heightmap per
        // type.
        for (int y = Math.max(4, highestChangedY); y >= BOTTOM_Y; y--) {
            if (!method_8320(new class_2338(x, y, z)).method_26215()) return y + 1;
        }
        return BOTTOM_Y;
    }

    public int method_31607() { return BOTTOM_Y; }

    /**
     * Ignores the drop flag, so nothing drops; the game drops the block's items when it is true.
     */
    public boolean method_22352(class_2338 pos, boolean drop) {
        if (method_8320(pos).method_26215()) return false;
        setBlockState(pos, class_2246.field_10124);
        blocksBroken++;
        return true;
    }

    public long method_8510() { return time; }
    public long method_8532() { return timeOfDay; }
    public void method_29199(long timeOfDay) { this.timeOfDay = timeOfDay; }
    public boolean method_8419() { return raining; }
    public boolean method_8546() { return thundering; }
    public class_1267 method_8407() { return class_1267.field_5802; }

    /**
     * Both durations are ignored; the game stores them as clear and rain times.
     */
    public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    /**
     * Returns count, where the game returns how many players the particles were sent to.
     */
    public int method_65096(class_2398 particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        particles += count;
        return count;
    }

    public boolean method_8649(class_1297 entity) {
        entity.world = this;
        return entities.add(entity);
    }

    public void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }

    public Iterable<class_1297> method_27909() {
        return entities;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p) players.add(p);
        return players;
    }

    public int getBlocksBroken() { return blocksBroken; }
    public int getParticles() { return particles; }

    /** Time runs on, then every entity ticks; discarded entities leave the world. */
    public void tick() {
        time++;
        timeOfDay++;
        for (class_1297 entity : entities) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(class_1297::isRemoved);
    }
}
