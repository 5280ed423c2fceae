/*
 * Carries two ints as one payload, batteryLevel then weatherType: encode writes them with
 * method_53002 in that order, decode reads them back with two readInt calls, and method_56479
 * returns the static ID.
 */
package com.melviria.network.payloads;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C：手机电量 + 天气状态
 */
public record BatteryWeatherS2CPayload(int batteryLevel, int weatherType) implements class_8710 {

    public static final class_8710.class_9154<BatteryWeatherS2CPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("melviria", "battery_weather"));

    public static final class_9139<class_9129, BatteryWeatherS2CPayload> CODEC =
            new class_9139<>() {
                @Override
                public BatteryWeatherS2CPayload decode(class_9129 buf) {
                    // Java evaluates constructor arguments left to right, so the first readInt
                    // fills batteryLevel and the second fills weatherType; because both are ints,
                    // swapping the writes in encode would swap the values with no error.
                    return new BatteryWeatherS2CPayload(buf.readInt(), buf.readInt());
                }

                @Override
                public void encode(class_9129 buf, BatteryWeatherS2CPayload payload) {
                    buf.method_53002(payload.batteryLevel());
                    buf.method_53002(payload.weatherType());
                }
            };

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
