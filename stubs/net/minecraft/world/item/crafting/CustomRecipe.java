// Stand-in for Minecraft's CustomRecipe: a crafting-grid recipe written in code rather than data.
package net.minecraft.world.item.crafting;

public abstract class CustomRecipe implements Recipe<CraftingInput> {
    @Override
    public abstract RecipeSerializer<? extends CustomRecipe> getSerializer();
}
