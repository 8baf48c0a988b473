/*
 * Boots one client-side host for the whole class and checks what the mod's renderers submit when a
 * frame is drawn. Blocks are placed in the player's level through the player's own item use, then
 * submits are filtered by kind and by the block cell their pose origin falls in. Display-panel
 * labels, colours and text scale are driven by panel packets; the frame-mode panel and the smart
 * frame behind it are checked through the models they submit; the essence projectiles are checked
 * through the renderers their registration event yields. All tests share one player and level, so
 * each places its blocks at a different offset from the player.
 */
package org.soldanex.notentirelyrandomitem.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector.Submit;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.TestHost;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlock;
import org.soldanex.notentirelyrandomitem.block.MachineStatus;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeItem;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.network.S2CDisplayPanelPacket;

/** What the mod's renderers submit when the client draws a frame of the player's level. */
class ClientRendererTest {

    /**
     * One player for every test, created once in boot.
     */
    private static ServerPlayer player;

    @BeforeAll
    static void boot() {
        player = TestHost.join(TestHost.boot(Dist.CLIENT), "Steve", 2);
    }

    /** What a frame submitted with its pose origin in the cell of pos (its faces included). */
    private static List<Submit> submits(String kind, BlockPos pos) {
        // Submit poses are relative to the player's eye, so the eye position is added back to get
        // world coordinates.
        double ex = player.getX(), ey = player.getEyeY(), ez = player.getZ();
        // pose[3], pose[7] and pose[11] are the translation of the 4x4 pose matrix; a tolerance of
        // 0.51 around the cell centre accepts anything inside the block, faces included, e.g. a
        // draw 0.505 in front of the centre.
        return Minecraft.getInstance().renderFrame().world().submits.stream().filter(s -> s.kind().equals(kind)
                && Math.abs(s.pose()[3] + ex - pos.getX() - 0.5) < 0.51 && Math.abs(s.pose()[7] + ey - pos.getY() - 0.5) < 0.51
                && Math.abs(s.pose()[11] + ez - pos.getZ() - 0.5) < 0.51).toList();
    }

