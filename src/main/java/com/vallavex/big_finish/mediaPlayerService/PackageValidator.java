/*
 * Reads the allowed callers once, in the constructor, into a map from package name to base64
 * certificate strings, and isKnownCaller only reads that map afterwards. A call passes at once for
 * the app's own uid or the system uid. Otherwise the package must be listed, must belong to the
 * calling uid, and must be signed with one of its listed certificates, compared as base64 without
 * line breaks.
 */
package com.vallavex.big_finish.mediaPlayerService;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.XmlResourceParser;
import android.os.Process;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.XmlRes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Decides which packages may browse the media service. The app itself and the system always may;
 * any other package only when the xml lists it with the certificate it is signed with, as
 * {@code <signing_certificate name=".." package="..">base64</signing_certificate>}.
 */
public class PackageValidator {
    private final PackageManager mPackageManager;
    /**
     * Package name to the base64 certificates accepted for it.
     */
    private final Map<String, Set<String>> mCertificates = new HashMap<>();

    /**
     * A parse error is logged and ends the reading, but entries read before it stay in the map, so
     * a broken file leaves a partial list rather than none.
     */
    public PackageValidator(Context context, @XmlRes int xmlResId) {
        mPackageManager = context.getPackageManager();
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "signing_certificate".equals(parser.getName())) {
                    String packageName = parser.getAttributeValue(null, "package");
                    // Removing all whitespace lets a certificate wrapped over several lines in the
                    // xml match the single-line NO_WRAP encoding that isKnownCaller builds.
                    String certificate = parser.nextText().replaceAll("\\s", "");
                    // Several tags for one package add to one set, and a repeated certificate
                    // collapses into a single entry.
                    Set<String> certificates = mCertificates.get(packageName);
                    if (certificates == null) {
                        certificates = new HashSet<>();
                        mCertificates.put(packageName, certificates);
                    }
                    certificates.add(certificate);
                }
            }
        } catch (XmlPullParserException | IOException e) {
            Log.e("BIGFINISH_TAG", "Could not read allowed media browser callers", e);
        } finally {
            // The parser is closed in finally, on success and on a parse error alike.
            parser.close();
        }
    }

    /**
     * GET_SIGNATURES is deprecated, so the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    public boolean isKnownCaller(String packageName, int uid) {
        if (uid == Process.myUid() || uid == Process.SYSTEM_UID) {
            return true;
        }
        Set<String> certificates = mCertificates.get(packageName);
        // A listed name is accepted only for the uid that owns it; an unknown uid yields null here
        // and is refused.
        String[] packagesForUid = mPackageManager.getPackagesForUid(uid);
        if (certificates == null || packagesForUid == null || !Arrays.asList(packagesForUid).contains(packageName)) {
            return false;
        }
        try {
            PackageInfo info = mPackageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // One matching certificate is enough, even when the package has others.
                if (certificates.contains(Base64.encodeToString(signature.toByteArray(), Base64.NO_WRAP))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through to the shared unknown-caller log and returns false.
            Log.w("BIGFINISH_TAG", "Caller package not found: " + packageName);
        }
        Log.w("BIGFINISH_TAG", "Unknown media browser caller: " + packageName);
        return false;
    }
}
