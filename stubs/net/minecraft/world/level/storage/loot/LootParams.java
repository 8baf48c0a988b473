// Stand-in for Minecraft's LootParams: the level and the named values one loot roll is made with.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    private final ServerLevel level;

    private LootParams(ServerLevel level) { this.level = level; }

    public ServerLevel getLevel() { return level; }

    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        public <T> Builder withParameter(LootContextParam<T> param, T value) {
            params.put(param, value);
            return this;
        }

        /** Builds the params, failing if a parameter the set requires is missing. */
        public LootParams create(Set<LootContextParam<?>> required) {
            for (LootContextParam<?> p : required) {
                if (!params.containsKey(p)) throw new IllegalArgumentException("Missing loot parameter " + p.name());
            }
            // Only the level is kept; Minecraft's LootParams also keeps the given values for
            // lookup.
            return new LootParams(level);
        }
    }
}
