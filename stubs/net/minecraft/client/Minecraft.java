// Stand-in for Minecraft's client: the integrated client's level, font, screen size, assets and registered renderers;
// renderFrame draws the GUI layers into an image and records what the world renderers submit.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final ClientLevel level = new ClientLevel();
    // GUI-scaled screen size: an 854x480 window at GUI scale 2.
    public int screenWidth = 427;
    public int screenHeight = 240;
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final BlockModelResolver blockModelResolver = new BlockModelResolver();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> blockEntityRenderers = new HashMap<>();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> entityRenderers = new HashMap<>();
    private final List<RegisterGuiLayersEvent.Layer> guiLayers = new ArrayList<>();
    private final List<PreparableReloadListener> reloadListeners = new ArrayList<>();

    // One drawn frame: the HUD image with the strings drawn on it, what the world renderers submitted, and the camera
    // their poses start from.
    public record Frame(GuiGraphicsExtractor gui, SubmitNodeCollector world, CameraRenderState camera) {}

    public static Minecraft getInstance() {
        return instance;
    }

    // Host entry, on the client dist once the registries are filled: posts the client registration events on the
    // mod bus and makes the renderers they name.
    public static Minecraft boot(IEventBus modBus) {
        Minecraft mc = instance = new Minecraft();
        mc.itemModelResolver.specialTypes.putAll(modBus.post(new RegisterSpecialModelRendererEvent()).types);
        EntityRenderersEvent.RegisterRenderers renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        var blockEntityContext = new BlockEntityRendererProvider.Context(mc.font, mc.itemModelResolver);
        renderers.blockEntities.forEach((type, provider) -> mc.blockEntityRenderers.put(type, provider.create(blockEntityContext)));
        var entityContext = new EntityRendererProvider.Context(mc.itemModelResolver, mc.blockModelResolver);
        renderers.entities.forEach((type, provider) -> mc.entityRenderers.put(type, provider.create(entityContext)));
        mc.guiLayers.addAll(modBus.post(new RegisterGuiLayersEvent()).layers.values());
        mc.reloadListeners.addAll(modBus.post(new AddClientReloadListenersEvent()).listeners.values());
        return mc;
    }

    // The assets/ folders of the game's packs, read afresh on each call.
    public ResourceManager getResourceManager() {
        return new ResourceManager(ModLoader.packs(), "assets");
    }

    // A resource reload (F3+T): every client reload listener runs over the current assets.
    public void reloadResourcePacks() {
        // This runs each listener at once on this thread; the game's reload is asynchronous and
        // returns a future.
        ResourceManager manager = getResourceManager();
        reloadListeners.forEach(listener -> listener.reload(manager));
    }

    // Draws one frame from the player's eyes: block entities and entities of its level with a registered renderer,
    // then the GUI layers in order.
    public Frame renderFrame() {
        SubmitNodeCollector world = new SubmitNodeCollector();
        CameraRenderState camera = new CameraRenderState();
        ServerPlayer player = level.player();
        if (player != null) {
            camera.pos = new Vec3(player.getX(), player.getEyeY(), player.getZ());
            // Every block entity with a renderer is drawn; the game also culls by distance and
            // view frustum.
            for (BlockEntity be : level.blockEntities()) {
                BlockEntityRenderer<?, ?> renderer = blockEntityRenderers.get(be.getType());
                if (renderer != null) submit(renderer, be, camera, world);
            }
            for (Entity entity : player.level().getAllEntities()) {
                EntityRenderer<?, ?> renderer = entityRenderers.get(entity.getType());
                if (renderer != null) submit(renderer, entity, camera, world);
            }
        }
        GuiGraphicsExtractor gui = new GuiGraphicsExtractor(screenWidth, screenHeight);
        // The partial tick is always 1 here; the game passes each frame's interpolation fraction.
        guiLayers.forEach(layer -> layer.render(gui, 1f));
        return new Frame(gui, world, camera);
    }

    // Block entity renderers draw in block-local space, so the pose starts at the block's corner seen from the camera.
    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity, S extends BlockEntityRenderState> void submit(
            BlockEntityRenderer<T, S> renderer, BlockEntity be, CameraRenderState camera, SubmitNodeCollector out) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) be, state, 1f, camera.pos, null);
        PoseStack ps = new PoseStack();
        ps.translate(be.getBlockPos().getX() - camera.pos.x, be.getBlockPos().getY() - camera.pos.y,
                be.getBlockPos().getZ() - camera.pos.z);
        renderer.submit(state, ps, out, camera);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity, S extends EntityRenderState> void submit(
            EntityRenderer<T, S> renderer, Entity entity, CameraRenderState camera, SubmitNodeCollector out) {
        S state = renderer.createRenderState();
        renderer.extractRenderState((T) entity, state, 1f);
        PoseStack ps = new PoseStack();
        ps.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, ps, out, camera);
    }
}
