/*
 * A text view that always shows its text in the italic typeface returned by the application class,
 * applying it at the end of each constructor whether the view is built in code or inflated from
 * layout XML.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class MuseoSansItalicTextView extends AppCompatTextView {

	public MuseoSansItalicTextView(Context context) {
		super(context);
		setTypeface(DZDazzleApplication.getMuseoSans300ItalicTypeface());
	}

	public MuseoSansItalicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(DZDazzleApplication.getMuseoSans300ItalicTypeface());
	}

	public MuseoSansItalicTextView(Context context, AttributeSet attrs,
								   int defStyle) {
		// Setting the typeface after super means it replaces any typeface the attributes or
		// default style set.
		super(context, attrs, defStyle);
		setTypeface(DZDazzleApplication.getMuseoSans300ItalicTypeface());
	}
}
