// Stand-in for NeoForge's RegisterGuiLayersEvent: collects the HUD layers drawn each frame, in order.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterGuiLayersEvent extends Event {
    // A HUD layer, called each frame with the graphics and the frame's partial tick.
    public interface Layer {
        // Draws this layer for one frame; partialTick is how far the frame is between two game ticks.
        void render(GuiGraphicsExtractor graphics, float partialTick);
    }

    public final Map<Identifier, Layer> layers = new LinkedHashMap<>();

    // Drawn after (over) every layer registered before it.
    public void registerAboveAll(Identifier id, Layer layer) {
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("Duplicate GUI layer " + id);
    }
}
