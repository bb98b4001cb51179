/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer). */
package stub;

class T3Api {
    static void register(StubServer s) {
    }
}
