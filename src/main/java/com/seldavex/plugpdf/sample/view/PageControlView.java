package com.seldavex.plugpdf.sample.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.seldavex.plugpdf.core.viewer.ReaderView;
import com.seldavex.plugpdf.sample.R;

/**
 * @brief Page controller with previous/next buttons and a page slider.
 * 
 */
public class PageControlView extends RelativeLayout {
	private ReaderView mController;

	private ImageView iv_page_left;
	private ImageView iv_page_right;
	private TextView tv_page_number;
	private SeekBar rc_page_slider;

	/**
	 * @brief Constructor
	 */
	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @brief Constructor
	 */
	public PageControlView(Context context) {
		super(context);
	}

	/**
	 * @brief Create layout of the page controller.
	 * 
	 * @param controller
	 *            Reader view whose pages are navigated.
	 */
	public void createUILayout(ReaderView controller) {
		// Set page controller.
		mController = controller;
		setBackgroundResource(R.color.transparent);

		// The child views must already be inflated. Until this method runs, updatePageNumber has
		// no views to update.
		tv_page_number = (TextView) findViewById(R.id.tv_page_number);
		iv_page_left = (ImageView) findViewById(R.id.iv_page_left);
		iv_page_right = (ImageView) findViewById(R.id.iv_page_right);
		rc_page_slider = (SeekBar) findViewById(R.id.rc_page_slider);

		iv_page_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.goToPage(mController.getPageIdx() - 1);
			}
		});

		iv_page_right.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mController.goToPage(mController.getPageIdx() + 1);
			}
		});

		rc_page_slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The page only changes when the drag is released. While dragging, only the label
				// updates.
				mController.goToPage(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress is zero-based, and the label is one-based. With 10 pages, max is 9 and
				// progress 0 shows "1/10". The values are the same as the current ones, so the
				// slider does not change again.
				updatePageNumber(seekBar.getProgress() + 1,
						seekBar.getMax() + 1);
			}
		});
	}

	/**
	 * Updates current page number of the page controller.
	 * 
	 * @param cur
	 *            Current page No.
	 * @param total
	 *            Total page count.
	 */
	public void updatePageNumber(int cur, int total) {
		tv_page_number.setText(String.format("%d/%d", cur, total));

		// Set max before progress so the new progress is not clamped to the old max. For example,
		// with old max 4, total 10 and cur 8, setting progress 7 first would clamp it to 4.
		rc_page_slider.setMax(total - 1);
		rc_page_slider.setProgress(cur - 1);
	}
}
