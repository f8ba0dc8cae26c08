package app.text;

import java.util.List;

/**
 * Splits a text into its words.
 */
public interface WordSeparator {

    List<String> words();
}
