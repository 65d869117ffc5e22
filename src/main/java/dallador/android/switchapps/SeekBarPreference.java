/*
 * Keeps an int preference that is edited in a dialog holding only a seek bar. The bar runs from 0
 * to max minus min, so the value is shifted by min when the dialog opens and shifted back when it
 * closes; setValue stores the result and shows it as the summary.
 */
package dallador.android.switchapps;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * Stores an int, chosen on a seek bar from minValue to android:max.
 */
public class SeekBarPreference extends DialogPreference {
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int min;
	private final int max;
	private int value;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// max comes from the plain android:max attribute and is 100 when that is absent; min comes
		// from the app's own styleable and is 0 when absent.
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference);
		min = a.getInt(R.styleable.SeekBarPreference_minValue, 0);
		a.recycle();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default that can't be read as an int becomes min.
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		setValue(restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		// Example: min 10 and max 60 give a bar of 0 to 50, and a stored 25 shows as progress 15.
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Progress 15 on that bar maps back to 25. The change listener can refuse the value, and a
		// cancelled dialog keeps the old one.
		int newValue = seekBar.getProgress() + min;
		if (positiveResult && callChangeListener(newValue)) {
			setValue(newValue);
		}
	}

	public void setValue(int value) {
		this.value = value;
		persistInt(value);
		setSummary(String.valueOf(value));
	}
}
