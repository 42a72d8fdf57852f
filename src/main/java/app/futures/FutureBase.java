/*
 * An empty abstract base, visible only inside its package.
 */
package app.futures;

abstract class FutureBase {
}
