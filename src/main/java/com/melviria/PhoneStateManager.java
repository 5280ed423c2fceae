/*
 * Owns one instance of each of thirteen feature managers, all built on the same server, and routes
 * bridge messages to them by message type. init creates the static instance and attaches the
 * handlers. MelviRia calls tick at the end of every server tick, and shutdown resets every effect
 * and clears the instance. Every handler except voice_data wraps its work in server.execute, so
 * manager state changes on the server thread. The manager also keeps two flags of its own, DND and
 * power save, which it broadcasts to each player on a change.
 */
package com.melviria;

import com.melviria.feature.AmbientLightTimeManager;
import com.melviria.feature.BatteryWeatherManager;
import com.melviria.feature.ChargingRegenManager;
import com.melviria.feature.DarknessManager;
import com.melviria.feature.FlashlightManager;
import com.melviria.feature.GravityManager;
import com.melviria.feature.NotificationMobManager;
import com.melviria.feature.PlayerPickupManager;
import com.melviria.feature.ProximityManager;
import com.melviria.feature.ShakeManager;
import com.melviria.feature.SkyboxManager;
import com.melviria.feature.VoiceManager;
import com.melviria.feature.WorldViewRenderer;
import com.melviria.network.WebSocketBridge;
import com.melviria.network.payloads.DndS2CPayload;
import com.melviria.network.payloads.PowerSaveS2CPayload;
import com.melviria.network.payloads.ScreenshotFlashS2CPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Central hub that ties phone sensor messages to effect managers,
 * and handles all periodic ticking.
 */
public class PhoneStateManager {

    /**
     * Assigned only by init and set to null by shutdown. Callers such as MelviRia's tick hook must
     * check it for null.
     */
    private static PhoneStateManager INSTANCE;

    private final MinecraftServer server;
    private final GravityManager gravityManager;
    private final SkyboxManager skyboxManager;
    private final DarknessManager darknessManager;
    private final FlashlightManager flashlightManager;
    private final ShakeManager shakeManager;
    private final BatteryWeatherManager batteryWeatherManager;
    private final AmbientLightTimeManager ambientLightTimeManager;
    private final ProximityManager proximityManager;
    private final WorldViewRenderer worldViewRenderer;
    private final VoiceManager voiceManager;
    private final ChargingRegenManager chargingRegenManager;
    private final NotificationMobManager notificationMobManager;
    private final PlayerPickupManager playerPickupManager;
    /**
     * Kept here rather than in a feature manager so that the handlers can skip repeated states and
     * resetAll knows whether to switch them off.
     */
    private boolean dndEnabled = false;
    private boolean powerSaveEnabled = false;

    public PhoneStateManager(MinecraftServer server) {
        this.server = server;
        this.gravityManager = new GravityManager(server);
        this.skyboxManager = new SkyboxManager(server);
        this.darknessManager = new DarknessManager(server);
        this.flashlightManager = new FlashlightManager(server);
        this.shakeManager = new ShakeManager(server);
        this.batteryWeatherManager = new BatteryWeatherManager(server);
        this.ambientLightTimeManager = new AmbientLightTimeManager(server);
        this.proximityManager = new ProximityManager(server);
        this.worldViewRenderer = new WorldViewRenderer(server);
        this.voiceManager = new VoiceManager(server);
        this.chargingRegenManager = new ChargingRegenManager(server);
        this.notificationMobManager = new NotificationMobManager(server);
        this.playerPickupManager = new PlayerPickupManager(server);
    }

    /**
     * Handlers are registered after construction, so every lambda captures managers that already
     * exist.
     */
    public static void init(MinecraftServer server) {
        INSTANCE = new PhoneStateManager(server);
        INSTANCE.registerHandlers();
    }

    public static PhoneStateManager getInstance() {
        return INSTANCE;
    }

    /**
     * resetAll runs before the instance is cleared, so each manager gets its reset while the
     * server is still available to it.
     */
    public static void shutdown() {
        if (INSTANCE != null) {
            // Reset all effects before shutdown
            INSTANCE.resetAll();
            INSTANCE = null;
        }
    }

