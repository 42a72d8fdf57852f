/*
 * Declares an empty final class that defines no fields or methods.
 */
package com.melvibex.football_live;

public final class Manifest {
}
