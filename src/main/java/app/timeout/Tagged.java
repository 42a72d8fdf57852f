package app.timeout;

/**
 * An object with a "tag" value.
 */
public interface Tagged {
    /** This object's tag. */
    public String getTag();
}
