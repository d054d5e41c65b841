/*
 * Stand-in for a Bukkit YAML configuration file, through SnakeYAML. Items and locations are written
 * as maps marked with "kind" and read back as objects; map keys are read as strings.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {
    public FileConfiguration() { super(new LinkedHashMap<>()); }

    @SuppressWarnings("unchecked")
    public void load(File file) throws IOException {
        map.clear();
        // A missing file leaves the config empty here; Bukkit's load throws FileNotFoundException
        // instead.
        if (!file.exists()) return;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            if (fromYaml(new Yaml().load(reader)) instanceof Map<?, ?> root) map.putAll((Map<String, Object>) root);
        }
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Bukkit creates missing parent folders before writing, but this stub fails when the
        // folder is absent.
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(map)), StandardCharsets.UTF_8);
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) return item.serialize();
        if (value instanceof Location location) return location.serialize();
        if (value instanceof List<?> list) return list.stream().map(FileConfiguration::toYaml).toList();
        if (value instanceof Map<?, ?> section) {
            Map<String, Object> plain = new LinkedHashMap<>();
            section.forEach((key, inner) -> plain.put(key.toString(), toYaml(inner)));
            return plain;
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(FileConfiguration::fromYaml).toList());
        if (!(value instanceof Map<?, ?> section)) return value;
        Map<String, Object> read = new LinkedHashMap<>();
        section.forEach((key, inner) -> read.put(String.valueOf(key), fromYaml(inner)));
        if ("ItemStack".equals(read.get("kind"))) return ItemStack.deserialize(read);
        if ("Location".equals(read.get("kind"))) return Location.deserialize(read);
        return read;
    }
}
