/*
 * Binds a list of Fixture rows to a sticky-header list that also supports fast-scroll sections.
 * The constructor finds where each run of equal localDate starts and takes a title from the first
 * row of each run. It also resolves two theme colours that are used when rows are bound. These
 * section arrays are built once, so later changes to the public fixtures list are not reflected in
 * them. getHeaderView shows the date and round text. getView fills the team names, logos, score, a
 * status line, the aggregate and red-card markers, and a notify button. The button registers or
 * unregisters the match through MatchRegistry and keeps its in-flight state in the icon's tag.
 */
package ui.adapters;

import app.fixtures.Fixture;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import app.util.Analytics;
import app.util.BooleanHolder;
import app.util.MatchRegistry;
import app.util.MatchUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvibex.football.base.application.FootballActivity;
import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter for a fixtures list grouped under date headers. Rows are Fixture objects, and a new
 * section starts wherever localDate changes.
 */
public class FixturesAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {

    /**
     * Set to the fixture of the row that getView is binding, and read for the rest of that bind.
     * The click listener captures its own final fixture instead, because by the time a click
     * arrives this field may hold another row.
     */
    Fixture currentFixture;
    private LayoutInflater inflater;
    private LayoutInflater headerInflater;
    private final Context context;
    /**
     * Raw list whose items are cast to Fixture wherever they are read. Any non-Fixture element
     * fails with a ClassCastException.
     */
    public ArrayList fixtures;
    /**
     * Resolved from the theme in the constructor. If resolution throws before these assignments,
     * the field stays 0.
     */
    private int greenTextColor;
    private int tertiaryTextColor;
    private static String TAG = "FixturesDateAdapter";

