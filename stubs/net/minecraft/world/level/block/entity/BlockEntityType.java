// Stand-in for Minecraft's BlockEntityType: makes block entities and says which blocks may carry them.
package net.minecraft.world.level.block.entity;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike vanilla, there is no create method, so the stored factory is never called here, and only
 * the furnace, bell and brushable types exist.
 */
public final class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<AbstractFurnaceBlockEntity> FURNACE =
            register("furnace", AbstractFurnaceBlockEntity::new, Set.of(Blocks.FURNACE));
    public static final BlockEntityType<BellBlockEntity> BELL = register("bell", BellBlockEntity::new, Set.of(Blocks.BELL));
    public static final BlockEntityType<BrushableBlockEntity> BRUSHABLE_BLOCK =
            register("brushable_block", BrushableBlockEntity::new, Set.of(Blocks.SUSPICIOUS_SAND, Blocks.SUSPICIOUS_GRAVEL));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = Set.copyOf(validBlocks);
    }

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntitySupplier<T> factory, Set<Block> blocks) {
        BlockEntityType<T> type = new BlockEntityType<>(factory, blocks);
        BuiltInRegistries.BLOCK_ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    public boolean isValid(BlockState state) { return validBlocks.contains(state.getBlock()); }

    @Override public String toString() { return "BlockEntityType{" + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this) + "}"; }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
