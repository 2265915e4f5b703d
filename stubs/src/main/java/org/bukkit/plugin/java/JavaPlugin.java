// Stand-in for the Paper API (no Paper build is served here): only what LifeCore calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {
    private String name;
    private File configFile;
    private Map<String, PluginCommand> commands;
    private ConfigurationSection config;
    private Logger logger;

    /** The server hands the plug-in its name, data folder and the commands of its plugin.yml before onEnable. */
    public final void init(String name, File dataFolder, Map<String, PluginCommand> commands) {
        this.name = name;
        this.configFile = new File(dataFolder, "config.yml");
        this.commands = commands;
        this.logger = new Logger(name, null) {
            @Override
            public void log(LogRecord record) { System.out.println("[" + getName() + "] " + record.getMessage()); }
        };
    }

    public void onEnable() {}

    public String getName() { return name; }

    public Logger getLogger() { return logger; }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    public ConfigurationSection getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** Copies the jar's config.yml to the data folder when there is none there. */
    public void saveDefaultConfig() {
        if (configFile.exists()) return;
        configFile.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.copy(in, configFile.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only the data-folder file is read. Paper also sets the jar's config.yml as defaults, so keys
     * missing from the file fall back to those values there but not here.
     */
    public void reloadConfig() {
        Map<String, Object> values = null;
        if (configFile.exists()) {
            try (Reader in = Files.newBufferedReader(configFile.toPath())) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        config = new ConfigurationSection(values == null ? new LinkedHashMap<>() : values);
    }

    public void saveConfig() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(configFile.toPath(), new Yaml(options).dump(getConfig().values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
