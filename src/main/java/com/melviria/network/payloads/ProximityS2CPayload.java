/*
 * Sends one blocked flag: encode writes it with method_52964, decode reads it with readBoolean,
 * and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 距离警报状态推送。
 */
public record ProximityS2CPayload(boolean blocked) implements class_8710 {

    public static final class_8710.class_9154<ProximityS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "proximity"));

    /**
     * The blocked flag is the only state, so decode builds a fresh record for each packet and the
     * codec keeps nothing between calls.
     */
    public static final class_9139<class_9129, ProximityS2CPayload> CODEC =
            new class_9139<>() {
                public ProximityS2CPayload decode(class_9129 buf) {
                    return new ProximityS2CPayload(buf.readBoolean());
                }
                public void encode(class_9129 buf, ProximityS2CPayload payload) {
                    buf.method_52964(payload.blocked());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
