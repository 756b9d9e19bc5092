/*
 * A toolbar overlay for a PDF reader that wires its buttons to a ReaderView: text search,
 * annotation editing, outline, rotation lock, page display mode, brightness, save and cancel.
 * createUILayout must run before init, because init attaches listeners to the views the first call
 * looks up and needs mController to build the control panel and to ask whether annotations can be
 * modified. A ViewFlipper holds the top bars, and search and edit mode move it by relative steps,
 * so its current child records which bar is showing. The five annotation tool buttons share one
 * click handler that keeps at most one tool selected and switches the controller between view and
 * edit gestures. Saving or cancelling releases the controller and finishes the activity, and
 * saving may first request an interstitial ad, throttled to one request per minute through a
 * shared-preferences timestamp.
 */
package com.seldavex.plugpdf.sample.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.seldavex.plugpdf.core.PlugPDFUtility;
import com.seldavex.plugpdf.core.annotation.tool.BaseAnnotTool;
import com.seldavex.plugpdf.core.gesture.BaseGestureProcessor;
import com.seldavex.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.seldavex.plugpdf.core.viewer.ReaderView;
import com.seldavex.plugpdf.sample.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The constructors only call the superclass, so the view must be inflated from a layout that
 * contains every id looked up in createUILayout.
 */
public class SimpleReaderControlView extends RelativeLayout {
    /**
     * Set in init and used for preferences, dialogs, the ad, inflating the warning layout and
     * finishing; it stays null until init runs.
     */
    Activity mAct;

    /**
     * Assigned in createUILayout; init and every listener call through it, so it must be set
     * first.
     */
    private ReaderView mController;

    /**
     * Starting from its first child, search mode shows the next child and edit mode the child
     * after that.
     */
    private ViewFlipper mTopBarSwitcher;

    private LinearLayout mSearchButton;
    private RippleView bt_save;
    private RippleView bt_cancel;
    private LinearLayout mPageDisplayModeButton;
    private ImageView iv_rc_display;
    private LinearLayout mOutlineButton;
    private LinearLayout mRotateButton;
    private ImageView iv_lock;
    private LinearLayout mBrightnessButton;
    private LinearLayout mEditButton;
    private LinearLayout mEditCancelButton;
    private LinearLayout mEditNoteButton;
    private LinearLayout mEditInkButton;
    private LinearLayout mEditEraserButton;
    private LinearLayout mEditTransformButton;
    private LinearLayout mEditTextButton;


    private Button mSearchCancelButton;
    private EditText mSearchText;
    private Button mSearchBack;
    private Button mSearchFwd;

    private SeekBar mPageSlider;

    /**
     * Read only by saveState; when it is false the saved bundle gets ButtonsHidden set to true.
     */
    private boolean mButtonsVisible;
    /**
     * Set by searchModeOn and cleared by searchModeOff; saveState stores it so restoreState can
     * reopen search.
     */
    private boolean mTopBarIsSearch;

    private PageControlView mPageControlView;
    /**
     * A single instance serves all five tool buttons and tells them apart by view id.
     */
    EditButtonClickHandler mEditButtonClickHandler = new EditButtonClickHandler();
    private SimpleReaderControlPanel mControlPanel;

    /**
     * Both preference fields are created in init on the SettingPDF file; keys used are time_ads
     * (millis of the last ad request) and warning (whether the text warning is suppressed).
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    private InterstitialAd interstitialAd;

    /**
     * Builds a new ad on every call and shows it from onAdLoaded, so it appears whenever loading
     * completes, with no further check on the activity.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(mAct);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_ad));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitialAd.show();
            }
        });
    }

    public SimpleReaderControlView(Context context) {
        super(context);
    }

    public SimpleReaderControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only caches child views by id; no listeners are attached here. Call it after inflation and
     * before init.
     */
    public void createUILayout(ReaderView controller) {
        this.mController = controller;

        mTopBarSwitcher = (ViewFlipper) findViewById(R.id.flipper);


        mSearchButton = (LinearLayout) findViewById(R.id.rc_search);
        mEditButton = (LinearLayout) findViewById(R.id.rc_edit);

        mSearchCancelButton = (Button) findViewById(R.id.rc_search_cancel);
        mSearchText = (EditText) findViewById(R.id.rc_search_text);
        mSearchBack = (Button) findViewById(R.id.rc_search_back);
        mSearchFwd = (Button) findViewById(R.id.rc_search_forward);
        mEditCancelButton = (LinearLayout) findViewById(R.id.rc_edit_cancel);
        mEditNoteButton = (LinearLayout) findViewById(R.id.rc_edit_note);
        mEditInkButton = (LinearLayout) findViewById(R.id.rc_edit_ink);
        mEditEraserButton = (LinearLayout) findViewById(R.id.rc_edit_eraser);
        mEditTransformButton = (LinearLayout) findViewById(R.id.rc_edit_transform);
        mEditTextButton = (LinearLayout) findViewById(R.id.rc_edit_text);
        mOutlineButton = (LinearLayout) findViewById(R.id.rc_outline);
        mRotateButton = (LinearLayout) findViewById(R.id.rc_rotate);
        iv_lock = (ImageView) findViewById(R.id.iv_lock);
        mPageDisplayModeButton = (LinearLayout) findViewById(R.id.rc_page_display_mode);
        iv_rc_display = (ImageView) findViewById(R.id.iv_rc_display);
        mBrightnessButton = (LinearLayout) findViewById(R.id.rc_brightness);
        bt_cancel = (RippleView) findViewById(R.id.bt_cancel);
        bt_save = (RippleView) findViewById(R.id.bt_save);
    }

