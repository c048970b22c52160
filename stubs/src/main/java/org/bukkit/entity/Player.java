// Stand-in for the Bukkit API: one class for a known player, online or not, in offline mode.
package org.bukkit.entity;

import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender, OfflinePlayer {

	private final String name;
	private final UUID uuid;
	private final PrintStream out;
	public final Set<String> permissions = new HashSet<String>();
	public InetSocketAddress address;
	public boolean online;
	public boolean banned;

	public Player(String name, UUID uuid, PrintStream out) {
		this.name = name;
		this.uuid = uuid;
		this.out = out;
	}

	/** The UUID a server in offline mode gives this name. */
	public static UUID offlineUUID(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public UUID getUniqueId() {
		return uuid;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public boolean isBanned() {
		return banned;
	}

	@Override
	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	@Override
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public InetSocketAddress getAddress() {
		return address;
	}

	/**
	 * This stub always gives the server's first world, while Bukkit gives the world the player is
	 * in.
	 */
	public World getWorld() {
		return Bukkit.getWorlds().get(0);
	}

	public void kickPlayer(String message) {
		out.println(name + " was kicked: " + message);
		online = false;
	}

}
