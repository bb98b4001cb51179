/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer). */
package stub;

class T6Api {
    static void register(StubServer s) {
    }
}
