/* Stand-in for a Bukkit location: a world and a position, written to config as a map. */
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.block.Block;

public class Location {
    private final World world;
    private double x, y, z;
    private final float yaw, pitch;

    public Location(World world, double x, double y, double z) { this(world, x, y, z, 0, 0); }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world; this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Block getBlock() { return world.getBlockAt(getBlockX(), getBlockY(), getBlockZ()); }

    @Override
    public Location clone() { return new Location(world, x, y, z, yaw, pitch); }

    public Location add(double dx, double dy, double dz) {
        x += dx; y += dy; z += dz;
        return this;
    }

    public double distance(Location other) {
        if (other.world != world) throw new IllegalArgumentException("Cannot measure distance between worlds " + world.getName() + " and " + other.world.getName());
        return Math.sqrt((x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Location l && l.world == world && l.x == x && l.y == y && l.z == z && l.yaw == yaw && l.pitch == pitch;
    }

    @Override
    public int hashCode() { return Objects.hash(world, x, y, z, yaw, pitch); }

    @Override
    public String toString() { return world.getName() + " " + x + " " + y + " " + z; }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Bukkit's serialize has no kind key and stores yaw and pitch as floats.
        map.put("kind", "Location");
        map.put("world", world.getName());
        map.put("x", x); map.put("y", y); map.put("z", z);
        map.put("yaw", (double) yaw); map.put("pitch", (double) pitch);
        return map;
    }

    public static Location deserialize(Map<String, Object> map) {
        // An unknown world name makes a new world in this stub, where Bukkit throws
        // IllegalArgumentException.
        return new Location(Bukkit.server.getWorld((String) map.get("world")), number(map, "x"), number(map, "y"), number(map, "z"),
                (float) number(map, "yaw"), (float) number(map, "pitch"));
    }

    private static double number(Map<String, Object> map, String key) {
        return map.get(key) instanceof Number n ? n.doubleValue() : 0;
    }
}
