package app.wheel;

import com.drateto.securities.widget.datetimepicker.WheelView;

/**
 * Told when a wheel's current item changes from oldIndex to newIndex.
 */
public interface WheelChangeListener {
    void onChanged(WheelView wheel, int oldIndex, int newIndex);
}
