/*
 * A preference that lets the user pick a sound from a single-choice dialog listing raw app
 * resources, the system default, a silent option and the notification sounds, and stores the
 * chosen URI as a string. onSetInitialValue loads or seeds the stored URI and getSummary turns it
 * into a title. onPrepareDialogBuilder records the URI at open time and builds the list, and each
 * click previews the sound and updates ringtoneUri. onDialogClosed then either persists the pick
 * or restores the recorded URI.
 */
package com.melvibex.football.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import melvibex.soccer_gen.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class ExtraRingtonePreference extends DialogPreference {

    /**
     * Shared by every instance and keyed by the hash of the parsed URI, so a title is looked up
     * from the system once per URI; a stored null or empty title is treated as missing and looked
     * up again.
     */
    private static HashMap titleCache = new HashMap();
    private Context context;
    /**
     * The current selection as a URI string; an empty string stands for silent.
     */
    private String ringtoneUri;
    /**
     * The selection when the dialog opened, restored if the dialog closes without a confirmed
     * change.
     */
    private String dialogStartUri;
    private Ringtone ringtone;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private int ringtoneType;
    private boolean showDefault;
    private boolean showSilent;
    /**
     * The built summary, kept until a click in the dialog or a cancelled dialog sets it back to
     * null.
     */
    private CharSequence summaryText;

    public ExtraRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Indexes 0 to 4 are positions in R.styleable.ringtonePreferenceAttrs, so reordering that
        // array changes what each read returns. By default the ringtone type is 1 and both default
        // and silent are shown.
        TypedArray mAttributes = context.obtainStyledAttributes(attrs, R.styleable.ringtonePreferenceAttrs);
        ringtoneType = mAttributes.getInt(2, 1);
        showDefault = mAttributes.getBoolean(3, true);
        showSilent = mAttributes.getBoolean(4, true);
        entries = mAttributes.getTextArray(1);
        entryValues = mAttributes.getTextArray(0);
        mAttributes.recycle();
    }

    /**
     * Returns the entryValues item at the same position as the given item of entries, pairing a
     * raw resource name with its display title.
     */
    private String findValueForEntry(CharSequence entry) {
        if (entries != null && entryValues != null) {
            int mPos = Arrays.asList(entries).indexOf(entry);
            return entryValues[mPos].toString();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getSummary() {
        if (summaryText != null) return summaryText;
        String title = null;
        try {
            if (ringtoneUri != null) {
                if (ringtoneUri.length() == 0) {
                    title = context.getString(R.string.silent);
                }
                if (title == null && entries != null && entryValues != null) {
                    for (int index = 0; index < entries.length; index++) {
                        // Compares resource URIs rather than names, since ringtoneUri holds the
                        // android.resource form built by resourceUri.
                        Uri uri = resourceUri(entries[index].toString());
                        if (uri.equals(Uri.parse(ringtoneUri))) {
                            title = entryValues[index].toString();
                            break;
                        }
                    }
                }
                if (title == null) {
                    Integer hashKey = Uri.parse(ringtoneUri).hashCode();
                    if (titleCache.get(hashKey) != null) {
                        title = (String) titleCache.get(hashKey);
                    } else {
                        Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
                        String ringtoneTitle = ringtone.getTitle(context);
                        if (ringtoneTitle != null && ringtoneTitle.length() > 0) {
                            title = ringtoneTitle;
                        }
                        titleCache.put(hashKey, ringtoneTitle);
                    }
                }
            }
        } catch (Exception e) {
        }
        summaryText = super.getSummary();
        if (title != null) {
            if (summaryText != null) {
                summaryText = String.format(summaryText.toString(), new Object[]{title});
                return summaryText;
            }
            summaryText = title;
            return summaryText;
        }
        return summaryText;
    }

    /**
     * A TreeMap sorts the sounds by their title column, and sounds sharing a title collapse into
     * one, the later URI winning.
     */
    private Map loadRingtones(int ringtoneType) {
        RingtoneManager rm = new RingtoneManager(context);
        rm.setType(ringtoneType);
        Cursor c = rm.getCursor();
        Map ringtonesMap = new TreeMap();
        while (c.moveToNext()) {
            ringtonesMap.put(c.getString(1), rm.getRingtoneUri(c.getPosition()));
        }
        return ringtonesMap;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (ringtone != null) ringtone.stop();
        // The listener may veto the change, which takes the same path as a cancelled dialog.
        if (positiveResult && callChangeListener(ringtoneUri)) {
            persistString(ringtoneUri);
            this.notifyChanged();
        } else {
            ringtoneUri = dialogStartUri;
            summaryText = null;
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    /**
     * Builds an android.resource URI from the numeric id of the named raw resource; an unknown
     * name gives id 0.
     */
    private Uri resourceUri(String key) {
        int resid = context.getResources().getIdentifier(key, "raw", context.getPackageName());
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + resid);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The list is built from scratch on each opening, so this records the selection the dialog
        // starts from.
        dialogStartUri = ringtoneUri;
        // Insertion order decides the order of the list: app entries first, then default, silent
        // and the notification sounds, which are always loaded as TYPE_NOTIFICATION whatever
        // ringtoneType is.
        Map mappings = new LinkedHashMap();
        if (entries != null) {
            for (CharSequence entry : entries) {
                Uri uri = resourceUri(entry.toString());
                String value = findValueForEntry(entry);
                mappings.put(value, uri);
            }
        }
        if (showDefault) {
            Uri mUri = RingtoneManager.getDefaultUri(ringtoneType);
            if (mUri != null) {
                Ringtone mRingtone = RingtoneManager.getRingtone(context, mUri);
                if (mRingtone != null) mappings.put(mRingtone.getTitle(context), mUri);
            }
        }
        if (showSilent) {
            mappings.put(context.getString(R.string.silent), Uri.parse(""));
        }
        // A title that is already present keeps its place in the list but takes the new URI.
        mappings.putAll(loadRingtones(RingtoneManager.TYPE_NOTIFICATION));
        final String[] titles = (String[]) mappings.keySet().toArray(new String[]{});
        final Uri[] uris = (Uri[]) mappings.values().toArray(new Uri[]{});
        // Stays -1, meaning no row is checked, when there is no selection or its URI is not in the
        // list.
        int checked = -1;
        if (ringtoneUri != null) {
            checked = Arrays.asList(uris).indexOf(Uri.parse(ringtoneUri));
        }
        builder.setSingleChoiceItems(titles, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                summaryText = null;
                if (ringtone != null) ringtone.stop();
                String title = titles[which];
                Uri uri = uris[which];
                if (uri != null) {
                    // The silent row has an empty URI, so it is selected without playing anything.
                    if (uri.toString().length() > 0) {
                        ringtone = RingtoneManager.getRingtone(context, uri);
                        ringtone.play();
                    }
                    ringtoneUri = uri.toString();
                } else {
                    ringtoneUri = null;
                }
            }
        });
        builder.setPositiveButton(R.string.ok, this);
        builder.setNegativeButton(R.string.close, this);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            ringtoneUri = this.getPersistedString("");
        } else {
            // A default naming one of the raw entries is stored as its android.resource URI; any
            // other default is stored as given.
            if (entries != null && defaultValue != null && defaultValue.toString().length() > 0) {
                int at = Arrays.asList(entries).indexOf(defaultValue);
                if (at >= 0) {
                    ringtoneUri = resourceUri(defaultValue.toString()).toString();
                } else {
                    ringtoneUri = (String) defaultValue;
                }
            } else {
                ringtoneUri = (String) defaultValue;
            }
            persistString(ringtoneUri);
        }
    }
}
