// Stand-in for ASNE's SocialPerson (not served): the profile of the signed-in person.
package com.github.gorbin.asne.core.persons;

public class SocialPerson {
    public String id;
    public String name;
    public String avatarURL;
    public String profileURL;
    public String email;
    /** Not in stock ASNE: the server auth code the app registers with (UserRegistrar). */
    public String serverAuthCode;

    public SocialPerson() {
    }

    @Override
    public String toString() {
        return "SocialPerson{id='" + id + "', name='" + name + "', avatarURL='" + avatarURL
                + "', profileURL='" + profileURL + "', email='" + email + "'}";
    }
}
