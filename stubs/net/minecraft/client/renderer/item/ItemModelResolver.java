// Stand-in for Minecraft's ItemModelResolver: finds an item's model, baking the special renderer its model file names.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    // Filled by RegisterSpecialModelRendererEvent: model "type" id -> codec of its unbaked form.
    public final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked>> specialTypes = new HashMap<>();

    @SuppressWarnings("unchecked")
    public void updateForTopItem(ItemStackRenderState out, ItemStack stack, ItemDisplayContext context,
                                 @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        out.model = id.getNamespace() + ":item/" + id.getPath();
        out.displayContext = context;
        out.special = (SpecialModelRenderer<Object>) special(id);
        out.argument = out.special == null ? null : out.special.extractArgument(stack);
    }

    // Reads assets/<ns>/items/<path>.json; model definitions nest models under "model", and the first one whose
    // "type" is a registered special renderer is decoded and baked. Read on each call so reloaded files count.
    @Nullable
    private SpecialModelRenderer<?> special(Identifier item) {
        Optional<Resource> res = Minecraft.getInstance().getResourceManager()
                .getResource(Identifier.fromNamespaceAndPath(item.getNamespace(), "items/" + item.getPath() + ".json"));
        if (res.isEmpty()) return null;
        JsonElement model;
        try (Reader r = res.get().openAsReader()) {
            model = JsonParser.parseReader(r).getAsJsonObject().get("model");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Only the "model" key is followed, so a special model inside select cases or composite
        // model lists is not found, unlike Minecraft's resolver.
        while (model != null && model.isJsonObject()) {
            JsonObject m = model.getAsJsonObject();
            Identifier type = m.has("type") ? Identifier.tryParse(m.get("type").getAsString()) : null;
            MapCodec<? extends SpecialModelRenderer.Unbaked> codec = type == null ? null : specialTypes.get(type);
            if (codec != null) return codec.fromJson(m).bake();
            model = m.get("model");
        }
        return null;
    }
}
