// Stand-in for Minecraft's Scoreboard: the server's teams and which player (by scoreboard name) is on which.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamOfPlayer = new HashMap<>();

    public PlayerTeam addPlayerTeam(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(name);
        teams.put(name, team);
        return team;
    }

    public Collection<PlayerTeam> getPlayerTeams() { return teams.values(); }
    @Nullable public PlayerTeam getPlayerTeam(String name) { return teams.get(name); }

    public boolean addPlayerToTeam(String player, PlayerTeam team) {
        if (getPlayersTeam(player) != null) removePlayerFromTeam(player);
        teamOfPlayer.put(player, team);
        return team.getPlayers().add(player);
    }

    public boolean removePlayerFromTeam(String player) {
        PlayerTeam team = teamOfPlayer.remove(player);
        return team != null && team.getPlayers().remove(player);
    }

    public PlayerTeam getPlayersTeam(String player) { return teamOfPlayer.get(player); }
}
