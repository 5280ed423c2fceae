/*
 * Carries image data as a raw byte array: encode writes the array with method_10813, decode
 * rebuilds the record from method_10795, and method_56479 returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * 天空盒纹理数据下发载荷。
 *
 * @param imageData 图片字节数组
 */
public record SkyboxTextureS2CPayload(byte[] imageData) implements class_8710 {

    public static final class_9154<SkyboxTextureS2CPayload> ID =
            new class_9154<>(class_2960.method_60655("melviria", "skybox_texture"));

    public static final class_9139<class_9129, SkyboxTextureS2CPayload> CODEC =
            new class_9139<>() {
                @Override
                public SkyboxTextureS2CPayload decode(class_9129 buf) {
                    // The record keeps the array returned by the read; records compare array
                    // components by reference, so two payloads holding the same bytes are not
                    // equal().
                    return new SkyboxTextureS2CPayload(buf.method_10795());
                }

                @Override
                public void encode(class_9129 buf, SkyboxTextureS2CPayload payload) {
                    buf.method_10813(payload.imageData());
                }
            };

    @Override
    public class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
