/*
 * Plain mutable holder; action is an untyped Object that stays null until assigned.
 */
package indexing;

/**
 * The app-indexing action of a screen: its deep link url and title, and the indexing action built
 * from them while the screen is shown.
 */
public class AppIndexAction {
    public String url;
    public String title;
    public Object action;
}
