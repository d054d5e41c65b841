/* Stand-in for a Bukkit world: blocks by position, its players, sounds, and a count of particles. */
package org.bukkit;

import java.util.*;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class World {
    private final String name;
    final Map<List<Integer>, Material> blocks = new HashMap<>();
    public final Map<Particle, Integer> particles = new EnumMap<>(Particle.class);

    public World(String name) { this.name = name; }

    public String getName() { return name; }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }

    public Material typeAt(int x, int y, int z) { return blocks.getOrDefault(List.of(x, y, z), Material.AIR); }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
        Server.say(name, "block " + x + " " + y + " " + z + " is now " + type);
    }

    public List<Player> getPlayers() {
        return Bukkit.getOnlinePlayers().stream().filter(p -> p.getLocation().getWorld() == this).toList();
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
        for (Player player : getPlayers()) Server.say(player.getName(), "hears " + sound + " from " + at);
    }

    public void spawnParticle(Particle particle, Location at, int count, double dx, double dy, double dz, double speed) {
        particles.merge(particle, count, Integer::sum);
    }

    /** Particles come too often to print one by one: the start prints a sum after each line. */
    void reportParticles() {
        if (!particles.isEmpty()) Server.say(name, "particles " + particles);
        particles.clear();
    }
}
