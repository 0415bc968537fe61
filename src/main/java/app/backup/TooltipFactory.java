package app.backup;

import android.content.Context;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.selvaria.app.R;
import com.skydoves.balloon.Balloon;

public class TooltipFactory {


    /**
     * Builds a new Balloon on every call. The menu and title tooltips use the same builder chain
     * with different strings, colours, side and numeric values.
     */
    public Balloon createMenuTooltip(Context context, LifecycleOwner lifecycleOwner) {
        return new Balloon.Builder(context)
                .f(10)
                .n(10)
                .d(yb.b_2.LEFT)
                .c(yb.a_2.ALIGN_ANCHOR)
                .e(0.5f)
                .g(true)
                .r(14f)
                .k(4f)
                .s(300)
                .b(0.9f)
                .o(context.getString(R.string.msg_for_menu_tool_tip))
                .p(ContextCompat.getColor(context, R.color.white))
                .q(true)
                .i(ContextCompat.getColor(context, R.color.colorPrimary))
                .j(yb.d_2.OVERSHOOT)
                .m(lifecycleOwner)
                .h(60000)
                .a();
    }

    public Balloon createTitleTooltip(Context context, LifecycleOwner lifecycleOwner) {
        return new Balloon.Builder(context)
                .f(10)
                .d(yb.b_2.RIGHT)
                .c(yb.a_2.ALIGN_ANCHOR)
                .e(0.5f)
                .g(true)
                .n(5)
                .r(12f)
                .k(4f)
                .b(0.9f)
                .o(context.getString(R.string.msg_tool_tip_for_title_edit))
                .p(ContextCompat.getColor(context, R.color.black))
                .q(true)
                .i(ContextCompat.getColor(context, R.color.white))
                .j(yb.d_2.OVERSHOOT)
                .m(lifecycleOwner)
                .h(120000)
                .a();
    }
}
