package unnamed;

/**
 * The marks written before a name in an info line: one grade mark per grade step, and the mark
 * of a mask name.
 */
public class TextTags {
    private static String marks(int count) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < count; ++i) {
            sb.append(Strings.gradeMark);
        }
        return sb.append(' ').toString();
    }

    public static String gradeOneTag() {
        return marks(1);
    }

    public static String gradeTwoTag() {
        return marks(2);
    }

    public static String gradeThreeTag() {
        return marks(3);
    }

    public static String gradeFourTag() {
        return marks(4);
    }

    public static String gradeFiveTag() {
        return marks(5);
    }

    public static String maskTag() {
        return Strings.maskMark + " ";
    }
}
