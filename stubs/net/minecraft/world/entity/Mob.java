// Stand-in for Minecraft's Mob: a living creature spawned into the world; vanilla mobs without own classes are plain Mobs.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    @Nullable private EntitySpawnReason spawnReason;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Called once when a mob is spawned by the world or a spawner; remembers why it was spawned. */
    @Nullable
    public SpawnGroupData finalizeSpawn(Level level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                        @Nullable SpawnGroupData groupData) {
        // This only records the reason; Minecraft also rolls handedness.
        this.spawnReason = reason;
        return groupData;
    }

    @Nullable public EntitySpawnReason getSpawnReason() { return spawnReason; }
}
