/*
 * Turns raw fixture fields into display text: scores split from a "home-away" string, status codes
 * mapped to short localized labels, and UTC date and time strings converted to the device time
 * zone. hasScore decides whether a fixture has a score at all, and both the score helpers and
 * formatScoreText branch on it. Each date helper builds its formatters lazily on first use and
 * keeps them in static fields, so the zone, locale and clock pattern read on that first call stay
 * in force for later calls. Right-to-left locales get the two sides swapped and a left-to-right
 * mark prefixed. Parse failures are swallowed and the raw input is returned.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;

import app.fixtures.Fixture;
import app.fixtures.MatchInfo;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members, so it is used as a namespace of helpers rather than instantiated.
 */
public abstract class MatchUtil {

    /**
     * formatLocalDate's parser, reading "dd/MM/yyyy HH:mm" as UTC; null until that method first
     * runs.
     */
    public static SimpleDateFormat utcDateTimeFormatB;
    /**
     * Full-style date in the locale that was the default on the first formatLocalDate call.
     */
    public static DateFormat localDateInstance;
    /**
     * formatCustomDate's own UTC parser, separate from the ones used by formatDate and
     * formatLocalDate.
     */
    public static SimpleDateFormat utcDateTimeFormatC;
    /**
     * formatDate's UTC parser; package visible and built on first formatDate call.
     */
    static SimpleDateFormat utcDateTimeFormat;
    /**
     * Built eagerly in the default time zone; parseShortDateMillis is its only user.
     */
    private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy");
    /**
     * Output side of formatDate, formatting in the zone that was the default when it was created.
     */
    static SimpleDateFormat localDateFormat;
    /**
     * Clock output format from FootballApplication.clockPattern, with am/pm symbols set to
     * lowercase "am" and "pm".
     */
    public static SimpleDateFormat customDateFormat;
    private static DateFormatSymbols dateFormatSymbols;

    /**
     * Takes the part after the dash of scoreTime, trimmed; for "2 - 1" it returns "1", and it
     * returns "0" when hasScore rejects the value.
     */
    public static String awayScore(Fixture match) {
        String awayScore = "0";

        if (hasScore(match)) {
            awayScore = match.scoreTime.split("-")[1].trim();
        }

        return awayScore;

    }

    /**
     * Mirror of awayScore using the part before the dash; "2 - 1" gives "2".
     */
    public static String homeScore(Fixture match) {
        String homeScore = "0";

        if (hasScore(match)) {
            homeScore = match.scoreTime.split("-")[0].trim();
        }

        return homeScore;
    }

    /**
     * Builds a score span to span with winner in right color, based on matchInfo data These score
     * are normal
     * format like 1-2 or 2-2
     *
     * @param match score
     * @return score span
     */
    public static SpannableStringBuilder buildScoreSpan(MatchInfo match, int highlightColor) {
        // Uses the precomputed aggregateScore and aggregateWinner. Winner codes follow buildScoreSpanText.
        return buildScoreSpanText(match.aggregateScore, match.aggregateWinner, highlightColor);
    }

    /**
     * Builds a score span to span with winner in right color, based on matchInfo data These score
     * are normal
     * format like 1-2 or 2-2
     *
     * @param match score
     * @return score span
     */
    public static SpannableStringBuilder buildScoreSpanSwapped(Fixture match, int highlightColor) {
        // Does no swapping of its own; the side order comes only from buildScoreSpanText's
        // right-to-left branch.
        return buildScoreSpanText(match.aggregateScore, match.aggregateWinner, highlightColor);
    }

