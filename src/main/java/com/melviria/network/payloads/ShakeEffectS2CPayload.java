/*
 * Pairs a shake intensity float with a duration int: encode writes the float with method_52941 and
 * then the int with method_53002, decode reads them in that order, and method_56479 returns the
 * static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 震动特效载荷。
 *
 * @param intensity     震动强度
 * @param durationTicks 震动持续时间（游戏刻）
 */
public record ShakeEffectS2CPayload(float intensity, int durationTicks) implements class_8710 {

    public static final class_8710.class_9154<ShakeEffectS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "shake_effect"));

    public static final class_9139<class_9129, ShakeEffectS2CPayload> CODEC =
            new class_9139<>() {
                @Override
                public ShakeEffectS2CPayload decode(class_9129 buf) {
                    // Arguments are evaluated left to right: the float first, then the int,
                    // mirroring encode.
                    return new ShakeEffectS2CPayload(buf.readFloat(), buf.readInt());
                }

                @Override
                public void encode(class_9129 buf, ShakeEffectS2CPayload payload) {
                    // The float has to go first; writing durationTicks first would make decode
                    // read its bytes as intensity and the intensity bytes as durationTicks.
                    buf.method_52941(payload.intensity());
                    buf.method_53002(payload.durationTicks());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
