// Stand-in for the Bukkit API: the static gate to the one running Server.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Bukkit {

	static Server server;

	public static CommandSender getConsoleSender() {
		return server.getConsoleSender();
	}

	/**
	 * Returns a Player here, where Bukkit returns an OfflinePlayer, which need not be a Player.
	 */
	public static Player getOfflinePlayer(String name) {
		return server.getOfflinePlayer(name);
	}

	public static Player getOfflinePlayer(UUID uuid) {
		return server.getOfflinePlayer(uuid);
	}

	public static List<Player> getOnlinePlayers() {
		return server.getOnlinePlayers();
	}

	public static List<World> getWorlds() {
		return server.getWorlds();
	}

}
