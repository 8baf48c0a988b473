/*
 * Draws a display panel's front face in one of two modes, chosen by the block entity's cooldown.
 * With a non-negative cooldown it shows one line of coloured text: a locked stage label, a dash,
 * "Ready!", or a minutes:seconds countdown. With a negative cooldown it shows the item held by an
 * item frame in the block behind the panel. extractRenderState copies everything it needs from the
 * world into a State, including the light and the resolved item model, so submit only transforms
 * and draws.
 */
package org.soldanex.notentirelyrandomitem.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlock;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;

public class DisplayPanelRenderer
        implements BlockEntityRenderer<DisplayPanelBlockEntity, DisplayPanelRenderer.State> {

    /** Pixel-to-block scale: each font pixel renders as 1/53 of a block. */
    private static final float SCALE = 1f / 53f;

    /** Max text width in font pixels; wider text is scaled down to fit. */
    private static final float MAX_TEXT_WIDTH = 40f;

    private final Font font;
    private final ItemModelResolver itemModelResolver;

    public static class State extends BlockEntityRenderState {
        /** Cooldown ticks. Negative means the panel is in frame-item display mode. */
        public int cooldownTicks = -1;
        /** Current machine status driving the text color. */
        public MachineStatus machineStatus = MachineStatus.OK;
        /** Locked stage number to display; -1 otherwise. */
        public int lockedStage = -1;
        public net.minecraft.core.Direction facing = net.minecraft.core.Direction.NORTH;
        /** Packed light sampled at the block in front of the panel. */
        public int frontFaceLight = 0xF000F0;
        /** Pre-resolved item from an item frame directly behind the panel, or null if none. */
        @Nullable public ItemStackRenderState frameItemRenderState = null;
    }

    public DisplayPanelRenderer(BlockEntityRendererProvider.Context ctx) {
        this.font = ctx.font();
        this.itemModelResolver = ctx.itemModelResolver();
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(DisplayPanelBlockEntity be, State state, float partialTicks,
                                   Vec3 cameraPosition,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(be, state, partialTicks, cameraPosition, breakProgress);
        state.cooldownTicks = be.getCooldown();
        state.machineStatus = be.getMachineStatus();
        state.lockedStage = be.getLockedStage();
        state.facing = be.getBlockState().getValue(DisplayPanelBlock.FACING);
        // Cleared on each extraction so an item from an earlier pass does not linger when the
        // frame is gone or the panel has left frame mode.
        state.frameItemRenderState = null;

        Level level = be.getLevel();
        if (level != null) {
            // Light the front face with the light of the block it faces.
            BlockPos frontPos = be.getBlockPos().relative(state.facing);
            // The panel's own position is not sampled; the face takes the light of the space it
            // faces.
            state.frontFaceLight = LevelRenderer.getLightCoords(level, frontPos);
        } else {
            state.frontFaceLight = 0xF000F0;
        }

        // The world is searched for frames only in frame mode, so text-mode panels never query
        // entities.
        if (state.cooldownTicks < 0) {
            ItemStack frameItem = getBackFrameItem(be);
            if (frameItem != null && !frameItem.isEmpty()) {
                ItemStackRenderState irs = new ItemStackRenderState();
                // Resolves the model here in FIXED context, with no owning entity and seed 0, so
                // submit can draw without the ItemStack.
                itemModelResolver.updateForTopItem(irs, frameItem, ItemDisplayContext.FIXED,
                        level, null, 0);
                state.frameItemRenderState = irs;
            }
        }
    }

    @Override
    public void submit(State state, PoseStack ps, SubmitNodeCollector collector, CameraRenderState camera) {
        Direction facing = state.facing;
        // Rotation that points local -Z at the front. NORTH (180) gives 0, SOUTH (0) gives 180 and
        // EAST (270) gives (-90 + 360) % 360 = 270. Adding 360 keeps the result non-negative.
        float yRot = ((180f - facing.toYRot()) + 360f) % 360f;

        if (state.cooldownTicks < 0) {
            // Item-frame display: render the frame's held item flush on the front face.
            if (state.frameItemRenderState != null) {
                ps.pushPose();
                ps.translate(0.5, 0.5, 0.5);
                ps.mulPose(Axis.YP.rotationDegrees(yRot));
                // Places the item 0.005 outside the front face rather than on it, so it is not
                // drawn at the same depth as the block surface.
                ps.translate(0, 0, -0.505);
                ps.scale(0.45f, 0.45f, 0.1f);
                state.frameItemRenderState.submit(ps, collector, state.frontFaceLight,
                        OverlayTexture.NO_OVERLAY, 0);
                ps.popPose();
            }
        } else {
            // Text display: overlaid on the front face.
            Component label = describe(state);
            int color = statusColor(state);
            FormattedCharSequence seq = label.getVisualOrderText();
            float textWidth = font.width(seq);
            // Wide text shrinks uniformly to 40 font pixels: a width of 80 gives a fit of 0.5, and
            // a width of 30 keeps a fit of 1.
            float fit = textWidth > MAX_TEXT_WIDTH ? MAX_TEXT_WIDTH / textWidth : 1f;

            ps.pushPose();
            ps.translate(0.5, 0.5, 0.5);
            ps.mulPose(Axis.YP.rotationDegrees(yRot));
            ps.translate(0, 0, -0.5);
            // Y is negated because font coordinates grow downward while world Y grows upward. X is
            // negated so the text reads left to right for a viewer in front of the face.
            ps.scale(-SCALE * fit, -SCALE * fit, SCALE);

            // Text is submitted at order 1.
            collector.order(1).submitText(ps, -textWidth / 2f, -(font.lineHeight / 2f), seq,
                    false, Font.DisplayMode.POLYGON_OFFSET, state.frontFaceLight, color, 0, 0);
            ps.popPose();
        }
    }

    private static Component describe(State state) {
        // A locked stage wins over any status, OFF comes next, then the countdown. In text mode
        // cooldownTicks is at least 0, so "Ready!" appears only at exactly 0.
        if (state.lockedStage >= 0) {
            return Component.translatable("notentirelyrandomitem.display_panel.locked_stage", state.lockedStage);
        }
        if (state.machineStatus == MachineStatus.OFF) return Component.literal("\u2014");
        return Component.literal(state.cooldownTicks <= 0 ? "Ready!" : formatTicks(state.cooldownTicks));
    }

    /**
     * Colours are opaque ARGB, and only OK separates ready from counting down.
     */
    private static int statusColor(State state) {
        return switch (state.machineStatus) {
            case OFF -> 0xFFAAAAAA;
            case WARN -> 0xFFFFAA00;
            case OK -> state.cooldownTicks <= 0 ? 0xFF55FF55 : 0xFFFFFFFF;
        };
    }

    private static String formatTicks(int ticks) {
        // At 20 ticks per second with truncation, 2450 ticks is 122 s and shows as 2:02.
        int totalSeconds = ticks / 20;
        return String.format("%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /** Returns the first non-empty item held by an item frame in the block behind the panel, or null. */
    @Nullable
    private static ItemStack getBackFrameItem(DisplayPanelBlockEntity be) {
        Level level = be.getLevel();
        if (level == null) return null;
        Direction back = be.getBlockState().getValue(DisplayPanelBlock.FACING).getOpposite();
        BlockPos backPos = be.getBlockPos().relative(back);
        // AABB(backPos) is that block's unit cube, so any frame whose box intersects it counts. If
        // several do, the order the level returns decides which item is shown.
        for (ItemFrame frame : level.getEntitiesOfClass(ItemFrame.class, new AABB(backPos))) {
            ItemStack item = frame.getItem();
            if (!item.isEmpty()) return item;
        }
        return null;
    }
}
