/*
 * Fills a paged list of query suggestions held in an ArrayAdapter. setQuery resets paging and,
 * after a 400 ms debounce through a Handler message, starts an AsyncTask whose results are
 * appended to the adapter. Scrolling to the list's end starts the next page. pageIndex, hasMore
 * and loadTask are shared between these paths. A listener must be set before any query, click or
 * scroll, because it is called without null checks.
 */
package com.obnevex.vizmato.customsearchview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class SearchSuggestionsLoader implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener
{
    private SearchResultListener    listener;
    private String                  query;
    private int                     pageIndex;
    /**
     * Paging gate: set true by a new non-empty query and cleared when a page load starts, so each
     * scroll to the end starts at most one load.
     */
    private boolean                 hasMore;
    private ArrayList<String>       suggestions;
    private ArrayAdapter            adapter;
    private Handler                 handler;
    /**
     * Latest started task, cancelled when a new query arrives and compared in onCancelled.
     */
    private SuggestionLoadTask      loadTask;


    public SearchSuggestionsLoader(Context context, String query)
    {
        this.query = query;
        suggestions = new ArrayList<>();
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, suggestions);
        // Message what 1 carries the query captured at scheduling time; the Handler uses the
        // constructing thread's looper.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1)
                {
                    clearAdapter();
                    String query = (String)msg.obj;
                    loadTask = new SuggestionLoadTask();
                    loadTask.execute(query);
                }
                return false;
            }
        });
    }

    private void clearAdapter() {
        adapter.clear();
    }

    /**
     * Builds a list holding only the query itself.
     */
    private ArrayList<String> fetchSuggestions(String query, int page)
    {
        ArrayList<String> result = new ArrayList<>();
        result.add(query);
        return result;
    }

    private class SuggestionLoadTask extends AsyncTask<String, Void, ArrayList<String> >
    {
        @Override
        protected ArrayList<String> doInBackground(String... params) {
            String query = params[0];
            // pageIndex is read when the task runs, not when it was started.
            return fetchSuggestions(query, pageIndex);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            super.onPostExecute(result);
            // A cancelled task skips delivery; AsyncTask calls onCancelled instead.
            if(!isCancelled())
            {
                listener.onLoadingChanged(false);
                // Only an empty first page reports no results; later pages are appended, so pages
                // accumulate until the next search clears the adapter.
                if(pageIndex == 0 && result.isEmpty())
                    listener.onNoResults();
                else
                {
                    adapter.notifyDataSetInvalidated();
                    adapter.addAll(result);
                    adapter.notifyDataSetChanged();
                }

            }

        }

        @Override
        protected void onCancelled(ArrayList<String> result)
        {
            super.onCancelled(result);
            // A newer task, if one has started, owns the loading indicator.
            if(loadTask == this)
                listener.onLoadingChanged(false);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            listener.onLoadingChanged(true);
        }
    }

    private void scheduleSearch() {
        this.pageIndex = 0;
        this.hasMore = true;
        // cancel(false) does not interrupt a running fetch; it only blocks delivery of that
        // fetch's results.
        if(null != loadTask)
            loadTask.cancel(false);
        // Dropping the pending message means only the last query within 400 ms runs: typing "a"
        // then "ab" quickly searches once, for "ab".
        if(null != handler)
            handler.removeMessages(1);
        // query must be non-null here.
        if(!this.query.isEmpty())
        {
            // Debounce: start the search after a short delay
            Message msg = new Message();
            msg.what = 1;
            msg.obj = this.query;
            handler.sendMessageDelayed(msg, 400);
        }
        else
        {
            // An empty query clears the list and stops paging.
            hasMore = false;
            clearAdapter();
        }
    }

    /**
     * The adapter holding the suggestions, for the list that shows them.
     */
    public ArrayAdapter getAdapter()
    {
        return adapter;
    }

    public void setListener(SearchResultListener listener)
    {
        this.listener = listener;
    }

    public void setQuery(String query)
    {
        this.query = query;
        scheduleSearch();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.onItemClicked((String)adapter.getItem(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 3, visible 7, total 10 gives 10 >= 10, so another page loads;
        // total 0 never loads.
        boolean loadMore =  totalItemCount > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount;
        if(loadMore && hasMore)
        {
            pageIndex++;
            hasMore = false;
            loadTask = new SuggestionLoadTask();
            loadTask.execute(this.query);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only user-driven scrolling is reported; the idle state is ignored.
        if(scrollState == SCROLL_STATE_TOUCH_SCROLL || scrollState == SCROLL_STATE_FLING)
            listener.onScroll();
    }
}
