/* Stand-in for a Bukkit command: its name. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }
}
