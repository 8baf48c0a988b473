// Stand-in for Minecraft's BrushableBlockEntity: suspicious sand/gravel holding a loot table key and seed.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import org.jspecify.annotations.Nullable;

/**
 * Unlike vanilla, it holds no dug-out item, brush progress or hit direction, so only the loot
 * table key and seed are saved.
 */
public class BrushableBlockEntity extends BlockEntity {
    private @Nullable ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public BrushableBlockEntity(BlockPos pos, BlockState state) { super(BlockEntityType.BRUSHABLE_BLOCK, pos, state); }

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
        setChanged();
    }

    public @Nullable ResourceKey<LootTable> getLootTable() { return lootTable; }

    @Override protected void saveAdditional(ValueOutput output) {
        if (lootTable == null) return;
        output.putString("LootTable", lootTable.identifier().toString());
        output.putLong("LootTableSeed", lootTableSeed);
    }

    @Override protected void loadAdditional(ValueInput input) {
        String id = input.getStringOr("LootTable", "");
        lootTable = id.isEmpty() ? null : ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(id));
        lootTableSeed = input.getLongOr("LootTableSeed", 0L);
    }
}
