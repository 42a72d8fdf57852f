/*
 * Holds a single permission-name string constant, C2D_MESSAGE.
 */
package com.melvibex.football_live;

public final class Manifest$permission {
    public static final String C2D_MESSAGE = "melvibex.soccer_gen.permission.C2D_MESSAGE";
}
