/*
 * Subcommand that lists, for one player name, every connections entry whose UUID list contains
 * that player's UUID, with one chat line per entry. Each account is coloured red when banned, blue
 * when Vault reports the bypass permission and green otherwise. When the optional flag is set to
 * true, banned accounts are left out.
 */
package me.TalraVik.AltsRevealer.cmds;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import me.TalraVik.AltsRevealer.LangManager;
import me.TalraVik.AltsRevealer.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SearchCommand extends MainCommand.SubCommand {

	public SearchCommand(Main main) {
		super(main, "search", "/alts search <name> [true|false]", "Search for alternative accounts, select to true to hide banned accounts.", 2,
				3);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCommand(Main main, CommandSender sender, String[] args) {
		if (!main.hasPerm(sender, "altsrevealer.reveal")) {
			sender.sendMessage(LangManager.getMessage(main, "no-perms",
					ChatColor.RED + "You don't have enough permissions to use this command."));
			return;
		}
		String target = args[1];
		boolean hideBanned = false;
		// Boolean.parseBoolean yields true only for "true" in any case. An empty flag from the
		// /alts <name> fallback, or any other word, keeps false.
		if (args.length == 3 && !args[2].isEmpty()) {
			hideBanned = Boolean.parseBoolean(args[2]);
		}
		// Keyed by connections entry; a HashMap gives the printed lines no fixed order.
		HashMap<String, List<String>> map = new HashMap<>();
		if (main.getConfig().getConfigurationSection("connections") == null) {
			sender.sendMessage(LangManager.getMessage(main, "no-alts-learned",
					ChatColor.YELLOW + "No alternative accounts have been learned yet."));
			return;
		}
		for (String key : main.getConfig().getConfigurationSection("connections").getKeys(false)) {
			List<String> list = main.getConfig().getStringList("connections." + key);
			if (list.contains(Bukkit.getOfflinePlayer(target).getUniqueId().toString())) {
				map.put(key, list);
			}
		}
		sender.sendMessage(LangManager.getMessage(main, "search-command-line1",
				ChatColor.GOLD + "Searching for alternative accounts for ~target. Please wait.", "~target").replace("~target", target));
		// The hint offers the opposite flag, e.g. with hideBanned false it reads To hide banned
		// accounts, use /alts search <name> true.
		sender.sendMessage(LangManager.getMessage(main, "search-command-line2",
				ChatColor.GREEN + "Unbanned" + ChatColor.GRAY + " | " + ChatColor.RED + "Banned" + ChatColor.GRAY + " | "
						+ ChatColor.BLUE + "Allowed" + ChatColor.GRAY + " | " + ChatColor.GOLD + "To ~showOrHide banned accounts, use /alts search <name> ~hideBanned.", "~hideBanned", "~showOrHide").replace("~showOrHide",
				hideBanned ? "show" : "hide").replace("~hideBanned", (!hideBanned) + ""));
		for (String ip : map.keySet()) {
			String build = "";
			for (String uuid : map.get(ip)) {
				OfflinePlayer op = Bukkit.getOfflinePlayer(UUID.fromString(uuid));
				boolean banned = false;
				if (op != null) {
					banned = op.isBanned();
				}
				if (banned && hideBanned) {
					continue;
				}
				if (build != "") {
					build += ChatColor.GRAY + ", ";
				}
				// The bypass check uses the sender's world, or the first loaded world when the
				// console sends the command.
				build += (banned ? ChatColor.RED : (main.perm != null && main.perm.playerHas((sender instanceof Player ? ((Player)sender).getWorld() : Bukkit.getWorlds().get(0)).getName(), op, "altsrevealer.bypass") ? ChatColor.BLUE : ChatColor.GREEN)) + op.getName();
			}
			// Entry keys store '!' where the shown address has '.', e.g. 10!0!0!5 is printed as
			// 10.0.0.5. When every account is hidden, the Alts part is empty.
			sender.sendMessage(LangManager.getMessage(main, "show-alt-line", ChatColor.AQUA + "IP: ~ip | Alts: ~alts", "~ip", "~alts").replace("~ip", ip.replace("!", "."))
					.replace("~alts", build));
		}
	}

}
