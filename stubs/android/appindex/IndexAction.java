// Stand-in for the app-indexing user action (not served): a typed action on a url and title.
package appindex;

public class IndexAction {
    public final String type;
    public final String url;
    public final String title;

    private IndexAction(Builder builder) {
        type = builder.type;
        url = builder.url;
        title = builder.title;
    }

    @Override
    public String toString() {
        return type + " " + title + " (" + url + ")";
    }

    public static class Builder {
        private final String type;
        private String url;
        private String title;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setUrlAndTitle(String url, String title) {
            this.url = url;
            this.title = title;
            return this;
        }

        public IndexAction build() {
            return new IndexAction(this);
        }
    }
}
