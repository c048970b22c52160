// Stand-in for the Bukkit API: JavaPlugin folded with its PluginDescriptionFile, which is the
// plug-in's plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public class JavaPlugin {

	private Server server;
	private YamlConfiguration description;
	private File dataFolder;
	private YamlConfiguration config;
	private final Map<String, Command> commands = new HashMap<String, Command>();

	/** Called by the server before onEnable, as Bukkit's plug-in loader does. */
	public final void init(Server server, YamlConfiguration description, File dataFolder) {
		this.server = server;
		this.description = description;
		this.dataFolder = dataFolder;
	}

	public Server getServer() {
		return server;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public YamlConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			server.getConsoleSender().sendMessage("Could not save config.yml: " + e);
		}
	}

	public JavaPlugin getDescription() {
		return this;
	}

	public String getVersion() {
		return description.getString("version");
	}

	/** Only the commands that plugin.yml declares; null for others. */
	public Command getCommand(String name) {
		// Matched case-sensitively here; Bukkit lowercases the name first.
		YamlConfiguration declared = description.getConfigurationSection("commands");
		if (declared == null || !declared.getKeys(false).contains(name)) {
			return null;
		}
		if (!commands.containsKey(name)) {
			commands.put(name, new Command());
		}
		return commands.get(name);
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

}
