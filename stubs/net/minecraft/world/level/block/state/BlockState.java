// Stand-in for Minecraft's BlockState: a block plus one value per property; forwards to the block's hooks.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import org.jspecify.annotations.Nullable;

public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() { return owner; }

    public boolean is(Block block) { return owner == block; }

    public boolean is(TagKey<Block> tag) { return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag); }

    public boolean hasProperty(Property<?> property) { return values.containsKey(property); }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getValueClass().cast(v);
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.getPossibleValues().contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        m.put(property, value);
        return owner.getStateDefinition().getState(m);
    }

    /**
     * Only Blocks.AIR counts as air here, whereas in vanilla cave air and void air are air as
     * well.
     */
    public boolean isAir() { return owner == Blocks.AIR; }

    /** Whether things collide with it (not air, fluids, plants, fire or portals). */
    public boolean blocksMotion() { return owner.properties.hasCollision; }

    public boolean canBeReplaced() { return owner.properties.replaceable || isAir(); }

    /**
     * The placement context is ignored here. Vanilla asks the block, so slabs, snow layers and
     * similar blocks can be replaced depending on the item and the click.
     */
    public boolean canBeReplaced(BlockPlaceContext ctx) { return canBeReplaced(); }

    /**
     * Only the collision and occlusion flags decide this, whereas vanilla tests the state's
     * support shape against the face.
     */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        return owner.properties.hasCollision && owner.properties.canOcclude;
    }

    public FluidState getFluidState() { return owner.getFluidState(this); }

    public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(this); }

    public int getSignal(BlockGetter level, BlockPos pos, Direction direction) { return owner.getSignal(this, level, pos, direction); }

    public boolean canSurvive(LevelReader level, BlockPos pos) { return owner.canSurvive(this, level, pos); }

    public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(this); }

    public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
        return owner.getAnalogOutputSignal(this, level, pos, direction);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public void handleNeighborChanged(Level level, BlockPos pos, Block neighborBlock, @Nullable BlockPos fromPos, boolean movedByPiston) {
        owner.neighborChanged(this, level, pos, neighborBlock, fromPos, movedByPiston);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(this, level, pos, random); }

    @Override public String toString() {
        if (values.isEmpty()) return owner.toString();
        return owner + values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .sorted().collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
}
