/*
 * Builds and shows the app's modal dialogs. Each static method inflates its own layout into a new
 * translucent, title-less Dialog, sets fonts through FontUtils and wires its buttons. Results go
 * back through an optional DialogHandler: buttons that accept call onOkay, while backing-out
 * buttons and the lone button of most one-button dialogs call onCancel, and a null handler is
 * skipped. Some dialogs chain: email entry opens email code confirmation, and password reset opens
 * the new-password dialog, each passing the same handler on. Server calls run in
 * ViewBlockingApiTask subclasses that branch on response.status.success, and the filter and
 * language dialogs save their choices to SharedPreferences.
 */
package ru.daldeno.dialog;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.CheckBox;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.IOException;

import ru.daldeno.DataProvider;
import ru.daldeno.R;
import ru.daldeno.api.Api;
import ru.daldeno.proto.ConfirmationResponse;
import ru.daldeno.proto.PasswordChangeResponse;
import ru.daldeno.proto.PasswordResetResponse;
import ru.daldeno.proto.entities.Quest;
import ru.daldeno.proto.entities.Walk;
import ru.daldeno.tasks.ViewBlockingApiTask;
import ru.daldeno.util.AppUtils;
import ru.daldeno.util.CheckBoxWrapper;
import ru.daldeno.util.FontUtils;
import ru.daldeno.util.GeoUtils;
import ru.daldeno.util.UserCredentials;

/**
 * Статические методы для показа диалогов приложения.
 */
public class DialogsMaster {

    /**
     * Holds the text taken from the username dialog. The DialogHandler callbacks carry no value,
     * so a caller reads the entered name here after onOkay. It is overwritten on every positive
     * click, including clicks that leave it empty and keep the dialog open.
     */
    public static String username;
    /**
     * Callback pair shared by every dialog in this class; each receives a Context, in some places
     * the clicked view's and in others the one the dialog was built with. Callers may pass null,
     * and every call site checks for it before invoking.
     */
    public interface DialogHandler {
        void onCancel(Context context);
        void onOkay(Context context);
    }

    public interface ProgressDialogHandler {

    }

    /**
     * Asks for a new username; the dialog closes and onOkay fires only when the field is
     * non-empty, and the result is left in the static username field rather than passed to the
     * handler.
     */
    public static void showUsernameEditDialog(final Context context, final DialogHandler handler) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Theme_Translucent_NoTitleBar gives a full-window dialog with no title bar and a
        // see-through background, so the inflated layout supplies the whole visible frame; every
        // dialog here uses it.
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        // Inflating with a null root drops any layout params declared on the layout's root
        // element; setContentView later attaches the view to the dialog.
        View mView = inflater.inflate(R.layout.dialog_new_username, null);

