// Stand-in for Minecraft's Items: the vanilla items the mod names, plus a block item for every vanilla block; registered on load.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;

public final class Items {
    /** Vanilla blocks that have no item of their own. */
    private static final Set<String> NO_ITEM = Set.of("air", "fire", "soul_fire", "nether_portal", "wheat");
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item FLINT_AND_STEEL = register("flint_and_steel",
            new FlintAndSteelItem(new Item.Properties().durability(64).setId(key("flint_and_steel"))));
    /**
     * Fire charge, item frame, bundle, empty bucket and rotten flesh are plain items here with no
     * use behaviour, unlike their Minecraft classes, which light fires, hang frames, hold items,
     * pick up fluids or are eaten.
     */
    public static final Item FIRE_CHARGE = register("fire_charge", new Item.Properties());
    public static final Item ITEM_FRAME = register("item_frame", new Item.Properties());
    public static final Item BUNDLE = register("bundle", new Item.Properties().stacksTo(1));
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item WATER_BUCKET = register("water_bucket",
            new BucketItem(Blocks.WATER, new Item.Properties().stacksTo(1).setId(key("water_bucket"))));
    public static final Item LAVA_BUCKET = register("lava_bucket",
            new BucketItem(Blocks.LAVA, new Item.Properties().stacksTo(1).setId(key("lava_bucket"))));
    public static final Item ROTTEN_FLESH = register("rotten_flesh", new Item.Properties());

    static {
        for (Block block : BuiltInRegistries.BLOCK) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id.getNamespace().equals("minecraft") && !NO_ITEM.contains(id.getPath())
                    && !(block instanceof LiquidBlock) && !Item.BY_BLOCK.containsKey(block)) {
                register(id.getPath(), new BlockItem(block, new Item.Properties().setId(key(id.getPath()))));
            }
        }
    }

    public static final Item MOSSY_COBBLESTONE = Item.byBlock(Blocks.MOSSY_COBBLESTONE);

    private Items() {}

    private static ResourceKey<Item> key(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    private static Item register(String name, Item.Properties props) {
        return register(name, new Item(props.setId(key(name))));
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }

    /** Vanilla item tag members: the mod and its data name no vanilla item tag, so there are none. */
    public static Map<TagKey<Item>, List<Item>> defaultTags() { return Map.of(); }
}
