// Stand-in for NeoForge's DeferredBlock: a DeferredHolder for a block.
package net.neoforged.neoforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {
    DeferredBlock(Identifier id) { super(Registries.BLOCK, id); }
}
