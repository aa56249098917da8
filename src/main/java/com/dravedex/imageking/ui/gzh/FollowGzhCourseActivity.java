/*
 * Shows the official-account tutorial from the app's site by overriding which page
 * PolicyBrowserActivity loads.
 */
package com.dravedex.imageking.ui.gzh;

import android.net.Uri;

import com.dravedex.imageking.ui.web.PolicyBrowserActivity;
import com.dravedex.imageking.wxapi.WxConstants;

/**
 * 关注公众号教程页: the page the tools' help links open; started without extras.
 */
public class FollowGzhCourseActivity extends PolicyBrowserActivity {

    /**
     * The official-account page that WxConstants.officialAccountUrl names, on the app's site.
     */
    @Override
    protected String page() {
        // Only the last path segment is kept, so the host in officialAccountUrl is dropped and the
        // page is fetched from site_url.
        return Uri.parse(WxConstants.officialAccountUrl).getLastPathSegment();
    }
}