        final EditText mEditUsername = (EditText) mView.findViewById(R.id.editUsername);
        FontUtils.setFont(mEditUsername, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the handler runs, so a handler that opens another
                // dialog does not stack it under this one.
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the emptiness check, so a rejected empty attempt still sets
                // username to "" until the next successful entry.
                username = mEditUsername.getText().toString();
                // TextUtils.isEmpty treats "" as empty, but a name made only of spaces passes and
                // is accepted as is.
                if (!TextUtils.isEmpty(username)) {
                    mDialog.dismiss();
                    if (handler != null) {
                        handler.onOkay(v.getContext());
                    }
                } else {
                    // Empty input shows a long toast and leaves the dialog open so the user can
                    // retry; the handler is not called.
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.txt_toast_empty_username), Toast.LENGTH_LONG).show();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }


    /**
     * First step of email registration: it checks the address format locally, then sends the email
     * and password to the server. On success it opens the code confirmation dialog.
     */
    public static void showEmailEnterDialog(final Context context, final DialogHandler handler) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.dialog_new_email, null);

        final EditText mEditEmail = (EditText) mView.findViewById(R.id.editEmail);
        final EditText mEditPassword = (EditText) mView.findViewById(R.id.editPassword);

        FontUtils.setFont(mEditPassword, 2);
        FontUtils.setFont(mEditEmail, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);


        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are read in the click handler and captured as finals so the
                // anonymous task below can use them.
                final String email = mEditEmail.getText().toString();
                final String password = mEditPassword.getText().toString();
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(context, context.getResources()
                            .getString(R.string.txt_toast_wrong_email), Toast.LENGTH_LONG).show();
                } else {
                    // The second constructor argument is null here, while the confirmation dialog
                    // passes the clicked view.
                    new ViewBlockingApiTask<ConfirmationResponse>(context, null) {

                        @Override
                        protected ConfirmationResponse call() throws IOException {
                            return Api.requestConfirmEmailPassword(email, password);
                        }

                        @Override
                        protected void onOkay(ConfirmationResponse response) {
                            // On success the handler gets onOkay at this step, and because the
                            // same handler is passed to the confirmation dialog, it is called
                            // again when the code is accepted.
                            if (response.status.success) {
                                mDialog.dismiss();
                                if (handler != null) {
                                    handler.onOkay(context);
                                }
                                // The entered email is forwarded so the confirmation request can
                                // pair it with the code the user types next.
                                showEmailConfirmationDialog(context, email, handler);
                            }
                            else {
                                // On a failed status this dialog stays open with the entered
                                // values, so the user can correct them and tap again; showError
                                // comes from the task class.
                                showError(response.status.message);
                            }
                        }
                    }.execute();
                }

            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }


    /**
     * Second step of email registration: it sends the code the user typed, together with the email
     * from the first step, and closes only on a successful status. A failed code leaves it open
     * for another try.
     */
    public static void showEmailConfirmationDialog(final Context context, final String email, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.dialog_confirm_email_on_registration, null);

        final EditText mEditCode = (EditText) mView.findViewById(R.id.editCode);
        FontUtils.setFont(mEditCode, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);


        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is handed to the task here, unlike the other requests in this
                // class, which pass null.
                new ViewBlockingApiTask<ConfirmationResponse>(context, v) {

                    // Field initializer of the anonymous task: the code is read from the EditText
                    // when the task object is built during the click, before execute() and call()
                    // run, so later edits do not affect this request.
                    final String code = mEditCode.getText().toString();
                    @Override
                    protected ConfirmationResponse call() throws IOException {
                        return Api.requestConfirmEmailCode(email, code);
                    }

                    @Override
                    protected void onOkay(ConfirmationResponse response) {
                        // The handler is called before the dialog is dismissed here, the reverse
                        // of the email entry step.
                        if (response.status.success) {
                            if (handler != null) {
                                handler.onOkay(context);
                            }
                            mDialog.dismiss();
                        }
                        else {
                            // A rejected code keeps the dialog open and shows the server's
                            // message.
                            showError(response.status.message);
                        }
                    }
                }.execute();

            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Starts password recovery: it validates the email locally, asks the server to reset it, and
     * on success replaces itself with the new-password dialog. The handler is called only from the
     * negative button here; the success path defers it to the next dialog.
     */
    public static void showResetPasswordDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.dialog_recover_password, null);

        final EditText mEditEmail = (EditText) mView.findViewById(R.id.editEmail);
        FontUtils.setFont(mEditEmail, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);


        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEditEmail.getText().toString();
                if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    // This toast is built on the dialog's context, while the email entry dialog
                    // uses the outer context for the same message.
                    Toast.makeText(mDialog.getContext(), context.getResources()
                            .getString(R.string.txt_toast_wrong_email), Toast.LENGTH_LONG).show();
                } else {
                    new ViewBlockingApiTask<PasswordResetResponse>(context, null) {

                        @Override
                        protected PasswordResetResponse call() throws IOException {
                            // Only the email is sent; the code that the next dialog asks for is
                            // expected to reach the user outside the app.
                            return Api.resetPassword(email);
                        }

                        @Override
                        protected void onOkay(PasswordResetResponse response) {
                            if (response.status.success) {
                                mDialog.dismiss();
                                // The same handler is passed on, so the caller hears onOkay only
                                // after the new password is saved, or onCancel if that dialog is
                                // backed out.
                                showNewPasswordDialog(context, handler);
                            }
                            else {
                                showError(response.status.message);
                            }
                        }
                    }.execute();
                }

            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Completes recovery: it takes the code and a new password entered twice, sends code and
     * password to the server, and closes on success with a toast and onOkay.
     */
    public static void showNewPasswordDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        View mView = inflater.inflate(R.layout.dialog_reset_password, null);

        final EditText mEditCode = (EditText) mView.findViewById(R.id.editCode);
        final EditText mEditNewPassword = (EditText) mView.findViewById(R.id.editPassword);
        final EditText mEditNewPasswordConfirm = (EditText) mView.findViewById(R.id.editPasswordConfirmation);

        FontUtils.setFont(mEditCode, 2);
        FontUtils.setFont(mEditNewPassword, 2);
        FontUtils.setFont(mEditNewPasswordConfirm, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two password fields must be equal by String.equals, so "abc" and "abc "
                // differ; two empty fields are equal and go on to the request.
                if (mEditNewPassword.getText().toString().equals(mEditNewPasswordConfirm.getText().toString())) {
                    new ViewBlockingApiTask<ConfirmationResponse>(context, null) {

                        // These fields are read when the task is created during the click, so
                        // call() works with the values shown at that moment.
                        String code = mEditCode.getText().toString();
                        String password = mEditNewPassword.getText().toString();
                        String passwordConfirm = mEditNewPasswordConfirm.getText().toString();

                        @Override
                        protected ConfirmationResponse call() throws IOException {
                            // Only the code and the first password field are sent; the
                            // confirmation field has already served its purpose in the equality
                            // check above.
                            return Api.setPassword(code, password);
                        }

                        @Override
                        protected void onOkay(ConfirmationResponse response) {
                            if (response.status.success) {
                                // showMessage comes from the task class; the success toast is
                                // shown before the handler runs and before the dialog is
                                // dismissed.
                                showMessage(context.getResources().getString(R.string.txt_toast_password_saved));
                                if (handler != null) {
                                    handler.onOkay(context);
                                }
                                mDialog.dismiss();
                            }
                            else {
                                showError(response.status.message);
                            }
                        }
                    }.execute();

                } else {
                    // On a mismatch no request is made and the dialog stays open.
                    Toast.makeText(mDialog.getContext(),
                            context.getResources().getString(R.string.txt_toast_password_not_match), Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Changes the password of the signed-in user. It checks that the two new values match, sends
     * old and new passwords, and on success writes the new password into the stored
     * UserCredentials. The handler is notified only by the negative button; the success path shows
     * a toast and dismisses.
     */
    public static void showChangePasswordDialog (final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_change_password, null);

        final EditText mEditPasswordOld = (EditText) mView.findViewById(R.id.editPasswordOld);
        final EditText mEditNewPassword = (EditText) mView.findViewById(R.id.editPassword);
        final EditText mEditNewPasswordConfirm = (EditText) mView.findViewById(R.id.editPasswordConfirmation);

        FontUtils.setFont(mEditPasswordOld, 2);
        FontUtils.setFont(mEditNewPassword, 2);
        FontUtils.setFont(mEditNewPasswordConfirm, 2);

        final TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        

        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Read once per click and captured as finals for the task and for the credential
                // update after success.
                final String oldpassword = mEditPasswordOld.getText().toString();
                final String newpassword = mEditNewPassword.getText().toString();
                final String newpasswordconfirm = mEditNewPasswordConfirm.getText().toString();

                // TextUtils.equals compares the two strings by content, so a mismatch stops here
                // with a toast and makes no request.
                if (!TextUtils.equals(newpassword, newpasswordconfirm))
                {
                    Toast.makeText(mDialog.getContext(),
                            context.getResources().getString(R.string.txt_toast_password_not_match), Toast.LENGTH_LONG)
                            .show();
                }
                else
                {
                    new ViewBlockingApiTask<PasswordChangeResponse>(context, null) {

                        @Override
                        protected PasswordChangeResponse call() throws IOException {
                            return Api.setNewPassword(oldpassword, newpassword);
                        }

                        @Override
                        protected void onOkay(PasswordChangeResponse response) {
                            if (response.status.success) {
                                // The stored credentials are updated only after the server
                                // confirms the change, so a failed request leaves the saved
                                // password unchanged; mContext is a field of the task class.
                                UserCredentials uc = UserCredentials.load(mContext);
                                uc.setPassword(newpassword);
                                // save() persists the updated password so later loads of
                                // UserCredentials see the new value.
                                uc.save();
                                showMessage(context.getResources().getString(R.string.txt_toast_password_saved));
                                mDialog.dismiss();
                            }
                            else {
                                showError(response.status.message);
                            }
                        }
                    }.execute();
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }
    
    /**
     * Announces a finished quest with a message built from the quest's data; its only button
     * reports onCancel.
     */
    public static void showQuestCompletedDialog (final Context context, final DialogHandler handler, final Quest quest) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default_one_button, null);

        String message;
        // The gendered word is chosen from getIsWoman of the stored credentials and goes into the
        // default-quest message as its first argument.
        UserCredentials.load(context);
        String gender = UserCredentials.load(context).getIsWoman() ? context.getResources().getString(R.string.txt_dialog_woman)
                : context.getResources().getString(R.string.txt_dialog_man);
        // Only QUEST_TYPE_DEFAULT uses the level-aware text; every other type gets the shorter
        // text that takes only the bonus.
        if (quest.type == Quest.Type.QUEST_TYPE_DEFAULT) {
            message = context.getResources().getString(R.string.txt_dialog_complete_quest_with_level);
            // Arguments go in the order gender, level, bonus, so the format string's placeholders
            // must expect them in that order.
            message = String.format(message, gender, quest.level, quest.bonus);
        }
        else {
            message = context.getResources().getString(R.string.txt_dialog_complete_small_quest);
            // Only quest.bonus is supplied, so this string must have a single placeholder that
            // accepts the bonus.
            message = String.format(message, quest.bonus);

        }
        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        mTextMessage.setText(message);
        
        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_complete_quest));

        // In the one-button layout the sole button is textNegative, relabelled here, so closing
        // the dialog reaches the handler as onCancel.
        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_great));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Same one-button completion dialog as showQuestCompletedDialog, but always with the
     * mini-quest text, formatted with quest.bonus alone.
     */
    public static void showMiniQuestCompletedDialog (final Context context, final DialogHandler handler, final Quest quest) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default_one_button, null);

        String message = context.getResources().getString(R.string.txt_dialog_complete_mini_quest);
        UserCredentials.load(context);
        String gender = UserCredentials.load(context).getIsWoman() ? context.getResources().getString(R.string.txt_dialog_woman)
                : context.getResources().getString(R.string.txt_dialog_man);
        // Only the bonus is formatted into the text; the gender computed above is not passed to
        // this format call.
        message = String.format(message, quest.bonus);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_complete_quest));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_great));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }
    
    /**
     * Confirms leaving the tutorial: the negative button (continue tutorial) reports onCancel, and
     * the positive button (acknowledge and leave) reports onOkay.
     */
    public static void showCancelTutorialDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_discard_tasks);
        mTextMessage.setText(message);

        
        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_cancel_tutorial));
        FontUtils.setFont(mTextTitle, 1);
        

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_continue_tutorial));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuing the tutorial is the cancel path, so the handler must treat onCancel
                // as "stay in the tutorial".
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_yes_i_know));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acknowledging closes the dialog before onOkay, so the handler can move on at
                // once.
                mDialog.dismiss();
                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    

    }

    /**
     * Warns once about the price of a vote. It shows a two-button dialog until the user accepts it
     * once, and after that it calls onOkay directly without any UI.
     */
    public static void showVoteWarning (final Context context, final DialogHandler handler, long cost) {
        final SharedPreferences prefs = context.getSharedPreferences("main", Context.MODE_PRIVATE);
        // This flag is kept in the "main" preferences file, not in "DALDENO_PREFERENCES" like the
        // filters. A value of 0 or a missing key means the warning has not been accepted. A value
        // of 1 means it has, and every later call skips the dialog and goes straight to
        // handler.onOkay.
        if (prefs.getInt("user_warned_on_vote_cost", 0) == 0) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            View mView = inflater.inflate(R.layout.dialog_default, null);

            TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
            FontUtils.setFont(mTextMessage, 0);
            String message = context.getResources().getString(R.string.txt_dialog_vote_price_warning);
            // cost is formatted into the warning text; a long value needs an integer placeholder
            // such as %d in the resource string.
            message = String.format(message, cost);
            mTextMessage.setText(message);

            TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
            FontUtils.setFont(mTextTitle, 1);
            mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_karma_warning));

            TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
            FontUtils.setFont(mTextNegative, 1);
            mTextNegative.setAllCaps(true);
            mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_no_thx));
            mTextNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining does not touch the preference, so the warning appears again on the
                    // next vote.
                    mDialog.cancel();
                    if (handler != null) {
                        handler.onCancel(v.getContext());
                    }
                }
            });

            TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
            FontUtils.setFont(mTextPositive, 1);
            mTextPositive.setAllCaps(true);
            mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_vote));
            mTextPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit() writes the flag synchronously before onOkay runs, so a vote started
                    // from the handler already sees the warning as accepted.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("user_warned_on_vote_cost", 1);
                    editor.commit();
                    mDialog.dismiss();
                    if (handler != null) {
                        // This branch passes the dialog's construction context, while the negative
                        // button passes the clicked view's context.
                        handler.onOkay(context);
                    }
                }
            });

            mDialog.setContentView(mView);
            mDialog.show();
        }
        else if (handler != null)
            handler.onOkay(context);
    }

    /**
     * Warns before automatic registration: reject reports onCancel and continue reports onOkay,
     * with the dialog closed before either call.
     */
    public static void showAutoRegistrationDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_autoregistration);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_warning));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_reject));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_continue));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Asks whether to discard a quiz: the "may be good" button reports onCancel and the discard
     * button reports onOkay.
     */
    public static void showRejectQuiz(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_bad_quiz);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_warning));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_may_be_good));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_throw));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }



    /**
     * Confirms deleting a draft. On the positive button it removes the row through the content
     * resolver itself and then reports onOkay; the negative button only reports onCancel.
     */
    public static void showDeleteDraftDialog(final Context context, final DialogHandler handler, long id) {
        // Final copy of id so the click listener below can capture it.
        final long fid = id;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_default, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
                FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_toast_delete_draft);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_warning));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_discard));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_delete));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // ContentUris.withAppendedId adds the id as the last path segment, so id 42 gives
                // the Drafts CONTENT_URI followed by "/42".
                Uri draftUri = ContentUris.withAppendedId(DataProvider.Drafts.CONTENT_URI, fid);
                // The delete runs on the click thread and finishes before onOkay, so the handler
                // can refresh and see the draft gone; the returned row count is not checked.
                context.getContentResolver().delete(draftUri, null, null);

                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Shown when a walk has no points: discard reports onCancel and "yes" reports onOkay, with the
     * same layout and wiring as showWalkConnectionFailDialog.
     */
    public static void showWalkNoPointsDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_walk, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_walk_no_points);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_walk_something_wrong));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_discard));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_yes));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Shown when building a walk fails to connect; only the message differs from
     * showWalkNoPointsDialog, and it has the same discard/onCancel and yes/onOkay buttons.
     */
    public static void showWalkConnectionFailDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_walk, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_walk_connection_fail);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_walk_something_wrong));

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setText(context.getResources().getString(R.string.txt_dialog_discard));
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(v.getContext());
                }
            }
        });

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_yes));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }


    /**
     * Summarises a built walk, giving quest count, distance and estimated minutes, in a one-button
     * layout whose button reports onOkay.
     */
    public static void showWalkReadyDialog(final Context context, final Walk walk, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_walk_one_button, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_walk_ready);

        // GeoUtils.distance gives the length between the walk's two points; the value is used as
        // is for both display and time.
        double distance = GeoUtils.distance(walk.from_point, walk.to_point);
        // Divides by 4000 per hour and multiplies by 60 for minutes, and the int cast truncates:
        // 1000 gives 15, and 1100 gives 16.5, which becomes 16.
        int minutes = (int) ((distance / 4000.0) * 60);// скорость - 4000 м/ч
        Resources r = context.getResources();
        // Arguments go in the order count, quest noun, distance, minutes, minute noun;
        // getQuantityString picks the plural form for each count, so Russian 1, 2 and 5 can each
        // take a different word.
        mTextMessage.setText(String.format(
                message,
                walk.quests_count,
                r.getQuantityString(R.plurals.quests, walk.quests_count.intValue()),
                distance,
                minutes,
                r.getQuantityString(R.plurals.minutes, minutes)
        ));

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_walk_ready_title));

        // Only the font is set on this view; it gets no text or click listener here.
        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);

        TextView mTextPositive = (TextView) mView.findViewById(R.id.textPositive);
        FontUtils.setFont(mTextPositive, 1);
        mTextPositive.setAllCaps(true);
        mTextPositive.setText(context.getResources().getString(R.string.txt_dialog_walk_yahoo));
        mTextPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                if (handler != null) {
                    handler.onOkay(v.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Shows a buttonless progress dialog and returns it, since nothing in it can close it; the
     * caller keeps the reference and dismisses it when the walk work ends.
     */
    public static Dialog showWalkProgressDialog(final Context context, final ProgressDialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_walk_progress, null);

        TextView mTextMessage = (TextView) mView.findViewById(R.id.textMessage);
        FontUtils.setFont(mTextMessage, 0);
        String message = context.getResources().getString(R.string.txt_dialog_walk_some_magic);
        mTextMessage.setText(message);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);
        mTextTitle.setText(context.getResources().getString(R.string.txt_dialog_walk_progress));

        CircularProgressBar mCircularProgressBar = (CircularProgressBar) mView.findViewById(R.id.circularProgressBar);
        // The spinner's look is set up by AppUtils before the dialog is shown.
        AppUtils.setupCircularProgressBar(context, mCircularProgressBar);

        mDialog.setContentView(mView);
        mDialog.show();
        return mDialog;
    }

    /**
     * Event type filter. The choices are read from and saved to "DALDENO_PREFERENCES" under the
     * IS_FILTER_*_ACTIVE keys.
     */
    public static void showEventFilter(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_event_filter, null);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        TextView mTextComputerInfo = (TextView) mView.findViewById(R.id.textComputerInformation);
        FontUtils.setFont(mTextComputerInfo, 0);

        TextView mTextQuest = (TextView) mView.findViewById(R.id.textQuest);
        FontUtils.setFont(mTextQuest, 0);

        TextView mTextPost = (TextView) mView.findViewById(R.id.textPost);
        FontUtils.setFont(mTextPost, 0);

        TextView mTextQuiz = (TextView) mView.findViewById(R.id.textQuiz);
        FontUtils.setFont(mTextQuiz, 0);

        final CheckBox mCheckQuest = (CheckBox) mView.findViewById(R.id.checkQuest);
        final CheckBox mCheckPost = (CheckBox) mView.findViewById(R.id.checkPost);
        final CheckBox mCheckQuiz = (CheckBox) mView.findViewById(R.id.checkQuiz);
        final CheckBox mCheckComputerInformation = (CheckBox) mView.findViewById(R.id.checkComputerInformation);
        // The computer-information box is disabled and always set checked below; it is not read or
        // saved anywhere in this method.
        mCheckComputerInformation.setEnabled(false);

        final SharedPreferences mPref = context.getSharedPreferences(
                "DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        // Missing keys default to true, so on first use all three types are shown as selected.
        final boolean isPostActive = mPref.getBoolean("IS_FILTER_POST_ACTIVE", true);
        final boolean isQuestActive = mPref.getBoolean("IS_FILTER_QUEST_ACTIVE", true);
        final boolean isQuizActive = mPref.getBoolean("IS_FILTER_QUIZ_ACTIVE", true);

        final CheckBoxWrapper mCheckQuestWrapper = new CheckBoxWrapper(mCheckQuest);
        final CheckBoxWrapper mCheckPostWrapper = new CheckBoxWrapper(mCheckPost);
        final CheckBoxWrapper mCheckQuizWrapper = new CheckBoxWrapper(mCheckQuiz);
        final CheckBoxWrapper mCheckComputerInformationWrapper = new CheckBoxWrapper(mCheckComputerInformation);

        // The stored state is applied in a posted Runnable, which runs on the view's message queue
        // after the current work, rather than being set during construction.
        mCheckQuest.post(new Runnable() {
            @Override
            public void run() {
                mCheckQuestWrapper.silentlySetChecked(isQuestActive);
            }
        });

        mCheckPost.post(new Runnable() {
            @Override
            public void run() {
                mCheckPostWrapper.silentlySetChecked(isPostActive);
            }
        });

        mCheckQuiz.post(new Runnable() {
            @Override
            public void run() {
                mCheckQuizWrapper.silentlySetChecked(isQuizActive);
            }
        });

        mCheckComputerInformation.post(new Runnable() {
            @Override
            public void run() {
                mCheckComputerInformationWrapper.silentlySetChecked(true);
            }
        });


        // Tapping a label flips its box through the wrapper, so the label and the box itself both
        // change the same state.
        mTextPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckPostWrapper.silentlySetChecked(!mCheckPost.isCheck());
            }
        });

        mTextQuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckQuestWrapper.silentlySetChecked(!mCheckQuest.isCheck());
            }
        });

        mTextQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckQuizWrapper.silentlySetChecked(!mCheckQuiz.isCheck());
            }
        });


        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lone button saves the current box states, and only what is checked at this
                // click is written; commit() writes synchronously before the handler runs.
                SharedPreferences.Editor mEditor = mPref.edit();
                mEditor.putBoolean("IS_FILTER_POST_ACTIVE", mCheckPost.isCheck());
                mEditor.putBoolean("IS_FILTER_QUEST_ACTIVE", mCheckQuest.isCheck());
                mEditor.putBoolean("IS_FILTER_QUIZ_ACTIVE", mCheckQuiz.isCheck());
                mEditor.commit();
                // Saving is followed by cancel and onCancel, so the handler hears onCancel even
                // though new filters were just stored.
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(view.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Language selection. It is stored in "DALDENO_PREFERENCES" and requires at least one language
     * on save.
     */
    public static void showLanguageDialog(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_languages, null);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        TextView mTextRussian = (TextView) mView.findViewById(R.id.textRussian);
        FontUtils.setFont(mTextRussian, 0);

        TextView mTextEnglish = (TextView) mView.findViewById(R.id.textEnglish);
        FontUtils.setFont(mTextEnglish, 0);

        // The two language boxes, restored below from IS_LANGUAGE_RUSSIAN_ACTIVE and
        // IS_LANGUAGE_ENGLISH_ACTIVE.
        final CheckBox mCheckRussian = (CheckBox) mView.findViewById(R.id.checkRussian);
        final CheckBox mCheckEnglish = (CheckBox) mView.findViewById(R.id.checkEnglish);

        final SharedPreferences mPref = context.getSharedPreferences(
                "DALDENO_PREFERENCES", Context.MODE_PRIVATE);
        // Both default to true when the keys are missing, so a new install starts with both
        // languages on.
        final boolean isRussianActive = mPref.getBoolean("IS_LANGUAGE_RUSSIAN_ACTIVE", true);
        final boolean isEnglishActive = mPref.getBoolean("IS_LANGUAGE_ENGLISH_ACTIVE", true);

        final CheckBoxWrapper mCheckRussianWrapper = new CheckBoxWrapper(mCheckRussian);
        final CheckBoxWrapper mCheckEnglishWrapper = new CheckBoxWrapper(mCheckEnglish);

        // As in the event filter, the saved state is applied in a posted Runnable through the
        // wrapper.
        mCheckRussian.post(new Runnable() {
            @Override
            public void run() {
                mCheckRussianWrapper.silentlySetChecked(isRussianActive);
            }
        });

        mCheckEnglish.post(new Runnable() {
            @Override
            public void run() {
                mCheckEnglishWrapper.silentlySetChecked(isEnglishActive);
            }
        });

        mTextRussian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckRussianWrapper.silentlySetChecked(!mCheckRussian.isCheck());
            }
        });

        mTextEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCheckEnglishWrapper.silentlySetChecked(!mCheckEnglish.isCheck());
            }
        });


        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If both boxes are unchecked, nothing is saved and the dialog stays open; with
                // either one or both checked, the values are written and the dialog closes.
                if (!(mCheckRussian.isCheck() || mCheckEnglish.isCheck())) {
                    // The warning goes through AppUtils.showMessage, which takes only the text and
                    // no context.
                    AppUtils.showMessage(context.getResources().getString(R.string.txt_toast_language_warning));
                } else {
                    SharedPreferences.Editor mEditor = mPref.edit();
                    mEditor.putBoolean("IS_LANGUAGE_RUSSIAN_ACTIVE", mCheckRussian.isCheck());
                    mEditor.putBoolean("IS_LANGUAGE_ENGLISH_ACTIVE", mCheckEnglish.isCheck());
                    mEditor.commit();
                    // The dialog is cancelled only after commit() returns, and the handler then
                    // gets onCancel as in the event filter.
                    mDialog.cancel();
                    if (handler != null) {
                        handler.onCancel(view.getContext());
                    }
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

    /**
     * Filter with three radio choices. It is stored in "DALDENO_PREFERENCES" as three separate
     * booleans.
     */
    public static void showIdleFilter(final Context context, final DialogHandler handler) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        View mView = inflater.inflate(R.layout.dialog_idle_filter, null);

        TextView mTextTitle = (TextView) mView.findViewById(R.id.textTitle);
        FontUtils.setFont(mTextTitle, 1);

        TextView mTextNearby = (TextView) mView.findViewById(R.id.textNearby);
        FontUtils.setFont(mTextNearby, 0);

        TextView mTextNew = (TextView) mView.findViewById(R.id.textNew);
        FontUtils.setFont(mTextNew, 0);

        TextView mTextQuizzes = (TextView) mView.findViewById(R.id.textQuizzes);
        FontUtils.setFont(mTextQuizzes, 0);

        final RadioButton radioNearby = (RadioButton) mView.findViewById(R.id.radioNearby);
        final RadioButton radioNew = (RadioButton) mView.findViewById(R.id.radioNew);
        final RadioButton radioQuizzes = (RadioButton) mView.findViewById(R.id.radioQuizzes);

        final SharedPreferences mPref = context.getSharedPreferences(
                "DALDENO_PREFERENCES", Context.MODE_PRIVATE);

        // Defaults pick nearby alone: a missing nearby key reads true and the other two read
        // false.
        boolean isNearbyActive = mPref.getBoolean("IS_FILTER_NEARBY_ACTIVE", true);
        boolean isNewActive = mPref.getBoolean("IS_FILTER_NEW_ACTIVE", false);
        boolean isQuizzesActive = mPref.getBoolean("IS_FILTER_QUIZZES_ACTIVE", false);

        // Only one button is checked at start, chosen by priority quizzes, then new, then nearby;
        // for example, stored (true, true, false) checks "new". If all three are false, none is
        // checked.
        if (isQuizzesActive) {
            radioQuizzes.setChecked(true);
        } else {
        if (isNewActive) {
            radioNew.setChecked(true);
        } else {
        if (isNearbyActive) {
            radioNearby.setChecked(true);
        }}}

        // A label click flips its radio button directly, so a label can also uncheck a selected
        // button.
        mTextNearby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioNearby.setChecked(!radioNearby.isChecked());
            }
        });

        mTextNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioNew.setChecked(!radioNew.isChecked());
            }
        });

        mTextQuizzes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                radioQuizzes.setChecked(!radioQuizzes.isChecked());
            }
        });

        TextView mTextNegative = (TextView) mView.findViewById(R.id.textNegative);
        FontUtils.setFont(mTextNegative, 1);
        mTextNegative.setAllCaps(true);
        mTextNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button's checked state is saved as its own boolean, so what is read back
                // next time depends on how many were checked at this click.
                SharedPreferences.Editor mEditor = mPref.edit();
                mEditor.putBoolean("IS_FILTER_NEARBY_ACTIVE", radioNearby.isChecked());
                mEditor.putBoolean("IS_FILTER_NEW_ACTIVE", radioNew.isChecked());
                mEditor.putBoolean("IS_FILTER_QUIZZES_ACTIVE", radioQuizzes.isChecked());
                mEditor.commit();
                // As in the other filters, saving ends with cancel and onCancel rather than
                // onOkay.
                mDialog.cancel();
                if (handler != null) {
                    handler.onCancel(view.getContext());
                }
            }
        });

        mDialog.setContentView(mView);
        mDialog.show();
    }

}
