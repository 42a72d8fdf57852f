/*
 * MainActivity calls showDatePicker when its date menu item is chosen.
 */
package callbacks;

/**
 * A screen whose day can be picked from a calendar.
 */
public interface DatePickable {
    void showDatePicker();
}