    /**
     * Builds a score span from a score like 1-2, coloring the winning side. For right-to-left
     * locales the sides are swapped.
     *
     * @param scoreString    score in the form home-away
     * @param winner         1 for home, 2 for away, 0 or less for no highlight
     * @param highlightColor color of the winning side
     * @return score span
     */
    public static SpannableStringBuilder buildScoreSpanText(String scoreString, int winner, int highlightColor) {
        // Returned even when an exception is caught; a score without a dash throws at the index
        // step before anything is appended, so the result is then empty.
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder();

        try {
            String[] splitAry;
            // In right-to-left locales the away score is written first and colors follow the team,
            // not the position. For "2-1" with winner 1 the text is LRM "(1 - 2)" with the 2
            // colored. The left-to-right mark keeps the written order from being reversed again by
            // the layout.
            if (FootballApplication.isDefaultLocaleRtl()) {
                if (winner > 0) {
                    splitAry = scoreString.split("-");
                    SpannableString homePart = new SpannableString(splitAry[1].replace(" ", ""));
                    SpannableString awayPart = new SpannableString(splitAry[0].replace(" ", ""));

                    if (winner == 2) {
                        homePart.setSpan(new ForegroundColorSpan(highlightColor), 0, homePart.length(), 0);
                    } else {
                        awayPart.setSpan(new ForegroundColorSpan(highlightColor), 0, awayPart.length(), 0);
                    }

                    ssBuilder.append(new SpannableString("\u200e("));
                    ssBuilder.append(new SpannableString(homePart));
                    ssBuilder.append(new SpannableString(" - "));
                    ssBuilder.append(new SpannableString(awayPart));
                    ssBuilder.append(new SpannableString(")"));
                } else {
                    // Without a winner the sides are swapped but no parentheses are added and
                    // spaces are kept as given, so "2-1" becomes LRM "1 - 2".
                    SpannableString awayPart = new SpannableString("\u200e"+scoreString.split("-")[1] + " - " + scoreString.split("-")[0]);
                    ssBuilder.append(new SpannableString(awayPart));
                }
            } else {
                // Left-to-right keeps the given order and spacing, so "2-1" with winner 2 gives
                // "(2-1)" with the 1 colored; any winner above 0 other than 1 colors the away
                // side.
                if (winner > 0) {
                    splitAry = scoreString.split("-");
                    SpannableString homePart = new SpannableString(splitAry[0]);
                    SpannableString awayPart = new SpannableString(splitAry[1]);
                    if (winner == 1) {
                        homePart.setSpan(new ForegroundColorSpan(highlightColor), 0, homePart.length(), 0);
                    } else {
                        awayPart.setSpan(new ForegroundColorSpan(highlightColor), 0, awayPart.length(), 0);
                    }
                    ssBuilder.append(new SpannableString("("));
                    ssBuilder.append(new SpannableString(homePart));
                    ssBuilder.append(new SpannableString("-"));
                    ssBuilder.append(new SpannableString(awayPart));
                    ssBuilder.append(new SpannableString(")"));
                } else {
                    // A winner of 0 or less shows the score string unchanged, with no parentheses
                    // or color.
                    SpannableString homePart = new SpannableString(scoreString);
                    ssBuilder.append(new SpannableString(homePart));
                }
            }
        } catch (java.lang.Exception e) {
            Log.e("matchutil", "error span string " + e.getMessage());
        }

        return ssBuilder;
    }

