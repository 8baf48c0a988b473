// Stand-in for Minecraft's BlockBehaviour: a block's settings (Properties) and its overridable per-state hooks.
package net.minecraft.world.level.block.state;

import java.util.Optional;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    /** blocks/<path> in the block's namespace, empty for noLootTable blocks. */
    public Optional<ResourceKey<LootTable>> getLootTable() {
        if (!properties.drops || properties.id == null) return Optional.empty();
        var id = properties.id.identifier();
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, id.withPath("blocks/" + id.getPath())));
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, @Nullable BlockPos fromPos, boolean movedByPiston) {}

    /** A tick the block scheduled on the level came due. */
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return true; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }

    protected FluidState getFluidState(BlockState state) { return Fluids.EMPTY.defaultFluidState(); }

    /**
     * Properties keeps only destroy time, collision, occlusion, drops, tool requirement,
     * replaceability and light. Vanilla Properties also carries sound, map colour, friction and
     * more.
     */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean drops = true;
        boolean requiresCorrectToolForDrops;
        boolean replaceable;
        ToIntFunction<BlockState> lightEmission = s -> 0;

        public static Properties of() { return new Properties(); }

        public Properties strength(float destroyTime) { this.destroyTime = destroyTime; return this; }

        public Properties noOcclusion() { canOcclude = false; return this; }

        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }

        public Properties noLootTable() { drops = false; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }

        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
    }
}
