package me.TalraVik.AltsRevealer;

import com.google.common.io.Files;
import com.google.common.io.InputSupplier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds lang.yml and its loaded YAML; every method is static, so initialize must run before any
 * message lookup relies on the file.
 */
public class LangManager {

	private static File file;
	public static YamlConfiguration fcfg;

	public static void initialize(Main main) {
		file = new File(main.getDataFolder(), "lang.yml");
		if (!file.exists()) {
			try {
				file.createNewFile();
				Files.copy(new InputSupplier<InputStream>() {
					@Override
					public InputStream getInput() throws IOException {
						return Main.class.getResourceAsStream("/lang.yml");
					}
				}, file);
			} catch (IOException e) {
				Main.printError("Multilingual Error",
						"Couldn't create file 'lang.yml'! Please contact ExampleDev in spigot / skype with this error trace for more information and fixing.");
				file = null;
				return;
			}
		}
		// Reached only when the file exists or was just copied from the jar resource; after a
		// failed copy fcfg stays null and getMessage falls back to its defaults.
		fcfg = YamlConfiguration.loadConfiguration(file);
		fcfg.options().copyDefaults(true);
	}

	/**
	 * Replaces fcfg wholesale, so keys added in memory by getMessage and not yet saved are
	 * dropped.
	 */
	public static void reload() {
		fcfg = YamlConfiguration.loadConfiguration(file);
	}

	/**
	 * A missing or non-boolean "rtl" entry is rewritten to false and saved at once, so this call
	 * can write to disk.
	 */
	public static boolean isRtl(Main main) {
		if (fcfg.isSet("rtl") && fcfg.contains("rtl")) {
			if (fcfg.isBoolean("rtl")) {
				return fcfg.getBoolean("rtl");
			} else {
				fcfg.set("rtl", false);
				save(main);
				return false;
			}
		} else {
			fcfg.set("rtl", false);
			save(main);
			return false;
		}
	}

	public static void save(Main main) {
		try {
			fcfg.save(file);
		} catch (Exception e) {
			Main.printError("Multilingual Error", "Couldn't save lang.yml!");
		}
	}

	/*
	 * 
	 * Every keyword in mustHave has to occur in the configured message, otherwise
	 * def is returned. For example: Message: "Hello player ~PLAYERNAME!"
	 * mustHave: "~PLAYERNAME"
	 * 
	 */
	public static String getMessage(Main main, String path, String def, String... mustHave) {
		if (fcfg == null) {
			return ChatColor.translateAlternateColorCodes('&', def);
		}
		if (!fcfg.contains(path)) {
			// Stores the default with '§' turned back into '&' so the file stays editable; the new
			// key is written only on the next save and is then read like any other.
			fcfg.set(path, def.replace('§', '&'));
			return getMessage(main, path, def, mustHave);
		}
		String ret = fcfg.getString(path);
		for (String must : mustHave) {
			if (!ret.contains(must)) {
				Main.printError("Multilingual Error",
						"The message '" + path + "' must contain the keyword '" + must + "'!");
				return def;
			}
		}
		// Colour codes are translated only after the keyword check, so the keywords are matched
		// against the raw text.
		ret = ChatColor.translateAlternateColorCodes('&', ret);
		if (isRtl(main)) {
			// Reverses the order of the coloured parts and the text of each, keeping every colour code
			// before its own text, e.g. "§ahi §cyou" becomes "§cuoy§a ih".
			Matcher part = Pattern.compile("((?:§.)*)([^§]*)").matcher(ret);
			ret = "";
			while (part.find()) {
				ret = part.group(1) + new StringBuilder(part.group(2)).reverse() + ret;
			}
		}
		return ret;
	}

}
