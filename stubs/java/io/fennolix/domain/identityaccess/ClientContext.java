// Stand-in for the sign-in service's identity-access API.
package io.fennolix.domain.identityaccess;

/** The client signed in for the request being handled on this thread. */
public final class ClientContext {

    private static final ThreadLocal<Client> CURRENT = new ThreadLocal<>();

    private ClientContext() {
    }

    public static Client get() {
        return CURRENT.get();
    }

    public static void set(Client client) {
        CURRENT.set(client);
    }
}
