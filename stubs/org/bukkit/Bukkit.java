/* Stand-in for the Bukkit entry point: static calls go to the stand-in Server that is running. */
package org.bukkit;

import java.util.Collection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    public static Server server;

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }

    public static void broadcastMessage(String message) {
        for (Player player : getOnlinePlayers()) player.sendMessage(message);
    }

    public static Inventory createInventory(Object owner, int size, String title) { return new Inventory(size, title); }
}
