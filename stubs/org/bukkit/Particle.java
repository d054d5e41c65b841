/* Stand-in for Bukkit's particles: the ones the plug-in and its config name. */
package org.bukkit;

public enum Particle {
    ENCHANTED_HIT, FLAME, PORTAL, END_ROD, WITCH, HEART
}