    /**
     * Register all WebSocket message handlers to the appropriate managers.
     */
    private void registerHandlers() {
        WebSocketBridge bridge = WebSocketBridge.getInstance();
        // When the bridge is missing, no messages are routed, but tick still drives the managers.
        // init does not try again later.
        if (bridge == null) return;

        // gyro_update feeds pitch and roll into the first two parameters and a fixed 0f into the
        // third, so the same handler gets both message shapes.
        bridge.registerHandler("gyro_update", (conn, msg) ->
                server.execute(() -> gravityManager.handleOrientationUpdate(
                        (float) msg.getDouble("pitch", 0),
                        (float) msg.getDouble("roll", 0),
                        0f)));

        // Missing fields fall back to an upright vector: a message with no gx, gy or gz calls
        // handleOrientationUpdate(0, 9.8, 0).
        bridge.registerHandler("orientation", (conn, msg) ->
                server.execute(() -> gravityManager.handleOrientationUpdate(
                        (float) msg.getDouble("gx", 0),
                        (float) msg.getDouble("gy", 9.8),
                        (float) msg.getDouble("gz", 0))));

        bridge.registerHandler("altitude", (conn, msg) ->
                server.execute(() -> gravityManager.handleAltitudeUpdate(
                        (float) msg.getDouble("altitude", 0),
                        (float) msg.getDouble("delta", 0))));

        // A message without an image passes an empty string rather than null.
        bridge.registerHandler("camera_frame", (conn, msg) ->
                server.execute(() -> skyboxManager.handleCameraFrame(msg.getString("image", ""))));

        // A message without "on" is treated as screen on.
        bridge.registerHandler("screen_state", (conn, msg) ->
                server.execute(() -> darknessManager.handleScreenState(msg.getBoolean("on", true))));

        bridge.registerHandler("flashlight_state", (conn, msg) ->
                server.execute(() -> flashlightManager.handleFlashlightState(msg.getBoolean("on", false))));

        bridge.registerHandler("shake_event", (conn, msg) ->
                server.execute(() -> shakeManager.handleShakeEvent(
                        (float) msg.getDouble("intensity", 0),
                        (float) msg.getDouble("dirX", 0),
                        (float) msg.getDouble("dirY", 0),
                        (float) msg.getDouble("dirZ", 0))));

        // A missing level is read as 100, and 100 is also the battery value that MelviRia's join
        // cleanup sends.
        bridge.registerHandler("battery_level", (conn, msg) ->
                server.execute(() -> batteryWeatherManager.handleBatteryLevel(msg.getInt("level", 100))));

        // A missing lux value defaults to 400.
        bridge.registerHandler("ambient_light", (conn, msg) ->
                server.execute(() -> ambientLightTimeManager.handleAmbientLight(
                        (float) msg.getDouble("lux", 400))));

        bridge.registerHandler("proximity", (conn, msg) ->
                server.execute(() -> proximityManager.handleProximity(msg.getBoolean("blocked", false))));

        // Unlike player_drag, a missing player name is passed as null here, which is how the focus
        // can be cleared.
        bridge.registerHandler("view_player", (conn, msg) ->
                server.execute(() -> worldViewRenderer.setFocusPlayer(msg.getString("player", null))));

        // Voice data is handed over directly on the thread that calls the bridge handler, without
        // server.execute.
        bridge.registerHandler("voice_data", (conn, msg) ->
                voiceManager.handleVoiceData(msg.getString("audio", "")));

        bridge.registerHandler("charging_state", (conn, msg) ->
                server.execute(() -> chargingRegenManager.handleChargingState(msg.getBoolean("charging", false))));

        // The message body is ignored, so each notification_event spawns exactly one mob.
        bridge.registerHandler("notification_event", (conn, msg) ->
                server.execute(() -> notificationMobManager.spawnNotificationMob()));

        // Player pickup via drag gesture on another player's model
        bridge.registerHandler("player_drag", (conn, msg) ->
                server.execute(() -> playerPickupManager.handleDrag(
                        msg.getString("player", ""),
                        msg.getDouble("x", 0.0),
                        msg.getDouble("z", 0.0))));

        // Drag and release are matched by player name. Both default to an empty string when the
        // name is missing.
        bridge.registerHandler("player_release", (conn, msg) ->
                server.execute(() -> playerPickupManager.handleRelease(
                        msg.getString("player", ""))));

        bridge.registerHandler("dnd_state", (conn, msg) ->
                server.execute(() -> handleDndState(msg.getBoolean("enabled", false))));

        // Like notification_event, the message content is not read.
        bridge.registerHandler("screenshot_taken", (conn, msg) ->
                server.execute(this::handleScreenshot));

        bridge.registerHandler("power_save_state", (conn, msg) ->
                server.execute(() -> handlePowerSaveState(msg.getBoolean("enabled", false))));

        // Cleanup and reset handlers
        bridge.registerHandler("sensors_stopped", (conn, msg) ->
                server.execute(this::resetAll));

        // A phone disconnect gets the same full reset as an explicit sensors_stopped, so effects
        // never outlive the connection.
        bridge.registerHandler("_disconnect", (conn, msg) ->
                server.execute(this::resetAll));
    }

