package lk.ideahub.framework.android.common;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tokenautocomplete.TokenCompleteTextView;

import lk.ideahub.dapp.module.bean.MenuLabel2;

/**
 * The dashboard's search field: typed text, plus search labels picked from the suggestions, each
 * shown as a chip with the label's name.
 */
public class MyAutoCompletionView extends TokenCompleteTextView<MenuLabel2> {

	public MyAutoCompletionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getViewForObject(MenuLabel2 menuLabel) {
		TextView chip = new TextView(getContext());
		int pad = (int) (4 * getResources().getDisplayMetrics().density);
		chip.setPadding(2 * pad, pad, 2 * pad, pad);
		chip.setBackgroundColor(Color.LTGRAY);
		chip.setTextColor(Color.BLACK);
		chip.setTypeface(getTypeface());
		chip.setText(menuLabel.getName());
		return chip;
	}

	@Override
	protected MenuLabel2 defaultObject(String completionText) {
		// Text that matches no label makes no chip: it stays in the field as plain search text.
		return null;
	}
}
