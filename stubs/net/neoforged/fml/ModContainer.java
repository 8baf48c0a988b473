// Stand-in for FML's ModContainer: one loaded mod and the config specs it registered.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfigSpec> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) { this.modId = modId; }

    /**
     * This only records the spec; NeoForge also creates and loads the config file for it.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) { configs.put(type, spec); }
}
