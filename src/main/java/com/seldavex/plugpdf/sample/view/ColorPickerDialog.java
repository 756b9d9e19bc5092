/*
 * Shows a color chooser built from a MaterialDialog whose custom layout holds a color wheel with
 * saturation and value bars. On confirm, the chosen RGB color goes into the shared AnnotSetting as
 * the line color for ink, line, square and circle tools, or as the free-text color, depending on
 * which adapter was supplied. That adapter is then refreshed. Either button dismisses the dialog.
 */
package com.seldavex.plugpdf.sample.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.seldavex.plugpdf.core.annotation.tool.AnnotSetting;
import com.seldavex.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.adapter.ColorFreeTextAdapter;
import com.seldavex.plugpdf.sample.adapter.ColorPenAdapter;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class ColorPickerDialog extends Dialog {
	private Context context;
	private AnnotSetting setting;
	private ColorPenAdapter colorPenAdapter;
	private ColorFreeTextAdapter colorFreeTextAdapter;

	/**
	 * Reassigned to a freshly built MaterialDialog on every show() call.
	 */
	public MaterialDialog color_picker_dialog;

	public ColorPickerDialog(Context context, AnnotSetting setting,
			ColorPenAdapter colorPenAdapter,
			ColorFreeTextAdapter colorFreeTextAdapter) {
		super(context);
		this.context = context;
		this.setting = setting;
		this.colorPenAdapter = colorPenAdapter;
		this.colorFreeTextAdapter = colorFreeTextAdapter;
	}

	/**
	 * Overrides Dialog.show() to display the MaterialDialog instead of this Dialog's own window.
	 */
	public void show() {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(R.string.dialog_pick_color_title)
				.titleColor(R.color.color_text_orange)
				.customView(R.layout.layout_color_picker, true)
				.positiveText(R.string.dialog_pick_color_agree)
				.negativeText(R.string.dialog_pick_color_cancel);

		color_picker_dialog = builder.build();
		// Outside touches cannot close the dialog, so it closes only through the two buttons.
		color_picker_dialog.setCanceledOnTouchOutside(false);
		View custom_view = color_picker_dialog.getCustomView();

		final ColorPicker picker = (ColorPicker) custom_view.findViewById(R.id.picker);
		picker.setShowOldCenterColor(false);

		// The ink tool's line color stands in for the current color of every tool this dialog may
		// update.
		int currentColor = setting
				.getLineColor(BaseAnnotTool.AnnotToolType.INK);

		picker.setOldCenterColor(currentColor);

		SaturationBar saturationBar = (SaturationBar) custom_view.findViewById(R.id.saturationbar);
		ValueBar valueBar = (ValueBar) custom_view.findViewById(R.id.valuebar);
		// Linking the bars lets them adjust saturation and brightness of the wheel's selected hue.
		picker.addSaturationBar(saturationBar);
		picker.addValueBar(valueBar);

		color_picker_dialog.getActionButton(DialogAction.POSITIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Masking clears the alpha byte, so 0xFF3366CC is stored as
							// 0x003366CC.
							int colorPicker = picker.getColor() & 0x00FFFFFF;

							// Exactly one adapter must be non-null to choose a target; if both or
							// neither are, nothing is saved.
							if (colorFreeTextAdapter == null
									&& colorPenAdapter != null) {
								setting.setLineColor(colorPicker,
										BaseAnnotTool.AnnotToolType.INK);
								setting.setLineColor(colorPicker,
										BaseAnnotTool.AnnotToolType.LINE);
								setting.setLineColor(colorPicker,
										BaseAnnotTool.AnnotToolType.SQUARE);
								setting.setLineColor(colorPicker,
										BaseAnnotTool.AnnotToolType.CIRCLE);

								colorPenAdapter.notifyDataSetChanged();

							} else if (colorFreeTextAdapter != null
									&& colorPenAdapter == null) {
								setting.setFreeTextColor(colorPicker);
								colorFreeTextAdapter.notifyDataSetChanged();
							}

						} catch (Exception e) {
							// A failure is only printed, and the dialog still closes below.
							e.printStackTrace();
						}

						color_picker_dialog.dismiss();
					}
				});

		color_picker_dialog.getActionButton(DialogAction.NEGATIVE)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						color_picker_dialog.dismiss();
					}
				});
		color_picker_dialog.show();
	}
}
