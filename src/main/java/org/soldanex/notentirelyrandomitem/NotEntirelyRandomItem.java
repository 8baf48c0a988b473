/*
 * Entry point that the mod loader builds once, handing it the mod event bus and the mod container.
 * The constructor attaches the deferred registers from ModRegistry and the creative tab register
 * declared here to the mod bus, then sets up networking and the client and server configs, and
 * subscribes handlers to the game bus. Client-only wiring and the optional Scribble Book hook are
 * added only when their condition holds. The instance also listens on the game bus for two events:
 * each server data load, where it adds one reload listener per data directory, and command
 * registration.
 */
package org.soldanex.notentirelyrandomitem;

import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.soldanex.notentirelyrandomitem.block.BlockCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.LiquidCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.MobCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeCategoryRegistry;
import org.soldanex.notentirelyrandomitem.block.ScatterChargeItem;
import org.soldanex.notentirelyrandomitem.client.ClientConfig;
import org.soldanex.notentirelyrandomitem.client.ClientModEvents;
import org.soldanex.notentirelyrandomitem.client.ClientStageData;
import org.soldanex.notentirelyrandomitem.command.NeriCommand;
import org.soldanex.notentirelyrandomitem.compat.ScribbleBookCompat;
import org.soldanex.notentirelyrandomitem.config.ServerConfig;
import org.soldanex.notentirelyrandomitem.event.GameEventHandler;
import org.soldanex.notentirelyrandomitem.event.PlayerSpawnHandler;
import org.soldanex.notentirelyrandomitem.event.PortalHandler;
import org.soldanex.notentirelyrandomitem.network.ModNetwork;
import org.soldanex.notentirelyrandomitem.stage.StageRegistry;
import org.soldanex.notentirelyrandomitem.voidminer.VoidMinerLootRegistry;
import org.soldanex.notentirelyrandomitem.worldcraft.WorldcraftRecipeRegistry;
import org.slf4j.Logger;

@Mod(NotEntirelyRandomItem.MODID)
public class NotEntirelyRandomItem {

