/*
 * Receives a request's response text, or its failure exception and message.
 */
package logging;

import requests.Requests;

public interface LogCallback
{
    void onResponse(String response, String requestId, Requests.Request request);

    void onFailure(Exception error, String message, String requestId, Requests.Request request);
}
