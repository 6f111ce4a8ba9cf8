package com.belneto.chattranslator.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

final class ServerIdentity {
    private ServerIdentity() {
    }

    /**
     * The id kept in the permission list: the server's address, or "singleplayer" without one.
     */
    static String current(Minecraft client) {
        ServerData server = client.getCurrentServer();
        // Worlds without a server entry all share the one id, so a single choice covers every
        // singleplayer world.
        return server == null ? "singleplayer" : server.ip;
    }
}
