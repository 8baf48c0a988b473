/*
 * Lets players light nether portals inside the NERI dimensions and reroutes portal travel between
 * NERI and its nether and end counterparts. The right-click handler builds the portal blocks
 * itself. The travel handler cancels the vanilla dimension change, maps the source and destination
 * through resolveTarget, and queues teleportToNeri. That teleport reuses the team's platform
 * coordinates in every dimension. It builds a platform with a return portal the first time a team
 * arrives in the NERI nether or end, and it can start that dimension's stage timer.
 */
package org.soldanex.notentirelyrandomitem.event;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.PortalShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.util.TeamHelper;
import org.soldanex.notentirelyrandomitem.world.NeriDimension;
import org.soldanex.notentirelyrandomitem.world.NeriEnd;
import org.soldanex.notentirelyrandomitem.world.NeriNether;
import org.soldanex.notentirelyrandomitem.world.PlatformGenerator;

public class PortalHandler {

    /** Ignite nether portal in NERI or NERI End with Flint and Steel or Fire Charge. */
    @SubscribeEvent
    public void onFlintAndSteel(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;

        ResourceKey<Level> dim = event.getLevel().dimension();
        if (dim != NeriDimension.KEY && dim != NeriEnd.KEY) return;

        InteractionHand hand = event.getHand();
        ItemStack held = event.getEntity().getItemInHand(hand);
        boolean isIgniter = held.is(Items.FLINT_AND_STEEL) || held.is(Items.FIRE_CHARGE);
        if (!isIgniter) return;

        Level level = event.getLevel();
        BlockPos clicked = event.getPos();
        Direction face = event.getFace();
        if (face == null) return;

        // The portal interior starts at the block on the clicked face, where fire would go. An
        // X-aligned frame is tried first, then a Z-aligned one.
        BlockPos firePos = clicked.relative(face);
        Optional<PortalShape> shape = PortalShape.findEmptyPortalShape(level, firePos, Direction.Axis.X);
        if (shape.isEmpty()) {
            shape = PortalShape.findEmptyPortalShape(level, firePos, Direction.Axis.Z);
        }
        // If no empty frame is found around that block, the click falls through to normal item
        // use.
        if (shape.isEmpty()) return;

        shape.get().createPortalBlocks(level);
        if (held.is(Items.FLINT_AND_STEEL)) {
            // The cast holds because only server-side events get this far.
            held.hurtAndBreak(1, (ServerPlayer) event.getEntity(), hand);
        } else {
            held.shrink(1);
        }
        // Cancelling stops the item's normal use, so no fire is placed and no second charge is
        // spent.
        event.setCanceled(true);
    }

    /** Redirect portal traversal to the NERI dimensions when enabled in the config. */
    @SubscribeEvent
    public void onEntityTravel(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ResourceKey<Level> from = player.level().dimension();
        ResourceKey<Level> to = event.getDimension();

        ResourceKey<Level> target = resolveTarget(from, to);
        if (target == null) return;

        // Cancelling keeps vanilla from also moving the player to the requested dimension.
        event.setCanceled(true);
        // Defer teleportation to the server's task queue
        // Teleporting inside the travel event would move the player while the event is still
        // running; queueing it runs the teleport after the current task.
        player.level().getServer().execute(() -> teleportToNeri(player, target));
    }

    /**
     * Maps a vanilla travel request to a NERI dimension, or returns null to let vanilla travel
     * proceed. Each mapping is gated by its own config switch. For example, with USE_NERI_END on,
     * a portal in NERI End heading to the overworld, end or nether sends the player back to NERI.
     * With both switches off, every call returns null.
     */
    private static ResourceKey<Level> resolveTarget(ResourceKey<Level> from, ResourceKey<Level> to) {
        if (ServerConfig.USE_NERI_NETHER.get()) {
            if (from == NeriDimension.KEY && to == Level.NETHER) return NeriNether.KEY;
            if (from == NeriNether.KEY && (to == Level.OVERWORLD || to == Level.NETHER))
                return NeriDimension.KEY;
        }
        if (ServerConfig.USE_NERI_END.get()) {
            if (from == NeriDimension.KEY && to == Level.END) return NeriEnd.KEY;
            if (from == NeriEnd.KEY && (to == Level.OVERWORLD || to == Level.END || to == Level.NETHER))
                return NeriDimension.KEY;
        }
        return null;
    }

    private static void teleportToNeri(ServerPlayer player, ResourceKey<Level> dimKey) {
        ServerLevel level = player.level().getServer().getLevel(dimKey);

        // A missing level leaves the player where they are, since the travel event was already
        // cancelled.
        if (level == null) return;

        var data = TeamStageData.get(player.level().getServer());
        String teamKey = TeamHelper.getKey(player);
        // This is the same team entry used on first login, so each NERI dimension puts its
        // platform at the same x, y and z.
        TeamProgress progress = data.getOrCreateWithPlatform(teamKey, 0);
        int cx = progress.getPlatformX();
        int cz = progress.getPlatformZ();
        int configY = ServerConfig.PLATFORM_Y.get();
        int y = progress.getPlatformY(configY);

        // NERI itself is never generated here; its platform comes from the login handler. The
        // nether and end platforms are each built once per team, together with a return portal.
        if (dimKey == NeriNether.KEY && !progress.isNetherPlatformGenerated()) {
            PlatformGenerator.generate(level, cx, y, cz);
            PlatformGenerator.generateReturnPortal(level, cx, y, cz);
            progress.markNetherPlatformGenerated();
            data.setDirty();
        } else if (dimKey == NeriEnd.KEY && !progress.isEndPlatformGenerated()) {
            PlatformGenerator.generate(level, cx, y, cz);
            PlatformGenerator.generateReturnPortal(level, cx, y, cz);
            progress.markEndPlatformGenerated();
            data.setDirty();
        }

        // Arrival keeps the player's facing, unlike the fixed facing used on first spawn.
        player.teleportTo(level, cx + 0.5, y + 1, cz + 0.5,
                Set.of(), player.getYRot(), player.getXRot(), false);

        // Auto-start timer for this dimension if configured
        if (ServerConfig.AUTO_START.get()) {
            var registry = StageRegistry.forDimension(dimKey);
            if (registry != null && registry.getCount() > 0) {
                // Each dimension's timer is stored under its dimension prefix plus the team key,
                // separate from the team's platform entry.
                String prefix = StageRegistry.keyPrefix(dimKey);
                String dimTeamKey = prefix + TeamHelper.getKey(player);
                var dimProgress = data.getOrCreate(dimTeamKey, registry.get(0).getIntervalTicks());
                // A timer that is already running is left alone, so passing through portals again
                // does not restart it.
                if (!dimProgress.isStarted()) {
                    dimProgress.start(registry.get(0).getIntervalTicks());
                    dimProgress.setBossBarEnabled(ServerConfig.DEFAULT_BOSS_BAR.get());
                    data.setDirty();
                }
            }
        }
    }
}
