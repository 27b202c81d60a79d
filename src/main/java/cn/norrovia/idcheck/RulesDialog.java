/*
 * Shows the anti-addiction rules dialog on top of BaseDialog. The constructor copies hideIdReason
 * and showRecharge from the manager's config. createView uses those flags to hide the ID-reason
 * view and the recharge text. The confirm button removes the dialog view from its parent and then
 * calls the optional DismissListener.
 */
package cn.norrovia.idcheck;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.norrovia.idcheck.ui.BaseDialog;
import cn.norrovia.idcheck.utils.ResUtils;

public class RulesDialog extends BaseDialog {

    private static final String LAYOUT = "ul_identity_check_anti_addiction_rules_layout";
    private DismissListener dismissListener;
    private boolean hideIdReason;
    private boolean showRecharge;

    public RulesDialog(Activity activity) {
        super(activity, LAYOUT);
        DialogConfig config = IdentityCheckManager.getInstance().getConfig();
        // With no config, hideIdReason stays false, so the reason view is shown.
        if (config != null) {
            this.hideIdReason = config.isHideIdReason();
            // With no config the recharge text is hidden.
            this.showRecharge = config.isShowRecharge();
        }
    }

    public RulesDialog(Activity activity, DismissListener dismissListener) {
        this(activity);
        this.dismissListener = dismissListener;
    }

    private void notifyDismiss() {
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public View createView() {
        final View view = super.createView();
        if (hideIdReason) {
            view.findViewById(ResUtils.getViewId(getActivity(), "ul_identity_check_id_collection_reason_id"))
                    .setVisibility(View.GONE);
        }
        if (!showRecharge) {
            TextView rechargeTv = view.findViewById(ResUtils.getViewId(getActivity(), "ul_identity_check_anti_addiction_rules_dialog_recharge_text"));
            rechargeTv.setVisibility(View.GONE);
        }
        ((Button) view.findViewById(ResUtils.getViewId(getActivity(), "ul_identity_check_anti_addiction_rules_dialog_confirm")))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the view directly rather than through detachView. The
                        // null-parent check lets a repeated tap skip the removal and just notify
                        // again.
                        ViewGroup parent = (ViewGroup) view.getParent();
                        if (parent != null) {
                            parent.removeView(view);
                        }
                        // Called after removal, so the listener runs with the dialog already off
                        // screen.
                        notifyDismiss();
                    }
                });
        return view;
    }

    public interface DismissListener {

        void onDismiss();
    }
}
