/*
 * Section header whose label is inflated from a stub layout once the view itself finishes
 * inflating. The attribute constructor reads android:text into mLabelText. onFinishInflate
 * inflates the stub into this layout, finds the label and applies that text. setText and getText
 * then work on the label directly.
 */
package com.garmerex.gdpc.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerex.gdpc.main.hzd.R;

/**
 * Convenience view class for a section header with a single label.
 */
public class SectionHeaderView extends LinearLayout
{
    private TextView label;
    /**
     * Holds the text read from XML until the label exists in onFinishInflate.
     */
    private String mLabelText;


    public SectionHeaderView(Context context)
    {
        super(context);
    }

    public SectionHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SectionHeaderView);
        // The array is recycled once the text is read.
        mLabelText = attributes.getString(R.styleable.SectionHeaderView_android_text);
        attributes.recycle();
    }

    public void setText(CharSequence text)
    {
        label.setText(text);
    }

    public void setText(int textRes)
    {
        label.setText(textRes);
    }

    public CharSequence getText()
    {
        return label.getText();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // With attachToRoot set to true, the stub's contents become children of this LinearLayout.
        LayoutInflater.from(getContext()).inflate(com.garmerex.gdpc.phl.hzd.R.layout.section_header_stub, this, true);

        label = (TextView) findViewById(com.garmerex.gdpc.phl.hzd.R.id.section_label);
        label.setText(mLabelText);
    }
}
