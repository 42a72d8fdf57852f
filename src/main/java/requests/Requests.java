/*
 * Non-instantiable holder; the nested Request class declares no members.
 */
package requests;

/**
 * Requests sent by a LogSender; each result names the request it belongs to.
 */
public final class Requests {

    private Requests() {
    }

    public static class Request {
    }
}
