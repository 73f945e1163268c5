/*
 * Builds one emoticon rule per entry of codes when the class loads. Each rule's text, code and
 * symbol are the code string itself, index is its position in codes, and its icon ids count up
 * from 700. rules keeps the rules in codes order, and rulesByKey finds them by their exact code
 * string.
 */
package unnamed;

import java.util.Hashtable;

/**
 * An emoticon code typed in text and the icon drawn in its place.
 */
public class SymbolRule {
    public static String[] codes = { ":)", ":(", ":d", ";)", ":p", ":o", ":|", ":/", ":*", ":x",
        ":-!", ":-?", ":-chat", ":-ok", ":-no", ":-yes", ":-cry", ":-cool", ":-zz", ":-mad",
        ":-love", ":-lol", ":-hi", ":-bye", ":-gift", ":-star", ":-fire", ":-gold", ":-win", ":-sad",
        ":-sun", ":-moon", ":-flag", ":-luck", ":-wow" };
    /**
     * Sized from codes.length, which works because codes is declared, and so set, before this
     * line; the static block below fills each slot.
     */
    public static SymbolRule[] rules = new SymbolRule[codes.length];
    public static Hashtable rulesByKey = new Hashtable();
    public String text;
    public String code;
    public String symbol;
    public int index;
    public int iconId;
    public int icon;
    public int cells = 14;
    public int align;

    static {
        for (int i = 0; i < codes.length; ++i) {
            SymbolRule r = new SymbolRule();
            r.text = r.code = r.symbol = codes[i];
            r.index = i;
            // emoticon images follow one another from id 700
            r.iconId = r.icon = 700 + i;
            rules[i] = r;
            rulesByKey.put(codes[i], r);
        }
    }
}
