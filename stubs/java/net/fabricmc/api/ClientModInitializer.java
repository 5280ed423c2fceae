// Stand-in for Fabric Loader API; not the real loader.
package net.fabricmc.api;

/** The mod's "client" entrypoint. */
public interface ClientModInitializer {
    void onInitializeClient();
}
