/* Stand-in for Bukkit's inventory click kinds. */
package org.bukkit.event.inventory;

/**
 * Four kinds; Bukkit has more.
 */
public enum ClickType {
    LEFT, RIGHT, SHIFT_LEFT, SHIFT_RIGHT;

    public boolean isLeftClick() { return name().endsWith("LEFT"); }
    public boolean isRightClick() { return name().endsWith("RIGHT"); }
    public boolean isShiftClick() { return name().startsWith("SHIFT"); }
}
