// Stand-in, not Paper's own API.
package org.bukkit;

public enum Statistic { PLAY_ONE_MINUTE, TIME_SINCE_DEATH, DEATHS, MOB_KILLS, FISH_CAUGHT }
