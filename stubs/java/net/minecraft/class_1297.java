// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;

import org.joml.Vector3d;

/** Entity: position, velocity and plain physics over the flat world's ground. */
public class class_1297 {
    private static final double GRAVITY = 0.08;

    private final class_1299<?> type;
    protected class_3218 world;
    protected double x, y, z;
    private float yaw, pitch;
    public final Vector3d velocity = new Vector3d();
    /** Velocity changed by the server, to be sent to the client. */
    public boolean field_6037;
    /** Age in ticks. */
    public int field_6012;
    /** Distance fallen since last on the ground. */
    public float field_6017;
    private final Set<String> tags = new LinkedHashSet<>();
    private class_2561 customName;
    private boolean customNameVisible, glowing, invisible, noGravity, persistent, removed;

    public class_1297(class_1299<?> type, class_3218 world) {
        this.type = type;
        this.world = world;
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public class_2338 method_24515() { return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public class_2561 method_5477() {
        return customName != null ? customName : class_2561.method_43470(type.toString());
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5762(double dx, double dy, double dz) { velocity.add(dx, dy, dz); }
    public void method_18800(double vx, double vy, double vz) { velocity.set(vx, vy, vz); }

    /**
     * The flags and resetCamera are ignored here, so the coordinates are always absolute, unlike
     * Minecraft, where the flags make them relative.
     */
    public boolean method_48105(class_3218 world, double x, double y, double z, Set<?> flags, float yaw, float pitch, boolean resetCamera) {
        this.world = world;
        method_5808(x, y, z, yaw, pitch);
        field_6017 = 0;
        return true;
    }

    public void method_5665(class_2561 name) { customName = name; }
    public void method_5880(boolean visible) { customNameVisible = visible; }
    public void method_5834(boolean glowing) { this.glowing = glowing; }
    public void method_5660(boolean invisible) { this.invisible = invisible; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public void method_5971() { persistent = true; }
    public boolean method_5780(String tag) { return tags.add(tag); }
    public Set<String> method_5752() { return tags; }
    /**
     * This stub only sets a flag, while Minecraft's discard also takes the entity out of its
     * world.
     */
    public void method_31472() { removed = true; }

    public boolean isInvisible() { return invisible; }
    public boolean isGlowing() { return glowing; }
    public boolean isCustomNameVisible() { return customNameVisible; }
    public boolean isPersistent() { return persistent; }
    public boolean isRemoved() { return removed; }
    public class_1299<?> getType() { return type; }

    /** One tick: age, then move by the velocity, fall under gravity and land on the ground. */
    public void tick() {
        field_6012++;
        x += velocity.x;
        y += velocity.y;
        z += velocity.z;
        // This stub lands the entity on the heightmap top of its column with no block collision,
        // unlike Minecraft's movement, which collides with blocks.
        int ground = world.method_8624(class_2902.class_2903.field_13202, (int) Math.floor(x), (int) Math.floor(z));
        if (y <= ground) {
            y = ground;
            if (field_6017 > 0) onLanding(field_6017);
            field_6017 = 0;
            velocity.y = 0;
            velocity.x *= 0.6;
            velocity.z *= 0.6;
        } else {
            if (velocity.y < 0) field_6017 -= (float) velocity.y;
            if (!noGravity) velocity.y -= GRAVITY;
            velocity.mul(0.91, 0.98, 0.91);
        }
    }

    /** Called when the entity lands after falling the given distance. */
    protected void onLanding(float fallDistance) {
    }
}
