/*
 * One fixed layout resource id, assigned once in a static initializer.
 */
package resources;

public abstract class LayoutResources {

    public static final int noticeLayoutId;

    static {
        int id = 2131558491;
        noticeLayoutId = id;
    }

}
