/*
 * A two-option switch for personalized recommendations, stored through SpUtils under the key
 * "Individuation". Two number scales meet here: updateSelection draws the open state for 1 and the
 * closed state for any other value, while the stored string is "0" for open and "1" for closed.
 * onClick applies both on each tap, first redrawing and then saving. On start, restoreSwitchState
 * runs after initView and acts only on a stored "1"; any other value keeps the layout's first
 * look.
 */
package com.dravedex.imageking.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.dravedex.imageking.AppAplication;
import com.dravedex.imageking.BaseActivity;
import com.dravedex.imageking.R;
import com.dravedex.imageking.utils.SpUtils;

public class AdSwitchActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These icon and text pairs are always recolored together by updateSelection, and initView
     * must assign them before it is first called.
     */
    private ImageView openIcon;
    private TextView openText;
    private ImageView closeIcon;
    private TextView closeText;
    private LinearLayout closeLayout;
    private LinearLayout openLayout;

    /**
     * 恢复开关的状态
     */
    private void restoreSwitchState() {
        try {
            // SpUtils returns an Object and the value is cast to String; when the key is absent
            // the default "" is returned, which does not match "1".
            String savedState = (String) SpUtils.get(AppAplication.getInstance(), "Individuation", "");
            // 值为"1"时显示为关闭状态
            if("1".equals(savedState)) {
                // Maps the stored value 1 onto view index 2, the closed look.
                updateSelection(2);
            }
        } catch (Exception e) {
            // This also catches a ClassCastException if the key holds a value that is not a
            // String.
            e.printStackTrace();
        }
    }

    private void saveSelection(int selectedIndex) {
        // Stored as a string to match the String cast when restoring: a tap on close saves "1", a
        // tap on open saves "0".
        SpUtils.put(AppAplication.getInstance(), "Individuation", String.valueOf(selectedIndex));
    }

    private void updateSelection(int selectedIndex) {
        // Only 1 selects the open look; 2, or any other value, selects closed.
        if(selectedIndex == 1) {
            //开启
            openIcon.setImageResource(R.drawable.ic_single_oval_on);
            openText.setTextColor(getResources().getColor(R.color.colorPrimary));
            closeIcon.setImageResource(R.drawable.ic_single_oval_off);
            closeText.setTextColor(getResources().getColor(R.color.color_666666));
        }else {
            closeIcon.setImageResource(R.drawable.ic_single_oval_on);
            closeText.setTextColor(getResources().getColor(R.color.colorPrimary));
            openIcon.setImageResource(R.drawable.ic_single_oval_off);
            openText.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    private void initView() {
        ImmersionBar.with(this)
                .keyboardEnable(true)
                .statusBarDarkFont(false, 0.2f)
                .fitsSystemWindows(true)
                .statusBarColor(R.color.colorPrimary)
                .init();
        View backLy = findViewById(R.id.back_ly);
        backLy.setOnClickListener(this);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("个性化推荐开关");
        View topTitleFy = findViewById(R.id.top_title_fy);
        // The title bar gets the primary color, so the back arrow is switched to its white variant
        // and the title turns white to stand out against it.
        topTitleFy.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        ImageView ivLeft = findViewById(R.id.ivLeft);
        ImageView ivLeftWhite = findViewById(R.id.ivLeftWhite);
        ivLeft.setVisibility(View.GONE);
        ivLeftWhite.setVisibility(View.VISIBLE);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        //开启开关
        openLayout = findViewById(R.id.open_ly);
        //关闭开关
        closeLayout = findViewById(R.id.close_ly);
        openLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        openIcon = findViewById(R.id.open_iv);
        closeIcon = findViewById(R.id.close_iv);
        openText = findViewById(R.id.open_tv);
        closeText = findViewById(R.id.close_tv);
        View downloadView = findViewById(R.id.download);
        downloadView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_ly:
                finish();
                break;
            case R.id.close_ly:
                // A tap on close draws index 2 and stores 1, which is the one value
                // restoreSwitchState reacts to later.
                updateSelection(2);
                saveSelection(1);
                break;
            case R.id.open_ly:
                // A tap on open draws index 1 and stores 0, which restoreSwitchState ignores, so a
                // later start keeps the layout's default.
                updateSelection(1);
                saveSelection(0);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adswitch);
        initView();
        // Must come after initView, because updateSelection uses the icon and text fields that
        // initView assigns.
        restoreSwitchState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }



}
