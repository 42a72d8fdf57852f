/*
 * Shows a start-up notice as a dialog whose body is a web page, with the page link and the show
 * rules read from default shared preferences. A caller checks shouldShowNotice first and then
 * shows the fragment from newInstance. onCreateView inflates the layout, and loadNotice runs later
 * from onActivityCreated, once getView is available. Loading the page stores the current notice id
 * as used, and that stored id is what makes shouldShowNotice return false next time for a
 * show-once notice.
 */
package notice;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.melvibex.football.base.application.FootballApplication;

import melvibex.soccer_gen.R;

public class NoticeDialogFragment extends DialogFragment {

    public static NoticeDialogFragment newInstance()  {
        return new NoticeDialogFragment();
    }

    /**
     * Returns true only when showStartPopupNotice is 1; a show-once notice then shows unless its
     * id equals the stored used id. The defaults -1 and -2 differ, so with nothing stored the
     * notice shows; e.g. id 7 with used id 7 gives false, and id 8 with used id 7 gives true.
     */
    public static boolean shouldShowNotice(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        if (pref.getInt("showStartPopupNotice", -1) == 1) {
            if (pref.getInt("startPopupNoticeShowOnlyOnce", -1) == 1) {
                int startPopupNoticeId = pref.getInt("startPopupNoticeId", -1);
                int startPopupNoticeUsedId = pref.getInt("startPopupNoticeUsedId", -2);
                if (startPopupNoticeId == startPopupNoticeUsedId) {
                    // this notice id was already shown
                    return false;
                } else {
                    return true;
                }
            } else {
                // not limited to one showing, always show
                return true;
            }
        }
        return false;
    }

    protected void loadNotice() {
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        if (webView != null) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Query parameters are appended to the stored link in the order lang, v, pn, simiso,
            // networkiso; an exception inside the try block keeps the parameters appended so far,
            // and the page still loads.
            String linkToShow = pref.getString("startPopupNoticeLink", null) + "?lang=" + FootballApplication.getInstance().countryCode;
            try {
                PackageInfo pinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                linkToShow += "&v=" + pinfo.versionCode;
                linkToShow += "&pn=" + pinfo.packageName;

                TelephonyManager telephonyManager = ((TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE));
                linkToShow += "&simiso=" + telephonyManager.getSimCountryIso();
                linkToShow += "&networkiso=" + telephonyManager.getNetworkCountryIso();
            } catch (Exception e) {
            }

            // update used notice (don't show next time)
            SharedPreferences.Editor editor = pref.edit();
            // commit writes synchronously before the page loads, so the notice counts as used even
            // if the page never finishes loading.
            editor.putInt("startPopupNoticeUsedId", pref.getInt("startPopupNoticeId", -1));
            editor.commit();

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.loadUrl(linkToShow);
            webView.getSettings().setCacheMode(2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView has returned the layout, because loadNotice finds the web view
        // through getView.
        loadNotice();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // in case the dialog exists
        if (dialog != null) {
            // Title removal is requested here, before the fragment's view becomes the dialog
            // content, because window features must be requested before content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_start_notice, container, false);
        getDialog().setTitle(getResources().getString(R.string.notice));
        Button closeButton = (Button) view.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss the dialog
                if (getDialog() != null)
                    dismiss();
            }
        });
        return view;
    }
}
