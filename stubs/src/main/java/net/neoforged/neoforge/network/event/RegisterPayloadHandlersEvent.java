// Stand-in for NeoForge's RegisterPayloadHandlersEvent: collects the payloads a mod registers.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public final List<PayloadRegistrar.Registration<?>> registrations = new ArrayList<>();

    /**
     * The version is ignored here; NeoForge's registrar checks it across the connection.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(registrations);
    }
}
