/*
 * Holds every synced effect value as unsynchronized static fields. Network receivers write these
 * fields, and tick and render code in MelviRiaClient reads them. Gravity, darkness and shake keep
 * a target or timer separate from the current value, and tick methods move the current value
 * toward it each tick. The screenshot flash goes through three stages: a pending flag and
 * duration, then an active countdown, then an alpha derived from the countdown. resetAll returns
 * the fields it lists to their defaults on disconnect.
 */
package com.melviria.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ClientSyncState — stato effetti sincronizzati client-side
 */
@Environment(EnvType.CLIENT)
public class ClientSyncState {

    // Gravity
    private static float targetGravityX = 0f;
    /**
     * Target values are written only by setGravity and resetAll. tickGravity eases the current
     * values toward them.
     */
    private static float targetGravityY = 0f;
    private static float targetGravityZ = 0f;
    private static float targetGravityStrength = 0f;
    private static float targetTiltRoll = 0f;
    private static float targetTiltPitch = 0f;

    /**
     * Smoothed current values, which are what the getters return.
     */
    private static float gravityX = 0f;
    private static float gravityY = 0f;
    private static float gravityZ = 0f;
    private static float gravityStrength = 0f;
    private static float tiltRoll = 0f;
    private static float tiltPitch = 0f;
    /**
     * Each tick closes 15% of the remaining gap. Going from 0 toward 1, the value reaches 0.15
     * after one tick and about 0.80 after ten, since 1 − 0.85^10 ≈ 0.80.
     */
    private static final float LERP_FACTOR = 0.15f;

    // Skybox
    private static byte[] skyboxImage = null;
    /**
     * Set on every new image and cleared only by clearSkyboxDirty. A consumer can therefore poll
     * it to detect a fresh frame.
     */
    private static boolean skyboxDirty = false;

    // Darkness con fade
    private static float darknessLevel = 0f;
    private static float darknessTarget = 0f;
    /**
     * darknessFadeTicks is the fade length used as the divisor in tickDarkness.
     * darknessFadeTicksRemaining counts down to zero.
     */
    private static int darknessFadeTicks = 0;
    private static int darknessFadeTicksRemaining = 0;

    // Shake effect
    private static float shakeIntensity = 0f;
    private static int shakeTicksRemaining = 0;

    // Ambient lighting
    private static float ambientBrightness = 1.0f;

    // Flashlight
    private static boolean flashlightOn = false;

    // Proximity
    private static boolean proximityBlocked = false;

    // Battery & Weather
    private static int batteryLevel = 100;
    private static int weatherType = 0;

    /** Called when a remote gravity update arrives */
    public static void setGravity(float x, float y, float z, float strength, float roll, float pitch) {
        targetGravityX = x;
        targetGravityY = y;
        targetGravityZ = z;
        targetGravityStrength = strength;
        targetTiltRoll = roll;
        targetTiltPitch = pitch;
    }

    /** Called every client tick to interpolate gravity values */
    public static void tickGravity() {
        // This is an exponential ease, so the value approaches its target but never reaches it
        // exactly.
        gravityX += LERP_FACTOR * (targetGravityX - gravityX);
        gravityY += LERP_FACTOR * (targetGravityY - gravityY);
        gravityZ += LERP_FACTOR * (targetGravityZ - gravityZ);
        gravityStrength += LERP_FACTOR * (targetGravityStrength - gravityStrength);
        tiltRoll += LERP_FACTOR * (targetTiltRoll - tiltRoll);
        tiltPitch += LERP_FACTOR * (targetTiltPitch - tiltPitch);
        // Snapping near zero lets values settle exactly at 0 when the target is 0. A value of 0.1
        // falls below 0.0005 after about 33 ticks. Values easing toward a non-zero target are not
        // snapped.
        if (Math.abs(gravityX) < 0.0005f) gravityX = 0f;
        if (Math.abs(gravityY) < 0.0005f) gravityY = 0f;
        if (Math.abs(gravityZ) < 0.0005f) gravityZ = 0f;
        if (Math.abs(tiltRoll) < 0.01f) tiltRoll = 0f;
        if (Math.abs(tiltPitch) < 0.01f) tiltPitch = 0f;
    }

