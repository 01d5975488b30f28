// Stand-in for OnekeyShare's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare), which isn't
// served: written for this app. It may change what is shared on a platform just before the share.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams shareParams);
}
