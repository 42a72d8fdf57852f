/*
 * Plain data holder with public fields. toJson stores only pid, network, token, secret, authCode,
 * name and profileUrl, so uid, awardUrl, banned and admin are lost across a save and load, except
 * that loadUser may carry admin over.
 */
package session;

/**
 * A chat user: the signed-in user (SessionManager) or the author of a chat message.
 */
public class ChatUser {
    public String pid;
    /**
     * The social network id as text, e.g. "1".
     */
    public String network;
    public String token;
    public String secret;
    public String authCode;
    public String name;
    public String uid;
    public String profileUrl;
    public String awardUrl;
    public boolean admin;
    public boolean banned;
}
