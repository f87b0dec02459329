package com.weldenia.saadlmjarred2016;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogHelper {

    /**
     * Returns the created dialog without showing it; the title resource takes the app name as its
     * format argument.
     */
    static AlertDialog createAboutDialog(Context context) {
        String appName = context.getString(R.string.app_name);
        String title = context.getString(R.string.about_dialog_title, appName);
        // Inflating and building with this wrapper makes the layout and dialog use the AboutDialog
        // style, while strings still come from the plain context.
        ContextThemeWrapper themedContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View view = View.inflate(themedContext, R.layout.about_dialog, null);

        TextView appVersion = (TextView) view.findViewById(R.id.app_version);
        if (appVersion != null) {
            String version = getAppVersionName(context);
            // The version is inserted first and the whole string is then parsed as HTML, so markup
            // in the resource renders as styling.
            appVersion.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, version)));
        }

        TextView appDeveloper = (TextView) view.findViewById(R.id.app_developer);
        if (appDeveloper != null) {
            appDeveloper.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>sampledev</b>")));
            appDeveloper.setVisibility(View.VISIBLE);
        }

        TextView buildVersion = (TextView) view.findViewById(R.id.build_version);
        if (buildVersion != null) {
            buildVersion.setText(context.getString(R.string.about_dialog_build_version, "4.6.2/335"));
        }

        TextView copyright = (TextView) view.findViewById(R.id.copyright);
        if (copyright != null) {
            copyright.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View separator = view.findViewById(R.id.about_separator);
        if (separator != null) {
            separator.setVisibility(View.VISIBLE);
        }

        View about = view.findViewById(R.id.about_andromo);
        if (about != null) {
            about.setVisibility(View.GONE);
        }

        View logo = view.findViewById(R.id.andromo_logo);
        if (logo != null) {
            logo.setVisibility(View.GONE);
        }

        View banner = view.findViewById(R.id.andromo_banner);
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }

        TextView customText = (TextView) view.findViewById(R.id.custom_text);
        if (customText != null) {
            customText.setVisibility(View.GONE);
        }

        PreferenceUtils.isAnalyticsEnabled();

        View analyticsNotice = view.findViewById(R.id.analytics_notice);
        if (analyticsNotice != null) {
            analyticsNotice.setVisibility(View.GONE);
        }

        // A null listener on the OK button means a tap only dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(themedContext)
                .setTitle(title)
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_launcher_icon);

        return builder.create();
    }

    /**
     * Looks up this app's own package; on NameNotFoundException the initial value is returned.
     */
    private static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFound) {
        }
        return versionName;
    }
}