    /**
     * Ascending row index where each section starts, plus the matching titles below. Both arrays
     * have the same length and are used by the SectionIndexer methods.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;

    public FixturesAdapter(Context context, ArrayList fixtures) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fixtures = fixtures;
        headerInflater = LayoutInflater.from(context);
        // Titles must be built after positions, because buildSectionTitles reads each section's
        // first row through sectionPositions.
        sectionPositions = buildSectionPositions();
        sectionTitles = buildSectionTitles();
        // One TypedValue is reused, so each resolveAttribute overwrites it before its data is
        // copied. An exception leaves the remaining colour at 0 and is ignored.
        try {
            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.normalTextGreen, typedValue, true);
            greenTextColor = typedValue.data;
            theme.resolveAttribute(R.attr.textColorTertiary, typedValue, true);
            tertiaryTextColor = typedValue.data;
        } catch (Exception e) {
        }
    }

    /**
     * Records the index where each run of equal localDates begins. Keys [A, A, B, B, B, C] give [0,
     * 2, 5]. Only neighbours are compared, so the list must already be ordered by date. A key that
     * reappears later opens a second section. An empty list gives an empty array.
     */
    private int[] buildSectionPositions() {
        ArrayList positions = new ArrayList();
        String lastKey = null;
        for (int i = 0; i < fixtures.size(); i++) {
            Fixture fixture = (Fixture) fixtures.get(i);
            // A null lastKey always opens a section, so every row with a null localDate starts its
            // own section.
            if (lastKey == null || !lastKey.equals(fixture.localDate)) {
                positions.add(i);
            }
            lastKey = fixture.localDate;
        }
        int[] result = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            result[i] = ((Integer) positions.get(i)).intValue();
        }
        return result;
    }

    /**
     * One title per section, taken from the localDate of the section's first fixture. With starts
     * [0, 2, 5] above, this gives [A, B, C].
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            Fixture fixture = (Fixture) fixtures.get(sectionPositions[i]);
            titles[i] = fixture.localDate;
        }
        return titles;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Recycles header views. The two TextViews are looked up once, kept in a holder on the
        // view's tag, and reused when convertView comes back.
        FixtureHeaderHolder holder;
        if (convertView == null) {
            holder = new FixtureHeaderHolder();
            convertView = headerInflater.inflate(R.layout.itemrender_league_fixtures_title, parent, false);
            holder.dateTitle = (TextView) convertView.findViewById(R.id.fixture_date_title);
            holder.roundText = (TextView) convertView.findViewById(R.id.fixture_round);
            convertView.setTag(holder);
        } else {
            holder = (FixtureHeaderHolder) convertView.getTag();
        }
        // The header text comes from the fixture at the given row position, so every row under one
        // header should share the date and round that it shows.
        Fixture fixture = (Fixture) fixtures.get(position);
        try {
            holder.dateTitle.setText(fixture.localDate);
            // Round label order of preference: the numbered round with the localized prefix, then
            // stageName, then stageRound. Otherwise the text is emptied, so a recycled header
            // never shows a stale round.
            if (fixture.week != null) {
                holder.roundText.setText(context.getResources().getString(R.string.round) + " " + fixture.week);
            } else if (fixture.stageName != null) {
                holder.roundText.setText(fixture.stageName);
            } else if (fixture.stageRound != null) {
                holder.roundText.setText(fixture.stageRound);
            } else {
                holder.roundText.setText("");
            }
        } catch (Exception e) {
            // If building the round text throws, for example on the resource lookup, the date is
            // set again and the error is logged. The round text is left as it was.
            holder.dateTitle.setText(fixture.localDate);
            Log.e(TAG, "error header view " + e.getMessage());
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int i) {
        // The library groups rows under one header by this id, so headers follow uniqueId while
        // fast-scroll sections follow localDate. A failed lookup or cast returns 0, which puts
        // that row in group 0.
        try {
            Fixture fixture = (Fixture) fixtures.get(i);
            return fixture.uniqueId;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return fixtures.size();
    }

    @Override
    public Object getItem(int i) {
        return fixtures.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Out-of-range indexes are clamped. With starts [0, 2, 5], index 9 becomes 2 and gives row
        // 5, and index -1 becomes 0 and gives row 0.
        if (sectionIndex >= sectionPositions.length) {
            sectionIndex = sectionPositions.length - 1;
        } else if (sectionIndex < 0) {
            sectionIndex = 0;
        }
        return sectionPositions[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the section just before the first start that lies past the position. With starts
        // [0, 2, 5], position 3 stops at i = 2 and gives 1. Position 7 passes every start and
        // gives 2. A negative position gives -1.
        for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the internal title array itself, not a copy.
        return sectionTitles;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        // Recycles row views through a holder stored in the view's tag, so findViewById runs only
        // when a view is first inflated.
        FixtureDetailHolder holder;
        if (convertView == null) {
            holder = new FixtureDetailHolder();
            convertView = inflater.inflate(R.layout.itemrender_league_fixtures_detail, parent, false);
            holder.scoreTime = (TextView) convertView.findViewById(R.id.scoretime);
            holder.aggregateInfo = (TextView) convertView.findViewById(R.id.aggregate_info);
            holder.awayName = (TextView) convertView.findViewById(R.id.away);
            holder.homeName = (TextView) convertView.findViewById(R.id.home);
            holder.awayImage = (ImageView) convertView.findViewById(R.id.away_image);
            holder.homeImage = (ImageView) convertView.findViewById(R.id.home_image);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusgreen2);
            holder.notifyView = convertView.findViewById(R.id.notify);
            holder.notifyIcon = (ImageView) convertView.findViewById(R.id.notifyicon);
            holder.homeRedCard = (ImageView) convertView.findViewById(R.id.home_red_card);
            holder.awayRedCard = (ImageView) convertView.findViewById(R.id.away_red_card);
            convertView.setTag(holder);
        } else {
            holder = (FixtureDetailHolder) convertView.getTag();
        }
        final Fixture fixture = (Fixture) fixtures.get(pos);
        currentFixture = fixture;

        // One set of options is shared by both logo requests: a centre crop, a small team
        // placeholder while loading, and high priority.
        RequestOptions logoRequestOptions = new RequestOptions().centerCrop()
                .placeholder(R.drawable.placeholder_team_small)
                .priority(Priority.HIGH);

        // The gs ids are preferred. An empty value or the literal text "null" counts as missing.
        // In that case the sw ids are used, but only when localTeamId is usable. Otherwise no logo
        // request is made for this row.
        if (TextUtils.isEmpty(currentFixture.gsLocalTeamId) || "null".equals(currentFixture.gsLocalTeamId)) {
            if (!TextUtils.isEmpty(currentFixture.localTeamId) && !"null".equals(currentFixture.localTeamId)) {
                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + currentFixture.localTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                        .apply(logoRequestOptions)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.homeImage);

                Glide.with(context)
                        .load(FootballActivity.imageHost + "/footapi/images/teams_sw/" + FootballActivity.imagePreFolder + currentFixture.visitorTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                        .apply(logoRequestOptions)
                        .transition(new DrawableTransitionOptions().crossFade())
                        .into(holder.awayImage);
            }
        } else {
            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + currentFixture.gsLocalTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(logoRequestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.homeImage);

            Glide.with(context)
                    .load(FootballActivity.imageHost + "/footapi/images/teams_gs/" + FootballActivity.imagePreFolder + currentFixture.gsVisitorTeamId + "_small_rnd.png?v=" + FootballActivity.imageVersion)
                    .apply(logoRequestOptions)
                    .transition(new DrawableTransitionOptions().crossFade())
                    .into(holder.awayImage);
        }

        if (holder.notifyView != null) {
            // The listener is attached again on every bind, so a recycled row's button acts on the
            // fixture bound now and not on the one it showed earlier.
            holder.notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on finished matches do nothing. This matches the grey "disabled" icon
                    // set below.
                    if (MatchUtil.isFinished(fixture)) {
                        return;
                    }
                    // Registration needs a stored push token. Without one, the click only shows an
                    // error toast.
                    if (!FootballApplication.tokenStored) {
                        Toast.makeText(context, context.getResources().getString(R.string.error_no_gcm), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // While a request is in flight the tag is "toggling", and further clicks are
                    // ignored until the callback replaces it. The bind code below always sets a
                    // tag, so getTag is not null by the time a click can arrive.
                    if (holder.notifyIcon.getTag().equals("toggling")) {
                        Log.e(TAG, "don't click too fast");
                        return;
                    }
                    if (MatchRegistry.isMatchRegistered(context, fixture.id)) {
                        // When the unregister call is answered, a non-200 code puts back the
                        // registered image and the "active" tag and shows a connection toast. A
                        // 200 code keeps the image that was set optimistically and sets
                        // "inactive". Either way an event is posted and the icon is enabled again.
                        // Any exception in here is swallowed.
                        Analytics.ChatCallback callback = new Analytics.ChatCallback() {
                            @Override
                            public void onResponse(boolean success, int responseCode, String text) {
                                try {
                                    if (responseCode != 200) {
                                        holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                                        Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                        holder.notifyIcon.setTag("active");
                                    } else {
                                        holder.notifyIcon.setTag("inactive");
                                    }
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanHolder(true));
                                    holder.notifyIcon.setEnabled(true);
                                } catch (Exception e) {
                                }
                            }
                        };
                        // The icon switches to the unregistered image and is disabled only if
                        // unregisterMatch returns true. If it returns false, nothing changes and
                        // no in-flight state is entered.
                        if (MatchRegistry.unregisterMatch(context, fixture.id, callback)) {
                            holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                            holder.notifyIcon.setTag("toggling");
                            holder.notifyIcon.setEnabled(false);
                        }
                    } else {
                        // This mirrors the unregister callback. A failure puts back the
                        // unregistered image with the "inactive" tag, and success sets "active".
                        Analytics.ChatCallback callback = new Analytics.ChatCallback() {
                            @Override
                            public void onResponse(boolean success, int responseCode, String text) {
                                try {
                                    if (responseCode != 200) {
                                        holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
                                        Toast.makeText(context, context.getString(R.string.noserverconnection), Toast.LENGTH_LONG).show();
                                        holder.notifyIcon.setTag("inactive");
                                    } else {
                                        holder.notifyIcon.setTag("active");
                                    }
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new BooleanHolder(true));
                                    holder.notifyIcon.setEnabled(true);
                                } catch (Exception e) {
                                }
                            }
                        };
                        if (MatchRegistry.registerMatch(context, fixture.id, callback)) {
                            holder.notifyIcon.setEnabled(false);
                            holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
                            holder.notifyIcon.setTag("toggling");
                        }
                    }
                }
            });
        }

        // Initial icon state for this bind, checked in this order: finished gives "disabled",
        // registered gives "active", and anything else gives "inactive". These tags drive the
        // click logic above.
        if (MatchUtil.isFinished(fixture)) {
            holder.notifyIcon.setImageResource(R.drawable.partie_gewoon_grijs_36px);
            holder.notifyIcon.setTag("disabled");
        } else if (MatchRegistry.isMatchRegistered(context, "" + currentFixture.id)) {
            holder.notifyIcon.setImageResource(R.drawable.partie_aanmelden_aan_36px);
            holder.notifyIcon.setTag("active");
        } else {
            holder.notifyIcon.setImageResource(R.drawable.partie_afmelden_aan_36px);
            holder.notifyIcon.setTag("inactive");
        }

        holder.homeName.setText(currentFixture.localTeam);
        holder.scoreTime.setText(MatchUtil.formatScoreText(currentFixture));
        holder.awayName.setText(currentFixture.visitorTeam);

        // The colour and size are reset on every bind because some branches below change them.
        // Without the reset, a recycled row could keep the red or yellow tint of a postponed or
        // cancelled match.
        holder.statusText.setTextColor(greenTextColor);
        // Unit 1 is TypedValue.COMPLEX_UNIT_SP, so all the sizes here are in scaled pixels.
        holder.statusText.setTextSize(1, 14.0f);

        // The checks run in this order and only the first match applies. Pending and penalties
        // show bracketed team text in a smaller size, other listed states show the status text,
        // and anything else hides the line.
        if (MatchUtil.isPending(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextSize(1, 11.0f);
            holder.statusText.setText("(" + MatchUtil.formatTeams(currentFixture) + ")");
        } else if (MatchUtil.isLive(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isHalfTime(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isPostponed(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.parseColor("#F58282"));
            holder.statusText.setTextSize(1, 12.0f);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isInterrupted(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.parseColor("#F5D682"));
            holder.statusText.setTextSize(1, 12.0f);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isAbandoned(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.parseColor("#F5D682"));
            holder.statusText.setTextSize(1, 12.0f);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isCancelled(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.parseColor("#F5D682"));
            holder.statusText.setTextSize(1, 12.0f);
            holder.statusText.setText(MatchUtil.getStatusText(currentFixture, context));
        } else if (MatchUtil.isPenalties(currentFixture)) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(tertiaryTextColor);
            holder.statusText.setTextSize(1, 11.0f);
            holder.statusText.setText("(" + MatchUtil.formatTeams(currentFixture) + ")");
        } else {
            holder.statusText.setVisibility(View.GONE);
            holder.statusText.setText("");
        }

        // The aggregate line is shown only when aggregateScore is set. Otherwise it is cleared and
        // collapsed, so a recycled row never shows a stale aggregate.
        if (fixture.aggregateScore != null) {
            holder.aggregateInfo.setText(MatchUtil.buildScoreSpanSwapped(fixture, greenTextColor));
            holder.aggregateInfo.setVisibility(View.VISIBLE);
        } else {
            holder.aggregateInfo.setText("");
            holder.aggregateInfo.setVisibility(View.GONE);
        }

        // Red-card markers use INVISIBLE rather than GONE, so they keep their space and the row
        // layout stays aligned whether cards are shown or not.
        if (fixture.localTeamRedCards) {
            holder.homeRedCard.setVisibility(View.VISIBLE);
        } else {
            holder.homeRedCard.setVisibility(View.INVISIBLE);
        }
        if (fixture.visitorTeamRedCards) {
            holder.awayRedCard.setVisibility(View.VISIBLE);
        } else {
            holder.awayRedCard.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Holds the header views that getHeaderView looks up once per inflated header.
     */
    class FixtureHeaderHolder {
        TextView dateTitle;
        TextView roundText;
    }

    private static class FixtureDetailHolder {
        public TextView aggregateInfo;
        public TextView scoreTime;
        public TextView homeName;
        public TextView awayName;
        public ImageView homeImage;
        public ImageView awayImage;
        public TextView statusText;
        public View notifyView;
        public ImageView notifyIcon;
        public View homeRedCard;
        public View awayRedCard;
    }
}
