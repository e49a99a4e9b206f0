/*
 * Builds the app's common dialog in code instead of from a layout resource. Builder collects the
 * title, message, custom view, buttons and flags. apply turns them into a rounded white vertical
 * card and installs it on a dialog it is given, so subclasses such as the list and input dialogs
 * share the same look. The title TextView made by apply is stored on the dialog, so later setTitle
 * calls update it. An optional countdown keeps the positive button disabled for several seconds;
 * any ticks still pending are removed when the dialog is dismissed.
 */
package com.SmartHome.zhongnan.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用统一的对话框：标题、消息、自定义内容和底部的取消/确定按钮。
 * 按钮有监听时只回调监听，是否关闭由监听自己 dismiss 决定；监听为 null 时点击即关闭。
 */
public class MAlertDialog extends Dialog {
    /**
     * ARGB blue used for the positive button text.
     */
    static final int COLOR_ACCENT = 0xFF1E9BE8;
    /** setCountDown(true) 时确定按钮要等待的秒数 */
    private static final int COUNT_DOWN_SECONDS = 5;

    /**
     * Null until apply runs; before then setTitle reaches only the base Dialog's title.
     */
    private TextView tvTitle;

    protected MAlertDialog(Context context) {
        super(context);
        // Turns off the platform title bar because apply draws its own title row; this has to
        // happen before apply calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Still calls super so the base Dialog's title stays in step with the visible row.
        super.setTitle(title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            // A null title hides the row completely, so a dialog built without setTitle shows no
            // empty header.
            tvTitle.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource and then uses the CharSequence overload, so the TextView is
        // updated in one place.
        setTitle(getContext().getText(titleId));
    }

    static int dp(Context context, float dp) {
        // Converts dp to pixels and rounds to the nearest whole pixel: 15dp at density 1.5 is
        // 22.5, plus 0.5 gives 23.0, which becomes 23.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static class Builder {
        private Context context;
        private CharSequence title, message, positiveText, negativeText;
        private View contentView;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        private DialogInterface.OnKeyListener keyBackListener;
        /**
         * Both default to false: a touch outside does not cancel the dialog, and the positive
         * button can be clicked at once.
         */
        private boolean canceledOnTouchOutside, countDown;
        /**
         * Defaults to true, so the window flags stay untouched unless setInputCanEdit(false) is
         * called.
         */
        private boolean inputCanEdit = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // Resolves the string at once with the builder's context; the button only ever sees
            // the resulting text.
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** 只在返回键时回调 */
        public Builder setOnKeyBackListener(DialogInterface.OnKeyListener listener) {
            this.keyBackListener = listener;
            return this;
        }

        /** 确定按钮先倒计时几秒才能点击，用于危险操作 */
        public Builder setCountDown(boolean countDown) {
            this.countDown = countDown;
            return this;
        }

        /** false 时对话框窗口不弹出输入法 */
        public Builder setInputCanEdit(boolean canEdit) {
            this.inputCanEdit = canEdit;
            return this;
        }

        public MAlertDialog create() {
            // Plain creation path; subclasses call apply with their own dialog type instead.
            return apply(new MAlertDialog(context));
        }

        /** 把设置装到 dialog 上，列表类对话框也用它 */
        <T extends MAlertDialog> T apply(final T dialog) {
            // Builds a new view tree on every call, so one builder can produce several separate
            // dialogs.
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(context, 8));
            root.setBackground(bg);
            int pad = dp(context, 16);

            TextView tvTitle = new TextView(context);
            tvTitle.setGravity(Gravity.CENTER);
            tvTitle.setTextSize(18);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(0xFF333333);
            tvTitle.setPadding(pad, pad, pad, pad / 2);
            root.addView(tvTitle);
            ((MAlertDialog) dialog).tvTitle = tvTitle;
            // Sets the title after tvTitle is stored, so the call goes through the override and a
            // null title hides the row.
            dialog.setTitle(title);

            if (message != null) {
                TextView tvMessage = new TextView(context);
                tvMessage.setText(message);
                tvMessage.setTextSize(15);
                tvMessage.setTextColor(0xFF666666);
                tvMessage.setGravity(Gravity.CENTER_HORIZONTAL);
                tvMessage.setPadding(pad, pad / 2, pad, pad);
                root.addView(tvMessage);
            }
            if (contentView != null) {
                // Detaches the view from any earlier parent, because addView throws when a view
                // already has one; this matters when the same builder applies its content view
                // twice.
                if (contentView.getParent() != null) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                root.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Adds the divider line and the 48dp button bar only when at least one button text is
            // set.
            if (positiveText != null || negativeText != null) {
                View line = new View(context);
                line.setBackgroundColor(0xFFE0E0E0);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                LinearLayout bar = new LinearLayout(context);
                root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 48)));
                if (negativeText != null) {
                    // Adds the negative button first so it sits on the left; the positive button
                    // follows on the right.
                    addButton(dialog, bar, negativeText, 0xFF666666, negativeListener, DialogInterface.BUTTON_NEGATIVE);
                }
                if (positiveText != null) {
                    if (negativeText != null) {
                        View divider = new View(context);
                        divider.setBackgroundColor(0xFFE0E0E0);
                        // Adds the 1px vertical divider only when both buttons share the bar.
                        bar.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    TextView btn = addButton(dialog, bar, positiveText, COLOR_ACCENT, positiveListener, DialogInterface.BUTTON_POSITIVE);
                    if (countDown) {
                        // The countdown starts when apply runs, not when the dialog is shown, so a
                        // dialog shown later has less of its wait left.
                        startCountDown(dialog, btn, positiveText);
                    }
                }
            }

            dialog.setContentView(root);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (keyBackListener != null) {
                final DialogInterface.OnKeyListener backListener = keyBackListener;
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // Other keys return false and keep their default handling; for the back
                        // key, the listener's return value decides whether the event is consumed.
                        return keyCode == KeyEvent.KEYCODE_BACK && backListener.onKey(d, keyCode, event);
                    }
                });
            }
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background lets the root's rounded corners show instead of
                // the default dialog frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams lp = window.getAttributes();
                // Sets the width to 85% of the screen width; for example, a 1080px-wide screen
                // gives a 918px dialog.
                lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
                window.setAttributes(lp);
                if (!inputCanEdit) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                }
            }
            return dialog;
        }

        private TextView addButton(final Dialog dialog, LinearLayout bar, CharSequence text, int color,
                                   final DialogInterface.OnClickListener listener, final int which) {
            TextView btn = new TextView(context);
            btn.setText(text);
            btn.setTextSize(16);
            btn.setTextColor(color);
            btn.setGravity(Gravity.CENTER);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-null listener fully replaces the default dismiss, so that listener
                    // must call dismiss itself to close the dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            bar.addView(btn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            return btn;
        }

        private void startCountDown(final Dialog dialog, final TextView btn, final CharSequence text) {
            // Ticks are posted to the main looper because each one changes the button view.
            final Handler handler = new Handler(Looper.getMainLooper());
            btn.setEnabled(false);
            btn.setAlpha(0.4f);
            // Trace with 5 seconds: the label starts as "text(5s)". Ticks at 1 to 4 seconds show
            // 4, 3, 2 and 1. The tick at 5 seconds takes left to 0 and restores the text, the
            // enabled state and full opacity.
            btn.setText(text + "(" + COUNT_DOWN_SECONDS + "s)");
            handler.postDelayed(new Runnable() {
                int left = COUNT_DOWN_SECONDS;

                @Override
                public void run() {
                    left--;
                    if (left > 0) {
                        btn.setText(text + "(" + left + "s)");
                        handler.postDelayed(this, 1000);
                    } else {
                        btn.setText(text);
                        btn.setEnabled(true);
                        btn.setAlpha(1f);
                    }
                }
            }, 1000);
            // This uses the dialog's single dismiss-listener slot; a dismiss listener set on the
            // same dialog later would take its place.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    // A null token removes every pending callback on this handler, which is
                    // created for this one countdown.
                    handler.removeCallbacksAndMessages(null);
                }
            });
        }
    }
}
