/*
 * Builds each panel's content on demand and shows it in a PopupWindow dropped below the tapped
 * button, closing any panel already open. Choices act directly on the reader or the control view:
 * the mode buttons call the view's mode setters, the slider writes the window brightness, outline
 * taps jump pages, and the colour grids give the reader's AnnotSetting to their adapters. mPopup
 * and mAnchor hold the panel currently shown, so refreshLayout can move it and the listeners can
 * close it.
 */
package com.seldavex.plugpdf.sample.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.seldavex.plugpdf.core.viewer.ReaderView;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.adapter.ColorFreeTextAdapter;
import com.seldavex.plugpdf.sample.adapter.ColorPenAdapter;
import com.seldavex.plugpdf.sample.utils.ColorItemGV;

import java.util.ArrayList;

/**
 * Opens one panel at a time as a popup below its button: the display modes, the brightness, the
 * outline, or the pen or free-text colours.
 */
public class SimpleReaderControlPanel {
    /**
     * PEN and TEXT both build the colour grid and differ only in its adapter.
     */
    public enum PanelType {DISPLAYMODE, BRIGHTNESS, OUTLINE, PEN, TEXT}

    /**
     * The colour cells in the adapters' order; the tenth opens the colour picker.
     */
    private static final int[] COLOR_ICONS = {R.drawable.color_red, R.drawable.color_orange, R.drawable.color_yellow,
            R.drawable.color_green, R.drawable.color_light_blue, R.drawable.color_blue, R.drawable.color_grey,
            R.drawable.color_purple, R.drawable.color_black, R.drawable.color_custom};

    private Context mContext;
    private SimpleReaderControlView mControlView;
    private ReaderView mReaderView;
    private PopupWindow mPopup;
    private View mAnchor;

    public SimpleReaderControlPanel(Context context, SimpleReaderControlView controlView, ReaderView readerView) {
        mContext = context;
        mControlView = controlView;
        mReaderView = readerView;
    }

    public void show(PanelType type, View anchor) {
        // Keeps one panel at a time: the previous popup is closed before the fields are replaced.
        if (mPopup != null)
            mPopup.dismiss();
        mAnchor = anchor;
        // The brightness bar takes half the screen's width; a SeekBar ignores a minimum width.
        mPopup = new PopupWindow(createPanel(type), type == PanelType.BRIGHTNESS
                ? mContext.getResources().getDisplayMetrics().widthPixels / 2 : ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Drops below the anchor; the anchor is kept in mAnchor for refreshLayout.
        mPopup.showAsDropDown(anchor);
    }

    /**
     * Places an open panel below its button again, after the bar has been laid out anew.
     */
    public void refreshLayout() {
        if (mPopup != null && mPopup.isShowing())
            mPopup.update(mAnchor, -1, -1);
    }

    private View createPanel(PanelType type) {
        switch (type) {
            case DISPLAYMODE:
                LinearLayout modes = new LinearLayout(mContext);
                modes.setOrientation(LinearLayout.VERTICAL);
                String[] names = mContext.getResources().getStringArray(R.array.display_modes);
                // Each button's tag is its index in display_modes, and mDisplayModeClick maps that
                // index to a mode.
                for (int i = 0; i < names.length; i++) {
                    Button button = new Button(mContext);
                    button.setText(names[i]);
                    button.setTag(i);
                    button.setOnClickListener(mDisplayModeClick);
                    modes.addView(button);
                }
                return modes;
            case BRIGHTNESS:
                SeekBar brightness = new SeekBar(mContext);
                brightness.setMax(100);
                // The window's attributes are reached through the context, so the context must be
                // an Activity.
                float current = ((Activity) mContext).getWindow().getAttributes().screenBrightness;
                // A negative value means the window follows the system brightness, and the bar
                // then starts in the middle; a stored 0.3 shows as 30.
                brightness.setProgress(current < 0 ? 50 : (int) (current * 100));
                brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // 1 at least, as 0 would turn the screen off on some devices.
                        WindowManager.LayoutParams params = ((Activity) mContext).getWindow().getAttributes();
                        // Progress 30 gives 0.3, and progress 0 gives 0.01.
                        params.screenBrightness = Math.max(progress, 1) / 100f;
                        ((Activity) mContext).getWindow().setAttributes(params);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                return brightness;
            case OUTLINE:
                ListView outline = new ListView(mContext);
                // The list shows each OutlineItem's toString, and the tap reads pageIdx back from
                // the same item.
                outline.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, mReaderView.getOutline()));
                outline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mReaderView.goToPage(((ReaderView.OutlineItem) parent.getItemAtPosition(position)).pageIdx);
                        // Closes the outline panel after the jump.
                        mPopup.dismiss();
                    }
                });
                return outline;
            default:
                ArrayList<ColorItemGV> colors = new ArrayList<>();
                // The items are made fresh on each opening, one per icon in COLOR_ICONS order.
                for (int icon : COLOR_ICONS)
                    colors.add(new ColorItemGV(false, icon));
                GridView grid = new GridView(mContext);
                // Five columns place the ten cells in two rows.
                grid.setNumColumns(5);
                // Both adapters receive the reader's AnnotSetting; PEN gets the pen adapter and
                // TEXT the free-text one.
                grid.setAdapter(type == PanelType.PEN
                        ? new ColorPenAdapter(mContext, mReaderView.getAnnotSetting(), colors)
                        : new ColorFreeTextAdapter(mContext, mReaderView.getAnnotSetting(), colors));
                return grid;
        }
    }

    private View.OnClickListener mDisplayModeClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In the order of the display_modes array.
            switch ((Integer) v.getTag()) {
                case 0:
                    mControlView.setHorizontalMode();
                    break;
                case 1:
                    mControlView.setBilateralVerticalMode();
                    break;
                case 2:
                    mControlView.setBilateralHorizontalMode();
                    break;
                case 3:
                    mControlView.setBilateralRealisticMode();
                    break;
                case 4:
                    mControlView.setVerticalMode();
                    break;
                case 5:
                    mControlView.setContinuosMode();
                    break;
                case 6:
                    mControlView.setThumbnailMode();
                    break;
                default:
                    mControlView.setRealisticMode();
                    break;
            }
            // Every choice closes the panel.
            mPopup.dismiss();
        }
    };
}
