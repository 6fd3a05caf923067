/*
 * Builds the "more" screen: it inflates its layout, binds the account buttons and the support and
 * info rows, and attaches one shared click listener to them. It also appends the installed app
 * version to the version row's label. Clicks on the support and info rows either open a help page
 * through the hosting MainActivity or start an email through AppNavigator. The two public
 * setBtnSnsStatus overloads are called from outside the fragment. They swap the background
 * drawables of facebookButton and twitterButton, so they have an effect only after onCreateView
 * has bound those buttons.
 */
package com.quaronix.wepware;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quaronix.wepware.core.CustomTextView;

public class MoreFragment extends Fragment {

    private final String TAG = "MoreFragment";

    private ViewGroup rootView;
    /**
     * Set by casting the host in onCreateView. If the host is not a MainActivity, the cast throws
     * before inflation, the exception is swallowed, and onCreateView returns null.
     */
    private MainActivity activity;
    private Context context;

    private CustomTextView facebookSignInView;
    private CustomTextView twitterSignInView;
    private CustomTextView helpView;
    private CustomTextView contactView;
    private CustomTextView aboutView;
    private CustomTextView termsView;
    private CustomTextView privacyView;
    private CustomTextView versionView;

    private Button facebookButton;
    private Button twitterButton;

    public MoreFragment() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Any exception ends the remaining binding at that point. Whatever rootView holds is still
        // returned: null if inflation never happened, or the partly wired view if it did.
        try {
            activity = (MainActivity)getActivity();
            context = getActivity();

            // attachToRoot is false because the fragment framework adds the returned view to the
            // container itself.
            rootView = (ViewGroup)inflater.inflate(R.layout.fragment_more, container, false);

            facebookButton = rootView.findViewById(R.id.more_account_facebook_icon);
            twitterButton = rootView.findViewById(R.id.more_account_twitter_icon);
            facebookButton.setOnClickListener(clickListener);
            twitterButton.setOnClickListener(clickListener);

            facebookSignInView = rootView.findViewById(R.id.more_account_sign_in_with_facebook);
            twitterSignInView = rootView.findViewById(R.id.more_account_sign_in_with_twitter);

            helpView = rootView.findViewById(R.id.more_support_help);
            contactView = rootView.findViewById(R.id.more_support_contact);

            aboutView = rootView.findViewById(R.id.more_info_about);
            termsView = rootView.findViewById(R.id.more_info_terms_of_service);
            privacyView = rootView.findViewById(R.id.more_info_privacy_policy);
            versionView = rootView.findViewById(R.id.more_info_app_version);

            facebookSignInView.setOnClickListener(clickListener);
            twitterSignInView.setOnClickListener(clickListener);

            helpView.setOnClickListener(clickListener);
            contactView.setOnClickListener(clickListener);

            aboutView.setOnClickListener(clickListener);
            termsView.setOnClickListener(clickListener);
            privacyView.setOnClickListener(clickListener);

            // With flags 0 only the basic package fields are filled in, and versionName is one of
            // them. If the package can't be found, the call throws and the version row keeps its
            // plain label.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Reads the label text that the freshly inflated layout supplies, so a new view never
            // gets the version twice. For example, label "Version" and versionName "1.2" give
            // "Version\t\t\t1.2".
            String appVersionText = String.format("%s\t\t\t%s", versionView.getText(), pInfo.versionName);
            versionView.setText(appVersionText);

        } catch (Exception ex) {
        }

        return rootView;
    }

    /**
     * Created as a field initializer when the fragment is constructed, before any view exists. It
     * matches the clicked view by reference against the fields assigned in the latest
     * onCreateView.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick (View view) {
            // A view that matches none of the branches falls through and does nothing.
            try {
                if (view == helpView) {
                    activity.goToManual("https://help.appsite.example/index.php/en/about-app/mobile-app/android-app-features");
                } else if (view == contactView) {
                    AppNavigator.sendEmail(context, "info@appsite.example");
                } else if (view == aboutView) {
                    activity.goToManual("https://help.appsite.example/index.php/en/about-app/mobile-app");
                } else if (view == termsView) {
                    activity.goToManual("https://help.appsite.example/index.php/en/legal/terms-of-service");
                } else if (view == privacyView) {
                    activity.goToManual("https://help.appsite.example/index.php/en/legal/privacy-policy");
                }
            } catch (Exception ex) {
            }
        }
    };

    // "0": both connected, "1": only twitter, "2": only facebook, anything else: none
    public void setBtnSnsStatus (String snsStatus) {
        // A null snsStatus, or buttons not yet bound, throws here. The exception is swallowed and
        // both buttons keep their current backgrounds. Matching ignores case, but the only
        // accepted values are digits, so in effect the match is exact.
        try {
            if (snsStatus.equalsIgnoreCase("0")) {
                twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_connected);
                facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_connected);
            } else if (snsStatus.equalsIgnoreCase("1")) {
                twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_connected);
                facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_disconnected);
            } else if (snsStatus.equalsIgnoreCase("2")) {
                twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_disconnected);
                facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_connected);
            } else {
                twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_disconnected);
                facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_disconnected);
            }

            // Requests a redraw of each button so the new background appears.
            twitterButton.invalidate();
            facebookButton.invalidate();
        } catch (Exception ex) {
        }
    }

    // status "300" shows the account as connected, "400" as disconnected, anything else reports a failure
    public void setBtnSnsStatus (String network, String status) {
        // The network name is matched ignoring case, so "facebook" and "FACEBOOK" both match. A
        // network that matches neither name shows no toast and changes nothing. The status is
        // checked only after the network has matched.
        try {
            if (network.equalsIgnoreCase("faceBook")) {
                if (status.equalsIgnoreCase("300")) {
                    facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_connected);
                    facebookButton.invalidate();
                } else if (status.equalsIgnoreCase("400")) {
                    facebookButton.setBackgroundResource(R.drawable.ic_grab_share_facebook_disconnected);
                    facebookButton.invalidate();
                } else {
                    // getString needs the fragment to be attached. If it is detached, the call
                    // throws, the exception is swallowed, and no toast appears.
                    Toast.makeText(context, getString(R.string.msg_info_sns_connection_failed), Toast.LENGTH_SHORT).show();
                }
            } else if (network.equalsIgnoreCase("twitter")) {
                if (status.equalsIgnoreCase("300")) {
                    twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_connected);
                    twitterButton.invalidate();
                } else if (status.equalsIgnoreCase("400")) {
                    twitterButton.setBackgroundResource(R.drawable.ic_grab_share_twitter_disconnected);
                    twitterButton.invalidate();
                } else {
                    Toast.makeText(context, getString(R.string.msg_info_sns_connection_failed), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {
        }
    }
}
