package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The document's search index, the file searchIndex.txt of its folder: one line per page, the
 * page number (from 1, in reading order), a tab, and the page's text.
 */
public class SearchIndex {

    public static final String FILE_NAME = "searchIndex.txt";

    private final File file;

    public SearchIndex(String documentPath) {
        file = new File(documentPath, FILE_NAME);
    }

    public boolean exists() {
        return file.isFile();
    }

    /**
     * @return the pages whose text holds the words (any case), in page order
     */
    public List<SearchResult> search(String query) throws IOException {
        List<SearchResult> results = new ArrayList<SearchResult>();
        // Trimmed and lower-cased with the root locale, so matching ignores case the same way on
        // every device language. A blank query finds nothing and opens no file.
        String needle = query.trim().toLowerCase(Locale.ROOT);
        if (needle.length() == 0) return results;
        InputStream in = InputStreamFactory.getInstance().createInputStream(file);
        // A null stream from the factory is reported as a read failure.
        if (in == null) throw new IOException("cannot open " + file);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            for (String line; (line = reader.readLine()) != null; ) {
                int tab = line.indexOf('\t');
                // Skips lines with no tab, or with the tab first and so no page number.
                if (tab <= 0) continue;
                String text = line.substring(tab + 1);
                int at = text.toLowerCase(Locale.ROOT).indexOf(needle);
                if (at < 0) continue;
                // The excerpt is up to 30 characters on each side of the first hit only. For
                // example, a 5-letter word at 100 gives characters 70 to 135.
                int start = Math.max(0, at - 30);
                int end = Math.min(text.length(), at + needle.length() + 30);
                // The file counts pages from 1 and the result from 0. A page number that is not an
                // integer throws NumberFormatException and ends the search.
                results.add(new SearchResult(Integer.parseInt(line.substring(0, tab).trim()) - 1, query, text.substring(start, end)));
            }
        } finally {
            reader.close();
        }
        return results;
    }
}
