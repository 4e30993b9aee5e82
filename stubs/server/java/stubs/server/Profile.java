/* The backend replacement's answers for the profile screens. */
package stubs.server;

class Profile {

    static void register(final BackendServer server) {
    }
}
