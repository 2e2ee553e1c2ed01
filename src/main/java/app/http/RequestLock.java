/*
 * Final class with no members, so its instances carry no state.
 */
package app.http;

public final class RequestLock {
}
