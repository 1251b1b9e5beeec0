/*
 * Horizontal LinearLayout holding a single centered TextView created in code, so no layout file is
 * needed.
 */
package sdk.webview.fmc.com.fmcsdk.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * H5 页面的标题栏，只显示一行标题
 */
public class TitleBar extends LinearLayout {

    private TextView tvTitle;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        tvTitle = new TextView(context);
        // The size is in sp, so the title follows the user's font scale.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setTextColor(Color.BLACK);
        // Long titles are cut to one line instead of wrapping.
        tvTitle.setSingleLine(true);
        addView(tvTitle);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }
}
