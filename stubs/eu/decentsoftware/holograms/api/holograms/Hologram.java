/* Stand-in for a DecentHolograms hologram: its name, place and lines. */
package eu.decentsoftware.holograms.api.holograms;

import java.util.ArrayList;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Server;

public class Hologram {
    public final String name;
    public final List<String> lines;
    public Location location;

    public Hologram(String name, Location location, List<String> lines) { this.name = name; this.location = location; this.lines = new ArrayList<>(lines); }

    /**
     * Only prints in this stub; in DecentHolograms delete removes the hologram.
     */
    public void delete() { Server.say("hologram " + name, "deleted"); }
}
