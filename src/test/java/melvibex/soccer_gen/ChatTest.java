/*
 * Drives the chat screens against a local socket.io ChatServer and the DataServer, with the
 * signed-in user set through SocialNetwork.setLocalAccount. openRoom launches MainActivity with
 * chatHost pointed at the chat server and opens a forum room. post, send, tapRow and moderate use
 * the UI the way a person would, and find locates a message row by its text. other opens a
 * separate socket as a second user who posts, removes or bans in the same room, and returns the
 * server's ack code. After each test the extra sockets are closed and the sign-in and
 * ChatFragment.loginStarted are reset, because both are static and would otherwise carry into the
 * next test.
 */
package melvibex.soccer_gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.fixtures.Request;
import app.forum.ChatViewPagerFragment;
import app.match2.ChatFragment;
import app.match2.MatchInfoFragment;

import com.github.gorbin.asne.core.AccessToken;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.melvibex.combined.activity.MainActivity;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.ChatServer;

/** The chat (forum room and match comments) against the socket.io stand-in, signed in through the ASNE stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppTestBase {
    private static ChatServer chat;
    /**
     * Sockets opened by other(), kept so signOut can close them after each test.
     */
    private final List<Socket> others = new ArrayList<>();

    @BeforeClass
    public static void startChat() {
        // Set before the server starts; the "network:pid" form matches the user keys other()
        // builds, and the admin test signs in as pid tw-701 on network 1.
        System.setProperty("chat.admins", "1:tw-701");
        chat = ChatServer.start(0);
    }

    @AfterClass
    public static void stopChat() {
        chat.stop();
    }

    @After
    public void signOut() {
        for (Socket s : others) {
            s.close();
        }
        SocialNetwork.setLocalAccount(1, null, null);
        // loginStarted is a static flag, so it is cleared together with the account.
        ChatFragment.loginStarted = false;
    }

    @Test
    public void commentsTabJoinsTheMatchRoomAndShowsItsMessages() throws Exception {
        // Bob posts before the activity exists, so the comments tab can show the message only if
        // joining the room hands over earlier messages.
        other("5001", "post_message", "2:bob", "{\"m\":\"what a goal\",\"un\":\"Bob\",\"t\":\"1\"}");
        useHost(server.url());
        prefs().edit().putString("chatHost", chat.url()).commit();
        // A view intent carrying a match link opens straight into the match screen; the link's id
        // 5001 is also the room Bob posted to.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://matchcenter.example/match/5001"));
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class, link).setup().get();
        assertTrue(waitFor(() -> MatchScreenTest.screen(activity) != null && MatchScreenTest.screen(activity).getPagerAdapter().getCount() > 1));
        MatchInfoFragment match = MatchScreenTest.screen(activity);
        // The comments tab is found by its title rather than a fixed index, so the tab order can
        // change without breaking the test.
        match.getPager().setCurrentItem(Arrays.asList(match.getPagerAdapter().getTitles()).indexOf(activity.getString(R.string.comments)));
        assertTrue(waitFor(() -> MatchScreenTest.tab(activity, ChatFragment.class) != null
                && find(MatchScreenTest.tab(activity, ChatFragment.class), "what a goal") != null));
        assertEquals("Bob", find(MatchScreenTest.tab(activity, ChatFragment.class), "what a goal").callback.name);
    }

    @Test
    public void signedInUserPostsAndTheRoomGetsIt() throws Exception {
        ChatFragment chatFragment = openRoom("room-post");
        post(chatFragment, "hello room");
        // A non-null tag marks the message as acknowledged by the server; tag holds the message
        // id, as the remove_message payload in a later test shows.
        assertTrue(waitFor(() -> find(chatFragment, "hello room") != null && find(chatFragment, "hello room").tag != null));
        Request own = find(chatFragment, "hello room");
        assertTrue(own.fired);
        assertEquals("Ann", own.callback.name);
    }

    @Test
    public void userVotesOnAnotherMessageAndRemovesTheirOwn() throws Exception {
        ChatFragment chatFragment = openRoom("room-vote");
        post(chatFragment, "mine");
        assertTrue(waitFor(() -> find(chatFragment, "mine") != null && find(chatFragment, "mine").tag != null));
        other("room-vote", "post_message", "2:bob", "{\"m\":\"theirs\",\"un\":\"Bob\",\"t\":\"1\"}");
        assertTrue(waitFor(() -> find(chatFragment, "theirs") != null));

        // On another user's message the remove button stays hidden, and the plus vote raises the
        // row's state to 1.
        tapRow(chatFragment, find(chatFragment, "theirs"));
        View remove = chatFragment.getView().findViewById(melvibex.soccer_gen.R.id.chat_moderator_remove);
        assertEquals(View.GONE, remove.getVisibility());
        chatFragment.getView().findViewById(melvibex.soccer_gen.R.id.chat_moderator_plus).performClick();
        assertTrue(waitFor(() -> find(chatFragment, "theirs").state == 1));

        tapRow(chatFragment, find(chatFragment, "mine"));
        // On the user's own message the remove button shows; after it is pressed, the test waits
        // for the row's enabled flag.
        assertEquals(View.VISIBLE, remove.getVisibility());
        chatFragment.getView().findViewById(melvibex.soccer_gen.R.id.chat_moderator_remove).performClick();
        assertTrue(waitFor(() -> find(chatFragment, "mine").enabled));
    }

    @Test
    public void adminBansAndUnbansAnAuthor() throws Exception {
        ChatFragment chatFragment = openRoom("room-ban", "tw-701");
        // Both admin tests send this text before posting, and openRoom's pid decides the admin
        // check: tw-701 is listed in chat.admins and dan is not.
        send(chatFragment, "request chat admin football mania");
        post(chatFragment, "moderating");
        assertTrue(waitFor(() -> find(chatFragment, "moderating") != null && find(chatFragment, "moderating").tag != null));
        other("room-ban", "post_message", "2:bob", "{\"m\":\"spam\",\"un\":\"Bob\",\"t\":\"1\"}");
        assertTrue(waitFor(() -> find(chatFragment, "spam") != null));

        moderate(chatFragment, find(chatFragment, "spam"), R.id.admin_status_text, R.id.ban_user_short);
        assertTrue(waitFor(() -> find(chatFragment, "spam").callback.banned));
        // While Bob is banned his post is acked with -2; after the unban the same kind of post is
        // acked with 1.
        assertEquals(-2, other("room-ban", "post_message", "2:bob", "{\"m\":\"again\",\"t\":\"2\"}"));

        moderate(chatFragment, find(chatFragment, "spam"), R.id.admin_status_text, R.id.unban_user);
        assertTrue(waitFor(() -> "Succesfully unbanned user".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, other("room-ban", "post_message", "2:bob", "{\"m\":\"sorry\",\"t\":\"3\"}"));
    }

    @Test
    public void aUserTheServerDoesNotKnowAsAdminRequestsAdminStatus() throws Exception {
        ChatFragment chatFragment = openRoom("room-request", "dan");
        send(chatFragment, "request chat admin football mania");
        post(chatFragment, "may I");
        assertTrue(waitFor(() -> find(chatFragment, "may I") != null && find(chatFragment, "may I").tag != null));
        moderate(chatFragment, find(chatFragment, "may I"), R.id.admin_request, R.id.admin_request);
        assertTrue(waitFor(() -> "Requested chat admin. Please wait for approval".equals(ShadowToast.getTextOfLatestToast())));
        // Exactly one admin-status request reaches the data server.
        assertEquals(1, server.requests("/footapi/registration/request_admin_status").size());
    }

    @Test
    public void bannedAndUnknownErrorAcksShowTheirMessagesAndFastSendsLockTheInput() throws Exception {
        ChatFragment chatFragment = openRoom("room-codes", "cat");
        post(chatFragment, "first");
        assertTrue(waitFor(() -> find(chatFragment, "first") != null && find(chatFragment, "first").tag != null));
        other("room-codes", "post_message", "2:bob", "{\"m\":\"not yours\",\"un\":\"Bob\",\"t\":\"1\"}");
        assertTrue(waitFor(() -> find(chatFragment, "not yours") != null));
        tapRow(chatFragment, find(chatFragment, "not yours"));
        // Bob removes his own message, which the server acks with 1, after the row was selected;
        // the vote that follows then gets the unknown-error toast.
        assertEquals(1, other("room-codes", "remove_message", "2:bob", "{\"mid\":\"" + find(chatFragment, "not yours").tag + "\"}"));
        chatFragment.getView().findViewById(melvibex.soccer_gen.R.id.chat_moderator_plus).performClick();
        String unknown = chatFragment.getString(R.string.unknown_error);
        assertTrue(waitFor(() -> unknown.equals(ShadowToast.getTextOfLatestToast())));

        // The admin user bans cat for duration "1" from a separate socket, so cat's next send
        // shows the banned message and adds no row.
        assertEquals(1, other("room-codes", "admin_ban_user", "1:tw-701", "{\"userToBanUid\":\"1:cat\",\"banDuration\":\"1\"}"));

        send(chatFragment, "second");
        String banned = chatFragment.getString(R.string.banned_cannot_post_reason);
        assertTrue(waitFor(() -> banned.equals(ShadowToast.getTextOfLatestToast()) && find(chatFragment, "second") == null));

        // Four sends in quick succession trip the anti-spam lock, which shows in the latest toast.
        for (String text : new String[] {"a", "b", "c", "d"}) {
            send(chatFragment, text);
        }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Anti Spam"));
    }

    /**
     * Unlike post, this neither waits for the row nor answers a login dialog.
     */
    private static void send(ChatFragment chatFragment, String text) {
        ((EditText) chatFragment.getView().findViewById(R.id.text)).setText(text);
        chatFragment.getView().findViewById(R.id.chatbutton).performClick();
    }

    /**
     * Taps the row, then the moderator's admin button, then, once the registration client's admin
     * check has shown the view {@code shown}, the given action of the rating dialog.
     */
    private static void moderate(ChatFragment chatFragment, Request row, int shown, int action) {
        tapRow(chatFragment, row);
        chatFragment.getView().findViewById(R.id.chat_moderator_admin).performClick();
        // The dialog lives in the platform fragment manager under the tag "DialogFragment", not in
        // the support manager.
        assertTrue(waitFor(() -> chatFragment.getActivity().getFragmentManager().findFragmentByTag("DialogFragment") != null));
        android.app.DialogFragment dialog = (android.app.DialogFragment) chatFragment.getActivity().getFragmentManager().findFragmentByTag("DialogFragment");
        assertTrue(waitFor(() -> dialog.getView().findViewById(shown).getVisibility() == android.view.View.VISIBLE));
        dialog.getView().findViewById(action).performClick();
        // The result is ignored; the dialog may already have closed, or the next assertion will
        // show the effect.
        waitFor(() -> chatFragment.getActivity().getFragmentManager().findFragmentByTag("DialogFragment") == null);
    }

    private ChatFragment openRoom(String room) {
        return openRoom(room, "ann");
    }

    /**
     * Signs in as pid on network 1, always named Ann, before the activity is built, so the chat
     * sees a signed-in user from the start.
     */
    private ChatFragment openRoom(String room, String pid) {
        SocialPerson person = new SocialPerson();
        person.id = pid;
        person.name = "Ann";
        SocialNetwork.setLocalAccount(1, person, new AccessToken("tok", "sec"));
        useHost(server.url());
        prefs().edit().putString("chatHost", chat.url()).commit();
        MainActivity activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> startScreen(activity) != null));
        activity.showForum(room, "Room");
        ChatFragment[] found = new ChatFragment[1];
        // The room counts as open only when a ChatFragment child shows its bottom_write_bar; if
        // several do, the last one found wins.
        assertTrue(waitFor(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragmenttarget);
            if (!(f instanceof ChatViewPagerFragment)) {
                return false;
            }
            for (Fragment c : f.getChildFragmentManager().getFragments()) {
                if (c instanceof ChatFragment && c.getView() != null
                        && c.getView().findViewById(R.id.bottom_write_bar).getVisibility() == android.view.View.VISIBLE) {
                    found[0] = (ChatFragment) c;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Types and sends; the first time, picks Twitter in the login dialog. */
    private void post(ChatFragment chatFragment, String text) {
        ((EditText) chatFragment.getView().findViewById(R.id.text)).setText(text);
        chatFragment.getView().findViewById(R.id.chatbutton).performClick();
        // Waits for either the login dialog or the new row; only when the dialog appears is
        // Twitter tapped, so later posts by a signed-in user skip this step.
        waitFor(() -> loginDialog(chatFragment) != null || find(chatFragment, text) != null);
        app.dialogs.LoginDialog dialog = loginDialog(chatFragment);
        if (dialog != null) {
            dialog.getDialog().findViewById(R.id.chat_login_twitter).performClick();
        }
    }

    private static app.dialogs.LoginDialog loginDialog(ChatFragment chatFragment) {
        // Only a LoginDialog whose dialog is actually showing counts, so a dismissed one left in
        // the manager is ignored.
        for (Fragment f : chatFragment.getParentFragmentManager().getFragments()) {
            if (f instanceof app.dialogs.LoginDialog && ((app.dialogs.LoginDialog) f).getDialog() != null) {
                return (app.dialogs.LoginDialog) f;
            }
        }
        return null;
    }

    private static Request find(ChatFragment chatFragment, String text) {
        ListView list = chatFragment.getListView();
        // Rows are Request objects whose name holds the message text; the first match is returned,
        // and null comes back when none matches or the adapter is not yet set.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Request r = (Request) list.getAdapter().getItem(i);
            if (text.equals(r.name)) {
                return r;
            }
        }
        return null;
    }

    private static void tapRow(ChatFragment chatFragment, Request row) {
        ListView list = chatFragment.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                // The click is made without a row view, and the one-round wait then idles the main
                // looper so the work it posted runs.
                list.performItemClick(null, i, i);
                waitFor(() -> true);
                return;
            }
        }
    }

    /** Another user in the room: joins, then emits the event and waits for its ack code. */
    private int other(String room, String event, String user, String payload) throws Exception {
        // forceNew gives every call its own connection, so each simulated user has a separate
        // session.
        Socket s = IO.socket(chat.url(), options());
        others.add(s);
        // The user "2:bob" splits into network "2" and pid "bob", and the token becomes "t-bob".
        String[] key = user.split(":");
        CountDownLatch joined = new CountDownLatch(1);
        // joinroom is emitted only after the connection opens, and the event waits until the join
        // has been acked, up to 10 seconds.
        s.on(Socket.EVENT_CONNECT, a -> s.emit("joinroom", "{\"matchid\":\"" + room + "\"}", (io.socket.client.Ack) r -> joined.countDown()));
        s.connect();
        assertTrue(joined.await(10, TimeUnit.SECONDS));
        JSONObject o = new JSONObject(payload);
        o.put("nw", key[0]).put("pid", key[1]).put("token", "t-" + key[1]);
        int[] code = new int[1];
        CountDownLatch acked = new CountDownLatch(1);
        s.emit(event, o.toString(), (io.socket.client.Ack) r -> {
            // The first ack argument is read as the integer result, such as 1 when accepted or -2
            // when the author is banned.
            code[0] = (Integer) r[0];
            acked.countDown();
        });
        assertTrue(acked.await(10, TimeUnit.SECONDS));
        return code[0];
    }

    private static IO.Options options() {
        IO.Options o = new IO.Options();
        // The chat server is reached under /newchat instead of the default socket.io path.
        o.path = "/newchat";
        o.forceNew = true;
        return o;
    }
}