    /** Called every server tick — runs ticking managers */
    public void tick() {
        // Only eight of the thirteen managers tick. Skybox, darkness, flashlight, battery weather
        // and proximity change only when a message arrives.
        gravityManager.tick();
        shakeManager.tick();
        ambientLightTimeManager.tick();
        worldViewRenderer.tick();
        voiceManager.tick();
        chargingRegenManager.tick();
        notificationMobManager.tick();
        playerPickupManager.tick();
    }

    /** Reset all manager effects */
    public void resetAll() {
        // Every manager is reset, including the ones that do not tick.
        gravityManager.reset();
        skyboxManager.reset();
        darknessManager.reset();
        flashlightManager.reset();
        shakeManager.reset();
        batteryWeatherManager.reset();
        ambientLightTimeManager.reset();
        proximityManager.reset();
        worldViewRenderer.reset();
        voiceManager.reset();
        chargingRegenManager.reset();
        notificationMobManager.reset();
        playerPickupManager.reset();
        // The DND and power-save flags are switched off through their handlers, so players get the
        // OFF payload and message. The guards skip the broadcast when a flag is already off.
        if (dndEnabled) handleDndState(false);
        if (powerSaveEnabled) handlePowerSaveState(false);
    }

    // Getters for manager access
    public GravityManager getGravityManager() { return gravityManager; }
    public SkyboxManager getSkyboxManager() { return skyboxManager; }
    public DarknessManager getDarknessManager() { return darknessManager; }
    public FlashlightManager getFlashlightManager() { return flashlightManager; }
    public ShakeManager getShakeManager() { return shakeManager; }
    public BatteryWeatherManager getBatteryWeatherManager() { return batteryWeatherManager; }
    public AmbientLightTimeManager getAmbientLightTimeManager() { return ambientLightTimeManager; }
    public ProximityManager getProximityManager() { return proximityManager; }
    public WorldViewRenderer getWorldViewRenderer() { return worldViewRenderer; }
    public VoiceManager getVoiceManager() { return voiceManager; }
    public ChargingRegenManager getChargingRegenManager() { return chargingRegenManager; }
    public NotificationMobManager getNotificationMobManager() { return notificationMobManager; }
    public PlayerPickupManager getPlayerPickupManager() { return playerPickupManager; }

    // --- DND ---

    private void handleDndState(boolean enabled) {
        // Repeated states return early, so a phone that resends the same value does not spam
        // players with payloads and chat.
        if (dndEnabled == enabled) return;
        dndEnabled = enabled;
        MelviRia.LOGGER.info("DND mode: {}", enabled ? "ON" : "OFF");

        // Send to all players
        DndS2CPayload payload = new DndS2CPayload(enabled);
        // The same payload object is sent to each player returned by method_14571, and the message
        // is then built and sent in a second loop over the same list.
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }

        // System chat message
        class_2561 message = enabled
                ? class_2561.method_43470("\uD83D\uDCF5 Do Not Disturb is ON — chat is disabled")
                    .method_27692(class_124.field_1065)
                : class_2561.method_43470("\uD83D\uDCF5 Do Not Disturb is OFF — chat is re-enabled")
                    .method_27692(class_124.field_1060);
        for (class_3222 player : server.method_3760().method_14571()) {
            // Every player gets the same message object, with true as the second argument.
            player.method_7353(message, true);
        }
    }

    public boolean isDndEnabled() {
        return dndEnabled;
    }

    // --- Screenshot ---

    private void handleScreenshot() {
        MelviRia.LOGGER.info("Phone screenshot detected — triggering flashbang");
        // One payload, built with the value 20, goes to every player. There is no state flag, so
        // each screenshot message causes a fresh broadcast.
        ScreenshotFlashS2CPayload payload = new ScreenshotFlashS2CPayload(20);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }
    }

    // --- Power Save ---

    private void handlePowerSaveState(boolean enabled) {
        // Follows the same pattern as handleDndState: repeats are skipped, the flag is updated,
        // then a payload and a message go to every player.
        if (powerSaveEnabled == enabled) return;
        powerSaveEnabled = enabled;
        MelviRia.LOGGER.info("Power save mode: {}", enabled ? "ON" : "OFF");

        // Send to all players
        PowerSaveS2CPayload payload = new PowerSaveS2CPayload(enabled);
        for (class_3222 player : server.method_3760().method_14571()) {
            ServerPlayNetworking.send(player, payload);
        }

        // System chat message
        class_2561 message = enabled
                ? class_2561.method_43470("\uD83D\uDD0B Power Saving Mode — performance reduced")
                    .method_27692(class_124.field_1061)
                : class_2561.method_43470("\uD83D\uDD0B Power Saving Mode OFF — performance restored")
                    .method_27692(class_124.field_1060);
        for (class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(message, true);
        }
    }
}
