/*
 * Opens the FAQ by fixing type(), so both the title and the encoded page name come from that text.
 */
package com.dravedex.imageking.ui.question;

import com.dravedex.imageking.ui.web.PolicyBrowserActivity;

/**
 * 常见问题页面,由首页问题入口打开(无参数): the site's FAQ page.
 */
public class QuestionDetailActivity extends PolicyBrowserActivity {

    @Override
    protected String type() {
        return "常见问题";
    }
}
