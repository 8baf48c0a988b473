// Stand-in for NeoForge's Dist: which physical side the game was booted as.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