    /**
     * Reads the preference file, builds the control panel against mController, then attaches every
     * button listener; search navigation starts disabled.
     */
    public void init(Activity act, PageControlView pageControlView) {
        mAct = act;
        mPageControlView = pageControlView;
        sharedPreferences = mAct.getSharedPreferences("SettingPDF", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The panel gets mController, which is why createUILayout has to have run already.
        mControlPanel = new SimpleReaderControlPanel(getContext(), this, mController);

        // Passing true only attaches the outline listener; the button keeps its layout visibility.
        showOutlineButton(true);

        // Search
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                searchModeOn();
            }
        });

        // EditAnnot
        if (mController.canModifyAnnot()) {
            mEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editModeOn();
                }
            });
        } else {
            mEditButton.setVisibility(GONE);
        }

        mSearchCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchModeOff();
            }
        });

        // Both directions stay disabled until the search field holds text; the watcher below
        // enables them.
        mSearchBack.setEnabled(false);
        mSearchFwd.setEnabled(false);

        mSearchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // An empty field disables both buttons; any change, even adding a character, drops
                // earlier results so no highlights from the old query remain.
                boolean haveText = s.toString().length() > 0;
                mSearchBack.setEnabled(haveText);
                mSearchFwd.setEnabled(haveText);

                // Remove any previous search results
                mController.resetSearchInfo();
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // React to Next or Done button on keyboard
        mSearchText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next or Done on the soft keyboard searches forward (direction 1), like the
                // forward button; returning false reports the action as not consumed.
                if (actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_DONE)
                    mController.search(mSearchText.getText().toString(), 1);

                return false;
            }
        });


        mSearchBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Direction -1 searches backward from the current result.
                mController.search(mSearchText.getText().toString(), -1);
            }
        });

        mSearchFwd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mController.search(mSearchText.getText().toString(), 1);
            }
        });

        // editModeOff only restores the bars and selection, so the gesture type is set back to
        // VIEW here.
        mEditCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editModeOff();
                mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
            }
        });

        mEditNoteButton.setOnClickListener(mEditButtonClickHandler);
        mEditInkButton.setOnClickListener(mEditButtonClickHandler);
        mEditEraserButton.setOnClickListener(mEditButtonClickHandler);
        mEditTransformButton.setOnClickListener(mEditButtonClickHandler);
        mEditTextButton.setOnClickListener(mEditButtonClickHandler);
        // The tag holds the lock state as an Integer, 0 unlocked and 1 locked; equals(0) compares
        // against a boxed 0. Example: first tap sees 0, stores 1, shows the lock-on icon and locks
        // rotation; the next tap reverses all three.
        mRotateButton.setTag(0);
        mRotateButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mRotateButton.getTag().equals(0)) {
                    mRotateButton.setTag(1);
                    iv_lock.setImageResource(R.drawable.btn_rotate_lock_on);
                    PlugPDFUtility.setRotationLock(mAct, true);
                } else {
                    mRotateButton.setTag(0);
                    iv_lock.setImageResource(R.drawable.btn_rotate_on);
                    PlugPDFUtility.setRotationLock(mAct, false);
                }
            }
        });
        // PageDisplay
        mPageDisplayModeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the display-mode panel anchored at the tapped button; the mode setters
                // below are what change the controller.
                mControlPanel.show(SimpleReaderControlPanel.PanelType.DISPLAYMODE, v);
            }
        });
        mBrightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brightness uses the same panel, chosen by panel type and anchored at the tapped
                // button.
                mControlPanel.show(SimpleReaderControlPanel.PanelType.BRIGHTNESS, v);
            }
        });
        // Add listener for the cancel button.

        bt_cancel.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Only an edited document prompts. Save goes through saveDoc(), which finishes the
                // activity itself. Discard releases the controller before finishing. Once released
                // (a second tap while the activity finishes) there is no document, as in saveDoc().
                if (mController.getDocument() != null && mController.getDocument().wasEdited()) {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(mAct)
                            .content(R.string.dialog_ask_content)
                            .positiveText(R.string.dialog_ask_bt_save)
                            .negativeText(R.string.dialog_ask_bt_cancel);
                    // The dialog's own action buttons get click listeners, so dismissing and the
                    // follow-up step run in the order written.
                    final MaterialDialog dialog_cancel = builder.build();

                    dialog_cancel.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_cancel.dismiss();
                            saveDoc();
                        }
                    });

                    dialog_cancel.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_cancel.dismiss();
                            // Discarding releases the controller without saving and closes the
                            // activity.
                            mController.clear();
                            mAct.finish();
                        }
                    });

                    // Touching outside cannot dismiss the prompt, so the user must pick save or
                    // discard.
                    dialog_cancel.setCanceledOnTouchOutside(false);
                    dialog_cancel.show();
                } else {
                    mController.clear();
                    mAct.finish();
                }
            }
        });
        bt_save.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                saveDoc();
            }
        });
    }

    /**
     * Requests an ad when none was ever requested or the last request was more than 60000 ms ago,
     * then saves in the background and closes. Example: last request 90000 ms ago gives 90000 >
     * 60000, so an ad loads; 30000 ms ago skips it. The timestamp marks the request, not the
     * display.
     */
    public void saveDoc() {
        long oldTime = sharedPreferences.getLong("time_ads", 0);
        long currentTime = System.currentTimeMillis();
        // && binds tighter than ||, so this reads oldTime == 0 || (elapsed > 60000 && oldTime >
        // 0).
        if (oldTime == 0 || currentTime - oldTime > 1 * 60 * 1000 && oldTime > 0) {
            loadInterstitialAd();
            editor.putLong("time_ads", System.currentTimeMillis());
            editor.apply();
        }
        // The instance initializer builds the dialog when the task is created on the calling
        // thread, before onPreExecute shows it.
        new AsyncTask<Void, Void, Void>() {
            MaterialDialog.Builder builder;
            MaterialDialog dialog_save;

            {
                builder = new MaterialDialog.Builder(mAct)
                        .content(R.string.dialog_save_content)
                        .progress(true, 0);
                dialog_save = builder.build();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The progress dialog cannot be closed by an outside touch while the file is
                // written.
                dialog_save.setCanceledOnTouchOutside(false);
                dialog_save.show();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // The save runs off the UI thread. The null check lets the activity still close
                // when no document is open.
                if (mController.getDocument() != null)
                    mController.getDocument().saveFile();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Order matters, after the save: refresh, release the controller, dismiss the
                // dialog, then finish. Finishing before the dismiss would close the activity while its dialog
                // is still attached.
                mController.refreshLayout();
                mController.clear();
                dialog_save.dismiss();
                mAct.finish();
            }
        }.execute();
    }


    public void refreshLayout() {
        // Delegates to the panel, which init creates; calling it earlier has no panel to refresh.
        mControlPanel.refreshLayout();
    }

    /**
     * Steps relative to the current child, so each switch on must be matched by one switch off or
     * the bars drift.
     */
    private void setSearchMode(boolean searchMode) {
        if (searchMode) {
            mTopBarSwitcher.showNext();
        } else {
            mTopBarSwitcher.showPrevious();
        }
    }

    void searchModeOn() {
        mTopBarIsSearch = true;
        // Focus goes to the field before showKeyboard because the soft input is requested for that
        // view.
        mSearchText.requestFocus();
        showKeyboard();
        setSearchMode(true);
    }

    void searchModeOff() {
        mTopBarIsSearch = false;
        hideKeyboard();
        setSearchMode(false);
        // Leaving search clears the controller's results as well as hiding the bar.
        mController.resetSearchInfo();
    }

    void showKeyboard() {
        // getSystemService can return null, so the keyboard calls are guarded.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(mSearchText, 0);
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
    }

    /**
     * Edit mode moves two children so it lands past the search bar; turning it off must also step
     * back twice.
     */
    private void setEditMode(boolean editMode) {
        if (editMode) {
            mTopBarSwitcher.showNext();
            mTopBarSwitcher.showNext();
        } else {
            mTopBarSwitcher.showPrevious();
            mTopBarSwitcher.showPrevious();
        }
    }

    void editModeOn() {

        setEditMode(true);
    }

    /**
     * Clears every tool selection and shows the page control again, since the active tool hid it;
     * the annotation tool itself is not reset here.
     */
    void editModeOff() {
        mEditNoteButton.setSelected(false);
        mEditInkButton.setSelected(false);
        mEditEraserButton.setSelected(false);
        mEditTransformButton.setSelected(false);
        mEditTextButton.setSelected(false);
        mPageControlView.setVisibility(VISIBLE);
        setEditMode(false);

    }

    /**
     * true only attaches the click listener and leaves visibility unchanged, so a button already
     * set GONE stays GONE; false hides it.
     */
    public void showEditButton(boolean showIt) {
        if (showIt) {
            mEditButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    editModeOn();
                }
            });
        } else
            mEditButton.setVisibility(GONE);


    }

    /**
     * Same pattern as showEditButton: true attaches the outline panel listener, false hides the
     * button.
     */
    void showOutlineButton(boolean showIt) {
        if (showIt) {
            mOutlineButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mControlPanel.show(SimpleReaderControlPanel.PanelType.OUTLINE, v);
                }
            });
        } else {
            mOutlineButton.setVisibility(GONE);
        }
    }

    /**
     * Only true flags are written; keys left out read back as false in restoreState.
     */
    public void saveState(Bundle savedState) {

        if (!mButtonsVisible)
            savedState.putBoolean("ButtonsHidden", true);
        if (mTopBarIsSearch)
            savedState.putBoolean("SearchMode", true);
    }

    /**
     * A null bundle or missing key leaves the normal bar; only search mode is restored.
     */
    public void restoreState(Bundle savedState) {
        boolean mode = savedState != null && savedState.getBoolean("SearchMode", false);
        if (mode)
            searchModeOn();
    }

    public void setHorizontalMode() {
        // Each setter pairs a toolbar icon with a controller mode; the bilateral modes share one
        // icon, and vertical and continuous share another.
        iv_rc_display.setImageResource(R.drawable.btn_view01_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);
    }

    public void setBilateralVerticalMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view02_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.BILATERAL_VERTICAL);
    }

    public void setBilateralHorizontalMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view02_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL);
    }

    public void setBilateralRealisticMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view02_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.BILATERAL_REALISTIC);
    }

    public void setVerticalMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view03_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.VERTICAL);
    }

    public void setContinuosMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view03_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.CONTINUOS);
    }

    public void setThumbnailMode() {
        iv_rc_display.setImageResource(R.drawable.btn_view04_on);
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.THUMBNAIL);
    }

    public void setRealisticMode() {
        // Unlike the other setters it leaves the display icon as it was.
        mController.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.REALISTIC);
    }

    private void enableAnnotButton(View button, boolean isEnable) {
        if (isEnable) {
            button.setVisibility(VISIBLE);
        } else {
            button.setVisibility(GONE);
        }
    }

    /**
     * feature is a colon-separated list such as "INK:NOTE"; unknown tokens are ignored and LINK is
     * matched but changes nothing. Example: "INK:NOTE" with false hides both buttons, and then the
     * eraser, since nothing is left for it to erase.
     */
    public void enableAnnotFeature(String feature, boolean isEnable) {
        final String[] featureType = feature.split(":");
        for (String type : featureType) {
            if (type.equals("INK")) {
                enableAnnotButton(mEditInkButton, isEnable);
            } else if (type.equals("NOTE")) {
                enableAnnotButton(mEditNoteButton, isEnable);
            } else if (type.equals("LINK")) {
            }
        }
        // The eraser follows the other two: it is shown when ink or note is visible and hidden
        // when both are gone.
        if (mEditInkButton.getVisibility() == VISIBLE || mEditNoteButton.getVisibility() == VISIBLE) {
            enableAnnotButton(mEditEraserButton, true);
        } else {
            enableAnnotButton(mEditEraserButton, false);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel lays itself out again after rotation or another configuration change.
        mControlPanel.refreshLayout();
    }

    /**
     * Each branch clears the other tools, toggles its own button, then either enters EDIT with
     * that tool (hiding the page control) or returns to VIEW with tool NONE (showing it). The
     * transform branch leaves the page control visible when selected.
     */
    private class EditButtonClickHandler implements OnClickListener {
        public void onClick(View v) {
            try {
                if (v.getId() == mEditInkButton.getId()) {
                    mEditEraserButton.setSelected(false);
                    mEditTransformButton.setSelected(false);
                    mEditNoteButton.setSelected(false);
                    mEditTextButton.setSelected(false);
                    mEditInkButton.setSelected(!mEditInkButton.isSelected());
                    if (mEditInkButton.isSelected()) {
                        mPageControlView.setVisibility(GONE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.INK);
                        // Posting runs the panel call after this click has been handled, once the
                        // selection and tool are already applied.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mControlPanel.show(SimpleReaderControlPanel.PanelType.PEN, mEditInkButton);
                            }
                        });
                    } else {
                        mPageControlView.setVisibility(VISIBLE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NONE);
                    }
                } else if (v.getId() == mEditEraserButton.getId()) {
                    mEditInkButton.setSelected(false);
                    mEditNoteButton.setSelected(false);
                    mEditTextButton.setSelected(false);
                    mEditTransformButton.setSelected(false);
                    mEditEraserButton.setSelected(!mEditEraserButton.isSelected());
                    if (mEditEraserButton.isSelected()) {
                        mPageControlView.setVisibility(GONE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.ERASER);
                    } else {
                        mPageControlView.setVisibility(VISIBLE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NONE);
                    }
                } else if (v.getId() == mEditNoteButton.getId()) {
                    mEditInkButton.setSelected(false);
                    mEditEraserButton.setSelected(false);
                    mEditTransformButton.setSelected(false);
                    mEditTextButton.setSelected(false);
                    mEditNoteButton.setSelected(!mEditNoteButton.isSelected());
                    if (mEditNoteButton.isSelected()) {
                        mPageControlView.setVisibility(GONE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NOTE);
                    } else {
                        mPageControlView.setVisibility(VISIBLE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NONE);
                    }
                } else if (v.getId() == mEditTransformButton.getId()) {
                    mEditInkButton.setSelected(false);
                    mEditEraserButton.setSelected(false);
                    mEditTextButton.setSelected(false);
                    mEditNoteButton.setSelected(false);
                    // The transform and text branches also clear the edit cancel button's selected
                    // state, which the other branches leave alone.
                    mEditCancelButton.setSelected(false);
                    mEditTransformButton.setSelected(!mEditTransformButton.isSelected());
                    if (mEditTransformButton.isSelected()) {
                        mController.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.TRANSFORM);
                    } else {
                        mPageControlView.setVisibility(VISIBLE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NONE);
                    }
                } else if (v.getId() == mEditTextButton.getId()) {
                    // The warning is checked on every text tap, before the toggle; the dialog
                    // itself decides from the preference whether to appear.
                    showDialogWarning();
                    mEditInkButton.setSelected(false);
                    mEditEraserButton.setSelected(false);
                    mEditTransformButton.setSelected(false);
                    mEditNoteButton.setSelected(false);
                    mEditCancelButton.setSelected(false);
                    mEditTextButton.setSelected(!mEditTextButton.isSelected());
                    if (mEditTextButton.isSelected()) {
                        mPageControlView.setVisibility(GONE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.EDIT);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.FREE_TEXT);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mControlPanel.show(SimpleReaderControlPanel.PanelType.TEXT, mEditTextButton);
                            }
                        });
                    } else {
                        mPageControlView.setVisibility(VISIBLE);
                        mController.changeGestureType(BaseGestureProcessor.GestureType.VIEW);
                        mController.setAnnotationTool(BaseAnnotTool.AnnotToolType.NONE);
                    }
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, so a failing step leaves selection and
                // gesture state as far as they got.
                e.printStackTrace();
            }


        }
    }

    /**
     * Shown until the user ticks the box: OK stores the checkbox state, so an unticked OK saves
     * false and the warning returns next time. setCancelable(false) leaves OK as the only way to
     * close it.
     */
    private void showDialogWarning() {
        boolean isShow = sharedPreferences.getBoolean("warning", false);
        if (!isShow) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
            builder.setCancelable(false);
            View view = mAct.getLayoutInflater().inflate(R.layout.dialog_warning, null, false);
            builder.setView(view);
            AlertDialog dialog = builder.create();
            Button btnOK = (Button) view.findViewById(R.id.btnOK);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbAsk);
            btnOK.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editor.putBoolean("warning", checkBox.isChecked());
                    editor.apply();
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
