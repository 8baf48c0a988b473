// Stand-in for FML's ModConfig: only the config types a mod registers specs under.
package net.neoforged.fml.config;

public final class ModConfig {
    /**
     * Lacks NeoForge's COMMON and STARTUP types.
     */
    public enum Type { CLIENT, SERVER }

    private ModConfig() {}
}
