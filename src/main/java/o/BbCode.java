/*
 * Converts forum-style bracket tags, smiley codes and a small markdown subset into HTML by running
 * ordered, case-insensitive regex replacements over the text. A static initializer fills two
 * insertion-ordered maps before any method runs: one for bracket tags and smileys, one for
 * markdown. toHtml applies both maps, turns newlines into line breaks and passes the result to
 * HtmlUtils for a display CharSequence. convertBbCode applies only the bracket map and returns a
 * plain String.
 */
package o;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BbCode {

    /**
     * Bracket tag and smiley patterns mapped to their replacement templates; LinkedHashMap keeps
     * insertion order, so applyPatterns runs them in the order they are added below.
     */
    private static final Map<Pattern, String> bbPatterns = new LinkedHashMap<>();
    /**
     * Markdown patterns, kept in insertion order because bold must run before italic.
     */
    private static final Map<Pattern, String> markdownPatterns = new LinkedHashMap<>();

    static {
        // Content groups use [\s\S]+? so a tag body may span newlines and stops at the nearest
        // closing tag, while attribute groups use .+? and stay on one line. Nested same tags do
        // not pair up: "[b]a[b]c[/b]d[/b]" becomes "<b>a[b]c</b>d[/b]".
        addPattern(bbPatterns, "\\[align=(.+?)\\]([\\s\\S]+?)\\[/align\\]", "<div align='$1'>$2</div>");
        addPattern(bbPatterns, "\\[b\\]([\\s\\S]+?)\\[/b\\]", "<b>$1</b>");
        addPattern(bbPatterns, "\\[center\\]([\\s\\S]+?)\\[/center\\]", "<div align='center'>$1</div>");
        addPattern(bbPatterns, "\\[color=(.+?)\\]([\\s\\S]+?)\\[/color\\]", "<span style='color:$1;'>$2</span>");
        addPattern(bbPatterns, "\\[email\\]([\\s\\S]+?)\\[/email\\]", "<a href='mailto:$1'>$1</a>");
        addPattern(bbPatterns, "\\[email=(.+?)\\]([\\s\\S]+?)\\[/email\\]", "<a href='mailto:$1'>$2</a>");
        addPattern(bbPatterns, "\\[font=(.+?)\\]([\\s\\S]+?)\\[/font\\]", "<font face=\"$1\">$2</font>");
        addPattern(bbPatterns, "\\[h1\\]([\\s\\S]+?)\\[/h1\\]", "<h1>$1</h1>");
        addPattern(bbPatterns, "\\[h2\\]([\\s\\S]+?)\\[/h2\\]", "<h2>$1</h2>");
        addPattern(bbPatterns, "\\[h3\\]([\\s\\S]+?)\\[/h3\\]", "<h3>$1</h3>");
        addPattern(bbPatterns, "\\[h4\\]([\\s\\S]+?)\\[/h4\\]", "<h4>$1</h4>");
        addPattern(bbPatterns, "\\[h5\\]([\\s\\S]+?)\\[/h5\\]", "<h5>$1</h5>");
        addPattern(bbPatterns, "\\[h6\\]([\\s\\S]+?)\\[/h6\\]", "<h6>$1</h6>");
        addPattern(bbPatterns, "\\[i\\]([\\s\\S]+?)\\[/i\\]", "<i>$1</i>");
        addPattern(bbPatterns, "\\[img\\]([\\s\\S]+?)\\[/img\\]", "<img src='$1' />");
        // Two comma-separated attributes become width and height: "[img=100,50]a.png[/img]"
        // becomes <img width='100' height='50' src='a.png' />.
        addPattern(bbPatterns, "\\[img=(.+?),(.+?)\\]([\\s\\S]+?)\\[/img\\]", "<img width='$1' height='$2' src='$3' />");
        addPattern(bbPatterns, "\\[p\\]([\\s\\S]+?)\\[/p\\]", "<p>$1</p>");
        addPattern(bbPatterns, "\\[p=(.+?),(.+?)\\]([\\s\\S]+?)\\[/p\\]", "<p style='text-indent:$1px;line-height:$2%;'>$3</p>");
        addPattern(bbPatterns, "\\[size=(.+?)\\]([\\s\\S]+?)\\[/size\\]", "<span style='font-size:$1;'>$2</span>");
        addPattern(bbPatterns, "\\[u\\]([\\s\\S]+?)\\[/u\\]", "<u>$1</u>");
        addPattern(bbPatterns, "\\[url\\]([\\s\\S]+?)\\[/url\\]", "<a href='$1'>$1</a>");
        addPattern(bbPatterns, "\\[url=(.+?)\\]([\\s\\S]+?)\\[/url\\]", "<a href='$1'>$2</a>");
        addPattern(bbPatterns, "\\[video\\]([\\s\\S]+?)\\[/video\\]", "<video src='$1' />");
        addPattern(bbPatterns, "\\[youtube\\]([\\s\\S]+?)\\[/youtube\\]", "<object width='640' height='380'><param name='movie' value='http://www.youtube.com/v/$1'></param><embed src='http://www.youtube.com/v/$1' type='application/x-shockwave-flash' width='640' height='380'></embed></object>");

        addPattern(bbPatterns, "\\[black\\]([\\s\\S]+?)\\[/black\\]", "<font color=\"black\">$1</font>");
        addPattern(bbPatterns, "\\[blue\\]([\\s\\S]+?)\\[/blue\\]", "<font color=\"blue\">$1</font>");
        addPattern(bbPatterns, "\\[brown\\]([\\s\\S]+?)\\[/brown\\]", "<font color=\"brown\">$1</font>");
        // [green] maps to a fixed hex color, while [limegreen] below maps to the named color
        // green.
        addPattern(bbPatterns, "\\[green\\]([\\s\\S]+?)\\[/green\\]", "<font color=\"#2FB265\">$1</font>");
        addPattern(bbPatterns, "\\[limegreen\\]([\\s\\S]+?)\\[/limegreen\\]", "<font color=\"green\">$1</font>");
        addPattern(bbPatterns, "\\[orange\\]([\\s\\S]+?)\\[/orange\\]", "<font color=\"orange\">$1</font>");
        addPattern(bbPatterns, "\\[pink\\]([\\s\\S]+?)\\[/pink\\]", "<font color=\"pink\">$1</font>");
        addPattern(bbPatterns, "\\[purple\\]([\\s\\S]+?)\\[/purple\\]", "<font color=\"purple\">$1</font>");
        addPattern(bbPatterns, "\\[red\\]([\\s\\S]+?)\\[/red\\]", "<font color=\"red\">$1</font>");
        addPattern(bbPatterns, "\\[white\\]([\\s\\S]+?)\\[/white\\]", "<font color=\"white\">$1</font>");
        addPattern(bbPatterns, "\\[yellow\\]([\\s\\S]+?)\\[/yellow\\]", "<font color=\"yellow\">$1</font>");

        // smiles
        for (int i = 0, z = Smiley.values().length; i < z; i++) {
            Smiley smiley = Smiley.values()[i];
            // The code is quoted so its brackets match literally; unquoted, "[:)]" would be a
            // character class matching a single ':' or ')'.
            addPattern(bbPatterns, smiley.getCode(true), "<img src=\"" + smiley.getIconFile() + "\">");
        }

        // markdown
        addPattern(markdownPatterns, "\\*\\*(.+?)\\*\\*", "<b>$1</b>");
        // Runs after the bold pattern; run first, it would turn "**x**" into "<i>*x</i>*".
        addPattern(markdownPatterns, "\\*(.+?)\\*", "<i>$1</i>");
        // Text between triple hashes becomes a centered h3 in the same hex color as [green].
        addPattern(markdownPatterns, "###(.+?)###", "<div align=\"center\"><h3><font color=\"#2FB265\">$1</font></h3></div>");
    }

    private static void addPattern(Map<Pattern, String> patternsMap, String pattern, String replacement) {
        // The (?i) prefix makes every pattern case-insensitive, so [B]...[/B] and [:o] also match.
        patternsMap.put(Pattern.compile("(?i)" + pattern), replacement);
    }

    /**
     * Invalid input is treated as empty and still goes through HtmlUtils.fromHtml. Markdown runs
     * before newlines become <br /> because its .+? groups cannot cross a newline, so "*a\nb*"
     * stays unformatted.
     */
    public static CharSequence toHtml(String text) {
        String textFinal = "";

        if (StringUtils.isValid(text)) {
            // remove empty spaces at the beginning/ending
            text = text.replace("\r", "").trim();

            // first apply BB-patterns (this way aren't removed markdown patterns!)
            text = applyPatterns(bbPatterns, text);

            // now apply markdown patterns
            text = applyPatterns(markdownPatterns, text);

            // replace new line
            text = text.replace("\n", "<br />");
            textFinal = text;
        }

        return HtmlUtils.INSTANCE.fromHtml(textFinal);
    }

    /**
     * Applies only bracket tags and smileys, with no trimming, markdown or newline conversion, and
     * returns a String rather than a display CharSequence.
     */
    public static String convertBbCode(String text) {

        // fast check if string is valid
        if (!StringUtils.isValid(text)) {
            return text;
        }
        // Text with no '[', ']' or '*' is returned as is, without running any pattern.
        if (!text.contains("[") && !text.contains("]") && !text.contains("*")) {
            return text;
        }

        // remove not needed characters
        String textTmp = text.replace("\r", "");

        // apply BB-code patterns
        text = applyPatterns(bbPatterns, textTmp);

        // return result text
        return text;
    }

    /**
     * Runs every pattern in map order over the whole text, each replaceAll working on the previous
     * one's output; $n in a template refers to that pattern's own capture groups.
     */
    private static String applyPatterns(Map<Pattern, String> patternsMap, String text) {
        for (Pattern pattern : patternsMap.keySet()) {
            Matcher m = pattern.matcher(text);
            text = m.replaceAll(patternsMap.get(pattern));
        }
        return text;
    }


    /**
     * List of defined smileys.
     */
    public enum Smiley {
        /**
         * Codes are literal text that getCode(true) quotes before use as a pattern; each starts
         * with '[' and ends with ']'.
         */
        SMILE("[:)]", "icon_smile.png"),
        FROWN("[:(]", "icon_smile_sad.png"),
        BIG_SMILE("[:D]", "icon_smile_big.png"),
        SHY("[8)]", "icon_smile_shy.png"),
        COOL("[8D]", "icon_smile_cool.png"),
        SHOCKED("[:O]", "icon_smile_shock.png"),
        BLUSH("[:I]", "icon_smile_blush.png"),
        ANGRY("[:(!]", "icon_smile_angry.png"),
        TONGUE("[:P]", "icon_smile_tongue.png"),
        DEAD("[xx(]", "icon_smile_dead.png"),
        EVIL("[}:)]", "icon_smile_evil.png"),
        SLEEPY("[|)]", "icon_smile_sleepy.png"),
        WINK("[;)]", "icon_smile_wink.png"),
        KISSES("[:X]", "icon_smile_kisses.png"),
        CLOWN("[:o)]", "icon_smile_clown.png"),
        APPROVE("[^]", "icon_smile_approve.png"),
        BLACK_EYE("[B)]", "icon_smile_blackeye.png"),
        DISAPPROVE("[V]", "icon_smile_dissapprove.png"),
        EIGHTBALL("[8]", "icon_smile_8ball.png"),
        QUESTION("[?]", "icon_smile_question.png");

        // code of the smile in text
        private final String code;
        // smile icon name
        private final String iconFile;

        Smiley(String code, String iconFile) {
            this.code = code;
            this.iconFile = iconFile;
        }

        /**
         * Returns the raw code when quote is false, or a regex-quoted form that matches the code
         * literally.
         */
        public String getCode(boolean quote) {
            if (!quote) {
                return code;
            } else {
                return Pattern.quote(code);
            }
        }

        public String getIconFile() {
            return iconFile;
        }
    }

}
