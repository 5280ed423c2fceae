package com.melviria.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Receives camera audio and plays it through OpenAL as a spatialized source
 * floating 30 blocks above the player.
 *
 * Audio effects pipeline:
 * - highpass filter and adaptive noise gate to strip background hiss
 * - dual-tap echo/reverb for instrument-box resonance
 * - low-pass filter for muffled character
 * - occlusion simulation based on sky exposure (gain and low-pass)
 * - distance attenuation with a maximum distance of 200 blocks
 * - sky exposure smoothing to avoid jarring transitions
 */
@Environment(EnvType.CLIENT)
public class VoicePlayer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MelviRia-Voice");

    /**
     * Output is queued to OpenAL as 16-bit mono at this rate. Input chunks are read as
     * little-endian 16-bit samples.
     */
    private static final int SAMPLE_RATE = 16000;

    // ----- Echo / Reverb (classic instrument-box sound) -----
    // Dual-tap delay creates a bouncing resonance effect.
    private static final int ECHO1_DELAY  = 2;      // 2 chunks back
    private static final float ECHO1_VOL = 0.35f;    // first reflection
    /**
     * Delays count whole chunks, so the echo time depends on chunk length. With 320-sample chunks
     * (20 ms each), the taps land 40 ms and 80 ms back.
     */
    private static final int ECHO2_DELAY  = 4;      // 4 chunks back
    private static final float ECHO2_VOL = 0.15f;     // deeper, quieter reflection

    private static int alSource = -1;
    private static final Queue<Integer> freeBuffers = new LinkedList<>();
    private static final int BUFFER_POOL_SIZE = 20;

    // ----- Echo ring buffer -----
    // Stores PCM chunks so we can add delayed copies for reverb.
    private static final byte[][] echoRing = new byte[8][];
    /**
     * The ring must hold more than ECHO2_DELAY + 1 chunks. The current chunk sits at echoHead - 1
     * and the deepest tap at echoHead - 5, and 8 cells overwrite neither.
     */
    private static int echoHead = 0;           // index of next write cell

    // ----- Low-pass filter state -----
    // First-order low-pass simulates occlusion / muffled sound.
    // Low alpha = only low frequencies pass → muffled instrument box.
    private static float lpState = 0f;

    // ----- Sky exposure smoothing -----
    // Smoothly blends toward the chunk's exposure to avoid jarring
    // volume snapping when the player moves between open sky and shelter.
    private static float smoothedExposure = 1.0f;

    // ----- Highpass filter state (first-order) -----
    // Removes low-frequency rumble below speech fundamental.
    private static float hpState = 0f;
    private static float hpPrevInput = 0f;

    // ----- Noise floor tracking -----
    private static float noiseFloor = 500f;    // RMS of quiet background

    private static boolean initialized = false;
    private static boolean initFailed = false;

    private static int playCount = 0;

    @Environment(EnvType.CLIENT)
    private record VoiceChunk(byte[] pcm, float skyExposure) {}

    private static final ConcurrentLinkedQueue<VoiceChunk> pendingChunks =
            new ConcurrentLinkedQueue<>();

    /**
     * Keeps at most 10 pending chunks by dropping the oldest. The array is stored by reference and
     * later kept in echoRing, so callers must not reuse it.
     */
    public static void queueAudio(byte[] pcmData, float skyExposure) {
        pendingChunks.offer(new VoiceChunk(pcmData, skyExposure));
        while (pendingChunks.size() > 10) {
            pendingChunks.poll();
        }
    }

    public static void init() {
        if (initialized || initFailed) return;

        class_310 client = class_310.method_1551();
        // Returning here, or on an alGenSources error, sets no flag, so later calls retry.
        if (client.method_1483() == null || client.field_1687 == null) return;

        try {
            alSource = AL10.alGenSources();
            int err = AL10.alGetError();
            if (err != AL10.AL_NO_ERROR) {
                LOGGER.warn("[VoicePlayer] alGenSources error {}, will retry", err);
                return;
            }

            // This is only the starting position; tick moves the source to 30 blocks above the
            // player.
            AL10.alSource3f(alSource, AL10.AL_POSITION, 0f, 30f, 0f);
            AL10.alSourcef(alSource, AL10.AL_GAIN, 1.5f);
            AL10.alSourcef(alSource, AL10.AL_PITCH, 1.0f);
            AL10.alSourcei(alSource, AL10.AL_LOOPING, AL10.AL_FALSE);
            AL10.alSourcei(alSource, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
            // Under OpenAL's default clamped distance model, gain falls off beyond 50 and stops
            // falling beyond 200.
            AL10.alSourcef(alSource, AL10.AL_REFERENCE_DISTANCE, 50.0f);
            AL10.alSourcef(alSource, AL10.AL_MAX_DISTANCE, 200.0f);

            // A failed alGenBuffers is skipped, so the pool can hold fewer than 20 buffers.
            // playChunk drops chunks while the pool is empty.
            for (int i = 0; i < BUFFER_POOL_SIZE; i++) {
                int buf = AL10.alGenBuffers();
                if (AL10.alGetError() == AL10.AL_NO_ERROR) {
                    freeBuffers.offer(buf);
                }
            }

            initialized = true;
            LOGGER.info("[VoicePlayer] Initialized with {} buffers", freeBuffers.size());
        } catch (Exception e) {
            LOGGER.warn("[VoicePlayer] Init deferred (sound system not ready): {}",
                    e.getMessage());
        }
    }

    public static void tick() {
        if (!initialized) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null) return;

        // Position above player
        float px = (float) client.field_1724.method_23317();
        float py = (float) client.field_1724.method_23318() + 30f;
        float pz = (float) client.field_1724.method_23321();
        // The gain set next ranges from 0.8 when sheltered to 1.5 under open sky. It uses the
        // exposure left by the previous tick's chunks.
        AL10.alSource3f(alSource, AL10.AL_POSITION, px, py, pz);

        // Louder under open sky, quieter when sheltered
        AL10.alSourcef(alSource, AL10.AL_GAIN, 0.8f + smoothedExposure * 0.7f);

        // Reclaim processed buffers
        int processed = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_PROCESSED);
        // Processed buffers are reclaimed before new chunks are played, so they can be reused in
        // this same tick.
        for (int i = 0; i < processed; i++) {
            int buf = AL10.alSourceUnqueueBuffers(alSource);
            freeBuffers.offer(buf);
        }

        // Process and play queued audio
        VoiceChunk voiceChunk;
        // Exposure moves 5% toward each chunk's value. Starting from 1.0 with a steady 0.0, it
        // reaches about 0.49 after 14 chunks.
        while ((voiceChunk = pendingChunks.poll()) != null) {
            // Smooth sky exposure to avoid jarring volume snapping when
            // player moves between open sky and underground/shelter.
            smoothedExposure += (voiceChunk.skyExposure() - smoothedExposure) * 0.05f;
            playChunk(voiceChunk.pcm(), smoothedExposure);
        }
    }

    private static void playChunk(byte[] pcmBytes, float skyExposure) {
        // Store in echo ring (write current chunk for future reverb lookback)
        echoRing[echoHead % echoRing.length] = pcmBytes;
        // The ring is written before processing, so echoHead - 1 is the current chunk and the taps
        // count back from it.
        echoHead++;

        // Convert bytes to float for processing
        short[] current = bytesToShorts(pcmBytes);
        int numSamples = current.length;
        float[] mixed = new float[numSamples];
        for (int i = 0; i < numSamples; i++) {
            mixed[i] = current[i];
        }

        // ----- Step 0: Highpass filter (6dB/oct) -----
        // Removes low-frequency rumble below speech fundamental,
        // using a fixed filter coefficient.
        float hpAlpha = 0.96f;
        // First-order highpass, y = a(y_prev + x - x_prev). At 16 kHz, a = 0.96 puts the corner
        // near 106 Hz. hpPrevInput and hpState both carry over, so the stream stays continuous
        // across chunk boundaries.
        for (int i = 0; i < numSamples; i++) {
            float raw = mixed[i];
            hpState = hpAlpha * (hpState + raw - hpPrevInput);
            hpPrevInput = raw;
            mixed[i] = hpState;
        }

        // ----- Step 1: Adaptive noise gate -----
        // Track background noise floor and apply smooth quadratic attenuation
        // when RMS falls below the gate threshold. Prevents hiss from
        // dominating during quiet moments (e.g., between whispered words).
        float sumSq = 0f;
        for (int i = 0; i < numSamples; i++) {
            sumSq += mixed[i] * mixed[i];
        }
        // An empty chunk gives NaN here. NaN fails both comparisons below, so neither the floor
        // nor the gain changes.
        float rms = (float) Math.sqrt(sumSq / numSamples);
        // The floor moves 2% toward rms only while rms is under 1.5 times the floor, so loud
        // chunks cannot raise it.
        if (rms < noiseFloor * 1.5f) {
            noiseFloor += (rms - noiseFloor) * 0.02f;
        }
        // For example, with a floor of 500 the threshold is 1250, and a chunk at rms 625 is scaled
        // by (625/1250)^2 = 0.25.
        float gateThreshold = noiseFloor * 2.5f;
        if (rms < gateThreshold) {
            float gateGain = rms / gateThreshold;
            gateGain *= gateGain;  // quadratic for natural-sounding fade
            for (int i = 0; i < numSamples; i++) {
                mixed[i] *= gateGain;
            }
        }

        // ----- Step 2: Add dual-tap echo / reverb -----
        // ECHO1: short, bright reflection (instrument-box bounce)
        // ECHO2: longer, deeper resonance (larger room feel)
        addEcho(mixed, numSamples, ECHO1_DELAY, ECHO1_VOL);
        // Echoes mix in the stored raw PCM, so they bypass the highpass and the gate.
        addEcho(mixed, numSamples, ECHO2_DELAY, ECHO2_VOL);

        // ----- Step 3: Low-pass filter (muffled) -----
        // Alpha decreases when sky exposure is low → more muffled.
        // Open sky:  alpha=1.0  → no filtering (full speech clarity)
        // Underground: alpha~0.15 → heavy muffling (instrument box feel)
        float alpha = 0.15f + smoothedExposure * 0.85f; // 0.15 .. 1.0
        // The filter is bypassed once exposure reaches about 0.988 (alpha 0.99). At alpha 0.15 the
        // corner is roughly 450 Hz.
        if (alpha < 0.99f) {
            for (int i = 0; i < numSamples; i++) {
                lpState = alpha * mixed[i] + (1 - alpha) * lpState;
                mixed[i] = lpState;
            }
        } else {
            // At max clarity, keep filter state synced for smooth transition
            // back to muffled mode when exposure drops.
            if (numSamples > 0) {
                lpState = mixed[numSamples - 1];
            }
        }

        // ----- Step 4: Clip to the 16-bit range & convert back -----
        ByteBuffer buffer = ByteBuffer.allocateDirect(numSamples * 2)
            .order(ByteOrder.nativeOrder());
        for (int i = 0; i < numSamples; i++) {
            // Clamping must come before the cast, since 40000 cast straight to short wraps to
            // -25536.
            short sample = (short) Math.max(-32768, Math.min(32767, mixed[i]));
            buffer.putShort(sample);
        }
        buffer.flip();

        Integer alBuf = freeBuffers.poll();
        // With no free buffer the chunk is dropped, though it is already in echoRing and has
        // already moved the filter and gate state.
        if (alBuf == null) return;

        AL10.alBufferData(alBuf, AL10.AL_FORMAT_MONO16, buffer, SAMPLE_RATE);
        AL10.alSourceQueueBuffers(alSource, alBuf);

        int state = AL10.alGetSourcei(alSource, AL10.AL_SOURCE_STATE);
        // A source stops when its queue runs dry, so playback restarts whenever a newly queued
        // buffer finds it stopped.
        if (state != AL10.AL_PLAYING) {
            AL10.alSourcePlay(alSource);
        }

        playCount++;
        if (playCount <= 3 || playCount % 200 == 0) {
            LOGGER.info("[VoicePlayer] chunk #{} (exposure={}, queued={})",
                    playCount, String.format("%.2f", skyExposure),
                    AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_QUEUED));
        }
    }

    /** Mix in a delayed chunk from the echo ring buffer. */
    private static void addEcho(float[] mixed, int numSamples,
                                int chunksBack, float volume) {
        int index = echoHead - 1 - chunksBack;
        // Early in the stream the tap index falls below zero and is skipped.
        if (index < 0) return;

        byte[] raw = echoRing[index % echoRing.length];
        // Cells are null until first written and again after cleanup.
        if (raw == null) return;

        short[] echo = bytesToShorts(raw);
        // When chunk lengths differ, only the overlapping samples are mixed.
        int len = Math.min(numSamples, echo.length);
        for (int i = 0; i < len; i++) {
            mixed[i] += echo[i] * volume;
        }
    }

    private static short[] bytesToShorts(byte[] bytes) {
        ByteBuffer bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // An odd trailing byte is dropped.
        short[] shorts = new short[bytes.length / 2];
        bb.asShortBuffer().get(shorts);
        return shorts;
    }

    public static void cleanup() {
        if (!initialized) return;

        try {
            // Stopping marks every queued buffer as processed, which lets all of them be unqueued
            // and deleted below.
            AL10.alSourceStop(alSource);
            int queued = AL10.alGetSourcei(alSource, AL10.AL_BUFFERS_QUEUED);
            for (int i = 0; i < queued; i++) {
                int buf = AL10.alSourceUnqueueBuffers(alSource);
                AL10.alDeleteBuffers(buf);
            }
            AL10.alDeleteSources(alSource);
            for (int buf : freeBuffers) {
                AL10.alDeleteBuffers(buf);
            }
            freeBuffers.clear();
        } catch (Exception e) {
            LOGGER.error("[VoicePlayer] Cleanup error: {}", e.getMessage());
        }

        // Resets all effect state, so a later init starts as on first use.
        initialized = false;
        initFailed = false;
        playCount = 0;
        echoHead = 0;
        lpState = 0f;
        hpState = 0f;
        hpPrevInput = 0f;
        smoothedExposure = 1.0f;
        noiseFloor = 500f;
        Arrays.fill(echoRing, null);
    }
}
