/*
 * Holds the settings a picker view reads, such as context, listener, layout, wheel style, colors,
 * text sizes, visible columns and date range. The constructor picks the layout from a type code,
 * sets the divider style and the visible row count, and leaves the decorated flag off. Every other
 * field keeps its declared default until a caller assigns it.
 */
package app.picker.config;

import app.picker.listener.EventType;
import app.picker.listener.NoteEvent;
import app.picker.listener.PickerCallback;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.R;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

public class PickerOptions {

    public Context appContext;
    public NoteEvent builder;
    public EventType customListener;
    public int layoutId;

    public WheelView.DividerType wheelViewMode;
    /**
     * Six flags in the order year, month, day, hour, minute, second. The default shows only the
     * date columns.
     */
    public boolean[] itemsVisible = new boolean[]{true, true, true, false, false, false};//显示类型
    public String submitText;//确定按钮文字
    public String cancelText;//取消按钮文字
    public String confirmText;//确认取消按钮文字
    /**
     * Colors in this class are packed ARGB ints in Android's Color format.
     */
    public int submitColor = -16417281;//确定按钮颜色
    public int cancelColor = -16417281;//取消按钮颜色
    public String timeLabel;//顶部标题
    public int titleColor = -16777216;//标题文字颜色
    public int backgroundColor = -1;//滚轮背景颜色
    public int selectedTextColor;  //选中项颜色
    public float lineSpacingMultiplier = 1.6F;//条目间距倍数
    public Calendar selectedDate;
    public int visibleItemCount;//显示item个数
    public boolean isDecorated;//是否处理装饰
    public boolean isCyclic = false;//是否循环滚动
    public boolean isCenterLabel = false;//是否只显示中间的label
    /**
     * 17 equals Android's Gravity.CENTER.
     */
    public int gravity = 17;//text的gravity值
    public boolean isDrawCenterLine = false;// 是否画中间线
    public ViewGroup pickerContainer;
    public int dividerColor = -2763307;//分割线的颜色
    public int centerTextColor = -14013910;//中间文字颜色
    public int outerTextColor = -5723992;//外部文字颜色
    public String labelText;//单位的文字，如  年,月,日
    public int backgroundDefault = -657931;//分割线之间的背景颜色
    public int wheelBackground = -1;
    public int textGravity;
    public boolean isLabelVisible = true;
    public View.OnClickListener onClickListener;
    public PickerCallback pickerOptionsHelper;
    public int itemsPerPage;
    public Calendar startDate;
    public Calendar endDate;
    public boolean isTextBold = false;
    public int textSizeButton = 17;
    public int textSizeCenter = 18;
    public int textSizeOuter = 18;
    public int dividerShadowColor;
    public int dividerHighlightColor;
    public int lineSpacing;
    public int separatorColor;
    public String dividerText;
    public String unitText;
    public String titleText;
    public String hintText;
    public int selectedIndex;

    public PickerOptions(int optionsType) {
        Typeface typeface = Typeface.MONOSPACE;
        this.wheelViewMode = WheelView.DividerType.FILL;
        // The wheel shows nine rows at once.
        this.visibleItemCount = 9;
        this.isDecorated = false;
        // Type 1 selects the options layout. Any other value, including the 2 that PickerBuilder
        // passes, selects the time layout.
        if (optionsType == 1) {
            this.layoutId = R.layout.pickerview_options;
        } else {
            this.layoutId = R.layout.pickerview_time;
        }

    }
}
