/*
 * Lists, per recorded address, every account stored together with the named player, coloring each
 * name by ban status and bypass permission. It scans the connections section for lists holding the
 * target's UUID, then prints one line per matching address.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.TalraVik.AltsRevealer.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SearchCommand extends MainCommand.SubCommand {
	
	public SearchCommand(Main main) {
		super(main, "search", "/alts search <name> [true|false]", "Search for " +
	"alternative accounts, select to true to hide banned accounts.", 2, 3);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCommand(Main main, CommandSender sender, String[] args) {
		if(!main.hasPerm(sender, "altsrevealer.reveal")) {
			sender.sendMessage(ChatColor.RED + "You don't have enough permissions to use this command.");
			return;
		}
		String target = args[1];
		boolean hideBanned = false;
		// Boolean.parseBoolean is true only for 'true' in any case, so any other word leaves
		// banned accounts shown. The empty third argument that MainCommand builds for '/alts Bob'
		// is skipped.
		if(args.length == 3 && !args[2].isEmpty()) {
			hideBanned = Boolean.parseBoolean(args[2]);
		}
		HashMap<String, List<String>> map = new HashMap<String, List<String>>();
		if(main.getConfig().getConfigurationSection("connections") == null) {
			sender.sendMessage(ChatColor.YELLOW + "No alternative accounts have been learned yet!");
			return;
		}
		for(String key : main.getConfig().getConfigurationSection("connections").getKeys(false)) {
			List<String> list = main.getConfig().getStringList("connections." + key);
			// The target is looked up by name, and its UUID string must equal a stored entry
			// exactly.
			if(list.contains(Bukkit.getOfflinePlayer(target).getUniqueId().toString())) {
				map.put(key, list);
			}
		}
		sender.sendMessage(ChatColor.GOLD + "Searching for alternative accounts for '" + target + "'. Please wait.");
		sender.sendMessage(ChatColor.GREEN + "Unbanned" + ChatColor.GRAY + " | " +
				ChatColor.RED + "Banned" + ChatColor.GRAY + " | " +
				ChatColor.BLUE + "Allowed" + ChatColor.GRAY + " | " +
				ChatColor.GOLD + "To " + (hideBanned ? "show" : "hide") + " banned accounts, use /alts search <name> " + !hideBanned + ".");
		for(String ip : map.keySet()) {
			String build = "";
			for(String uuid : map.get(ip)) {
				if(build != "") {
					build += ChatColor.GRAY + ", ";
				}
				OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
				boolean banned = false;
				if(op != null) {
					banned = op.isBanned();
				}
				if(banned && hideBanned) {
					continue;
				}
				// Red marks a banned account. Otherwise the name is blue when Vault is present and
				// the account holds the bypass permission in the sender's world, or in the
				// server's first world for a non-player sender; it is green in every other case,
				// including when Vault is absent.
				build += (banned ? 
						ChatColor.RED : (main.perm != null && main.perm.playerHas((sender instanceof Player ? ((Player)sender).getWorld() : 
							Bukkit.getWorlds().get(0)).getName()
							, op, "altsrevealer.bypass") ? ChatColor.BLUE : ChatColor.GREEN)) + op.getName();
			}
			// Keys store dots as '!', so they are turned back into dots for display.
			sender.sendMessage(ChatColor.AQUA + "IP: " + ip.replace("!", ".") + " | Alts: " + build);
		}
	}

}
