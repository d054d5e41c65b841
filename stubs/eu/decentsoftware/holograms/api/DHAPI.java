/* Stand-in for the DecentHolograms API, a renderer the server loads: holograms are lines, printed as they change. */
package eu.decentsoftware.holograms.api;

import eu.decentsoftware.holograms.api.holograms.Hologram;
import java.util.List;
import org.bukkit.Location;
import org.bukkit.Server;

public final class DHAPI {
    public static Hologram createHologram(String name, Location location, List<String> lines) {
        Server.say("hologram " + name, "appears at " + location + ": " + String.join(" | ", lines));
        return new Hologram(name, location, lines);
    }

    /** A move to where it already stands changes nothing that a player sees. */
    public static void moveHologram(Hologram hologram, Location location) {
        if (location.equals(hologram.location)) return;
        hologram.location = location;
        Server.say("hologram " + hologram.name, "moves to " + location);
    }

    /** A line set to what it already shows changes nothing that a player sees. */
    public static void setHologramLine(Hologram hologram, int index, String text) {
        if (text.equals(hologram.lines.get(index))) return;
        hologram.lines.set(index, text);
        Server.say("hologram " + hologram.name, "line " + index + ": " + text);
    }
}
