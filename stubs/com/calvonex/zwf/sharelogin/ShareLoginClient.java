// Stand-in for the maker's share/sign-in library (com.calvonex.zwf.sharelogin.ShareLoginClient), which
// shares through the QQ, Weibo and WeChat SDKs: here an app counts as installed when its package is,
// and a share hands title, summary and link to that app with an ACTION_SEND text intent.
package com.calvonex.zwf.sharelogin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.calvonex.zwf.sharelogin.content.ShareContent;

/**
 * Only the app's package name is checked, so onSuccess means only that the target app's share
 * screen was started, and onCancel is never called. The two QQ, and the two WeChat, platform names
 * give the same plain text share.
 */
public final class ShareLoginClient {
    public static final String QQ_FRIEND = "QQ_FRIEND";
    public static final String QQ_ZONE = "QQ_ZONE";
    public static final String WEIBO_TIME_LINE = "WEIBO_TIME_LINE";
    public static final String WEIXIN_FRIEND = "WEIXIN_FRIEND";
    public static final String WEIXIN_FRIEND_ZONE = "WEIXIN_FRIEND_ZONE";

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private ShareLoginClient() {
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    public static boolean isWBInstalled(Context context) {
        return isInstalled(context, WEIBO_PACKAGE);
    }

    public static boolean isWXInstalled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static void share(Activity activity, String platform, ShareContent content, IShareListener listener) {
        String pkg = packageOf(platform);
        if (pkg == null) {
            listener.onError("unknown platform: " + platform);
            return;
        }
        if (!isInstalled(activity, pkg)) {
            listener.onError(pkg + " is not installed");
            return;
        }
        // A null summary leaves only the link; for example, summary "Hall A" with link L gives
        // "Hall A", a line break, then L.
        String text = content.summary == null ? content.url : content.summary + "\n" + content.url;
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage(pkg)
                .putExtra(Intent.EXTRA_SUBJECT, content.title)
                .putExtra(Intent.EXTRA_TITLE, content.title)
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(intent);
            listener.onSuccess();
        } catch (ActivityNotFoundException e) {
            listener.onError(e.getMessage());
        }
    }

    private static String packageOf(String platform) {
        switch (platform) {
            case QQ_FRIEND:
            case QQ_ZONE:
                return QQ_PACKAGE;
            case WEIBO_TIME_LINE:
                return WEIBO_PACKAGE;
            case WEIXIN_FRIEND:
            case WEIXIN_FRIEND_ZONE:
                return WEIXIN_PACKAGE;
            default:
                return null;
        }
    }

    private static boolean isInstalled(Context context, String pkg) {
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