    /**
     * Reads date and time as UTC and returns only the local calendar date, so the day can shift: a
     * 23:30 UTC kickoff seen in UTC+1 shows the next day. A null date gives "".
     */
    public static String formatDate(String date, String time) {

        if (date == null) {
            return "";
        }

        // Any parse failure leaves this as the untouched input date.
        String result = date;

        try {
            // A missing or colon-less time becomes midnight UTC so the combined string still
            // matches the parser pattern.
            if (time == null || !time.contains(":"))
                time = "00:00";

            if (utcDateTimeFormat == null) {
                utcDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                utcDateTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            if (localDateFormat == null) {
                localDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                localDateFormat.setTimeZone(TimeZone.getDefault());
            }
            Date parsed = utcDateTimeFormat.parse(date + " " + time);
            result = localDateFormat.format(parsed);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Same UTC parse as formatDate but produces the locale's full date style, with weekday and
     * month names, instead of "dd/MM/yyyy".
     */
    public static String formatLocalDate(String date, String time) {

        if (date == null) {
            return "";
        }

        String result = date;

        try {
            if (time == null || !time.contains(":"))
                time = "00:00";

            if (utcDateTimeFormatB == null) {
                utcDateTimeFormatB = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                utcDateTimeFormatB.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            if (localDateInstance == null) {
                localDateInstance = DateFormat.getDateInstance(DateFormat.FULL, Locale.getDefault());
            }
            Date parsed = utcDateTimeFormatB.parse(date + " " + time);

            result = localDateInstance.format(parsed);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Builds the penalty shoot-out line from penaltyLocalTeam and penaltyVisitorTeam;
     * right-to-left locales get the visitor value first behind a left-to-right mark. getStatusText
     * uses it for the "Pen." status.
     */
    public static String formatTeams(Fixture item) {
        if (FootballApplication.isDefaultLocaleRtl()) {
            return "\u200e"+item.penaltyVisitorTeam + " - " + item.penaltyLocalTeam;
        }
        return item.penaltyLocalTeam + " - " + item.penaltyVisitorTeam;
    }

    /**
     * Format text , either to a custom date or a score based on the given cycle item
     *
     * @param cycleItem
     * @return
     */
    public static SpannableString formatScoreText(Fixture cycleItem) {
        String scoreText;
        boolean isDate;

        // A fixture without a score shows its kickoff clock time instead. formatCustomDate catches
        // its own parse errors and returns the raw time, and in that case isDate stays true, so
        // the sizing below is applied to that raw text.
        if (!MatchUtil.hasScore(cycleItem)) {
            isDate = true;
            try {
                scoreText = MatchUtil.formatCustomDate(cycleItem.time, cycleItem.date);
            } catch (java.lang.Exception ex) {
                scoreText = cycleItem.time;
                isDate = false;
            }
        } else {
            // hasScore has already confirmed a dash, so the right-to-left split yields two parts;
            // "2-1" becomes LRM "1 - 2".
            scoreText = "0-0";
            try {
                if (FootballApplication.isDefaultLocaleRtl()) {
                    String[] splitScore = cycleItem.scoreTime.split("-");
                    scoreText = "\u200e"+(splitScore[1] + " - " + splitScore[0]);

                } else {
                    scoreText = (cycleItem.scoreTime);
                }
            } catch (java.lang.Exception ex) {
            }
            isDate = false;
        }

        SpannableString text = new SpannableString(scoreText);

        // shrink the clock text and its am/pm suffix when a 12 hour clock is used
        if (!FootballApplication.use24HourClock && isDate) {
            try {
                if (scoreText.length() == 7) {
                    text.setSpan(new RelativeSizeSpan(0.8f), 0, 5, 0);
                    text.setSpan(new RelativeSizeSpan(0.6f), 5, 7, 0);
                } else {
                    text.setSpan(new RelativeSizeSpan(0.8f), 0, 4, 0);
                    text.setSpan(new RelativeSizeSpan(0.6f), 4, 6, 0);
                }
            } catch (java.lang.Exception ex) {
            }
        }

        return text;
    }

    /**
     * Takes time before date. Parses them as UTC and formats with clockPattern in the current
     * zone; on failure it returns the time unchanged.
     */
    public static String formatCustomDate(String time, String date) {
        String result = time;

        try {
            if (utcDateTimeFormatC == null) {
                utcDateTimeFormatC = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                utcDateTimeFormatC.setTimeZone(TimeZone.getTimeZone("UTC"));

            }
            // clockPattern and the default locale are read once here, when the formatter is first
            // built.
            if (customDateFormat == null) {
                customDateFormat = new SimpleDateFormat(FootballApplication.clockPattern);

                dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
                dateFormatSymbols.setAmPmStrings(new String[]{"am", "pm"});

                customDateFormat.setDateFormatSymbols(dateFormatSymbols);
                customDateFormat.setTimeZone(TimeZone.getDefault());
            }
            Date parsed = utcDateTimeFormatC.parse(date + " " + time);
            result = customDateFormat.format(parsed);
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Get a status text for the given match
     *
     * @param cycleItem
     * @param context
     * @return
     */
    public static String getStatusText(Fixture cycleItem, Context context) {
        // With no status the date is shown as weekday, day of month and month name, parsed with
        // "dd/MM/yy" in the default zone without any UTC conversion; an unparseable date gives "".
        if (cycleItem.status == null || cycleItem.status.equals("")) {
            String matchDate = cycleItem.date;
            SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yy");
            SimpleDateFormat dayFormatter = new SimpleDateFormat("E"); // the day of the week
            SimpleDateFormat dateFormatter = new SimpleDateFormat("d"); // the day of the month
            SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMMMMMMM");// the month

            Date date = null;
            try {
                date = originalFormat.parse(matchDate);
                String dateStr = dayFormatter.format(date) + " " + dateFormatter.format(date) + " " + monthFormatter.format(date);
                return dateStr;
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return "";
        } else {
            // Known codes map to short string resources; a numeric status is a match minute, so
            // "67" shows as "67'". "Pen." with either penalty field null, and any unknown code
            // such as "P", fall through to "".
            if (cycleItem.status.equals("FT")) {
                return context.getResources().getString(R.string.finaltime_short);
            } else if (isNumeric(cycleItem.status)) {
                return cycleItem.status + "'";
            } else if (cycleItem.status.equals("HT")) {
            	return context.getResources().getString(R.string.halftime_short);
            } else if (cycleItem.status.equals("Pen.")) {
                if (cycleItem.penaltyLocalTeam != null && cycleItem.penaltyVisitorTeam != null) {
                    return "pen " + MatchUtil.formatTeams(cycleItem);
                }
            } else if (cycleItem.status.equals("Postp.")) {
                return context.getResources().getString(R.string.postponed_short);
            } else if (cycleItem.status.equals("Aban.")) {
                return context.getResources().getString(R.string.abandoned_short);
            } else if (cycleItem.status.equals("Int.")) {
                return context.getResources().getString(R.string.interrupted_short);
            } else if (cycleItem.status.equals("AET")) {
                return context.getResources().getString(R.string.after_extra_time_short);
            } else if (cycleItem.status.equals("Cancl.")) {
                return context.getResources().getString(R.string.cancelled_short);
            } else if (cycleItem.status.equals("TBA")) {
                return context.getResources().getString(R.string.to_be_announced_short);
            } else if (cycleItem.status.equals("Break")) {
                return context.getResources().getString(R.string.pause);
            } else if (cycleItem.status.equals("Susp.")) {
                return context.getResources().getString(R.string.suspended_short);
            }

            return "";
        }
    }

    /**
     * Gives the millis of midnight in the default time zone for a "dd/MM/yy" date; a
     * ParseException reaches the caller.
     */
    public static long parseShortDateMillis(String dateStr) throws ParseException {
        Date d = shortDateFormat.parse(dateStr);
        return d.getTime();
    }

    public static boolean isAbandoned(Fixture cycleItem) {
        if (cycleItem.status != null) {
            if (cycleItem.status.equals("Aban.")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCancelled(Fixture cycleItem) {
        if (cycleItem.status != null) {
            if (cycleItem.status.equals("Cancl.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Return true if given match is a finished match Like FT, AET, Pen.
     *
     * @param cycleItem
     * @return
     */
    public static boolean isFinished(Fixture cycleItem) {
        // Abandoned matches count as finished here, while postponed, cancelled and suspended ones
        // do not.
        if (cycleItem.status != null) {
            if (cycleItem.status.equals("FT") || cycleItem.status.equals("AET") || cycleItem.status.equals("Pen.") || cycleItem.status.equals("Aban.")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHalfTime(Fixture cycleItem) {
        return cycleItem.status != null && (cycleItem.status.equals("HT"));
    }

    /**
     * Accepts only strings that parse as an int, so "45" and "-1" pass, while "45+2" or null fail.
     */
    private static boolean isNumeric(String str) {
        try {
            Integer.parseInt(str);
            return true;
        } catch (java.lang.NumberFormatException e) {
            return false;
        }
    }
    
    public static boolean isInterrupted(Fixture cycleItem) {
        return cycleItem.status != null && (cycleItem.status.equals("Int."));
    }

    /**
     * DIsplay live if given match is in progress or pending ( half time like )
     *
     * @param cycleItem
     * @return
     */
    public static boolean isLive(Fixture cycleItem) {
        // Live means a numeric minute, "P" or "Break"; "HT" is not included, so callers check
        // isHalfTime separately.
        return cycleItem.status != null && (isNumeric(cycleItem.status) || cycleItem.status.equals("P") || cycleItem.status.equals("Break"));
    }

    public static boolean isPending(Fixture cycleItem) {
        return cycleItem.status != null && (cycleItem.status.equals("P"));
    }

    public static boolean isPenalties(Fixture cycleItem) {
        return cycleItem.status != null && (cycleItem.status.equals("Pen."));
    }

    public static boolean isPostponed(Fixture cycleItem) {
        if (cycleItem.status != null) {
            if (cycleItem.status.equals("Postp.")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSuspended(Fixture cycleItem) {
        if (cycleItem.status != null) {
            if (cycleItem.status.equals("Susp.")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spaces are removed before matching digits, dash, digits, so "2 - 1" counts as a score while
     * a clock value like "20:00" does not. A null scoreTime throws here.
     */
    public static boolean hasScore(Fixture match) {
        String value = match.scoreTime.replace(" ", "");
        return value.matches("([0-9]+)-([0-9]+)");
    }
}
