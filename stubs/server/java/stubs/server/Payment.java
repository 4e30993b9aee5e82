/* The backend replacement's answers for the payment screens. */
package stubs.server;

class Payment {

    static void register(final BackendServer server) {
    }
}
