package adapters;

import app.fixtures.Transfer;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.util.TeamDbHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;

import com.melvibex.football.base.application.FootballActivity;

import melvibex.soccer_gen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import com.bumptech.glide.request.RequestOptions;

/**
 * Rows are Transfer objects, and transfers with the same direction must be adjacent. Sections are
 * fixed at construction, as in the squad list.
 */
public class TransferAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    private ArrayList items;
    private LayoutInflater layoutInflater;
    private int[] sectionStarts;
    private String[] sectionTitles;
    private LayoutInflater inflater;

    private final Context context;

    /**
     * The context is later cast to FootballActivity, so it must be one.
     */
    public TransferAdapter(Context context, ArrayList idName) {
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = idName;
        this.context = context;

        this.inflater = LayoutInflater.from(context);

        // Cache some values
        this.sectionStarts = computeSectionStarts();
        this.sectionTitles = computeSectionTitles();
    }

    /**
     * Returns the first index of each run of equal direction. For example, [4,4,7] gives [0,2]. A
     * direction of -1 starts a new section on every row.
     */
    private int[] computeSectionStarts() {
        // Count the number of sections
        ArrayList<Integer> sectionPositions = new ArrayList<Integer>();

        long lastSectionId = -1;
        for (int i = 0; i < items.size(); i++) {
            Transfer info = (Transfer) items.get(i);
            if (lastSectionId == -1 || info.direction != lastSectionId) {
                sectionPositions.add(i);
            }
            lastSectionId = info.direction;
        }

        int[] result = new int[sectionPositions.size()];
        for (int i = 0; i < sectionPositions.size(); i++) {
            result[i] = sectionPositions.get(i);
        }
        return result;
    }

    /**
     * Each title is the name of the first transfer in that section.
     */
    private String[] computeSectionTitles() {
        String[] result = new String[this.sectionStarts.length];
        for (int i = 0; i < this.sectionStarts.length; i++) {
            result[i] = ((Transfer) this.items.get(this.sectionStarts[i])).name;
        }
        return result;
    }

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

        Transfer item = ((((Transfer) this.items.get(position))));


        // from is tested first, matching getView, so a transfer with both teams set is treated
        // as IN in both places.
        if (item.from != null) {
            holder.title.setText("IN");
        } else if (item.to != null) {
            holder.title.setText("OUT");
        }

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
            value = ((Transfer) items.get(position)).direction;

        } catch (Exception e) {
            return value;
        }
        return value;

    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow row order only.
        return position;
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
        if (section >= this.sectionStarts.length) {
            section = this.sectionStarts.length - 1;
        } else if (section < 0) {
            section = 0;
        }
        return this.sectionStarts[section];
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
        // With starts [0,2], position 1 gives 0 and position 5 gives 1.
        for (int index = 0; index < this.sectionStarts.length; index++) {
            if (position < this.sectionStarts[index]) {
                return index - 1;
            }
        }
        return this.sectionStarts.length - 1;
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

    /**
     * These SimpleDateFormat instances are shared by every row and are not thread-safe, so they
     * should only be used from getView's thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row
        TransferViewHolder holder;

        // When convertView is not null, we can reuse it directly,
        // there is no need to re-inflate it.
        if (convertView == null) {
            holder = new TransferViewHolder();
            convertView = this.layoutInflater.inflate(melvibex.soccer_gen.feature_team.R.layout.itemrender_teaminfo_transfers, null);
            holder.playerImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.playerimage);
            holder.name = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.name);
            holder.type = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.type);
            holder.origin = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.origin);
            holder.direction = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.dir);
            holder.date = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_team.R.id.date);

            convertView.setTag(holder);
        } else {
            holder = (TransferViewHolder) convertView.getTag();
        }

        Transfer transfer = (Transfer) this.items.get(position);

        String imagePath = FootballActivity.imageHost+"/footapi/images/playerimages/"+FootballActivity.imagePreFolder+transfer.id+"_small_rnd.png?v="+ FootballActivity.imageVersion;



        RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.placeholder_player_small).priority(Priority.HIGH);

        Glide.with(context)

                .load(imagePath)
                .apply(options).transition(new DrawableTransitionOptions().crossFade())
                .into(holder.playerImage);

        holder.name.setText(transfer.name);

        // Two-digit-year dates are rewritten with four digits, so 05/08/19 becomes 05/08/2019. A
        // four-digit year in the input is read literally. Any failure, including a null date,
        // shows the raw string instead.
        try {
            Date parsed = shortDateFormat.parse(transfer.date);
            dateFormat.format(parsed);
            holder.date.setText(dateFormat.format(parsed));
        } catch (Exception e) {
            holder.date.setText(transfer.date);
        }

        // Entities and tags are decoded before comparison. Types other than Loan, Unknown and Free
        // are shown as decoded text.
        String stringTransferType = Html.fromHtml(transfer.type).toString();
        if (stringTransferType.equals("Loan")) {
            // This requires context to be a FootballActivity, otherwise the cast throws.
            stringTransferType = ((FootballActivity) context).getStringResourceByName("loan");
        } else if (stringTransferType.equals("Unknown")) {
            stringTransferType = ((FootballActivity) context).getStringResourceByName("unknown");
        } else if (stringTransferType.equals("Free")) {
            stringTransferType = ((FootballActivity) context).getStringResourceByName("free");
        }
        holder.type.setText(stringTransferType);

        // The local team name for teamId takes precedence over the raw from or to text.
        // The database is queried on every bind. If both teams are null, origin and direction keep
        // the reused row's old values.
        if (transfer.from != null) {

            TeamDbHelper db = TeamDbHelper.getDefaultInstance(context);
            String teamName = db.getTeamName(transfer.teamId);
            if (teamName != null) {
                holder.origin.setText(teamName);
            } else {
                holder.origin.setText(transfer.from);
            }

            holder.direction.setImageResource(R.drawable.in);
        } else if (transfer.to != null) {
            TeamDbHelper db = TeamDbHelper.getDefaultInstance(context);
            String teamName = db.getTeamName(transfer.teamId);
            if (teamName != null) {
                holder.origin.setText(teamName);
            } else {
                holder.origin.setText(transfer.to);
            }
            holder.direction.setImageResource(R.drawable.out);
        }

        return convertView;
    }

    class HeaderViewHolder {
        TextView title;
    }

    private static class TransferViewHolder {
        public ImageView playerImage;
        public TextView name;
        public TextView type;
        public TextView origin;
        public ImageView direction;
        public TextView date;
    }

}
