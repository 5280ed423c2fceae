/*
 * Sends one boolean enabled flag: encode writes it with method_52964, decode reads it with
 * readBoolean, and method_56479 returns the ID built from "melviria" and "dnd_state".
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C 勿扰状态推送
 */
public record DndS2CPayload(boolean enabled) implements class_8710 {
    /**
     * Kept in a static field, so method_56479 returns the same ID instance for every
     * DndS2CPayload.
     */
    public static final class_8710.class_9154<DndS2CPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("melviria", "dnd_state"));

    public static final class_9139<class_9129, DndS2CPayload> CODEC =
        new class_9139<>() {
            public DndS2CPayload decode(class_9129 buf) {
                return new DndS2CPayload(buf.readBoolean());
            }
            public void encode(class_9129 buf, DndS2CPayload payload) {
                buf.method_52964(payload.enabled());
            }
        };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
