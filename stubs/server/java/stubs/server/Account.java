/* The backend replacement's answers for the account screens. */
package stubs.server;

class Account {

    static void register(final BackendServer server) {
    }
}
