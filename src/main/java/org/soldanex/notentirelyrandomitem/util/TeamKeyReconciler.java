package org.soldanex.notentirelyrandomitem.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.LiquidSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.TeamOwned;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlockEntity;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;

/**
 * Keeps a machine's team key attached to the team its owner is <em>currently</em> in.
 *
 * <p>This reconciler re-points the keys on every machine of a player whose current
 * {@link TeamHelper#getKey key} no longer matches the one it last saw. The new key is
 * {@link StageRegistry#keyPrefix dimension-qualified} and written through
 * {@link TeamOwned#setTeamKey}.
 */
public final class TeamKeyReconciler {

    private TeamKeyReconciler() {}

    /** Each online player's key as of the end of the previous pass. */
    private static final Map<UUID, String> LAST_TEAM_KEY = new HashMap<>();

    /** Drop {@code playerId} from tracking, so the next key seen for it is treated as the first
     *  observation instead of a change. */
    public static void forget(UUID playerId) {
        LAST_TEAM_KEY.remove(playerId);
    }

    /**
     * One reconciliation pass. Returns the players whose key changed; the re-keying of their
     * machines is already done.
     */
    public static List<ServerPlayer> reconcile(MinecraftServer server) {
        List<ServerPlayer> changed = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String current = org.soldanex.notentirelyrandomitem.util.TeamHelper.getKey(player);
            // put returns the key stored before this pass, and the map is updated in the same
            // step, so each change is acted on exactly once.
            String previous = LAST_TEAM_KEY.put(player.getUUID(), current);
            // A null previous value means this is the first observation after a join or a forget,
            // so machines are left alone rather than re-keyed.
            if (previous == null || previous.equals(current)) continue;

            // Only the team part of the key is passed here; each machine adds its own dimension
            // prefix.
            rekeyMachinesOf(player.getUUID(), current);
            changed.add(player);
        }
        return changed;
    }

    /**
     * Re-key every machine {@code ownerId} owns. The prefix comes from the machine's own level,
     * the "team:X"/"player:uuid" suffix is shared by all of them.
     *
     * <p>Registry maps are snapshot into one list before mutating, since {@code setTeamKey}
     * may change the registries being iterated.
     */
    private static void rekeyMachinesOf(UUID ownerId, String newTeamPart) {
        // Matches are copied into this list before any setTeamKey call, so changing a registry
        // cannot disturb a loop that is still reading it.
        List<TeamOwned> owned = new ArrayList<>();
        collect(GiveControllerBlockEntity.getAllRegistered(), ownerId, owned);
        collect(TierRecyclerBlockEntity.getAllRegistered(), ownerId, owned);
        collect(BlockSpawnerBlockEntity.getAllRegistered(), ownerId, owned);
        collect(LiquidSpawnerBlockEntity.getAllRegistered(), ownerId, owned);
        collect(MobSpawnerBlockEntity.getAllRegistered(), ownerId, owned);

        for (TeamOwned machine : owned) {
            Level level = machine.getLevel();
            // A machine with no level has no dimension to build a prefix from, so it keeps its
            // current key.
            if (level == null) continue;
            String key = org.soldanex.notentirelyrandomitem.stage.StageRegistry
                    .keyPrefix(level.dimension()) + newTeamPart;
            // The write is skipped when the key is already correct, which avoids extra registry
            // churn for machines that did not change.
            if (!key.equals(machine.getTeamKey())) machine.setTeamKey(key);
        }
    }

    private static <T extends TeamOwned> void collect(Map<String, Set<T>> registry, UUID ownerId,
                                                      List<TeamOwned> out) {
        for (Set<T> machines : registry.values()) {
            for (T machine : machines) {
                // The comparison runs as ownerId.equals, so a machine with a null owner never
                // matches.
                if (ownerId.equals(machine.getOwnerId())) out.add(machine);
            }
        }
    }
}
