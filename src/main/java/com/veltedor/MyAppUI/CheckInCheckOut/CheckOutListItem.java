package com.veltedor.MyAppUI.CheckInCheckOut;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppUI.R;

/**
 * Row for one child that can be selected for check-out. It is inflated from check_out_list_item,
 * and configCell may only run after inflation.
 */
public class CheckOutListItem extends LinearLayout {

    public interface CheckOutListItemChangedCallback {
        void onChange(Child child);
    }

    private CheckBox checkBox;

    public CheckOutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = findViewById(R.id.checkBox);
    }

    /**
     * Shows the child and its selection; a change of the selection is stored in the child and
     * reported to callback.
     */
    public void configCell(Child child, CheckOutListItemChangedCallback callback) {
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(child.firstName + " " + child.lastName);
        checkBox.setChecked(child.isSelected);
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            child.isSelected = isChecked;
            callback.onChange(child);
        });
    }
}
