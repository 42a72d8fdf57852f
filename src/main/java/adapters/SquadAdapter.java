package adapters;

import app.fixtures.Player;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import com.bumptech.glide.request.RequestOptions;

/**
 * Rows are Player objects, and players with the same positionIndex must sit next to each other. Section
 * starts and titles are computed once in the constructor, so changing items afterwards leaves them
 * stale.
 */
public class SquadAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private final FootballActivity application;
    private ArrayList items;
    private LayoutInflater layoutInflater;
    private int[] sectionStarts;
    private String[] sectionTitles;
    private LayoutInflater inflater;

    public SquadAdapter(FootballActivity res, ArrayList idName) {
        layoutInflater = (LayoutInflater) res.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept by reference, and every row and section lookup reads it.
        items = idName;
        application = res;

        inflater = LayoutInflater.from(res);

        // Cache some values
        this.sectionStarts = computeSectionStarts();
        this.sectionTitles = computeSectionTitles();
    }

    /**
     * Returns the index of the first row of each run of equal positionIndex. For example, indexes
     * [1,1,2,2,2,3] give [0,2,5], and an empty list gives an empty array.
     */
    private int[] computeSectionStarts() {
        // Count the number of sections
        ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

        long lastSectionId = -1;
        for (int i = 0; i < items.size(); i++) {
            Player info = (Player) items.get(i);
            // -1 means no previous row, so a positionIndex of -1 starts a new section on every row.
            // Equal ids that are not adjacent form separate sections.
            if (lastSectionId == -1 || info.positionIndex != lastSectionId) {
                sectionPositions.add(i);
            }
            lastSectionId = info.positionIndex;
        }

        int[] result = new int[sectionPositions.size()];
        for (int i = 0; i < sectionPositions.size(); i++) {
            result[i] = sectionPositions.get(i);
        }
        return result;
    }

    /**
     * Each title is the name of the first player in that section, not the role shown in its
     * header.
     */
    private String[] computeSectionTitles() {
        String[] result = new String[sectionStarts.length];
        for (int i = 0; i < sectionStarts.length; i++) {
            result[i] = ((Player) items.get(sectionStarts[i])).name;
        }
        return result;
    }

    /**
     * The header text is the role of the player at this position. G, A, D and M are mapped to
     * localized strings, and any other role is shown unchanged.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        //see if convertView exists
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.itemrender_leaguelistmenutitlenoicon, parent, false);

            //feed the views
            holder.title = (TextView) convertView.findViewById(R.id.title);

            //set the holder
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        String playerPlaceholder;
        playerPlaceholder = ((Player) items.get(position)).position.toString();
        if (playerPlaceholder.equals("G"))
        {
            playerPlaceholder = application.getResources().getString(R.string.goalkeeper);
        } else if (playerPlaceholder.equals("A"))
        {
            playerPlaceholder = application.getResources().getString(R.string.attacker);
        } else if (playerPlaceholder.equals("D"))
        {
            playerPlaceholder = application.getResources().getString(R.string.defender);
        } else if (playerPlaceholder.equals("M"))
        {
            playerPlaceholder = application.getResources().getString(R.string.midfielder);
        }
        holder.title.setText(playerPlaceholder);

        return convertView;
    }

    /**
     * Remember that these have to be static, postion=1 should always return
     * the same Id that is.
     */
    @Override
    public long getHeaderId(int position) {
        long value = -1;
        try {
            value = ((Player) items.get(position)).positionIndex;
        } catch (Exception e) {
            return value;
        }
        return value;

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids follow row order rather than the player.
        return i;
    }

    /**
     * Returns the position within the adapter's data set for the first item
     * displayed in the specified section.
     *
     * @param section The section to get the position for
     * @return The position of the first item displayed in the specified
     * section
     */
    @Override
    public int getPositionForSection(int section) {
        // Out-of-range sections are clamped to the last section, and negative ones to the first.
        if (section >= sectionStarts.length) {
            section = sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return sectionStarts[section];
    }

    /**
     * Returns the section index for a given position in the adapter's data
     * set.
     *
     * @param position The position to get the section for
     * @return The section for the given position
     */
    @Override
    public int getSectionForPosition(int position) {
        // The first start beyond the position closes the previous section. With starts [0,2,5],
        // position 3 gives 1 and position 7 gives 2.
        for (int index = 0; index < sectionStarts.length; index++) {
            if (position < sectionStarts[index]) {
                return index - 1;
            }
        }
        return sectionStarts.length - 1;
    }


    /**
     * Returns an array of objects representing sections of the list.  The
     * returned array and its contents should be non-null.
     * <p/>
     * The list view will call toString() on the objects to get the preview text
     * to display while scrolling.  For example, an adapter may return an array
     * of Strings representing letters of the alphabet.  Or, it may return an
     * array of objects whose toString() methods return their section titles.
     *
     * @return The array of section titles
     */
    @Override
    public Object[] getSections() {
        return this.sectionTitles;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row
        SquadViewHolder holder;

        // When convertView is not null, we can reuse it directly,
        // there is no need to re-inflate it.
        if (convertView == null) {
            holder = new SquadViewHolder();
            convertView = layoutInflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teaminfo_squad, null);
            holder.playerImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.playerimage);
            holder.playerName = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.playername);
            holder.playerNumber = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.playernumber);
            holder.goals = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.goals);
            holder.appearances = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.appearences);
            holder.redCards = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.redcard);
            holder.yellowCards = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.yellowcard);
            convertView.setTag(holder);
        } else {
            holder = (SquadViewHolder) convertView.getTag();
        }

        Player player = (Player) items.get(position);

        // The ?v= suffix makes the URL change when imageVersion changes, so Glide, which caches by
        // URL, fetches fresh images.
        String imagePath = FootballActivity.imageHost + "/footapi/images/playerimages/" + FootballActivity.imagePreFolder + player.id + "_small_rnd.png?v=" + FootballActivity.imageVersion;


        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_player_small).priority(Priority.HIGH);

        // A request on a recycled ImageView replaces the one it had before, so an old row's image
        // does not land in this row.
        Glide.with(application)

                .load(imagePath)
                .apply(options)
                .into(holder.playerImage);

        holder.playerName.setText(player.name);

        // The text is cleared explicitly because a reused row may still show the previous player's
        // number.
        if (!TextUtils.isEmpty(player.number)) {
            holder.playerNumber.setText("#" + player.number);
        } else {
            holder.playerNumber.setText("");
        }
        holder.yellowCards.setText(player.yellowCards);
        holder.redCards.setText(player.redCards);

        holder.goals.setText(player.goals);
        holder.appearances.setText(player.appearances);

        return convertView;
    }

    class HeaderViewHolder {
        TextView title;
    }

    private static class SquadViewHolder {
        public ImageView playerImage;
        public TextView yellowCards;
        public TextView appearances;
        public TextView goals;
        public TextView redCards;
        public TextView playerNumber;
        public TextView playerName;
    }

}
