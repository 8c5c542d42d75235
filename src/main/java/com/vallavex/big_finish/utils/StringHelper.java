package com.vallavex.big_finish.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

public class StringHelper {

    /**
     * Trailing spaces stop words such as "Theatre" or "Another" from matching.
     */
    private static final String[] ARTICLES = {"the ", "a ", "an "};

    public static String removeArticle(String string) {
        String lowercase = string.toLowerCase();
        for (String article : ARTICLES) {
            // Matching is case-insensitive, but the original casing of the rest is kept: "The
            // Daleks" gives "Daleks".
            if (lowercase.startsWith(article)) {
                return string.substring(article.length());
            }
        }
        return string;
    }

    public static String sanitizeHtmlString(String htmlStringIn) {
        // Removes all of these tags even the text inside them
        htmlStringIn = stripHtmlTag("iframe", htmlStringIn);

        //Remove tags that we know will be in the string but we do not want
        htmlStringIn = htmlStringIn.replaceAll("<a[^>]*>", "");
        htmlStringIn = htmlStringIn.replaceAll("</a>", "");
        htmlStringIn = htmlStringIn.replaceAll("<style[^>]*>", "");
        htmlStringIn = htmlStringIn.replaceAll("</style>", "");
        htmlStringIn = htmlStringIn.replaceAll("<!--[^>]*>", "");
        htmlStringIn = htmlStringIn.replaceAll("<div[^>]*>", "");
        htmlStringIn = htmlStringIn.replaceAll("</div>", "");
        htmlStringIn = htmlStringIn.replaceAll("<span[^>]*>", "");
        htmlStringIn = htmlStringIn.replaceAll("</span>", "");
        htmlStringIn = htmlStringIn.replaceAll("<p[^>]*>", "");

        // Trimming happens before "</p>" becomes breaks, so a final paragraph does not leave
        // trailing breaks.
        htmlStringIn = removeTrailingHtmlSpace(htmlStringIn);
        htmlStringIn = removeLeadingHtmlSpace(htmlStringIn);

        //Replaces closing paragraph tags with two line breaks
        htmlStringIn = htmlStringIn.replace("</p>", "<br />" + "<br />");

        //Another special case that will be converted to a string in android. Need to get rid of these
        htmlStringIn = htmlStringIn.replace("&nbsp;<br /><br />", "");

        //We collapse all runs of three or more br tags with any number of spaces between them into two.
        htmlStringIn = htmlStringIn.replaceAll("(<br *\\/?>\\s*){3,}", "<br /><br />");
        return (htmlStringIn.replaceAll("\\t", ""));
    }

    private static String stripHtmlTag(String tag, String htmlStringIn) {
        // The lazy match ends at the first closing tag; "(.|\n)" lets the content span lines.
        String regex = "<" + tag + "[^>]*>((.|\\n)*?)" + tag + ">";
        return htmlStringIn.replaceAll(regex, "");
    }

    private static String removeLeadingHtmlSpace(String htmlStringIn) {
        String regex = "^(\\s|<br \\/>|<p>|<\\/p>|&nbsp;)+";
        htmlStringIn = htmlStringIn.replaceAll(regex, "");
        return htmlStringIn;
    }

    private static String removeTrailingHtmlSpace(String htmlStringIn) {
        String regex = "(\\r\\n|\\r|\\n|[ \\t]|<p[^>]*>|<\\/p[^>]*>|&nbsp;)+$";
        htmlStringIn = htmlStringIn.replaceAll(regex, "");
        return htmlStringIn;
    }

    public static Spanned fromHtml(String htmlString) {
        Spanned result;
        // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument form,
        // which behaves the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(htmlString);
        }
        return result;
    }

    public static String replaceNullWithEmpty(String stringToCheck) {
        if (stringToCheck == null) {
            return "";
        }
        return stringToCheck;
    }

}
