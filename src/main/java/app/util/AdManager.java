package app.util;

/**
 * Country and team names as the screens show them.
 */
public class AdManager {
}
