/*
 * Shows a privacy notice built in code and records agreement in a private preferences file.
 * shouldShowPolicy reads the flag that the Agree button writes, so the notice is wanted until
 * Agree is pressed once. showPolicy asks the callback for the addresses and adds the notice to the
 * given container. The Agree handler removes the notice before calling onAgree; Refuse only calls
 * back.
 */
package com.ijoysoft.privacy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the privacy notice until the user agrees once.
 */
public class PrivacyPolicyHelper {

    /**
     * Both methods use this file and key, so they must stay the same for a stored agreement to be
     * found.
     */
    private static final String PREFS = "privacy_policy";
    private static final String AGREED = "agreed";

    public static boolean shouldShowPolicy(Context context) {
        // A missing key reads as false, so on a fresh install this returns true.
        return !context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(AGREED, false);
    }

    /**
     * Shows the notice inside the container, with Agree and, where showRefuse is set, Refuse, both
     * in buttonColor. The policy's address is shown as a link; nothing is downloaded.
     */
    public static void showPolicy(final Activity activity, final ViewGroup container, boolean showRefuse,
            int buttonColor, final PrivacyPolicyCallback callback) {
        PrivacyPolicyParams params = callback.getPrivacyPolicyParams();
        // Only the language is compared, so every Chinese locale, whatever its region, gets the
        // Chinese address.
        String url = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())
                ? params.getChinesePolicyUrl() : params.getPolicyUrl();
        final LinearLayout notice = new LinearLayout(activity);
        notice.setOrientation(LinearLayout.VERTICAL);
        notice.setBackgroundColor(Color.WHITE);
        TextView text = new TextView(activity);
        text.setTextColor(Color.DKGRAY);
        // Auto-link turns the address in the formatted text into a link, and the movement method
        // makes taps on it open it.
        text.setAutoLinkMask(Linkify.WEB_URLS);
        text.setText(activity.getString(R.string.privacy_policy_notice, url));
        text.setMovementMethod(LinkMovementMethod.getInstance());
        notice.addView(text);
        // The helper appends in call order, so Agree sits above Refuse.
        Button agree = button(notice, R.string.privacy_policy_agree, buttonColor);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes the flag in the background; the notice is removed and onAgree
                // called without waiting for the write.
                activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(AGREED, true).apply();
                container.removeView(notice);
                callback.onAgree();
            }
        });
        if (showRefuse) {
            button(notice, R.string.privacy_policy_refuse, buttonColor).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The notice stays in place and nothing is stored, so shouldShowPolicy still
                    // returns true afterwards.
                    callback.onRefuse();
                }
            });
        }
        container.addView(notice);
    }

    /**
     * Creates a button from the string resource and colour, appends it to the parent and returns
     * it so a listener can be set.
     */
    private static Button button(LinearLayout parent, int text, int color) {
        Button button = new Button(parent.getContext());
        button.setText(text);
        button.setTextColor(color);
        parent.addView(button);
        return button;
    }
}
