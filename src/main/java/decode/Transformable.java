/*
 * Returns a Transformable, so the result can be transformed again.
 */
package decode;

import java.util.List;

/**
 * A decoded result that can apply a list of transformations to itself.
 */
public interface Transformable {
    Transformable transform(List transformations);
}
