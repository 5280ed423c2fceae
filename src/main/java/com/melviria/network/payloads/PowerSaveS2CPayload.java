/*
 * Sends one boolean enabled flag: encode writes it with method_52964, decode reads it with
 * readBoolean, and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 省电状态推送
 */
public record PowerSaveS2CPayload(boolean enabled) implements class_8710 {

    public static final class_8710.class_9154<PowerSaveS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "power_save"));

    /**
     * The bytes have the same one-boolean layout as DndS2CPayload, FlashlightS2CPayload and
     * ProximityS2CPayload, so nothing in the data tells them apart; only the ID does.
     */
    public static final class_9139<class_9129, PowerSaveS2CPayload> CODEC =
            new class_9139<>() {
                public PowerSaveS2CPayload decode(class_9129 buf) {
                    return new PowerSaveS2CPayload(buf.readBoolean());
                }
                public void encode(class_9129 buf, PowerSaveS2CPayload payload) {
                    buf.method_52964(payload.enabled());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
