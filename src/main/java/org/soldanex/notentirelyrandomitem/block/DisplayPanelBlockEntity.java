/*
 * Once per second, a display panel reads a countdown, status and stage lock from the machine next
 * to it and sends them to every player in its level. It checks the block below first: supported
 * machines, a team's progress controller, a bell tied to a team, or a furnace. Only when none of
 * these gives a countdown of zero or more does it look at the block above. For furnaces the
 * remaining time is worked out from private furnace fields read by reflection. The fields with
 * getters hold the last received display state, which setDisplayState overwrites.
 */
package org.soldanex.notentirelyrandomitem.block;

import java.lang.reflect.Field;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

import org.soldanex.notentirelyrandomitem.ModRegistry;
import org.soldanex.notentirelyrandomitem.data.TeamProgress;
import org.soldanex.notentirelyrandomitem.data.TeamStageData;
import org.soldanex.notentirelyrandomitem.network.S2CDisplayPanelPacket;

public class DisplayPanelBlockEntity extends BlockEntity {

    /**
     * -1 means no countdown; the other values count ticks.
     */
    private int cooldownTicks = -1;
    private int tickCounter = 0;
    private MachineStatus machineStatus = MachineStatus.OK;
    private int lockedStage = -1;

    public DisplayPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.DISPLAY_PANEL_BE.get(), pos, state);
    }

    public int getCooldown() { return cooldownTicks; }
    public MachineStatus getMachineStatus() { return machineStatus; }
    public int getLockedStage() { return lockedStage; }

    /** Updates the synced display state. */
    public void setDisplayState(int cooldown, MachineStatus status, int lockedStage) {
        this.cooldownTicks = cooldown;
        this.machineStatus = status;
        this.lockedStage   = lockedStage;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
            DisplayPanelBlockEntity panel) {
        if (!(level instanceof ServerLevel sl)) return;
        // Update every second (20 ticks)
        if (++panel.tickCounter < 20) return;
        panel.tickCounter = 0;

        MinecraftServer server = sl.getServer();
        TeamStageData data = TeamStageData.get(server);

        // ── Find controller below panel and read cooldown + status ───────────
        int cooldown = -1;
        MachineStatus status = MachineStatus.OK;
        int lockedStage = -1;
        BlockEntity below = sl.getBlockEntity(pos.below());
        if (below instanceof GiveControllerBlockEntity gc) {
            String key = gc.getTeamKey();
            // The countdown is only read for a known, started team; otherwise it stays -1 and the
            // block above is tried.
            if (key != null && !key.isEmpty() && data.has(key)) {
                TeamProgress prog = data.getOrCreate(key, 0);
                if (prog.isStarted()) cooldown = prog.getTicksUntilNext();
            }
        } else if (below instanceof MobSpawnerBlockEntity ms) {
            cooldown = ms.getCooldown();
            status = ms.getMachineStatus();
            lockedStage = ms.getLockedStage();
        } else if (below instanceof BlockSpawnerBlockEntity bs) {
            cooldown = bs.getCooldown();
            status = bs.getMachineStatus();
            lockedStage = bs.getLockedStage();
        } else if (below instanceof TierRecyclerBlockEntity tr) {
            cooldown = tr.getCooldown();
            status = tr.getMachineStatus();
            lockedStage = tr.getLockedStage();
        } else if (below instanceof BellBlockEntity) {
            // Bells are tied to teams by their packed block position; an unknown team shows 0
            // rather than -1, which skips the fallback.
            long key = pos.below().asLong();
            String teamKey = data.getBellTeamKey(key);
            cooldown = (teamKey != null && data.has(teamKey))
                    ? data.getOrCreate(teamKey, 0).getBellCooldownTicks() : 0;
        } else if (below instanceof AbstractFurnaceBlockEntity furnace) {
            cooldown = calcFurnaceCooldown(furnace, sl);
        }

        // ── Fallback: check block above the panel ─────────────────────────────
        if (cooldown < 0) {
            BlockEntity above = sl.getBlockEntity(pos.above());
            if (above instanceof LiquidSpawnerBlockEntity ls) {
                cooldown = ls.getCooldown();
                status = ls.getMachineStatus();
                lockedStage = ls.getLockedStage();
            } else if (above instanceof BellBlockEntity) {
                long key = pos.above().asLong();
                String teamKey = data.getBellTeamKey(key);
                cooldown = (teamKey != null && data.has(teamKey))
                        ? data.getOrCreate(teamKey, 0).getBellCooldownTicks() : 0;
            } else if (above instanceof AbstractFurnaceBlockEntity furnace) {
                cooldown = calcFurnaceCooldown(furnace, sl);
            }
        }

        // ── Broadcast to all players in this level ────────────────────────────
        // The status is sent as its ordinal, so the client must decode it with the same
        // MachineStatus enum order.
        final int statusOrdinal = status.ordinal();
        // Every player in the level receives the update, not only those near the panel.
        for (ServerPlayer player : sl.players()) {
            PacketDistributor.sendToPlayer(player,
                    new S2CDisplayPanelPacket(pos.asLong(), cooldown, statusOrdinal, lockedStage));
        }
    }

    // ── Reflection cache for AbstractFurnaceBlockEntity fields ───────────────
    private static Field f_litTime      = null;
    /**
     * Cached once for all furnaces; the three are filled together, keyed on f_litTime being null.
     */
    private static Field f_cookProgress = null;
    private static Field f_cookTotal    = null;

    /**
     * Returns the ticks until the furnace either finishes all items in its input
     * slot or runs out of its current and loaded fuel, whichever comes first.
     * Returns -1 if there is no input, no cooking time, or no fuel at all.
     *
     * Uses reflection because the AbstractFurnaceBlockEntity fields
     * litTimeRemaining / cookingTimer / cookingTotalTime are private.
     */
    private static int calcFurnaceCooldown(AbstractFurnaceBlockEntity furnace, ServerLevel level) {
        try {
            if (f_litTime == null) {
                f_litTime      = AbstractFurnaceBlockEntity.class.getDeclaredField("litTimeRemaining");
                f_litTime.setAccessible(true);
                f_cookProgress = AbstractFurnaceBlockEntity.class.getDeclaredField("cookingTimer");
                f_cookProgress.setAccessible(true);
                f_cookTotal    = AbstractFurnaceBlockEntity.class.getDeclaredField("cookingTotalTime");
                f_cookTotal.setAccessible(true);
            }
            int litTime      = (int) f_litTime.get(furnace);
            int cookProgress = (int) f_cookProgress.get(furnace);
            int cookTotal    = (int) f_cookTotal.get(furnace);

            ItemStack inputStack = furnace.getItem(0);
            int inputCount = inputStack.getCount();
            // An empty input slot or a zero cooking time means there is nothing to count down.
            if (inputCount == 0 || cookTotal <= 0) return -1;

            // Example: cookTotal 200, progress 50, 3 items gives 150 + 2 × 200 = 550 ticks.
            int ticksNeeded = (cookTotal - cookProgress) + (inputCount - 1) * cookTotal;

            int fuelTicks = litTime;
            ItemStack fuelStack = furnace.getItem(1);
            if (!fuelStack.isEmpty()) {
                // With 100 lit ticks left and 2 fuel items whose burnDuration is 1600, fuelTicks
                // is 100 + 3200 = 3300.
                fuelTicks += fuelStack.getCount()
                        * level.fuelValues().burnDuration(fuelStack);
            }

            if (fuelTicks <= 0) return -1;

            // The smaller of the two limits the furnace; in the example above min(550, 3300) =
            // 550.
            return Math.min(ticksNeeded, fuelTicks);
        } catch (Exception e) {
            // A reflection failure of any kind is shown as no countdown instead of being thrown
            // from the tick.
            return -1;
        }
    }
}
