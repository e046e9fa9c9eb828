// Stand-in for NeoForge's ClientStoppingEvent: the client is shutting down.
package net.neoforged.neoforge.client.event.lifecycle;

import net.neoforged.bus.api.Event;

public class ClientStoppingEvent extends Event {
}
