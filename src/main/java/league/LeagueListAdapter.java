/*
 * Renders a mixed list of country rows, league rows and section titles for the league list, using
 * one of three row layouts per item. getItemViewType sorts each item by its runtime class and, for
 * a TextItem, by its enabled flag. getView uses that type to inflate or recycle a row, fill its
 * text and load a flag image with Glide. A recycled row keeps its view holder in the view tag, so
 * the holder class must match the type the row was built for. The country and league fields hold
 * the last item bound and are overwritten on every getView call.
 */
package league;

import app.fixtures.TeamProfile;
import app.fixtures.TextItem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * adapter for leaguelist screen.
 */
public class LeagueListAdapter extends BaseAdapter {

  /**
   * Untyped list that mixes TeamProfile and TextItem entries; its order is the row order.
   */
  private ArrayList items;
  private TextItem country;
  private TeamProfile league;
  private Context context;

  public static enum ItemType {
    TITLE_ITEM, LEAGUE_ITEM, COUNTRY_ITEM;
  }

  /**
   * Static, so every adapter instance shares it, and each constructor call replaces it with the
   * inflater from its own context.
   */
  public static LayoutInflater inflater = null;

  public LeagueListAdapter(Context context, ArrayList items) {
    this.context = context; 
    this.items = items;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  // looks up a string resource by name, falls back to the name itself
  private String resolveString (String name) {
    String packageName = context.getPackageName();
    int e_id = context.getResources().getIdentifier(name, "string", packageName);
    // getIdentifier returns 0 when no string resource has that name, so a name with no matching
    // entry is shown verbatim.
    if (e_id == 0) return name;
    String et2 = context.getString(e_id);
    return et2;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getViewTypeCount() {
    // Three types, matching ordinals 0 to 2; the ListView pools recycled rows per type, so a
    // convertView passed to getView always comes from a row of the same type.
    return ItemType.values().length;
  }

  @Override
  public int getItemViewType(int position) {
    // TeamProfile gives LEAGUE_ITEM (1), while a TextItem gives TITLE_ITEM (0) when disabled and
    // COUNTRY_ITEM (2) when enabled; anything else falls to 0, the same value as TITLE_ITEM.
    if (items.get(position) instanceof TeamProfile) {
      return ItemType.LEAGUE_ITEM.ordinal();
    } else if (items.get(position) instanceof TextItem) {
      TextItem textItem = (TextItem)items.get(position);
      if (!textItem.enabled) {
        return ItemType.TITLE_ITEM.ordinal();
      } else {
        return ItemType.COUNTRY_ITEM.ordinal();
      }
    } else {
      return 0;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View state = convertView;
    int type = getItemViewType(position);
    int COUNTRY_ITEM = ItemType.COUNTRY_ITEM.ordinal();
    int LEAGUE_ITEM = ItemType.LEAGUE_ITEM.ordinal();
    int TITLE_ITEM = ItemType.TITLE_ITEM.ordinal();
    // A fresh holder is built for each type on every call, but only the one for the current type
    // is used, and it is replaced by the tagged holder when a row is recycled.
    CountryViewHolder countryHolder = new CountryViewHolder();
    LeagueViewHolder leagueHolder = new LeagueViewHolder();
    TitleViewHolder titleHolder = new TitleViewHolder();

    // country 
    if (type == COUNTRY_ITEM) {
      if (state == null) {
        // Inflated with no parent; the holder goes into the tag so later recycles skip the
        // findViewById lookups.
        state = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
        countryHolder.flag = (ImageView) state.findViewById(R.id.league_list_flag);
        countryHolder.title = (TextView) state.findViewById(R.id.title);
        countryHolder.arrow = (ImageView) state.findViewById(R.id.league_list_image_arrow);
        countryHolder.matches = (TextView) state.findViewById(R.id.numberofmatches);
        state.setTag(countryHolder);
      } else {
        countryHolder = (CountryViewHolder)state.getTag();
      }
      country = (TextItem)items.get(position);
      
      // matches currently live in a certain country
      if (country.level>0) {
        countryHolder.matches.setVisibility(View.VISIBLE);
        countryHolder.matches.setText(country.level+" "+context.getResources().getString(R.string.live));
      } else {            
        countryHolder.matches.setVisibility(View.GONE);
      }  
      
      countryHolder.title.setText(country.description);
      
      RequestOptions options = new RequestOptions()
          .centerCrop()
          .placeholder(R.drawable.noflag)
          .priority(Priority.HIGH);

      // The flag file name is the item's text lower-cased with spaces turned into hyphens, so "New
      // Zealand" becomes new-zealand.png, followed by the version query; the noflag drawable shows
      // until loading ends.
      Glide.with(context)
          .load(FootballActivity.imageHost+"/footapi/images/flags/"+country.text.toLowerCase().replace(" ", "-")+".png?v="+FootballActivity.imageVersion)
          .apply(options)
          .transition(new DrawableTransitionOptions().crossFade())
          .into(countryHolder.flag);
      countryHolder.arrow.setImageResource(R.drawable.arrow);

      // league
    } else if (type == LEAGUE_ITEM) {
      if (state == null) {
        // Same layout as country rows; recycled league rows stay apart from country rows because
        // their view types differ, so the LeagueViewHolder cast holds.
        state = inflater.inflate(R.layout.itemrender_leaguelistmenutitle, null);
        leagueHolder.flag = (ImageView) state.findViewById(R.id.league_list_flag);
        leagueHolder.title = (TextView) state.findViewById(R.id.title);;
        leagueHolder.arrow = (ImageView) state.findViewById(R.id.league_list_image_arrow);
        leagueHolder.matches = (TextView) state.findViewById(R.id.numberofmatches);
        state.setTag(leagueHolder);
      } else {
        leagueHolder = (LeagueViewHolder)state.getTag();
      }
      league = (TeamProfile)items.get(position);
      leagueHolder.title.setText(league.shortName);

      // matches online live for a certain league
      if (league.points>0) {
        leagueHolder.matches.setVisibility(View.VISIBLE);
        leagueHolder.matches.setText(league.points+" "+context.getResources().getString(R.string.live));
      } else {            
        leagueHolder.matches.setVisibility(View.GONE);
      }
      RequestOptions options = new RequestOptions()
          .centerCrop()
          .placeholder(R.drawable.noflag)
          .priority(Priority.HIGH);

      // The flag URL is built from name, not shortName, using the same lower-case and hyphen rule.
      Glide.with(context)
          .load(FootballActivity.imageHost+"/footapi/images/flags/"+league.name.toLowerCase().replace(" ", "-")+".png?v="+FootballActivity.imageVersion)
          .apply(options)
          .transition(new DrawableTransitionOptions().crossFade())
          .into(leagueHolder.flag);

      leagueHolder.arrow.setImageResource(R.drawable.arrow);
    } else if (type == TITLE_ITEM) {
      if (state == null) {
        // Title rows use the layout without an icon, so their holder has no flag or matches view.
        state = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, null);
        titleHolder.title = (TextView) state.findViewById(R.id.title);
        titleHolder.arrow = (ImageView) state.findViewById(R.id.league_list_image_arrow);
        state.setTag(titleHolder);
      } else {
        titleHolder = (TitleViewHolder)state.getTag();
      }
      country = (TextItem)items.get(position);
      // name is treated as a string resource name and passed through resolveString, so
      // untranslated names still display.
      titleHolder.title.setText(resolveString(country.name));
    }
    return state;
  }

  public class LeagueViewHolder {
    ImageView flag;
    TextView title;
    TextView matches;
    ImageView arrow;
  }
  public class CountryViewHolder {
    ImageView flag;
    TextView title;
    TextView matches;
    ImageView arrow;
  }
  public class TitleViewHolder {
    TextView title;
    ImageView arrow;
  }
}
