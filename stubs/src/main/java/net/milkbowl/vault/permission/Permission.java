// Stand-in for Vault's Permission, answered as a permissions plug-in would: from the permissions
// each player was given when joining.
package net.milkbowl.vault.permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Permission {

	public boolean has(CommandSender sender, String permission) {
		return sender.hasPermission(permission);
	}

	/**
	 * The world is ignored here; Vault passes it on to the permissions plug-in.
	 */
	public boolean playerHas(String world, OfflinePlayer player, String permission) {
		return ((Player) player).hasPermission(permission);
	}

}
