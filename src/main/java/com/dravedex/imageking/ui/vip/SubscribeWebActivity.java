package com.dravedex.imageking.ui.vip;

import com.dravedex.imageking.ui.web.PolicyBrowserActivity;

/**
 * 订阅说明页 of the VIP centre, titled by the "type" it is started with.
 */
public class SubscribeWebActivity extends PolicyBrowserActivity {
}
