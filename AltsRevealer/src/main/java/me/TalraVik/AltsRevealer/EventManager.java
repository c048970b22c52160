/*
 * On each player join, records the joining account's UUID under its address in the config's
 * connections section. It kicks the player when too many accounts share that address, and
 * otherwise alerts staff when the address has been seen with more than one account. The list is
 * only changed in memory here; Main saves the config when the plugin is disabled.
 */
package me.TalraVik.AltsRevealer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class EventManager implements Listener {
	
	private Main main;
	
	public EventManager(Main main) {
		this.main = main;
		main.getServer().getPluginManager().registerEvents(this, main);
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		
		// The joining player is already online, so they are counted here too unless they hold the
		// bypass permission. With the default limit of 1, a second account on the same address
		// makes the size 2, and that player is kicked.
		List<Player> loggedOnSameIP = new ArrayList<Player>();
		for(Player online : Bukkit.getOnlinePlayers()) {
			if(online.getAddress().getHostName().equals(p.getAddress().getHostName()) && !this.main.hasPerm(online, "altsrevealer.bypass")) {
				loggedOnSameIP.add(online);
			}
		}
		
		// Dots would split the config path, so they are stored as '!'
		String ip = p.getAddress().getHostName().replace(".", "!");
		List<UUID> existingUUIDS = new ArrayList<UUID>();
		if(this.main.getConfig().contains("connections." + ip)) {
			for(String str : this.main.getConfig().getStringList("connections." + ip)) {
				try {
					existingUUIDS.add(UUID.fromString(str));
				} catch(Exception exc) {
					// Entries that do not parse as UUIDs are treated as player names and resolved
					// to a UUID, so the set below rewrites them in UUID form.
					existingUUIDS.add(Bukkit.getOfflinePlayer(str).getUniqueId());
				}
			}
		}
		if(!existingUUIDS.contains(p.getUniqueId())) {
			existingUUIDS.add(p.getUniqueId());
		}
		
		List<String> stringuuids = new ArrayList<String>();
		for(UUID uuid : existingUUIDS) {
			stringuuids.add(uuid.toString());
		}
		
		// The account is stored before the kick check, so a kicked account is still recorded.
		this.main.getConfig().set("connections." + ip, stringuuids);
		
		if(loggedOnSameIP.size() > this.main.cfgm.getMaxPlayersPerIP()) {
			String msg = this.main.cfgm.getTooManySameIPKickMessage();
			msg = msg.replace("%PLAYERNAME%", p.getName());
			p.kickPlayer(msg);
			return;
		}
		
		// More than one UUID ever seen on this address, counting the joining one, marks the player
		// as a possible alt.
		if(existingUUIDS.size() > 1) {
			for(Player online : Bukkit.getOnlinePlayers()) {
				if(this.main.hasPerm(online, "altsrevealer.alert")) {
					String msg = this.main.cfgm.getWarnAltMessage();
					msg = msg.replace("%PLAYERNAME%", p.getName());
					online.sendMessage(msg);
				}
			}
			return;
		}
	}

}
