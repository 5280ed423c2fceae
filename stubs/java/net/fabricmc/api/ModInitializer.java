// Stand-in for Fabric Loader API; not the real loader.
package net.fabricmc.api;

/** The mod's "main" entrypoint. */
public interface ModInitializer {
    void onInitialize();
}