    /**
     * Namespace for every registry name, translation key, scatter charge category id and reload
     * listener id built in this file, so changing it renames all of them.
     */
    public static final String MODID = "notentirelyrandomitem";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds only the creative tab; its entry is created once the constructor attaches this
     * register to the mod bus.
     */
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    /**
     * The title resolves the key "itemGroup.notentirelyrandomitem.main". The icon and item list
     * are lambdas, so the ModRegistry holders are read only when the tab is built, after
     * registration has filled them. Items show in the tab in the order they are accepted below.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN_TAB =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup." + MODID + ".main"))
                    .icon(() -> ModRegistry.GIVE_CONTROLLER_ITEM.get().getDefaultInstance())
                    .displayItems((params, output) -> {
                        // Blocks
                        output.accept(ModRegistry.VOID_MINER_ITEM.get());
                        output.accept(ModRegistry.GIVE_CONTROLLER_ITEM.get());
                        output.accept(ModRegistry.TIER_RECYCLER_ITEM.get());
                        output.accept(ModRegistry.BLOCK_SPAWNER_ITEM.get());
                        output.accept(ModRegistry.LIQUID_SPAWNER_ITEM.get());
                        output.accept(ModRegistry.MOB_SPAWNER_ITEM.get());
                        output.accept(ModRegistry.DISPLAY_PANEL_ITEM.get());
                        output.accept(ModRegistry.SMART_FRAME_ITEM.get());

                        // Scatter charges
                        output.accept(ScatterChargeItem.forCategory(MODID + ":nature"));
                        // Each charge is a stack made for one category id in namespace:name form,
                        // e.g. "notentirelyrandomitem:cave", so one entry appears per listed
                        // category.
                        output.accept(ScatterChargeItem.forCategory(MODID + ":cave"));
                        output.accept(ScatterChargeItem.forCategory(MODID + ":nether"));
                        output.accept(ScatterChargeItem.forCategory(MODID + ":end"));
                        output.accept(ScatterChargeItem.forCategory(MODID + ":sculk"));

                        // Essences
                        output.accept(ModRegistry.NATURE_ESSENCE.get());
                        output.accept(ModRegistry.DECAY_ESSENCE.get());
                        output.accept(ModRegistry.SCULK_ESSENCE.get());
                        output.accept(ModRegistry.ANCIENT_ESSENCE.get());
                        output.accept(ModRegistry.NETHER_ESSENCE.get());
                        output.accept(ModRegistry.END_ESSENCE.get());

                        // Ingots
                        output.accept(ModRegistry.ANCIENT_INGOT.get());
                        output.accept(ModRegistry.DECAY_INGOT.get());
                        output.accept(ModRegistry.ENDERIUM_INGOT.get());
                        output.accept(ModRegistry.NATURE_INGOT.get());
                        output.accept(ModRegistry.NETHERIUM_INGOT.get());
                        output.accept(ModRegistry.SCULKUM_INGOT.get());

                        output.accept(ModRegistry.UNSTABLE_MATTER.get());
                    })
                    .build());

    /**
     * Registers must be attached here, before the registry events they listen for fire on the mod
     * bus; attaching them later would leave their holders unfilled.
     */
    public NotEntirelyRandomItem(IEventBus modBus, ModContainer container) {
        ModRegistry.BLOCKS.register(modBus);
        ModRegistry.ITEMS.register(modBus);
        ModRegistry.DATA_COMPONENTS.register(modBus);
        ModRegistry.BLOCK_ENTITY_TYPES.register(modBus);
        ModRegistry.ENTITY_TYPES.register(modBus);
        ModRegistry.CHUNK_GENERATORS.register(modBus);
        ModRegistry.RECIPE_SERIALIZERS.register(modBus);
        CREATIVE_TABS.register(modBus);

        // Network channels are registered through the mod bus.
        ModNetwork.register(modBus);

        // The client spec and the server spec are registered under different config types, so each
        // is handled on its own side.
        container.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        // Registering the instance subscribes its non-static @SubscribeEvent methods, the reload
        // and command hooks below, to the game bus.
        NeoForge.EVENT_BUS.register(this);
        NeoForge.EVENT_BUS.register(new GameEventHandler());
        NeoForge.EVENT_BUS.register(new PlayerSpawnHandler());
        NeoForge.EVENT_BUS.register(new PortalHandler());

        // Only on the physical client; ClientModEvents and ClientStageData are never touched on a
        // dedicated server.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modBus.register(ClientModEvents.class);
            // Leaving a world hides its stage on the HUD until the next world's first stage packet.
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> ClientStageData.INSTANCE.clear());
        }

        // Scribble Book compatibility (soft dependency), only when the mod is loaded.
        if (ModList.get().isLoaded("scribble_book")) {
            ScribbleBookCompat.register();
        }

        // Capabilities are registered on the mod bus.
        ModRegistry.registerCapabilities(modBus);
    }

    /**
     * Fires on every server data load, including reloads. Each listener gets its own id in this
     * mod's namespace. The three stage entries are separate StageRegistry instances, one each for
     * the overworld, the Nether and the End.
     */
    @SubscribeEvent
    public void onAddReloadListeners(AddServerReloadListenersEvent event) {
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "stages"),        StageRegistry.OVERWORLD);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "stages_nether"), StageRegistry.NETHER);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "stages_end"),    StageRegistry.END);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "block_categories"), BlockCategoryRegistry.INSTANCE);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "liquid_categories"), LiquidCategoryRegistry.INSTANCE);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "mob_categories"),    MobCategoryRegistry.INSTANCE);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "scatter_charge_categories"), ScatterChargeCategoryRegistry.INSTANCE);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "worldcraft"),        WorldcraftRecipeRegistry.INSTANCE);
        event.addListener(Identifier.fromNamespaceAndPath(MODID, "void_miner_loot"),   VoidMinerLootRegistry.INSTANCE);
    }

    /**
     * Adds the mod's command tree to the dispatcher each time the server builds its commands.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        NeriCommand.register(event.getDispatcher());
    }
}
