/*
 * Renders a list of Request objects as chat rows for a list view. The constructor resolves the
 * bubble backgrounds and rating text colors once from the context theme. getView reuses rows
 * through a ChatViewHolder kept in each view's tag and fills in the text. It loads the profile and
 * award images with Glide, and sets the username color, check mark, fade and rating text from the
 * request's flags and state. Binding also writes back into the request: a missing or banned
 * profile URL, the award URL and the fade ratio are replaced on the object itself, so later binds
 * see the substituted values.
 */
package app.match.ui;

import app.fixtures.Request;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;

import melvibex.soccer_gen.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    /**
     * Held as given by the caller. getView casts each entry to Request, and any exception while
     * binding makes getView log and return null.
     */
    private ArrayList messages;
    private Context context;
    private int bubbleResId;
    private int bubbleSelectedResId;
    private int greenTextColor;
    private int redTextColor;
    private int normalTextColor;

    public ChatAdapter(Context context, ArrayList messages) {
        this.context = context;
        this.messages = messages;
        // Every attribute is resolved into the same TypedValue in turn, so each field must be read
        // before the next resolveAttribute call overwrites it. If an exception is thrown, any
        // field not yet assigned keeps its default of 0.
        try {
            TypedValue value = new TypedValue();
            Resources.Theme theme = this.context.getTheme();
            theme.resolveAttribute(R.attr.chatBubble, value, true);
            // Bubbles keep resourceId, a drawable reference for setBackgroundResource, while the
            // color attributes below keep data, the resolved color value.
            bubbleResId = value.resourceId;
            theme.resolveAttribute(R.attr.chatBubbleSelected, value, true);
            bubbleSelectedResId = value.resourceId;
            theme.resolveAttribute(R.attr.normalTextGreen, value, true);
            greenTextColor = value.data;
            theme.resolveAttribute(R.attr.normalTextRed, value, true);
            redTextColor = value.data;
            theme.resolveAttribute(R.attr.normalText, value, true);
            normalTextColor = value.data;
        } catch (Exception ex) {
            // do nothing
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * An out-of-range position yields null instead of throwing.
     */
    @Override
    public Object getItem(int position) {
        try {
            return messages.get(position);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Row ids are just positions, so an id follows the slot rather than the message when messages
     * are inserted or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views so the findViewById lookups run only when a row is first
     * inflated.
     */
    private static class ChatViewHolder {
        public ConstraintLayout container;
        public TextView text;
        public TextView username;
        public TextView date;
        public ImageView check;
        public ImageView profileImage;
        public ImageView award;
        public TextView rating;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {


            Request request = (Request) getItem(position);
            ChatViewHolder chatHolder;

            // A recycled convertView already carries its holder in the tag. Only a fresh inflation
            // needs the lookups, and the tag must be set here so later reuse can find the holder.
            if (convertView == null) {
                chatHolder = new ChatViewHolder();
                convertView = LayoutInflater.from(context).inflate(melvibex.soccer_gen.feature_match.R.layout.itemrender_chat, parent, false);
                chatHolder.container = (ConstraintLayout) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.message_container);
                chatHolder.text = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.message_text);
                chatHolder.username = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.message_username);
                chatHolder.date = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.dateView);
                chatHolder.check = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.vinkje);
                chatHolder.rating = (TextView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.message_rating);
                chatHolder.award = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.user_award);
                chatHolder.profileImage = (ImageView) convertView.findViewById(melvibex.soccer_gen.feature_match.R.id.message_profileimage);
                convertView.setTag(chatHolder);
            } else {
                chatHolder = (ChatViewHolder) convertView.getTag();
            }

            chatHolder.text.setText(request.getName());
            chatHolder.username.setText(request.callback.name);

            // Both images use these options: fitted, centered and cropped to a circle.
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .circleCrop()
                    .priority(Priority.NORMAL);
            // A null or empty profile URL is replaced with a placeholder image, and a banned
            // author overrides any URL with the banned image. Both writes stay on the request
            // object.
            if (request.callback.profileUrl == null || TextUtils.isEmpty(request.callback.profileUrl)) {
                request.callback.profileUrl = "https://static.example/footapi/images/no_profile_image.png";
            }
            if (request.callback.banned) {
                request.callback.profileUrl = "https://static.example/footapi/images/profile_banned.png";
            }
            Glide.with(context).load(request.callback.profileUrl).apply(options).into(chatHolder.profileImage);
            // Banned authors, enabled requests (shown as removed further down) and missing award
            // URLs all get the plain award image. Only the else branch sets the award view
            // visible.
            if (request.callback.banned || request.enabled || request.callback.awardUrl == null || TextUtils.isEmpty(request.callback.awardUrl)) {
                request.callback.awardUrl = "https://static.example/footapi/images/awards/white.png";
            } else {
                chatHolder.award.setVisibility(View.VISIBLE);
            }
            Glide.with(context).load(request.callback.awardUrl).apply(options).into(chatHolder.award);

            // Relative span text is computed from request.expired as a millisecond timestamp,
            // measured against the current time.
            String date = (String) DateUtils.getRelativeTimeSpanString(context, request.expired);
            chatHolder.date.setText(date);
            // Fired requests get a fixed highlight color for the username. The check mark shows
            // only when flagged is true; both false and null hide it.
            if (request.fired) {
                chatHolder.username.setTextColor(Color.parseColor("#FFC61D"));
                chatHolder.username.setText(request.callback.name);
                if (request.flagged != null && request.flagged) {
                    chatHolder.check.setVisibility(View.VISIBLE);
                } else if (request.flagged != null && !request.flagged) {
                    chatHolder.check.setVisibility(View.GONE);
                } else {
                    chatHolder.check.setVisibility(View.GONE);
                }
            } else {
                // When not ready, the username color depends on the admin flag, and the check mark
                // is always hidden.
                if (request.callback.admin) {
                    chatHolder.username.setTextColor(Color.parseColor("#5db2e3"));
                } else {
                    chatHolder.username.setTextColor(Color.parseColor("#5FC6A8"));
                }
                chatHolder.check.setVisibility(View.GONE);
            }
            // the lower the rating, the more the message bubble fades out
            if (Math.abs(request.state) < 3) {
                request.ratio = 1.0f;
            } else if (request.state < -10) {
                request.ratio = 0.2f;
            } else if (request.state < -7) {
                request.ratio = 0.4f;
            } else if (request.state < -5) {
                request.ratio = 0.6f;
            } else if (request.state < -3) {
                request.ratio = 0.8f;
            }
            chatHolder.container.setAlpha(request.ratio);

            // The typeface is reset first so a recycled row does not keep the italic style from a
            // banned or removed message.
            chatHolder.text.setTypeface(null, Typeface.NORMAL);
            // The banned and removed overrides run after the fade, so their 0.3 alpha replaces the
            // rating-based value. When both apply, the username shows the banned label and the
            // text shows the removed string.
            if (request.callback.banned) {
                chatHolder.username.setText(context.getResources().getString(R.string.banned));
                chatHolder.text.setTypeface(null, Typeface.ITALIC);
                chatHolder.container.setAlpha(0.3f);
            }

            if (request.enabled) {
                chatHolder.text.setText(context.getResources().getString(R.string.removed));
                chatHolder.text.setTypeface(null, Typeface.ITALIC);
                chatHolder.container.setAlpha(0.3f);
            }

            // visible selects the highlighted bubble drawable resolved from the theme in the
            // constructor.
            if (request.visible) {
                chatHolder.container.setBackgroundResource(bubbleSelectedResId);
            } else {
                chatHolder.container.setBackgroundResource(bubbleResId);
            }

            // A positive rating shows with a plus sign in green, and a negative one shows in red
            // with its own minus sign, so state 4 gives "+4" and -2 gives "-2". Zero shows "0"
            // only when retries is non-zero; otherwise the rating is blank.
            if (request.state > 0) {
                chatHolder.rating.setText("+" + request.state);
                chatHolder.rating.setTextColor(greenTextColor);
            } else if (request.state < 0) {
                chatHolder.rating.setText(request.state + "");
                chatHolder.rating.setTextColor(redTextColor);
            } else if (request.state == 0 && request.retries != 0) {
                chatHolder.rating.setText("0");
                chatHolder.rating.setTextColor(normalTextColor);
            } else {
                chatHolder.rating.setText("");
                chatHolder.rating.setTextColor(normalTextColor);
            }
            // Bold marks ratings where retries is non-zero.
            if (request.retries != 0) {
                chatHolder.rating.setTypeface(null, Typeface.BOLD);
            }
            return convertView;
        } catch (Exception ex) {
            Log.e("chatadapter", "error get item " + ex.getMessage());
            ex.printStackTrace();
        }
        return null;
    }
}
