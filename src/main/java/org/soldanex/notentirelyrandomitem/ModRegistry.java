/*
 * Declares the mod's blocks, items, block entity types, entity types, chunk generator codecs,
 * recipe serializer and item data components as NeoForge deferred registrations under the
 * notentirelyrandomitem namespace. It also attaches item and energy capabilities to several block
 * entities. Static fields run in declaration order when the class loads, but each DeferredRegister
 * only queues suppliers, which are called later during registry setup, so no holder may be
 * dereferenced with get() before then. Block entity type suppliers call their block holder's
 * get(), which relies on blocks being registered before block entity types. registerCapabilities
 * must be handed the mod bus so that its listener runs when capabilities are collected.
 */
package org.soldanex.notentirelyrandomitem;

import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlock;
import org.soldanex.notentirelyrandomitem.block.BlockSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlock;
import org.soldanex.notentirelyrandomitem.block.DisplayPanelBlockEntity;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlock;
import org.soldanex.notentirelyrandomitem.block.GiveControllerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.LiquidSpawnerBlock;
import org.soldanex.notentirelyrandomitem.block.LiquidSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlock;
import org.soldanex.notentirelyrandomitem.block.MobSpawnerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.SmartFrameDisplayBlock;
import org.soldanex.notentirelyrandomitem.block.SmartFrameEntity;
import org.soldanex.notentirelyrandomitem.block.SmartFrameItem;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlock;
import org.soldanex.notentirelyrandomitem.block.TierRecyclerBlockEntity;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlock;
import org.soldanex.notentirelyrandomitem.block.VoidMinerBlockEntity;
import org.soldanex.notentirelyrandomitem.item.AncientEssenceItem;
import org.soldanex.notentirelyrandomitem.item.DecayEssenceItem;
import org.soldanex.notentirelyrandomitem.item.EndEssenceItem;
import org.soldanex.notentirelyrandomitem.item.EndEssenceProjectile;
import org.soldanex.notentirelyrandomitem.item.NatureEssenceItem;
import org.soldanex.notentirelyrandomitem.item.NetherEssenceItem;
import org.soldanex.notentirelyrandomitem.item.SculkEssenceItem;
import org.soldanex.notentirelyrandomitem.item.SculkEssenceProjectile;
import org.soldanex.notentirelyrandomitem.item.UnstableMatterItem;
import org.soldanex.notentirelyrandomitem.recipe.VoidMinerRecipe;
import org.soldanex.notentirelyrandomitem.world.NeriVoidChunkGenerator;
import org.soldanex.notentirelyrandomitem.world.VoidChunkGenerator;

/**
 * Holds only static state. A register field must stay declared above every holder that calls its
 * register method; otherwise class initialization would read a still-null register field.
 */
