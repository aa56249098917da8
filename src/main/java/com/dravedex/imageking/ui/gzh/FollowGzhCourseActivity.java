package com.dravedex.imageking.ui.gzh;

import com.dravedex.imageking.ui.web.PolicyBrowserActivity;

/**
 * 关注公众号教程页: the page the tools' help links open; started without extras.
 */
public class FollowGzhCourseActivity extends PolicyBrowserActivity {
}
