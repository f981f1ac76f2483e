/*
 * Shows full-screen translucent hint dialogs, each built the same way: inflate a hint layout,
 * apply a FontUtils font to its text, make one tappable view close the dialog and call the
 * caller's HintDialogHandler, and log a named metric event when the dialog goes away. Every call
 * creates and shows a new Dialog on the given context and returns at once. No state is kept
 * between calls, so showing a hint while another is open opens a second dialog.
 */
package ru.daldeno.hint;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.daldeno.R;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.FontUtils;

public class HintMaster {
    /**
     * Callback for the caller; the show methods call onOkay after the hint is tapped away, passing
     * the tapped view's context rather than the one given to the show method.
     */
    public interface HintDialogHandler {
        void onOkay(Context context);

        void onCancel(Context context);
    }

    /**
     * Map hint: a tap on viewBackground closes it; with a null handler the tap only closes the
     * dialog.
     */
    public static void showMapHint(final Context context, final HintDialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Theme_Translucent_NoTitleBar gives a window with no title and a see-through background,
        // so the screen beneath stays visible around the hint layout.
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.hint_map, null);

        TextView mTextHintCamera = (TextView) mView.findViewById(R.id.textHintCamera);
        TextView mTextHintWalk = (TextView) mView.findViewById(R.id.textHintWalk);

        FontUtils.setFont(mTextHintCamera, 0);
        FontUtils.setFont(mTextHintWalk, 0);

        View mViewBackground = mView.findViewById(R.id.viewBackground);
        mViewBackground.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismiss first, then notify, so a handler that opens the next screen or hint does
                // so with this dialog already closing.
                mDialog.dismiss();
                if (handler != null)
                    handler.onOkay(v.getContext());
            }
        });

        mDialog.setContentView(mView);
        // Runs on every dismissal, so the metric is also sent when the dialog is cancelled with
        // Back; the handler runs only after a tap.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.sendMetricaEvent("map hint closed");
            }
        });
        mDialog.show();
    }

    /**
     * Walk hint: here the whole root layout is the tap target, not just a background view.
     */
    public static void showWalkHint(final Context context, final HintDialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.hint_walk, null);

        TextView mTextHintWalk = (TextView) mView.findViewById(R.id.textHintWalk);
        FontUtils.setFont(mTextHintWalk, 0);

        RelativeLayout mLayoutRoot = (RelativeLayout) mView.findViewById(R.id.layoutRoot);
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                if (handler != null)
                    handler.onOkay(v.getContext());
            }
        });

        mDialog.setContentView(mView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.sendMetricaEvent("generate walk hint closed");
            }
        });
        mDialog.show();
    }

    /**
     * offset becomes the pixel height of viewBackground, so the caller sets how tall that area is.
     */
    public static void showPostHint(Context context, int offset, final HintDialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.hint_post, null);

        TextView mTextPostHint = (TextView) mView.findViewById(R.id.textHintPost);
        FontUtils.setFont(mTextPostHint, 0);

        View mViewBackground = mView.findViewById(R.id.viewBackground);
        ViewGroup.LayoutParams mParams = mViewBackground.getLayoutParams();
        // LayoutParams height is in pixels, and -1 and -2 mean MATCH_PARENT and WRAP_CONTENT;
        // offset 240 makes viewBackground 240 px tall. setLayoutParams then requests a new layout.
        mParams.height = offset;
        mViewBackground.setLayoutParams(mParams);

        RelativeLayout mLayoutRoot = (RelativeLayout) mView.findViewById(R.id.layoutRoot);
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                if (handler != null)
                    handler.onOkay(v.getContext());
            }
        });

        mDialog.setContentView(mView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.sendMetricaEvent("post hint closed");
            }
        });
        mDialog.show();
    }

    /**
     * Quiz hint, built like the walk hint but with the hint_quiz layout and its own metric name.
     */
    public static void showQuizHint(final Context context, final HintDialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.hint_quiz, null);

        TextView mTextPostHint = (TextView) mView.findViewById(R.id.textHintQuiz);
        FontUtils.setFont(mTextPostHint, 0);

        RelativeLayout mLayoutRoot = (RelativeLayout) mView.findViewById(R.id.layoutRoot);
        mLayoutRoot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                if (handler != null)
                    handler.onOkay(v.getContext());
            }
        });

        mDialog.setContentView(mView);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AppUtils.sendMetricaEvent("quiz hint closed");
            }
        });
        mDialog.show();
    }
}
