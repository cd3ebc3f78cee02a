// Stand-in for Vault's EconomyResponse; the plug-in ignores it, so it holds nothing.
package net.milkbowl.vault.economy;

public class EconomyResponse {
}
