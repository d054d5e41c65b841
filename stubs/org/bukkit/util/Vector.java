/* Stand-in for a Bukkit vector: a velocity. */
package org.bukkit.util;

public record Vector(double x, double y, double z) {}
