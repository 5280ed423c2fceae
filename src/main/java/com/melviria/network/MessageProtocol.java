/*
 * Converts between JSON text and the messages a phone and a PC exchange, using an envelope that
 * holds a type, a millisecond timestamp and a data object. Inbound text is parsed into a
 * PhoneMessage record, and outbound messages are built by buildMessage or its notification
 * shortcut. The string constants name the message types for each direction. PhoneMessage reads
 * values from the data object through typed getters that return a caller-supplied default instead
 * of throwing. No state is shared, since every member is static or belongs to the record.
 */
package com.melviria.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Defines the JSON message protocol for phone-PC communication.
 * 
 * Message format: {"type": "gyro_update", "ts": 1234567890, "data": {...}}
 */
public final class MessageProtocol {
    
    // Phone -> PC message types
    public static final String PAIR_REQUEST = "pair_request";
    public static final String GYRO_UPDATE = "gyro_update";
    public static final String ORIENTATION = "orientation";
    public static final String ALTITUDE = "altitude";
    public static final String CAMERA_FRAME = "camera_frame";
    public static final String SCREEN_STATE = "screen_state";
    public static final String FLASHLIGHT_STATE = "flashlight_state";
    public static final String BATTERY_LEVEL = "battery_level";
    public static final String SHAKE_EVENT = "shake_event";
    public static final String AMBIENT_LIGHT = "ambient_light";
    public static final String PROXIMITY = "proximity";
    public static final String VIEW_PLAYER = "view_player";
    public static final String VOICE_DATA = "voice_data";
    public static final String SENSORS_STOPPED = "sensors_stopped";
    public static final String CHARGING_STATE = "charging_state";
    public static final String NOTIFICATION_EVENT = "notification_event";
    public static final String PLAYER_DRAG = "player_drag";
    public static final String PLAYER_RELEASE = "player_release";
    public static final String TAKEOVER_CONFIRM = "takeover_confirm";
    public static final String DND_STATE = "dnd_state";
    public static final String SCREENSHOT_TAKEN = "screenshot_taken";
    public static final String POWER_SAVE_STATE = "power_save_state";
    
    // PC -> Phone message types
    public static final String PAIR_ACCEPTED = "pair_accepted";
    public static final String PAIR_REJECTED = "pair_rejected";
    public static final String TAKEOVER_PROMPT = "takeover_prompt";
    public static final String WORLD_STATE = "world_state";
    public static final String PLAYER_INFO = "player_info";
    public static final String NOTIFICATION = "notification";
    
    private MessageProtocol() {
    }
    
    /**
     * Parses incoming JSON message from phone.
     */
    public static PhoneMessage parse(String json) {
        // Any failure is caught and turned into a null return, so callers must check for null.
        // This covers malformed JSON, a root that is not an object, a missing "type", a
        // non-numeric "ts" and a "data" that is not an object.
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            String type = obj.get("type").getAsString();
            // A message without "ts" is stamped with the local receive time instead.
            long timestamp = obj.has("ts") ? obj.get("ts").getAsLong() : System.currentTimeMillis();
            // An absent "data" becomes an empty object, so the getters never see a null data field
            // and simply fall back to their defaults.
            JsonObject data = obj.has("data") ? obj.getAsJsonObject("data") : new JsonObject();
            
            return new PhoneMessage(type, timestamp, data);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Builds outgoing JSON message for phone.
     */
    public static String buildMessage(String type, JsonObject data) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("ts", System.currentTimeMillis());
        // A null data argument is replaced with an empty object, so every outbound envelope
        // carries a "data" key, just as parse expects.
        msg.add("data", data != null ? data : new JsonObject());
        return msg.toString();
    }
    
    /**
     * Builds notification message.
     */
    public static String buildNotification(String text) {
        JsonObject data = new JsonObject();
        data.addProperty("message", text);
        return buildMessage(NOTIFICATION, data);
    }
    
    /**
     * Represents a parsed phone message.
     */
    public record PhoneMessage(String type, long timestamp, JsonObject data) {
        public double getDouble(String key, double defaultValue) {
            try {
                // A missing key makes get return null, and the resulting exception is caught. A
                // non-numeric value such as {"pitch":"abc"} throws NumberFormatException, so
                // getDouble("pitch", 0.0) returns 0.0.
                return data.get(key).getAsDouble();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        
        public boolean getBoolean(String key, boolean defaultValue) {
            try {
                // A string value is read with Boolean.parseBoolean, so "yes" yields false rather
                // than the default.
                return data.get(key).getAsBoolean();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        
        public int getInt(String key, int defaultValue) {
            try {
                return data.get(key).getAsInt();
            } catch (Exception e) {
                return defaultValue;
            }
        }
        
        public String getString(String key, String defaultValue) {
            try {
                // A numeric value comes back as its text, while an object or array value throws
                // and yields the default.
                return data.get(key).getAsString();
            } catch (Exception e) {
                return defaultValue;
            }
        }
    }
}
