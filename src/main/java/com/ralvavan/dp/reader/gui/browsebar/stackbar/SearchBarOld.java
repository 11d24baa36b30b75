/*
 * Shows a sliding panel with a single-line search field above a list of hits from the document's
 * search index. Any keyboard action in the field runs search, which replaces the list. Tapping a
 * hit hands it to the browse-bar listener to highlight and then shuts the panel. The index path is
 * fixed from the document folder at construction, and the file is read again on every search.
 */
package com.ralvavan.dp.reader.gui.browsebar.stackbar;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.engine.search.SearchIndex;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.widgets.SlidingView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The search panel: a field and the pages whose text holds the words; a tap on a hit goes to
 * its page.
 */
public class SearchBarOld extends SlidingView {

    private final SearchIndex index;
    private final BrowseBar.BrowseBarListener listener;
    private final EditText field;
    private final ArrayAdapter<SearchResult> results;

    public SearchBarOld(Context context, AVEDocument document, BrowseBar.BrowseBarListener listener) {
        super(context);
        this.listener = listener;
        index = new SearchIndex(document.getDocumentPath());
        setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        field = new EditText(context);
        field.setSingleLine(true);
        field.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        field.setHint(android.R.string.search_go);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The actionId is not checked, so any editor action starts a search; returning
                // true consumes the action.
                search(v.getText().toString());
                return true;
            }
        });
        // ArrayAdapter shows each hit through SearchResult.toString, so a row reads "Page n:
        // excerpt".
        results = new ArrayAdapter<SearchResult>(context, android.R.layout.simple_list_item_1, new ArrayList<SearchResult>());
        ListView list = new ListView(context);
        list.setAdapter(results);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchBarOld.this.listener.highlightSearch(results.getItem(position));
                setState(false, true);
            }
        });
        content.addView(field);
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Lists the hits of the words.
     */
    public void search(String words) {
        // Writing the words into the field keeps it in step when a search is started by a caller
        // rather than typed.
        field.setText(words);
        List<SearchResult> hits = new ArrayList<SearchResult>();
        try {
            hits = index.search(words);
        } catch (IOException e) {
            Log.e("SearchBarOld", "search index not read", e);
        }
        results.clear();
        results.addAll(hits);
    }

    /**
     * @return the hits listed
     */
    public List<SearchResult> getResults() {
        // Copies the adapter's items into a new list, so changing the returned list does not alter
        // the panel.
        List<SearchResult> list = new ArrayList<SearchResult>();
        for (int i = 0; i < results.getCount(); i++) list.add(results.getItem(i));
        return list;
    }
}