    /** Sets stone at (dx, 0, dz) from the player's feet, then places the stack on top of it. */
    private static BlockPos placeOnStone(int dx, int dz, ItemStack stack) {
        // Stone goes down first so the placed block has a solid top face to go on; useItemOn
        // against the UP face runs the same placement path as a player's click, and the result
        // lands one block above.
        BlockPos on = player.blockPosition().offset(dx, 0, dz);
        player.level().setBlock(on, Blocks.STONE.defaultBlockState(), 3);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, on, Direction.UP);
        return on.above();
    }

    @Test
    void panelLabelsAndColoursFollowStatusCooldownAndLockedStage() {
        BlockPos panel = placeOnStone(-3, 0, new ItemStack(ModRegistry.DISPLAY_PANEL_ITEM.get()));
        // Resolved against the loaded language, so the expectation matches whatever the language
        // file says; the last assertion checks only that the stage number was filled in.
        String locked = Component.translatable("notentirelyrandomitem.display_panel.locked_stage", 4).getString();
        // Each row holds remaining ticks, status, locked stage (-1 for none), expected label and
        // expected ARGB colour; 1250 ticks is 62.5 s, shown as 1:02, and 300 ticks as 0:15. A
        // locked stage replaces the countdown but keeps the WARN colour, while OFF shows a dash
        // whatever the time.
        Object[][] cases = {
                {0, MachineStatus.OK, -1, "Ready!", 0xFF55FF55},
                {1250, MachineStatus.OK, -1, "1:02", 0xFFFFFFFF},
                {1250, MachineStatus.OFF, -1, "\u2014", 0xFFAAAAAA},
                {300, MachineStatus.WARN, -1, "0:15", 0xFFFFAA00},
                {300, MachineStatus.WARN, 4, locked, 0xFFFFAA00}};
        for (Object[] c : cases) {
            // The packet carries the panel position as a packed long and the status as its
            // ordinal, so client and server must share MachineStatus's order.
            PacketDistributor.sendToPlayer(player, new S2CDisplayPanelPacket(panel.asLong(), (int) c[0],
                    ((MachineStatus) c[1]).ordinal(), (int) c[2]));
            Submit text = submits("text", panel).getFirst();
            assertEquals(c[3], text.name());
            assertEquals(c[4], text.color(), text.name());
            // 1/53 of a block per font pixel, shrunk when the label is wider than 40 pixels.
            float[] p = text.pose();
            // The length of the pose's first column is the scale factor whatever the panel's
            // rotation.
            float scale = (float) Math.sqrt(p[0] * p[0] + p[4] * p[4] + p[8] * p[8]);
            // E.g. Ready! is 6 characters, 36 pixels, so under 40 and drawn at 1/53; an
            // 8-character label, 48 pixels, is drawn at 40/48 of that.
            assertEquals(Math.min(1f, 40f / (6 * text.name().length())) / 53f, scale, 1e-5, text.name());
        }
        assertTrue(locked.contains("4"), locked);
    }

    @Test
    void panelInFrameModeDrawsTheItemOfTheSmartFrameBehindWhoseModelFollowsStatus() {
        BlockPos panel = placeOnStone(0, 3, new ItemStack(ModRegistry.DISPLAY_PANEL_ITEM.get()));
        // The facing the panel took when it was placed is read back instead of assumed.
        Direction facing = player.level().getBlockState(panel).getValue(DisplayPanelBlock.FACING);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModRegistry.SMART_FRAME_ITEM.get()));
        // Clicking the panel's back face with a smart frame hangs the frame in the cell behind the
        // panel, where the lookup below finds it.
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, panel, facing.getOpposite());
        BlockPos behind = panel.relative(facing.getOpposite());
        SmartFrameEntity frame = player.level().getEntitiesOfClass(SmartFrameEntity.class, new AABB(behind)).getFirst();
        // A nature scatter charge in the frame is what the panel is expected to draw.
        frame.setItem(ScatterChargeItem.forCategory("notentirelyrandomitem:nature"));

        // The panel draws the charge (through its special item renderer) just in front of its front face.
        double fx = panel.getX() + 0.5 + facing.getStepX() * 0.505, fz = panel.getZ() + 0.5 + facing.getStepZ() * 0.505;
        double ex = player.getX(), ey = player.getEyeY(), ez = player.getZ();
        List<Submit> models = submits("model", panel);
        // Matching within 1e-4 on all three axes means a charge drawn at the face itself or at the
        // block centre would fail.
        assertTrue(models.stream().anyMatch(s -> s.name().equals(ScatterChargeRenderer.MODEL)
                && "minecraft:block/moss_block".equals(s.texture())
                && Math.abs(s.pose()[3] + ex - fx) < 1e-4 && Math.abs(s.pose()[7] + ey - panel.getY() - 0.5) < 1e-4
                && Math.abs(s.pose()[11] + ez - fz) < 1e-4), models.toString());

        // The frame itself draws as the smart-frame display block in the frame's status.
        String display = ModRegistry.SMART_FRAME_DISPLAY.get().toString();
        // Submits in the frame's own cell; the display block model's name carries its blockstate
        // properties, such as status.
        models = submits("model", behind);
        assertTrue(models.stream().anyMatch(s -> s.name().startsWith(display) && s.name().contains("status=off")), models.toString());
        // Changing the frame's status must switch the model variant on the next rendered frame.
        frame.setMachineStatus(MachineStatus.WARN);
        assertTrue(submits("model", behind).stream().anyMatch(s -> s.name().startsWith(display) && s.name().contains("status=warn")));
    }

    @Test
    void thrownEssencesAreRegisteredWithTheThrownItemRenderer() {
        // The registration handler is called directly, and what it registered is read back per
        // entity type.
        var event = new EntityRenderersEvent.RegisterRenderers();
        ClientModEvents.onRegisterRenderers(event);
        // The context is built with nulls; only the type of the created renderer is checked.
        var context = new EntityRendererProvider.Context(null, null);
        for (EntityType<?> type : List.of(ModRegistry.SCULK_ESSENCE_PROJECTILE.get(), ModRegistry.END_ESSENCE_PROJECTILE.get())) {
            assertInstanceOf(ThrownItemRenderer.class, event.entities.get(type).create(context), type.toString());
        }
    }
}
