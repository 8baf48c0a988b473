// Stand-in for NeoForge's RegisterSpecialModelRendererEvent: names the codecs item model files use for special renderers.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterSpecialModelRendererEvent extends Event {
    public final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> types = new LinkedHashMap<>();

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked> codec) {
        if (types.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Duplicate special model renderer " + id);
    }
}
