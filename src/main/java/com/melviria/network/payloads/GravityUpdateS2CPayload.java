/*
 * Carries six floats as one payload, a vector x, y, z, then a strength and two tilt values: encode
 * writes each with method_52941 in component order, decode reads six floats back in that same
 * order, and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 载荷：重力更新
 * <p>
 * 包含重力向量 (x, y, z)、重力强度以及倾斜增益 (tiltRoll, tiltPitch)。
 */
public record GravityUpdateS2CPayload(
    float x,         // 重力 X 分量
    float y,         // 重力 Y 分量
    float z,         // 重力 Z 分量
    float strength,  // 重力强度
    float tiltRoll,  // 倾斜增益（左右翻转）
    float tiltPitch  // 倾斜增益（前后翻转）
) implements class_8710 {

    public static final class_8710.class_9154<GravityUpdateS2CPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("melviria", "gravity_update"));

    public static final class_9139<class_9129, GravityUpdateS2CPayload> CODEC =
        new class_9139<>() {
            @Override
            public GravityUpdateS2CPayload decode(class_9129 buf) {
                // The six readFloat calls run left to right and map by position onto x, y, z,
                // strength, tiltRoll and tiltPitch; since every field is a float, reordering
                // either list would swap values silently rather than fail.
                return new GravityUpdateS2CPayload(
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readFloat()
                );
            }
            @Override
            public void encode(class_9129 buf, GravityUpdateS2CPayload p) {
                // Write order must match the order decode reads in; writing z before y, for
                // example, would hand the receiver y and z exchanged.
                buf.method_52941(p.x());
                buf.method_52941(p.y());
                buf.method_52941(p.z());
                buf.method_52941(p.strength());
                buf.method_52941(p.tiltRoll());
                buf.method_52941(p.tiltPitch());
            }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
