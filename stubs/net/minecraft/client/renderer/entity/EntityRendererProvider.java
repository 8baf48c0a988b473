// Stand-in for Minecraft's EntityRendererProvider: makes an entity renderer from the client's tools.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockModelResolver;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Holds only the two model resolvers, while Minecraft's Context also carries the font, model
     * set and renderer dispatchers.
     */
    class Context {
        private final ItemModelResolver itemModelResolver;
        private final BlockModelResolver blockModelResolver;

        public Context(ItemModelResolver itemModelResolver, BlockModelResolver blockModelResolver) {
            this.itemModelResolver = itemModelResolver;
            this.blockModelResolver = blockModelResolver;
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public BlockModelResolver getBlockModelResolver() {
            return blockModelResolver;
        }
    }
}
