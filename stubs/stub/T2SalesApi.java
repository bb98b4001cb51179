/* Stand-in for the store's server: the endpoints of one part of the app (see StubServer). */
package stub;

class T2SalesApi {
    static void register(StubServer s) {
    }
}
