/*
 * Reads the signed-in user from the USER_INFO preference. getToken parses the stored JSON with
 * fastjson, isLoggedIn tests the token it returns, and openLoginForResult starts LoginActivity for
 * a result.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.ui.user.LoginActivity;
import com.dravedex.imageking.utils.SpUtils;
import com.dravedex.imageking.wxapi.bean.UserInfo;

/**
 * The signed-in user, as stored in USER_INFO by the sign-in.
 */
public class UserManager {

    public static String getToken() {
        // Any parse failure is printed and falls through, so a missing, empty or malformed
        // USER_INFO, or one without a token, gives "".
        try {
            String userJson = (String) SpUtils.get(AppAplication.getInstance(), "USER_INFO", "");
            if (!TextUtils.isEmpty(userJson)) {
                UserInfo userInfo = JSON.parseObject(userJson, UserInfo.class);
                if (userInfo != null && userInfo.getToken() != null) {
                    return userInfo.getToken();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Opens the sign-in; it answers RESULT_OK to requestCode once signed in.
     */
    public static void openLoginForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The "action" extra "for_result" is what LoginActivity receives; requestCode comes back
        // to the caller's onActivityResult.
        intent.putExtra("action", "for_result");
        activity.startActivityForResult(intent, requestCode);
    }
}
