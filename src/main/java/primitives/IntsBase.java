/*
 * Package-private abstract class with no members, usable only as a base class within primitives.
 */
package primitives;

abstract class IntsBase {
}
