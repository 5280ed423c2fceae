package com.melviria;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.TestInstance;

import com.melviria.client.ClientSyncState;

import net.minecraft.class_1294;
import net.minecraft.class_3222;

/** One game per test class with Steve (the local client's player), Alex and a paired phone. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
abstract class PairedPhoneTest {
    Game game;
    Game.Phone phone;
    private int level = 60;

    /** Extra fields of config/melviria.json. */
    String extraConfig() {
        return "";
    }

    @BeforeAll
    void startGame() throws Exception {
        game = new Game(extraConfig(), "Steve", "Alex");
        phone = game.pairedPhone("phone-" + getClass().getSimpleName());
    }

    @AfterAll
    void stopGame() {
        game.close();
    }

    /** Every effect reset through the phone, the players standing still at their spawn. */
    @BeforeEach
    void reset() {
        send("sensors_stopped", "{}");
        sync();
        for (class_3222 p : players()) {
            p.method_5808(0.5, 4, 0.5, 0f, 0f);
            p.method_18800(0, 0, 0);
        }
    }

    void send(String type, String data) {
        phone.send(type, data);
    }

    /** Ticks until all sent messages are handled: a later battery level (clear weather) reached the client. */
    void sync() {
        int n = level = level == 60 ? 61 : 60;
        send("battery_level", "{\"level\": " + n + "}");
        game.tickUntil(() -> ClientSyncState.getBatteryLevel() == n);
    }

    class_3222 steve() {
        return game.player("Steve");
    }

    class_3222 alex() {
        return game.player("Alex");
    }

    List<class_3222> players() {
        return List.of(steve(), alex());
    }

    boolean all(class_1294 effect) {
        return players().stream().allMatch(p -> p.method_6059(effect));
    }

    boolean none(class_1294 effect) {
        return players().stream().noneMatch(p -> p.method_6059(effect));
    }
}
