// Stand-in for NeoForge's RegisterGuiLayersEvent: collects the HUD layers drawn each frame, in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    public final Map<Identifier, Consumer<GuiGraphicsExtractor>> layers = new LinkedHashMap<>();

    // Drawn after (over) every layer registered before it.
    public void registerAboveAll(Identifier id, Consumer<GuiGraphicsExtractor> layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("Duplicate GUI layer " + id);
    }
}
