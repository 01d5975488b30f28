// Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which isn't served: written for this
// app, with just the members it calls. A platform is a share target known by its name; its
// ShareParams carry what is shared there.
package cn.sharesdk.framework;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private String text;
        private String url;
        private String imageUrl;

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
