// Stand-in for Bukkit's BukkitTask; the plug-in ignores it, so it holds nothing.
package org.bukkit.scheduler;

public interface BukkitTask {
}