public class ModRegistry {
    /**
     * The specialised Blocks and Items registers supply the registerBlock, registerItem,
     * registerSimpleItem and registerSimpleBlockItem helpers used below. The plain registers that
     * follow cover the other registries, selected by registry key.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("notentirelyrandomitem");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("notentirelyrandomitem");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.BLOCK_ENTITY_TYPE, "notentirelyrandomitem");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(BuiltInRegistries.ENTITY_TYPE, "notentirelyrandomitem");
    /**
     * Holds codecs rather than generators: a dimension's JSON names a generator type by its
     * registered id, and that codec decodes the generator from the rest of the JSON.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "notentirelyrandomitem");

    /**
     * Only adds a listener to the given bus. The get() calls inside the lambda run when
     * RegisterCapabilitiesEvent fires, after the block entity types exist, so calling this during
     * mod construction is fine.
     */
    public static void registerCapabilities(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> {
            // The side argument is ignored here, so every face, and a null side, receive the same
            // item handler. The tier recycler below follows the same pattern.
            event.registerBlockEntity(Capabilities.Item.BLOCK, GIVE_CONTROLLER_BE.get(), (be, side) -> be.getItemHandler());
            event.registerBlockEntity(Capabilities.Item.BLOCK, TIER_RECYCLER_BE.get(), (be, side) -> be.getItemHandler());
            // The mob spawner is the only block entity given both an item and an energy
            // capability. Its item handler comes from getFuelHandler, which receives the side as
            // well as the block entity.
            event.registerBlockEntity(Capabilities.Item.BLOCK, MOB_SPAWNER_BE.get(), MobSpawnerBlockEntity::getFuelHandler);
            // Energy is exposed for the three spawners, again with one handler for all sides.
            event.registerBlockEntity(Capabilities.Energy.BLOCK, BLOCK_SPAWNER_BE.get(), (be, side) -> be.getEnergyHandler());
            event.registerBlockEntity(Capabilities.Energy.BLOCK, LIQUID_SPAWNER_BE.get(), (be, side) -> be.getEnergyHandler());
            event.registerBlockEntity(Capabilities.Energy.BLOCK, MOB_SPAWNER_BE.get(), (be, side) -> be.getEnergyHandler());
        });
    }



    /**
     * A dimension whose generator type is notentirelyrandomitem:neri_void decodes through
     * NeriVoidChunkGenerator.CODEC.
     */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<NeriVoidChunkGenerator>> NERI_VOID_GENERATOR = ModRegistry.CHUNK_GENERATORS.register("neri_void", () -> NeriVoidChunkGenerator.CODEC);
    /** The plain void generator of the NERI Nether and End, whose dimension JSON names it as "void". */
    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<VoidChunkGenerator>> VOID_GENERATOR = ModRegistry.CHUNK_GENERATORS.register("void", () -> VoidChunkGenerator.CODEC);

    /**
     * strength(3.5f) sets both hardness and blast resistance to 3.5. The four spawner and recycler
     * blocks that follow use the same value.
     */
    public static final DeferredBlock<Block> GIVE_CONTROLLER = BLOCKS.registerBlock("give_controller", GiveControllerBlock::new, p -> p.strength(3.5f));
    /**
     * registerSimpleBlockItem registers the item under the block's own name, so the block and its
     * item share the id give_controller.
     */
    public static final DeferredItem<BlockItem> GIVE_CONTROLLER_ITEM = ITEMS.registerSimpleBlockItem(GIVE_CONTROLLER);
    /**
     * The valid-block set holds only GIVE_CONTROLLER, tying this block entity type to that one
     * block. Each block entity type below repeats this one-block pattern with its own block.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GiveControllerBlockEntity>> GIVE_CONTROLLER_BE =

            BLOCK_ENTITY_TYPES.register("give_controller", () -> new BlockEntityType<>(GiveControllerBlockEntity::new, Set.of(GIVE_CONTROLLER.get())));

    /**
     * Shares the 3.5 strength of the other machines. Its block entity also gets an item capability
     * in registerCapabilities.
     */
    public static final DeferredBlock<Block> TIER_RECYCLER = BLOCKS.registerBlock("tier_recycler", TierRecyclerBlock::new, p -> p.strength(3.5f));
    public static final DeferredItem<BlockItem> TIER_RECYCLER_ITEM = ITEMS.registerSimpleBlockItem(TIER_RECYCLER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TierRecyclerBlockEntity>> TIER_RECYCLER_BE =
            BLOCK_ENTITY_TYPES.register("tier_recycler", () -> new BlockEntityType<>(TierRecyclerBlockEntity::new, Set.of(TIER_RECYCLER.get())));

    /**
     * Its block entity is exposed only as an energy handler, not as an item handler.
     */
    public static final DeferredBlock<Block> BLOCK_SPAWNER = BLOCKS.registerBlock("block_spawner", BlockSpawnerBlock::new, p -> p.strength(3.5f));
    public static final DeferredItem<BlockItem> BLOCK_SPAWNER_ITEM = ITEMS.registerSimpleBlockItem(BLOCK_SPAWNER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<BlockSpawnerBlockEntity>> BLOCK_SPAWNER_BE =
            BLOCK_ENTITY_TYPES.register("block_spawner", () -> new BlockEntityType<>(BlockSpawnerBlockEntity::new, Set.of(BLOCK_SPAWNER.get())));

    /**
     * Like the block spawner, it receives only an energy capability.
     */
    public static final DeferredBlock<Block> LIQUID_SPAWNER = BLOCKS.registerBlock("liquid_spawner", LiquidSpawnerBlock::new, p -> p.strength(3.5f));
    public static final DeferredItem<BlockItem> LIQUID_SPAWNER_ITEM = ITEMS.registerSimpleBlockItem(LIQUID_SPAWNER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LiquidSpawnerBlockEntity>> LIQUID_SPAWNER_BE =
            BLOCK_ENTITY_TYPES.register("liquid_spawner", () -> new BlockEntityType<>(LiquidSpawnerBlockEntity::new, Set.of(LIQUID_SPAWNER.get())));

    /**
     * It is the single block whose block entity appears twice in registerCapabilities.
     */
    public static final DeferredBlock<Block> MOB_SPAWNER = BLOCKS.registerBlock("mob_spawner", MobSpawnerBlock::new, p -> p.strength(3.5f));
    public static final DeferredItem<BlockItem> MOB_SPAWNER_ITEM = ITEMS.registerSimpleBlockItem(MOB_SPAWNER);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MobSpawnerBlockEntity>> MOB_SPAWNER_BE =
            BLOCK_ENTITY_TYPES.register("mob_spawner", () -> new BlockEntityType<>(MobSpawnerBlockEntity::new, Set.of(MOB_SPAWNER.get())));

    /**
     * A softer block: strength 2 for both hardness and resistance. No capability is registered for
     * its block entity.
     */
    public static final DeferredBlock<Block> DISPLAY_PANEL = BLOCKS.registerBlock("display_panel", DisplayPanelBlock::new, p -> p.strength(2f));
    public static final DeferredItem<BlockItem> DISPLAY_PANEL_ITEM = ITEMS.registerSimpleBlockItem(DISPLAY_PANEL);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DisplayPanelBlockEntity>> DISPLAY_PANEL_BE =
            BLOCK_ENTITY_TYPES.register("display_panel", () -> new BlockEntityType<>(DisplayPanelBlockEntity::new, Set.of(DISPLAY_PANEL.get())));

    // Custom data components
    public static final net.neoforged.neoforge.registries.DeferredRegister<DataComponentType<?>> DATA_COMPONENTS =
            net.neoforged.neoforge.registries.DeferredRegister.create(net.minecraft.core.registries.Registries.DATA_COMPONENT_TYPE, "notentirelyrandomitem");
    // Custom recipe serializers
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(Registries.RECIPE_SERIALIZER, "notentirelyrandomitem");

    /**
     * The recipe carries no fields. The map codec decodes every JSON of this recipe type to the
     * single VoidMinerRecipe built here, ignoring its other keys. The stream codec writes nothing
     * and reads back a fresh empty instance.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<VoidMinerRecipe>> VOID_MINER_RECIPE =
            RECIPE_SERIALIZERS.register("void_miner", () -> new RecipeSerializer<>(
                    com.mojang.serialization.MapCodec.unit(new VoidMinerRecipe()),
                    StreamCodec.of((buf, val) -> {}, buf -> new VoidMinerRecipe())
            ));

    /**
     * An integer stack component, saved with Codec.INT and synced as a fixed four-byte int, so
     * server and client hold the same number.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> VOID_CHARGE =
            DATA_COMPONENTS.register("void_charge", () -> DataComponentType.<Integer>builder()
                    .persistent(com.mojang.serialization.Codec.INT)
                    .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.INT)
                    .build());

    /**
     * A string stack component, saved with Codec.STRING and sent as UTF-8 text. Which strings
     * count as valid categories is left to the code that reads it.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> SCATTER_CHARGE_CATEGORY =
            DATA_COMPONENTS.register("scatter_charge_category", () -> DataComponentType.<String>builder()
                    .persistent(com.mojang.serialization.Codec.STRING)
                    .networkSynchronized(net.minecraft.network.codec.ByteBufCodecs.STRING_UTF8)
                    .build());

    // Scatter Charge
    public static final DeferredBlock<org.soldanex.notentirelyrandomitem.block.ScatterChargeBlock> SCATTER_CHARGE_BLOCK =
            BLOCKS.registerBlock("scatter_charge", org.soldanex.notentirelyrandomitem.block.ScatterChargeBlock::new, p -> p
                    .strength(2.0f)
                    .noOcclusion());
    /**
     * This is registered through registerItem rather than registerSimpleBlockItem, so
     * ScatterChargeItem's constructor receives properties with stacksTo(16), which caps a stack at
     * 16.
     */
    public static final DeferredItem<org.soldanex.notentirelyrandomitem.block.ScatterChargeItem> SCATTER_CHARGE_ITEM =
            ITEMS.registerItem("scatter_charge", org.soldanex.notentirelyrandomitem.block.ScatterChargeItem::new, () -> new Item.Properties().stacksTo(16));
    /**
     * Bound only to SCATTER_CHARGE_BLOCK, whose properties add noOcclusion so that neighbouring
     * faces are still drawn around it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<org.soldanex.notentirelyrandomitem.block.ScatterChargeBlockEntity>> SCATTER_CHARGE_BE =
            BLOCK_ENTITY_TYPES.register("scatter_charge", () -> new BlockEntityType<>(org.soldanex.notentirelyrandomitem.block.ScatterChargeBlockEntity::new, Set.of(SCATTER_CHARGE_BLOCK.get())));

    // Void Miner
    public static final DeferredBlock<net.minecraft.world.level.block.Block> VOID_MINER = BLOCKS.registerBlock("void_miner", VoidMinerBlock::new, p -> p.strength(5.0f).requiresCorrectToolForDrops());
    /**
     * VOID_MINER has strength 5 and requiresCorrectToolForDrops, so breaking it without a suitable
     * tool drops nothing. This is its plain block item under the id void_miner.
     */
    public static final DeferredItem<BlockItem> VOID_MINER_ITEM = ITEMS.registerSimpleBlockItem(VOID_MINER);
    /**
     * This recipe serializer is independent of the block entity type; the two only share the name
     * void_miner in different registries.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<VoidMinerBlockEntity>> VOID_MINER_BE =
            BLOCK_ENTITY_TYPES.register("void_miner", () -> new BlockEntityType<>(VoidMinerBlockEntity::new, Set.of(VOID_MINER.get())));

    // Ingots
    public static final DeferredItem<Item> ANCIENT_INGOT = ITEMS.registerSimpleItem("ancient_ingot");
    /**
     * The ingots are plain items with default properties, except the netherium ingot.
     */
    public static final DeferredItem<Item> DECAY_INGOT = ITEMS.registerSimpleItem("decay_ingot");
    public static final DeferredItem<Item> ENDERIUM_INGOT = ITEMS.registerSimpleItem("enderium_ingot");
    public static final DeferredItem<Item> NATURE_INGOT = ITEMS.registerSimpleItem("nature_ingot");
    /**
     * fireResistant keeps a dropped stack of this ingot from burning up in fire or lava.
     */
    public static final DeferredItem<Item> NETHERIUM_INGOT = ITEMS.registerSimpleItem("netherium_ingot", () -> new Item.Properties().fireResistant());
    public static final DeferredItem<Item> SCULKUM_INGOT = ITEMS.registerSimpleItem("sculkum_ingot");

    // Items / Essences
    public static final DeferredItem<UnstableMatterItem> UNSTABLE_MATTER = ITEMS.registerItem("unstable_matter", UnstableMatterItem::new);
    /**
     * Each essence is built by its own item class and stacks to 16. Only the nether essence adds
     * fireResistant, while unstable matter above keeps default properties.
     */
    public static final DeferredItem<NatureEssenceItem> NATURE_ESSENCE = ITEMS.registerItem("nature_essence", NatureEssenceItem::new, () -> new Item.Properties().stacksTo(16));
    public static final DeferredItem<DecayEssenceItem> DECAY_ESSENCE = ITEMS.registerItem("decay_essence", DecayEssenceItem::new, () -> new Item.Properties().stacksTo(16));
    public static final DeferredItem<SculkEssenceItem> SCULK_ESSENCE = ITEMS.registerItem("sculk_essence", SculkEssenceItem::new, () -> new Item.Properties().stacksTo(16));
    public static final DeferredItem<AncientEssenceItem> ANCIENT_ESSENCE = ITEMS.registerItem("ancient_essence", AncientEssenceItem::new, () -> new Item.Properties().stacksTo(16));
    public static final DeferredItem<NetherEssenceItem> NETHER_ESSENCE = ITEMS.registerItem("nether_essence", NetherEssenceItem::new, () -> new Item.Properties().stacksTo(16).fireResistant());
    public static final DeferredItem<EndEssenceItem> END_ESSENCE = ITEMS.registerItem("end_essence", EndEssenceItem::new, () -> new Item.Properties().stacksTo(16));

    // Projectiles
    public static final DeferredHolder<EntityType<?>, EntityType<SculkEssenceProjectile>> SCULK_ESSENCE_PROJECTILE = ENTITY_TYPES.register("sculk_essence_projectile",
            () -> EntityType.Builder.<SculkEssenceProjectile>of(SculkEssenceProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(net.minecraft.resources.ResourceKey.create(Registries.ENTITY_TYPE, net.minecraft.resources.Identifier.fromNamespaceAndPath("notentirelyrandomitem", "sculk_essence_projectile")))
    );
    /**
     * These are the same settings as the sculk projectile: a 0.25 by 0.25 hitbox, tracked by
     * clients within 4 chunks and resynced every 10 ticks. The ResourceKey passed to build repeats
     * the registered name end_essence_projectile, as the sculk one repeats its own.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EndEssenceProjectile>> END_ESSENCE_PROJECTILE = ENTITY_TYPES.register("end_essence_projectile",
            () -> EntityType.Builder.<EndEssenceProjectile>of(EndEssenceProjectile::new, MobCategory.MISC)
                    .sized(0.25f, 0.25f)
                    .clientTrackingRange(4)
                    .updateInterval(10)
                    .build(net.minecraft.resources.ResourceKey.create(Registries.ENTITY_TYPE, net.minecraft.resources.Identifier.fromNamespaceAndPath("notentirelyrandomitem", "end_essence_projectile")))
    );

    // Smart Frame
    public static final DeferredBlock<SmartFrameDisplayBlock> SMART_FRAME_DISPLAY = BLOCKS.registerBlock("smart_frame",
            SmartFrameDisplayBlock::new, p -> p.noCollision().noOcclusion().noLootTable());
    /**
     * updateInterval(Integer.MAX_VALUE) means the server sends essentially no periodic position
     * updates after spawning. The entity has no loot table, a half-block box, eye height 0 and a
     * client tracking range of 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SmartFrameEntity>> SMART_FRAME =
            ENTITY_TYPES.register("smart_frame",
                    () -> EntityType.Builder.<SmartFrameEntity>of(SmartFrameEntity::new, MobCategory.MISC)
                            .noLootTable().sized(0.5f, 0.5f).eyeHeight(0.0f)
                            .clientTrackingRange(10).updateInterval(Integer.MAX_VALUE)
                            .build(net.minecraft.resources.ResourceKey.create(Registries.ENTITY_TYPE, net.minecraft.resources.Identifier.fromNamespaceAndPath("notentirelyrandomitem", "smart_frame")))
            );
    /**
     * Shares the smart_frame name with the block and the entity type. Each lives in a different
     * registry, so the ids do not clash. It is built by SmartFrameItem with default properties
     * rather than as the display block's item.
     */
    public static final DeferredItem<Item> SMART_FRAME_ITEM = ITEMS.registerItem("smart_frame", SmartFrameItem::new);
}
