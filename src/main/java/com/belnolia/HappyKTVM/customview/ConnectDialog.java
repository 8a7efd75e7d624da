package com.belnolia.HappyKTVM.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.HappyKTVM.R;

/**
 * A dialog assembled by Builder from dialog_reconnect with the connect_dialog style (formerly
 * ReConnectDialog; the callers of both names now use this one class).
 */
public class ConnectDialog extends Dialog {

    public ConnectDialog(Context context, int theme) {
        super(context, theme);
    }

    public ConnectDialog(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */

    public static class Builder {

        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;
        /**
         * These listeners are read inside the click handlers that create builds.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;
        DialogInterface.OnClickListener negativeButtonClickListener;

        /**
         * Resource-based setters read their text immediately through this context. Later changes
         * to the resources do not affect values already set.
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         * 
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         * 
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            // getText returns a CharSequence. The cast needs the resource to be plain text, or it
            // throws ClassCastException.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         * 
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         * 
         * @param title
         * @return
         */

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog. If a message is set, the
         * contentView is not added to the Dialog...
         * 
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         * 
         * @param positiveButtonText
         * @param listener
         * @return
         */
        public Builder setPositiveButton(int positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         * 
         * @param negativeButtonText
         * @param listener
         * @return
         */
        public Builder setNegativeButton(int negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Every field is read when create runs, so setters called afterwards do not change the
         * returned dialog. A non-null message takes precedence: contentView is used only when
         * message is null, and it first replaces the container's existing children. If both are
         * null, the layout's own content stays.
         */
        public ConnectDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final ConnectDialog connectDialog = new ConnectDialog(context,
                    R.style.connect_dialog);
            View layout = inflater.inflate(R.layout.dialog_reconnect, null);
            connectDialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.textView_reconnect_title))
                    .setText(title);
            // set the confirm button
            if (positiveButtonText != null) {
                ((Button) layout.findViewById(R.id.button_reconnect_positive))
                        .setText(positiveButtonText);
                // A button with text but no listener is shown, yet tapping it does nothing. Its
                // visibility is set to GONE only when its text is null.
                if (positiveButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.button_reconnect_positive))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The handler passes the dialog and BUTTON_POSITIVE so the
                                    // listener can dismiss it. Nothing here dismisses the dialog
                                    // on its own.
                                    positiveButtonClickListener
                                            .onClick(connectDialog,
                                                    DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just hide it
                layout.findViewById(R.id.button_reconnect_positive)
                        .setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((Button) layout.findViewById(R.id.button_reconnect_negative))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    ((Button) layout.findViewById(R.id.button_reconnect_negative))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The handler passes BUTTON_NEGATIVE. As with the positive
                                    // button, closing the dialog is left to the listener.
                                    negativeButtonClickListener
                                            .onClick(connectDialog,
                                                    DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just hide it
                layout.findViewById(R.id.button_reconnect_negative)
                        .setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.textView_reconnect_message))
                        .setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.layout_reconnect_container))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.layout_reconnect_container))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            connectDialog.setContentView(layout);
            return connectDialog;
        }

    }

}
