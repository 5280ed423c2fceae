/*
 * Carries a byte array of voice data followed by a sky exposure float: encode writes the array
 * with method_10813 and then the float with method_52941, decode reads them in that order, and
 * method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * 语音数据下发载荷（服务端 → 客户端）。
 *
 * @param pcmData     原始语音数据
 * @param skyExposure 天空曝光度
 */
public record VoiceS2CPayload(byte[] pcmData, float skyExposure) implements class_8710 {

    public static final class_9154<VoiceS2CPayload> ID =
            new class_9154<>(class_2960.method_60655("melviria", "voice_s2c"));

    public static final class_9139<class_9129, VoiceS2CPayload> CODEC =
            new class_9139<>() {
                @Override
                public VoiceS2CPayload decode(class_9129 buf) {
                    // pcmData must be read first because encode places skyExposure after the
                    // array; the record then holds the array by reference, so equals compares it
                    // by identity.
                    return new VoiceS2CPayload(buf.method_10795(), buf.readFloat());
                }

                @Override
                public void encode(class_9129 buf, VoiceS2CPayload payload) {
                    buf.method_10813(payload.pcmData());
                    buf.method_52941(payload.skyExposure());
                }
            };

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
