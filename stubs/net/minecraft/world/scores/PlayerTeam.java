// Stand-in for Minecraft's PlayerTeam: a scoreboard team and the player names on it.
package net.minecraft.world.scores;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    @Override public String getName() { return name; }

    public Set<String> getPlayers() { return players; }
}
