package app.text;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The words of a text by the word boundaries of a locale; spaces and punctuation are left out.
 */
public class LocaleWordSeparator implements WordSeparator {

    private final String text;
    private final Locale locale;

    public LocaleWordSeparator(String text, Locale locale) {
        this.text = text;
        this.locale = locale;
    }

    @Override
    public List<String> words() {
        List<String> words = new ArrayList<>();
        BreakIterator boundary = BreakIterator.getWordInstance(locale);
        boundary.setText(text);
        for (int start = boundary.first(), end = boundary.next(); end != BreakIterator.DONE; start = end, end = boundary.next()) {
            String piece = text.substring(start, end);
            if (piece.codePoints().anyMatch(Character::isLetterOrDigit)) {
                words.add(piece);
            }
        }
        return words;
    }
}
