/*
 * Turns the block a player studies into a guide entry key. register() puts one instance on the
 * NeoForge event bus. onStudy finds the block entity at the studied position and, by its type,
 * sets a key in the notentirelyrandomitem namespace on the event. Spawners and the Void Miner get
 * a key refined by their current category, built by the resolve helpers. When no category is found
 * they fall back to a bare base key. A block entity of any other type, or a position with none
 * (other than a Void Miner's upper half), leaves the event's key untouched.
 */
package org.soldanex.notentirelyrandomitem.compat;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.soldanex.notentirelyrandomitem.block.BlockCategory;
import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlockEntity;
import org.soldanex.notentirelyrandomitem.block.LiquidCategory;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MobCategory;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlock;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlockEntity;
import org.soldanex.scribble_book.event.ScribbleBookStudyEvent;

public class ScribbleBookCompat {

    /**
     * Each call adds a separate listener instance, so the study handler runs once for every call
     * made.
     */
    public static void register() {
        NeoForge.EVENT_BUS.register(new ScribbleBookCompat());
    }

    /**
     * An instance method, picked up through the annotation when an object of this class is
     * registered on the bus.
     */
    @SubscribeEvent
    public void onStudy(ScribbleBookStudyEvent event) {
        Level level = event.getPlayer().level();
        BlockPos pos = event.getPos();
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            BlockState state = level.getBlockState(pos);
            // The upper half of the Void Miner has no block entity; use the lower half's
            if (state.getBlock() instanceof VoidMinerBlock
                    && state.getValue(VoidMinerBlock.HALF) == DoubleBlockHalf.UPPER) {
                // The miner's block entity lives one block down, on the lower half; if that lookup
                // also yields nothing, the check below returns.
                be = level.getBlockEntity(pos.below());
            }
            // Returning here leaves whatever key the event already had.
            if (be == null) return;
        }

        // Checks run in order and stop at the first match. Display panels get one fixed key with
        // no category part.
        if (be instanceof DisplayPanelBlockEntity) {
            event.setEntryKey(Identifier.fromNamespaceAndPath("notentirelyrandomitem", "display_panel"));
        } else if (be instanceof MobSpawnerBlockEntity spawner) {
            event.setEntryKey(resolveMobSpawnerKey(spawner));
        } else if (be instanceof BlockSpawnerBlockEntity blockSpawner) {
            event.setEntryKey(resolveBlockSpawnerKey(blockSpawner));
        } else if (be instanceof LiquidSpawnerBlockEntity liquidSpawner) {
            event.setEntryKey(resolveLiquidSpawnerKey(liquidSpawner));
        } else if (be instanceof VoidMinerBlockEntity miner) {
            event.setEntryKey(resolveVoidMinerKey(miner));
        }
    }

    /**
     * The item shown in the spawner's frame selects the mob category, and only the path of the
     * category id is kept. For example, a category id ending in path zombie gives
     * notentirelyrandomitem:mob_spawner/zombie.
     */
    private static Identifier resolveMobSpawnerKey(MobSpawnerBlockEntity spawner) {
        Item icon = spawner.getFrameIcon();
        if (icon != null) {
            MobCategory cat = MobCategoryRegistry.INSTANCE.findByIcon(icon);
            if (cat != null) {
                return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "mob_spawner/" + cat.getId().getPath());
            }
        }
        // Reached when there is no frame icon or no category uses that icon.
        return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "mob_spawner");
    }

    /**
     * Follows the mob spawner pattern but goes through the getCategoryPath overload for block
     * categories.
     */
    private static Identifier resolveBlockSpawnerKey(BlockSpawnerBlockEntity spawner) {
        Item icon = spawner.getFrameIcon();
        if (icon != null) {
            String categoryPath = getCategoryPath(BlockCategoryRegistry.INSTANCE, icon);
            if (categoryPath != null) {
                return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "block_spawner/" + categoryPath);
            }
        }
        return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "block_spawner");
    }

    /**
     * Same pattern again, resolved through the liquid category registry.
     */
    private static Identifier resolveLiquidSpawnerKey(LiquidSpawnerBlockEntity spawner) {
        Item icon = spawner.getFrameIcon();
        if (icon != null) {
            String categoryPath = getCategoryPath(LiquidCategoryRegistry.INSTANCE, icon);
            if (categoryPath != null) {
                return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "liquid_spawner/" + categoryPath);
            }
        }
        return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "liquid_spawner");
    }

    /**
     * Unlike the spawners, no category registry is involved: the key path comes straight from the
     * item registry. An item registered as minecraft:iron_ore gives void_miner/iron_ore.
     */
    private static Identifier resolveVoidMinerKey(VoidMinerBlockEntity miner) {
        var cat = miner.getCategoryItem();
        // Air is treated like null, so an empty category slot also falls back to the base key.
        if (cat != null && cat != Items.AIR) {
            String path = BuiltInRegistries.ITEM.getKey(cat).getPath();
            return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "void_miner/" + path);
        }
        return Identifier.fromNamespaceAndPath("notentirelyrandomitem", "void_miner");
    }

    /**
     * Returns the category id's path, or null when no category has this icon, which the callers
     * treat as the fallback case. There are two overloads because the block and liquid registries
     * are separate types, each with its own findByIcon.
     */
    @Nullable
    private static String getCategoryPath(BlockCategoryRegistry registry, Item icon) {
        BlockCategory cat = registry.findByIcon(icon);
        return cat != null ? cat.getId().getPath() : null;
    }

    @Nullable
    private static String getCategoryPath(LiquidCategoryRegistry registry, Item icon) {
        LiquidCategory cat = registry.findByIcon(icon);
        return cat != null ? cat.getId().getPath() : null;
    }
}