    public static float getGravityX() { return gravityX; }
    public static float getGravityY() { return gravityY; }
    public static float getGravityZ() { return gravityZ; }
    public static float getGravityStrength() { return gravityStrength; }
    public static float getTiltRoll() { return tiltRoll; }
    public static float getTiltPitch() { return tiltPitch; }

    private static final Logger SKYBOX_LOG = LoggerFactory.getLogger("MelviRia-ClientSkybox");
    private static int skyboxFrameCount = 0;

    /** Called when a skybox texture arrives from server */
    public static void setSkyboxImage(byte[] image) {
        // Keeps the array reference as given. A null or empty array makes hasSkyboxImage return
        // false.
        skyboxImage = image;
        skyboxDirty = true;
        skyboxFrameCount++;
        // Logs frames 1, 2 and 3, then only every 20th frame (20, 40, and so on), to limit log
        // volume.
        if (skyboxFrameCount <= 3 || skyboxFrameCount % 20 == 0) {
            SKYBOX_LOG.info("[ClientSyncState] setSkyboxImage #{} — {} bytes", skyboxFrameCount, image != null ? image.length : 0);
        }
    }

    public static byte[] getSkyboxImage() { return skyboxImage; }
    public static boolean isSkyboxDirty() { return skyboxDirty; }
    public static void clearSkyboxDirty() { skyboxDirty = false; }
    public static boolean hasSkyboxImage() { return skyboxImage != null && skyboxImage.length > 0; }

    /**
     * Avvia un fade da darknessLevel a level in fadeTicks tick.
     * @param level livello target
     * @param fadeTicks numero di tick per la transizione
     */
    public static void setDarkness(float level, int fadeTicks) {
        // Evita aggiornamento se il target è uguale al corrente
        if (Math.abs(darknessTarget - level) > 0.01f) {
            // Targets differing by 0.01 or less are ignored, so repeated packets do not restart a
            // fade already in progress.
            darknessTarget = level;
            // The minimum of 1 keeps the division in tickDarkness from being by zero. A fadeTicks
            // of 0 or less becomes a one-tick fade.
            darknessFadeTicks = Math.max(1, fadeTicks);
            darknessFadeTicksRemaining = darknessFadeTicks;
        }
    }

    /**
     * Called every client tick.
     * Interpola darknessLevel verso darknessTarget.
     */
    public static void tickDarkness() {
        if (darknessFadeTicksRemaining > 0) {
            darknessFadeTicksRemaining--;
            // progress rises from 1/N to 1, and each step covers that fraction of the remaining
            // gap. With N = 4, fading from 0 to 1 gives 0.25, 0.625, about 0.906, and then exactly
            // 1.0.
            float progress = 1f - (float) darknessFadeTicksRemaining / darknessFadeTicks;
            darknessLevel += (darknessTarget - darknessLevel) * progress;
        } else {
            // With no fade running, the level is pinned to the target.
            darknessLevel = darknessTarget;
        }
    }

    public static float getDarknessLevel() { return darknessLevel; }

    /** Shake effect */
    public static void setShake(float intensity, int durationTicks) {
        // A new shake replaces any shake in progress rather than adding to it.
        shakeIntensity = intensity;
        shakeTicksRemaining = durationTicks;
    }

    /** Tick shake decay */
    public static void tickShake() {
        if (shakeTicksRemaining > 0) {
            shakeTicksRemaining--;
            // Decadimento esponenziale
            shakeIntensity *= 0.92f;
        } else {
            shakeIntensity = 0f;
        }
    }

    public static float getShakeIntensity() { return shakeIntensity; }
    /**
     * Both conditions must hold. For example, a shake starting at intensity 1.0 stops counting as
     * shaking after 56 ticks, once intensity drops below 0.01, even if ticks remain.
     */
    public static boolean isShaking() { return shakeTicksRemaining > 0 && shakeIntensity > 0.01f; }

    /** Ambient lighting brightness */
    public static void setAmbientBrightness(float brightness) {
        ambientBrightness = brightness;
    }

    public static float getAmbientBrightness() { return ambientBrightness; }

    /** Flashlight toggle */
    public static void setFlashlight(boolean on) {
        flashlightOn = on;
    }

    public static boolean isFlashlightOn() { return flashlightOn; }

    /** Proximity */
    public static void setProximity(boolean blocked) {
        proximityBlocked = blocked;
    }

    public static boolean isProximityBlocked() { return proximityBlocked; }

