/* Stand-in for an online player: where they stand, what they hold and have open, what they see and hear. */
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.Vector;

public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final UUID uniqueId = UUID.randomUUID();
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openInventory;
    public Location location;

    public Player(String name, boolean op, Location location) {
        this.name = name; this.op = op; this.location = location;
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uniqueId; }
    public Location getLocation() { return location.clone(); }
    public PlayerInventory getInventory() { return inventory; }
    public InventoryView getOpenInventory() { return openInventory; }

    @Override
    public void sendMessage(String message) { Server.say(name, message); }

    /** An op has every permission; anyone else has those that plugin.yml gives by default. */
    public boolean hasPermission(String permission) { return op || Bukkit.server.isDefaultPermission(permission); }

    public void playSound(Location at, Sound sound, float volume, float pitch) { Server.say(name, "hears " + sound); }

    public void setVelocity(Vector velocity) { Server.say(name, "is launched with velocity " + velocity); }

    /** The inventory open before is closed first, as a server does. */
    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = new InventoryView(inventory);
        Server.say(name, "opens " + inventory.describe());
    }

    public void closeInventory() {
        if (openInventory == null) return;
        InventoryView closed = openInventory;
        openInventory = null;
        Server.say(name, "closes \"" + closed.getTitle() + "\"");
        Bukkit.server.getPluginManager().callEvent(new InventoryCloseEvent(closed, this));
    }
}
