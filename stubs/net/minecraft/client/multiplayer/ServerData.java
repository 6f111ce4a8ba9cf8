// Stand-in for Minecraft's ServerData: the address of the server the client is on.
package net.minecraft.client.multiplayer;

public final class ServerData {
    public final String ip;

    public ServerData(String ip) {
        this.ip = ip;
    }
}