    /** Battery & weather */
    public static void setBattery(int level, int weather) {
        batteryLevel = level;
        weatherType = weather;
    }

    public static int getBatteryLevel() { return batteryLevel; }
    public static int getWeatherType() { return weatherType; }

    /** Do Not Disturb mode */
    private static boolean dndEnabled = false;

    public static void setDnd(boolean enabled) {
        dndEnabled = enabled;
    }

    public static boolean isDndEnabled() { return dndEnabled; }

    // ===== Screenshot Flash overlay =====
    private static int flashTicksRemaining = 0;
    private static int flashTotalTicks = 0;
    private static boolean screenshotPending = false;
    private static int pendingFlashDuration = 0;

    /** Called when a screenshot flash packet arrives — stores duration, activates on next client tick */
    public static void triggerScreenshotFlash(int durationTicks) {
        // Several triggers before the next tick collapse into one screenshot, and the last
        // duration wins.
        pendingFlashDuration = durationTicks;
        screenshotPending = true;
        // Flash activation is deferred to the client tick
    }

    /** Called from client tick handler to activate the pending flash */
    public static void startPendingFlash() {
        // A duration of zero or less never starts a flash. The screenshot flag is still set, so
        // the screenshot is still taken.
        if (pendingFlashDuration > 0) {
            flashTicksRemaining = pendingFlashDuration;
            flashTotalTicks = pendingFlashDuration;
            pendingFlashDuration = 0;
        }
    }

    /** Tick flash decay */
    public static void tickFlash() {
        if (flashTicksRemaining > 0) {
            flashTicksRemaining--;
        }
    }

    public static boolean isFlashing() { return flashTicksRemaining > 0; }

    /** Returns flash opacity 0.0-1.0 for HUD rendering (fade out) */
    public static float getFlashAlpha() {
        // Guards the division below when no flash has started yet.
        if (flashTotalTicks <= 0) return 0f;
        // The ratio falls linearly from near 1 to 0. For example, with 10 total ticks and 9
        // remaining, the alpha is 0.9.
        return (float) flashTicksRemaining / flashTotalTicks;
    }

    /** Returns and clears the screenshot pending flag set by triggerScreenshotFlash */
    public static boolean consumeScreenshotPending() {
        // Returns true once per trigger, because the flag is cleared on read.
        if (screenshotPending) {
            screenshotPending = false;
            return true;
        }
        return false;
    }

    // ===== Power Saving Mode =====
    private static boolean powerSaveEnabled = false;
    // Limite FPS suggerito
    private static int powerSaveFpsLimit = 15;

    /** Called from network handler when power save state changes */
    public static void setPowerSave(boolean enabled) {
        powerSaveEnabled = enabled;
    }

    public static boolean isPowerSaveEnabled() { return powerSaveEnabled; }
    /**
     * Default is 15, and it is returned without being read elsewhere in this class.
     */
    public static int getPowerSaveFpsLimit() { return powerSaveFpsLimit; }

    /** Reset all client sync state (called on disconnect) */
    public static void resetAll() {
        // Only the listed fields are reset. darknessFadeTicks, darknessFadeTicksRemaining,
        // skyboxFrameCount and powerSaveFpsLimit keep their values.
        gravityX = 0f;
        gravityY = 0f;
        gravityZ = 0f;
        gravityStrength = 0f;
        targetGravityX = 0f;
        targetGravityY = 0f;
        targetGravityZ = 0f;
        targetGravityStrength = 0f;
        tiltRoll = 0f;
        tiltPitch = 0f;
        targetTiltRoll = 0f;
        targetTiltPitch = 0f;
        skyboxImage = null;
        skyboxDirty = false;
        // Setting both darkness values to 0 means tickDarkness stays at 0 even if a fade was still
        // counting down at disconnect.
        darknessLevel = 0f;
        darknessTarget = 0f;
        shakeIntensity = 0f;
        shakeTicksRemaining = 0;
        ambientBrightness = 1f;
        flashlightOn = false;
        proximityBlocked = false;
        batteryLevel = 100;
        weatherType = 0;
        dndEnabled = false;
        flashTicksRemaining = 0;
        flashTotalTicks = 0;
        screenshotPending = false;
        pendingFlashDuration = 0;
        powerSaveEnabled = false;
    }
}
