// Stand-in for Fabric Loader API; not the real loader.
package net.fabricmc.api;

public enum EnvType {
    CLIENT,
    SERVER
}
