// Stand-in for Minecraft (not served by any registry here); not the real game.
package net.minecraft;

/** Camera: follows the focused entity's rotation. */
public class class_4184 {
    private float field_18718;
    private float field_18717;

    public void method_19321(class_1297 focused) {
        method_19325(focused.method_36454(), focused.method_36455());
    }

    protected void method_19325(float yaw, float pitch) {
        this.field_18718 = yaw;
        this.field_18717 = pitch;
    }

    public float getYaw() { return field_18718; }
    public float getPitch() { return field_18717; }
}
