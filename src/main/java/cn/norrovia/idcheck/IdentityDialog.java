/*
 * Builds the real-name entry dialog on top of BaseDialog, reading ageLevel, hideIdReason and
 * maxAttempts from the manager's config when it is created. createView inflates the layout and
 * pre-fills the name and number fields from a saved identity or from typing history. It saves
 * every keystroke back to preferences and wires the clear, submit, close, rule and question
 * controls. It also shows an age badge and returns the view set to GONE. A separate view can be
 * embedded in the container with attachView, before or after createView; detachView takes it out
 * again, and a configuration change re-adds it while showing. Submit and close outcomes go to an
 * optional IdentityCallback.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norrovia.idcheck.ui.BaseDialog;
import cn.norrovia.idcheck.utils.PreferenceStore;
import cn.norrovia.idcheck.utils.ResUtils;

public class IdentityDialog extends BaseDialog {

    private static final String LAYOUT = "ul_identity_check_dialog_layout";
    private static final String CONTAINER_ID = "ul_identity_check_activity_container";
    private View dialogView;
    private FrameLayout container;
    private int ageLevel;
    private boolean hideIdReason;
    /**
     * Only set from the config in the constructor; the close button checks whether it is above 1.
     */
    private int attempts;
    private IdentityCallback callback;

    /**
     * With no config, ageLevel and attempts stay 0 and hideIdReason false, so no badge is shown
     * and close reports false.
     */
    public IdentityDialog(Activity activity) {
        super(activity, LAYOUT);
        DialogConfig config = IdentityCheckManager.getInstance().getConfig();
        if (config != null) {
            this.ageLevel = config.getAgeLevel();
            this.hideIdReason = config.isHideIdReason();
            this.attempts = config.getMaxAttempts();
        }
    }

    public IdentityDialog(Activity activity, IdentityCallback callback) {
        this(activity);
        this.callback = callback;
    }

    /**
     * Both notify helpers do nothing when no callback was given.
     */
    private void notifyResult(boolean result) {
        if (this.callback != null) {
            this.callback.onResult(result);
        }
    }

    private void notifySubmit(String name, String number) {
        if (this.callback != null) {
            this.callback.onSubmit(name, number);
        }
    }

    @Override
    public View createView() {
        View view = super.createView();
        if (hideIdReason) {
            view.findViewById(ResUtils.getViewId(getActivity(), "ul_identity_check_id_collection_reason_id"))
                    .setVisibility(View.GONE);
        }
        // The container is kept so attachView can add an embedded view after creation.
        container = view.findViewById(ResUtils.getViewId(getActivity(), CONTAINER_ID));
        // A view handed to attachView before createView is added here. The parent check matters
        // because Android's addView throws IllegalStateException for a view that already has a
        // parent.
        if (dialogView != null && dialogView.getParent() == null) {
            container.addView(dialogView);
        }
        final EditText etName = (EditText) view.findViewById(ResUtils.getViewId(getActivity(), "ul_et_identity_name"));
        final EditText etNumber = (EditText) view.findViewById(ResUtils.getViewId(getActivity(), "ul_et_identity_number"));
        final ImageButton btnNameClean = (ImageButton) view.findViewById(ResUtils.getViewId(getActivity(), "ul_et_identity_name_clear"));
        final ImageButton btnNumberClean = (ImageButton) view.findViewById(ResUtils.getViewId(getActivity(), "ul_et_identity_number_clear"));
        btnNameClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        btnNumberClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etNumber.setText("");
            }
        });
        // A saved identity wins if either its name or its number is non-empty, and then both
        // fields come from it. For example, a saved empty name with a saved number overrides a
        // history name with "". Otherwise the typing history is used, defaulting to "".
        IdentityCheckManager.IdentityInfo userInfo = IdentityChecker.loadIdentityInfo(getActivity());
        String name = PreferenceStore.getInstance().getString(getActivity(), "identityInputHistory", "name", "");
        String identityNumber = PreferenceStore.getInstance().getString(getActivity(), "identityInputHistory", "identityNumber", "");
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getName()) || !TextUtils.isEmpty(userInfo.getIdentityNumber())) {
                name = userInfo.getName();
                identityNumber = userInfo.getIdentityNumber();
            }
        }

        // The text is set before the watchers are added, so pre-filling does not write back to
        // preferences.
        etName.setText(name);
        etNumber.setText(identityNumber);
        // INVISIBLE keeps the clear button's layout space, unlike GONE.
        if (TextUtils.isEmpty(name)) {
            btnNameClean.setVisibility(View.INVISIBLE);
        } else {
            btnNameClean.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(identityNumber)) {
            btnNumberClean.setVisibility(View.INVISIBLE);
        } else {
            btnNumberClean.setVisibility(View.VISIBLE);
        }
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 将输入的内容，保存在设备
                String etNameTxt = s.toString();
                if (TextUtils.isEmpty(etNameTxt)) {
                    btnNameClean.setVisibility(View.INVISIBLE);
                } else {
                    btnNameClean.setVisibility(View.VISIBLE);
                }
                // Each change is saved at once, so the history holds the latest text even if the
                // dialog closes without submitting.
                PreferenceStore.getInstance().putString(getActivity(), "identityInputHistory", "name", etNameTxt);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String etNumberTxt = s.toString();
                if (TextUtils.isEmpty(etNumberTxt)) {
                    btnNumberClean.setVisibility(View.INVISIBLE);
                } else {
                    btnNumberClean.setVisibility(View.VISIBLE);
                }
                // 将输入的内容，保存在设备
                PreferenceStore.getInstance().putString(getActivity(), "identityInputHistory", "identityNumber", etNumberTxt);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        ((Button) view.findViewById(ResUtils.getViewId(getActivity(), "ul_btn_identity_check_submit")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads both values from the dialog view through IdentityChecker and
                        // passes them on unvalidated.
                        String name = IdentityChecker.readIdentityName(getActivity(), view);
                        String number = IdentityChecker.readIdentityNumber(getActivity(), view);
                        notifySubmit(name, number);
                    }
                });

        ((ImageButton) view.findViewById(ResUtils.getViewId(getActivity(), "ul_btn_identity_check_close")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the default of 3 attempts, close reports true and calls
                        // IdentityChecker.exitApp. With 1 or less, it only reports false.
                        if (attempts > 1) {
                            notifyResult(true);
                            IdentityChecker.exitApp();
                        } else {
                            notifyResult(false);
                        }
                    }
                });
        TextView btnClick = (TextView) view.findViewById(ResUtils.getViewId(getActivity(), "ul_btn_identity_check_anti_addiction_rule_click"));
        btnClick.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is detached before the manager is asked to apply the play state. The
                // question link does the same but calls the deferred variant.
                IdentityDialog.this.detachView();
                IdentityCheckManager.getInstance().applyPlayStateOnUi(getActivity(), true);
            }
        });
        TextView btnQuestion = (TextView) view.findViewById(ResUtils.getViewId(getActivity(), "ul_btn_identity_check_anti_addiction_question_click"));
        btnQuestion.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        btnQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentityDialog.this.detachView();
                IdentityCheckManager.getInstance().applyPlayStateOnUiDeferred(getActivity(), true);
            }
        });
        // Only these three levels show the badge; any other value leaves the image view as the
        // layout defines it.
        if (ageLevel == 8 || ageLevel == 12 || ageLevel == 16) {
            ImageView ivAgeLevelNotice = view.findViewById(ResUtils.getViewId(getActivity(), "ul_iv_age_level_notice"));
            ivAgeLevelNotice.setVisibility(View.VISIBLE);
            switch (ageLevel) {
                case 8:
                    ivAgeLevelNotice.setBackgroundResource(
                            ResUtils.getDrawableId(getActivity(), "ul_identity_check_game_age_level_8"));
                    break;
                case 12:
                    ivAgeLevelNotice.setBackgroundResource(
                            ResUtils.getDrawableId(getActivity(), "ul_identity_check_game_age_level_12"));
                    break;
                case 16:
                    ivAgeLevelNotice.setBackgroundResource(
                            ResUtils.getDrawableId(getActivity(), "ul_identity_check_game_age_level_16"));
                    break;
                default:
                    ivAgeLevelNotice.setVisibility(View.INVISIBLE);
                    break;
            }
        }
        // The view is returned with visibility GONE; nothing in this class makes it visible again.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * After the base detach, the embedded view is also pulled from its parent so that a later
     * attachView or createView can add it again.
     */
    @Override
    public void detachView() {
        super.detachView();
        if (dialogView != null) {
            ViewParent parent = dialogView.getParent();
            if (parent != null) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeView(dialogView);
            }
        }
    }

    /**
     * While showing, the stored embedded view is re-added after the base class handles the change;
     * attachView skips it if it still has a parent.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (showing) {
            attachView(dialogView);
        }
    }

    /**
     * The view is stored even when no container exists yet, so createView can add it later.
     */
    public void attachView(View view) {
        this.dialogView = view;
        if (container != null) {
            if (dialogView != null && dialogView.getParent() == null) {
                container.addView(dialogView);
            }
        }
    }

    /**
     * onResult is sent by the close button and onSubmit by the submit button.
     */
    public interface IdentityCallback {

        void onResult(boolean isCancel);

        void onSubmit(String name, String identityNumber);
    }
}
