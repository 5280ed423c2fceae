/*
 * Wraps one brightness float as a payload: encode writes it with method_52941, decode reads it
 * back with readFloat, and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AmbientLightS2CPayload(float brightness) implements class_8710 {

    /**
     * The id "melviria:ambient_light" must match on sender and receiver.
     */
    public static final class_8710.class_9154<AmbientLightS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "ambient_light"));

    /**
     * The codec carries no tag or length, so the receiver must read exactly one float for each one
     * written; adding a field means changing encode and decode together.
     */
    public static final class_9139<class_9129, AmbientLightS2CPayload> CODEC =
            new class_9139<>() {
                public AmbientLightS2CPayload decode(class_9129 buf) {
                    return new AmbientLightS2CPayload(buf.readFloat());
                }
                public void encode(class_9129 buf, AmbientLightS2CPayload payload) {
                    buf.method_52941(payload.brightness());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
