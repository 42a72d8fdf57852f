package response;

/**
 * The response to an ad request; ErrorDetailException carries the one its error belongs to.
 */
public class AdResponse {
}
