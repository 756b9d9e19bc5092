/*
 * Backs a grid of color cells for the free-text annotation tool, reading and writing the chosen
 * color through a shared AnnotSetting. getView draws each cell's icon from colorList. It marks the
 * cell whose index getSpinnerPos derives from the setting's current free-text color. A tap on
 * cells 0 to 8 writes the matching value from getColorFromSpinner into the setting, while any
 * later index opens ColorPickerDialog instead. Either way notifyDataSetChanged then redraws every
 * cell, so the mark follows the setting.
 */
package com.seldavex.plugpdf.sample.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldavex.plugpdf.core.annotation.tool.AnnotSetting;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.utils.ColorItemGV;
import com.seldavex.plugpdf.sample.view.ColorPickerDialog;

import java.util.ArrayList;

public class ColorFreeTextAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; the adapter reads and writes the free-text color here rather than
	 * keeping a selection of its own.
	 */
	private AnnotSetting setting;
    private Context mContext;
    /**
     * Supplies the cell icons by position, and the click handler also sets the check flags on
     * these items.
     */
    private ArrayList<ColorItemGV> colorList;

    public ColorFreeTextAdapter(Context c, AnnotSetting setting, ArrayList colorList) {
        this.mContext = c;
        this.setting = setting;
        this.colorList = colorList;
    }

    public int getCount() {
        return colorList.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled cell view may come from another position, so the icon, selection mark and
        // click listener are all bound again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_gridview_color, null);
        }
        ImageView iv_item_gv_color = (ImageView) convertView.findViewById(R.id.iv_item_gv_color);
        
        iv_item_gv_color.setImageResource(colorList.get(position).getIcon());
        
        final ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
        // The mark is driven by the setting, not by the items' check flags, so a color set
        // elsewhere also moves it.
        final int selectedPos = getSpinnerPos(setting.getFreeTextColor());
        if (selectedPos == position)
			iv_selected.setVisibility(View.VISIBLE);
		else
			iv_selected.setVisibility(View.INVISIBLE);
        // Padding is in pixels and is set again on every bind, recycled views included.
        convertView.setPadding(10, 10, 10, 10);
        
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This loop assumes colorList holds at least 10 items. A shorter list throws
                // IndexOutOfBoundsException.
                for (int i=0;i<10;i++)
                {
                	if (i== position)
                		colorList.get(position).setCheck(true);
                	else
                		colorList.get(i).setCheck(false);
                }
                // Example: position 8 is below 9 and gets the initial value from
                // getColorFromSpinner, which getSpinnerPos maps back to 8, so cell 8 is marked
                // after the redraw.
                if (position < 9)
                	setting.setFreeTextColor(getColorFromSpinner(position));
				else {
                	// The dialog gets this adapter in its fourth argument and null in its third;
                	// notifyDataSetChanged below runs as soon as the dialog is shown, before any
                	// color is picked.
                	ColorPickerDialog colorPickerDialog = new ColorPickerDialog(mContext, setting, null ,ColorFreeTextAdapter.this);
                	colorPickerDialog.show();
                	
				}
				notifyDataSetChanged();
            }
        });
        return convertView;
    }
    /**
     * Positions 0 to 7 each map to their own value; any other position falls through and returns
     * the initial value, which getSpinnerPos maps to 8.
     */
    private int getColorFromSpinner(int pos)
	{
		int color = 2434341;
		switch (pos) 
		{
		case 0:
			color = 16007990;
			break;
		case 1:
			color = 16750592;
			break;
		case 2:
			color = 16771899;
			break;
		case 3:
			color = 9159498;
			break;
		case 4:
			color = 240116;
			break;
		case 5:
			color = 211152;
			break;
		case 6:
			color = 10855845;
			break;
		case 7:
			color = 10233776;
			break;
		default:
			break;
		}
		return color;
	}
	/**
	 * Inverse of getColorFromSpinner for the nine listed values, so 240116 gives 4; any other
	 * color, such as one set through the picker dialog, gives 9, which marks the picker's cell.
	 */
	public int getSpinnerPos(int color)
	{
		int pos=9;
		switch (color) 
		{
		case 16007990:
			pos = 0;
			break;
		case 16750592:
			pos = 1;
			break;
		case 16771899:
			pos = 2;
			break;
		case 9159498:
			pos = 3;
			break;
		case 240116:
			pos = 4;
			break;
		case 211152:
			pos = 5;
			break;
		case 10855845:
			pos = 6;
			break;
		case 10233776:
			pos = 7;
			break;
		case 2434341:
			pos = 8;
			break;
		default:
			break;
		}
		return pos;
	}
}
