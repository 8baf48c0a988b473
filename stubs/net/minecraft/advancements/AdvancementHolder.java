// Stand-in for Minecraft's AdvancementHolder: an advancement read from a data pack, as its id and criterion names.
package net.minecraft.advancements;

import java.util.Set;
import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id, Set<String> criteria) {
}
