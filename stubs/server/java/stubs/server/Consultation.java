/* The backend replacement's answers for the consultation screens. */
package stubs.server;

class Consultation {

    static void register(final BackendServer server) {
    }
}
