/*
 * Sends one boolean on flag: encode writes it with method_52964, decode reads it back with
 * readBoolean, and method_56479 returns the static ID for every instance.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 手电筒状态推送
 */
public record FlashlightS2CPayload(boolean on) implements class_8710 {

    /**
     * The id "melviria:flashlight" must match on both sides.
     */
    public static final class_8710.class_9154<FlashlightS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "flashlight"));

    /**
     * The codec has no version byte or extra field, so adding a record component means changing
     * encode and decode together.
     */
    public static final class_9139<class_9129, FlashlightS2CPayload> CODEC =
            new class_9139<>() {
                public FlashlightS2CPayload decode(class_9129 buf) {
                    return new FlashlightS2CPayload(buf.readBoolean());
                }
                public void encode(class_9129 buf, FlashlightS2CPayload payload) {
                    buf.method_52964(payload.on());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
