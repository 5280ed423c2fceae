/*
 * Pairs a darkness level float with a fade length in ticks: encode writes the float with
 * method_52941 and then the int with method_53002, decode reads them in that same order, and
 * method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 载荷：黑暗更新
 * <p>
 * 包含整体黑暗强度和渐变时间。
 * <p>
 * darknessLevel : 整体黑暗强度
 * fadeTicks     : 渐变持续 ticks 数
 */
public record DarknessUpdateS2CPayload(float darknessLevel, int fadeTicks) implements class_8710 {

    public static final class_8710.class_9154<DarknessUpdateS2CPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("melviria", "darkness_update"));

    public static final class_9139<class_9129, DarknessUpdateS2CPayload> CODEC =
        new class_9139<>() {
            @Override
            public DarknessUpdateS2CPayload decode(class_9129 buf) {
                // The two reads must stay in the order encode writes them; reading the int first
                // would take the darknessLevel bytes as fadeTicks and the fadeTicks bytes as
                // darknessLevel.
                return new DarknessUpdateS2CPayload(buf.readFloat(), buf.readInt());
            }
            @Override
            public void encode(class_9129 buf, DarknessUpdateS2CPayload payload) {
                buf.method_52941(payload.darknessLevel());
                buf.method_53002(payload.fadeTicks());
            }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
