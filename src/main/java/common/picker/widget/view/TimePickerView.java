package common.picker.widget.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bigkoo.pickerview.R;
import com.contrarywind.view.WheelView;

import java.util.Calendar;

import app.picker.adapter.NumericWheelAdapter;
import app.picker.config.PickerOptions;

/**
 * 时间选择器
 * Shown as a dialog at the bottom of the screen. The wheels (year, month, day, hour, minute,
 * second) start at the current time; submit hands the chosen date to options.builder.
 */
public class TimePickerView implements View.OnClickListener {

    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;

    public PickerOptions options;
    public Dialog dialog;
    /**
     * Year, month, day, hour, minute and second, in the order of options.itemsVisible.
     */
    public WheelView[] wheels;

    public TimePickerView(PickerOptions options) {
        this.options = options;
        Context context = options.appContext;
        View contentView = LayoutInflater.from(context).inflate(options.layoutId, null);
        wheels = new WheelView[]{
                contentView.findViewById(R.id.year),
                contentView.findViewById(R.id.month),
                contentView.findViewById(R.id.day),
                contentView.findViewById(R.id.hour),
                contentView.findViewById(R.id.min),
                contentView.findViewById(R.id.second)};
        int[][] ranges = {{START_YEAR, END_YEAR}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};
        Calendar now = Calendar.getInstance();
        int[] current = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        for (int i = 0; i < wheels.length; i++) {
            WheelView wheel = wheels[i];
            wheel.setAdapter(new NumericWheelAdapter(ranges[i][0], ranges[i][1]));
            wheel.setCurrentItem(current[i] - ranges[i][0]);
            wheel.setCyclic(options.isCyclic);
            wheel.setItemsVisibleCount(options.visibleItemCount);
            wheel.setVisibility(options.itemsVisible[i] ? View.VISIBLE : View.GONE);
        }
        // Without texts in the options the buttons read the system's OK and Cancel.
        TextView submit = contentView.findViewById(R.id.btnSubmit);
        submit.setText(options.submitText != null ? options.submitText : context.getString(android.R.string.ok));
        submit.setOnClickListener(this);
        TextView cancel = contentView.findViewById(R.id.btnCancel);
        cancel.setText(options.cancelText != null ? options.cancelText : context.getString(android.R.string.cancel));
        cancel.setOnClickListener(this);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnSubmit) {
            options.builder.onTimeSelect(getTime().getTime(), v);
        }
        dialog.dismiss();
    }

    /**
     * The wheels' date. The day wheel always runs to 31, so a day past the month's end is taken as
     * its last day (31 February gives 28 or 29 February).
     */
    public Calendar getTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, START_YEAR + wheels[0].getCurrentItem());
        calendar.set(Calendar.MONTH, wheels[1].getCurrentItem());
        int day = Math.min(1 + wheels[2].getCurrentItem(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, wheels[3].getCurrentItem());
        calendar.set(Calendar.MINUTE, wheels[4].getCurrentItem());
        calendar.set(Calendar.SECOND, wheels[5].getCurrentItem());
        return calendar;
    }
}
