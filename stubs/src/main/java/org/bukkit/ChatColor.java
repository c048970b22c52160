// Stand-in for the Bukkit API: the colours the plug-in uses, written as '§' and their code.
package org.bukkit;

public enum ChatColor {

	/**
	 * Only seven of Bukkit's colours exist here; the real enum has all sixteen and the formats.
	 */
	AQUA('b'), BLUE('9'), GOLD('6'), GRAY('7'), GREEN('a'), RED('c'), YELLOW('e');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	public static String translateAlternateColorCodes(char altColorChar, String text) {
		return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])",
				"\u00a7$1");
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

}
