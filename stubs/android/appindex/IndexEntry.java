// Stand-in for the app-indexing indexable entry (not served): name, url, description and image of a screen.
package appindex;

public class IndexEntry {
    public final String name;
    public final String url;
    public final String description;
    public final String image;

    private IndexEntry(Builder builder) {
        name = builder.name;
        url = builder.url;
        description = builder.description;
        image = builder.image;
    }

    @Override
    public String toString() {
        return name + " (" + url + ")";
    }

    public static class Builder {
        private String name;
        private String url;
        private String description;
        private String image;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setImage(String image) {
            this.image = image;
            return this;
        }

        public IndexEntry build() {
            return new IndexEntry(this);
        }
    }
}
