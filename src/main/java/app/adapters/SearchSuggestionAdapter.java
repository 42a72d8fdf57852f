/*
 * Binds search suggestion rows from a Cursor into a two-line row with an icon. newView inflates
 * the row and resolves three icon drawables from theme attributes into fields. bindView then reads
 * the name, type, country and leaguekey columns to choose the icon and build the subtitle. The
 * icon ids are set only in newView, so bindView relies on newView having run at least once before,
 * as CursorAdapter does when it creates a row.
 */
package app.adapters;

import android.app.SearchManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import app.util.AdManager;

import melvibex.soccer_gen.R;

public class SearchSuggestionAdapter extends CursorAdapter {

    /**
     * Drawable ids resolved from the theme in newView; they stay 0 until the first newView call.
     */
    private int leagueLogoResId;
    private int teamLogoResId;
    private int playerLogoResId;

    /**
     * Passing flags 0 registers no content observer, so the cursor is not re-queried
     * automatically.
     */
    public SearchSuggestionAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        TextView text1 = (TextView) view.findViewById(melvibex.soccer_gen.R.id.text1);
        TextView text2 = (TextView) view.findViewById(R.id.text2);

        // Recycled rows may still have the subtitle hidden from an earlier bind, so it is made
        // visible again before the type decides.
        text2.setVisibility(View.VISIBLE);

        // Column indices are looked up by name on every bind.
        int nameCol = cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1);
        int typeCol = cursor.getColumnIndex("type");
        int countryCol = cursor.getColumnIndex("country");
        int referCol = cursor.getColumnIndex("leaguekey");

        // 1 = team, 2 = league, anything else = player
        int type = cursor.getInt(typeCol);
        String name = null;

        // Team and league rows use the same subtitle rule: the country name when a country code is
        // present, otherwise the subtitle is hidden.
        if (type == 1) {
            if (cursor.getString(countryCol) != null && !TextUtils.isEmpty(cursor.getString(countryCol))) {
                text2.setText(AdManager.getInstance().getCountryName(cursor.getString(countryCol)));
            } else {
                text2.setVisibility(View.GONE);
            }
            name = cursor.getString(nameCol);
            icon.setBackgroundResource(this.teamLogoResId);
        } else if (type == 2) {
            if (cursor.getString(countryCol) != null && !TextUtils.isEmpty(cursor.getString(countryCol))) {
                text2.setText(AdManager.getInstance().getCountryName(cursor.getString(countryCol)));
            } else {
                text2.setVisibility(View.GONE);
            }
            name = cursor.getString(nameCol);
            icon.setBackgroundResource(this.leagueLogoResId);
        } else {
            // Player subtitle: the country name alone when leaguekey is empty, "country name -
            // leaguekey" when both are present, and leaguekey alone when there is no country.
            if (cursor.getString(countryCol) != null && !TextUtils.isEmpty(cursor.getString(countryCol)) && TextUtils.isEmpty(cursor.getString(referCol))) {
                text2.setText(AdManager.getInstance().getCountryName(cursor.getString(countryCol)));
            } else if (cursor.getString(countryCol) != null && !TextUtils.isEmpty(cursor.getString(countryCol))) {
                text2.setText(AdManager.getInstance().getCountryName(cursor.getString(countryCol)) + " - " + cursor.getString(referCol));
            } else {
                text2.setText(cursor.getString(referCol));
            }
            name = cursor.getString(nameCol);
            icon.setBackgroundResource(this.playerLogoResId);
        }

        text1.setText(name);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it.
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(melvibex.soccer_gen.R.layout.two_line_icon, parent, false);
        try {
            TypedValue typedValue = new TypedValue();
            // Uses the theme of the adapter's stored context. One TypedValue is reused, so each
            // resourceId is read right after its own resolveAttribute call.
            Resources.Theme theme = this.mContext.getTheme();
            theme.resolveAttribute(melvibex.soccer_gen.R.attr.searchTeamLogo, typedValue, true);
            this.teamLogoResId = typedValue.resourceId;
            theme.resolveAttribute(melvibex.soccer_gen.R.attr.searchLeagueLogo, typedValue, true);
            this.leagueLogoResId = typedValue.resourceId;
            theme.resolveAttribute(melvibex.soccer_gen.R.attr.searchPlayerLogo, typedValue, true);
            this.playerLogoResId = typedValue.resourceId;
        } catch (Exception e) {
        }
        // An exception while resolving is swallowed, and the icon ids keep their earlier values.
        return v;
    }
}
