/*
 * Carries a duration in ticks as a single int: encode writes it with method_53002, decode reads it
 * back with readInt, and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 截图闪烁特效载荷。
 *
 * @param durationTicks 闪烁持续时间（游戏刻）
 */
public record ScreenshotFlashS2CPayload(int durationTicks) implements class_8710 {

    public static final class_8710.class_9154<ScreenshotFlashS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "screenshot_flash"));

    public static final class_9139<class_9129, ScreenshotFlashS2CPayload> CODEC =
            new class_9139<>() {
                @Override
                public ScreenshotFlashS2CPayload decode(class_9129 buf) {
                    // Any int, including zero or a negative number, is decoded and stored in the
                    // record unchanged.
                    return new ScreenshotFlashS2CPayload(buf.readInt());
                }

                @Override
                public void encode(class_9129 buf, ScreenshotFlashS2CPayload payload) {
                    buf.method_53002(payload.durationTicks());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
