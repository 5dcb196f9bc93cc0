/*
 * Array-backed adapter that gives every row one fixed text size and width. Both the closed view
 * and the drop-down view take ArrayAdapter's row and restyle it. Because of the cast, the layout
 * resource passed in must have a TextView as its root.
 */
package org.zenvenix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class MyAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private int mResource;
    private List<String> mData;
    private int mFontSize;
    private int mWidth;

    public MyAdapter(Context context, int resource, List<String> data, int fontSize, int width) {
        super(context, resource, data);
        mContext = context;
        mResource = resource;
        mData = data;
        mFontSize = fontSize;
        mWidth = width;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The one-argument setTextSize reads the size in scaled pixels, while setWidth takes raw
        // pixels, so mFontSize and mWidth are in different units.
        TextView textView = (TextView) super.getView(position, convertView, parent);
        // 设置字体大小
        textView.setTextSize(mFontSize);
        // 设置宽度
        textView.setWidth(mWidth);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getDropDownView(position, convertView, parent);
        // 设置字体大小
        textView.setTextSize(mFontSize);
        // 设置宽度
        textView.setWidth(mWidth);
        return textView;
    }
}
