/*
 * Keeps the ids of servers on which translation is allowed, read from and written to JSON. Each
 * query rebuilds a set from the stored list, dropping null or blank entries and merging ids that
 * differ only in case or surrounding spaces. allow and revoke store that set back, so the saved
 * list ends up normalized, free of duplicates and in first-seen order.
 */
package com.belneto.chattranslator.config;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class ServerPermissions {
    @SerializedName("allowed_servers")
    private List<String> allowedServers = List.of();

    public boolean isAllowed(String serverId) {
        return normalized().contains(normalize(serverId));
    }

    public boolean allow(String serverId) {
        Set<String> servers = normalized();
        boolean changed = servers.add(normalize(serverId));
        allowedServers = List.copyOf(servers);
        return changed;
    }

    public boolean revoke(String serverId) {
        Set<String> servers = normalized();
        boolean changed = servers.remove(normalize(serverId));
        allowedServers = List.copyOf(servers);
        return changed;
    }

    public List<String> allowedServers() {
        return List.copyOf(normalized());
    }

    /**
     * For example " MyServer " becomes "myserver"; a null or blank id throws, and isAllowed, allow
     * and revoke throw with it.
     */
    public static String normalize(String serverId) {
        if (serverId == null || serverId.isBlank()) {
            throw new IllegalArgumentException("serverId must not be blank");
        }
        return serverId.trim().toLowerCase(Locale.ROOT);
    }

    private LinkedHashSet<String> normalized() {
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (allowedServers == null) {
            return result;
        }
        for (String server : allowedServers) {
            if (server != null && !server.isBlank()) {
                result.add(normalize(server));
            }
        }
        return result;
    }
}
