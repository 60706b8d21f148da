/*
 * Builds the contact screen from several parts. A greeting inserts the current user's username
 * into HTML text, and terms and privacy labels open pages in the app's web view activity. Below
 * them are a signature block and a postscript whose closing words start sharing the app. The
 * toolbar has a back arrow and the contact title, and the screen adds no tabs. The base class
 * passes the toolbar and the null tab values to the host once the activity is created.
 */
package com.rensavia.pickmystyle.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.models.manager.ProfileManager;
import com.rensavia.pickmystyle.ui.activity.MainActivity;
import com.rensavia.pickmystyle.ui.activity.WebViewActivity;
import com.rensavia.pickmystyle.utils.GAConstants;

import java.util.List;

public class ContactFragment extends MainFragment{

    /**
     * HTML template with one %s for the username; line breaks must be written as <br> because
     * Html.fromHtml ignores plain newlines.
     */
    public static final String CONTACT_US_TEXT = "Hi %s,<br><br>A heartfelt thank you for using our App ♥♥♥<br><br>" +
            "I love to hear from our users!<br><br>" +
            "For any Feedback, please contact me: feedback@mail.example<br>" +
            "For Content Removal Requests, email to: removal@mail.example<br><br>" +
            "To review our Terms:";

    public static final String REGARDS_TEXT = "<br>Best Regards,<br>Alex Sample<br>Co Founder <br><br>";


    /**
     * Plain text, not HTML, so its \n breaks are kept. The clickable range is counted back from
     * the end, so changing the closing words changes which characters are linked.
     */
    public static final String PS_TEXT = "P.S.\nPick My Style is more fun with more people.\nDo you know anyone of your friends who would enjoy the app? If yes, please share it ♥";

    @Override
    protected String getScreenNameForGA() {
        return GAConstants.SCREEN_CONTACT_US;
    }

    public static ContactFragment getInstance() {
        ContactFragment instance = new ContactFragment();
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_contact, container, false);

        initViews(v);

        return v;
    }

    @SuppressWarnings("deprecation")
    private void initViews(View view){
        TextView tvContactText = (TextView) view.findViewById(R.id.tvContactText);
        // Reads the username through the profile manager, so a current user profile must already
        // be loaded when this screen opens.
        tvContactText.setText(Html.fromHtml(String.format(CONTACT_US_TEXT, ProfileManager.getInstance().getCurrentUserProfile().getUser().getUsername())));
        TextView tvTerms = (TextView) view.findViewById(R.id.tvTerms);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("http://www.app.example/terms");
            }
        });
        TextView tvPrivacy = (TextView) view.findViewById(R.id.tvPrivacy);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openURL("http://www.app.example/privacy");
            }
        });

        TextView tvRegards = (TextView) view.findViewById(R.id.tvRegards);
        tvRegards.setText(Html.fromHtml(REGARDS_TEXT));

        TextView tvPS = (TextView) view.findViewById(R.id.tvPS);
        // The span runs from index length-10 up to, but not including, length-1. The text ends
        // with "share it ♥", which is ten characters, so "share it " is linked and the final heart
        // is not.
        Spannable spanPS = Spannable.Factory.getInstance().newSpannable(PS_TEXT);
        // A tap shares the app only when the host is MainActivity; under any other host it does
        // nothing.
        spanPS.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               if (getActivity() instanceof MainActivity) {
                                   ((MainActivity) getActivity()).shareApp();
                               }
                           }
                       }, PS_TEXT.length() - 10, PS_TEXT.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Paints the same range black.
        spanPS.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black)),
                PS_TEXT.length() - 10, PS_TEXT.length() - 1,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvPS.setText(spanPS);
        // Without LinkMovementMethod, the ClickableSpan would receive no taps.
        tvPS.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void openURL(String url) {
        WebViewActivity.startActivity(getActivity(), url);
    }

    @Override
    View getViewToAttachToAppBar(ViewGroup container) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.top_only_toolbar, container, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        view.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        tvTitle.setText(R.string.contact_us);

        return view;
    }

    @Override
    List<TabLayout.Tab> tabsToAdd() {
        return null;
    }

    @Override
    TabLayout.OnTabSelectedListener getTabSelectedListener() {
        return null;
    }
}
