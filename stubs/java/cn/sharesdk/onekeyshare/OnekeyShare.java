// Stand-in for OnekeyShare (cn.sharesdk.onekeyshare), ShareSDK's share sheet, which isn't served:
// written for this app, with just the members it calls. show() opens the system's share chooser
// (ACTION_SEND) carrying the title, the text, the link and the image's address; the customize
// callback sees the share first, under the chooser's platform name.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class OnekeyShare {
    /** The platform that the chooser stands for: the app the user picks there. */
    private static final String CHOOSER = "SystemChooser";

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String site;
    private ShareContentCustomizeCallback callback;

    /** Single sign-on is a platform client's log-in; the chooser signs in to nothing. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setText(text);
        params.setUrl(url != null ? url : titleUrl);
        params.setImageUrl(imageUrl);
        if (callback != null) {
            callback.onShare(new Platform(CHOOSER), params);
        }
        StringBuilder body = new StringBuilder();
        for (String part : new String[]{params.getText(), params.getUrl(), params.getImageUrl()}) {
            if (part != null && !part.isEmpty() && body.indexOf(part) < 0) {
                if (body.length() > 0) {
                    body.append('\n');
                }
                body.append(part);
            }
        }
        String subject = title != null ? title : site;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        Intent chooser = Intent.createChooser(send, subject);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
