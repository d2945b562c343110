/*
 * Searches ringtones by keyword and shows the results in the inherited list: matches from the
 * offline data first, then server pages appended as they arrive. A search entered through the
 * listener resets paging and queues a SearchRingtoneTask in TaskSearch. Each finished task appends
 * its page and runs the queue again, and scrolling to the end of the list queues the next page.
 * The flags isDoSearch and isDone decide when the queue may start a task, and lastPage counts
 * pages for the current keyword. An empty keyword shows the server's keyword list instead of
 * results.
 */
package com.brinerex.forphone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brinerex.forphone.CheckNet;
import com.brinerex.forphone.MainActivity;
import com.brinerex.forphone.R;
import com.brinerex.forphone.SearchListener;
import com.brinerex.forphone.Utils;
import com.brinerex.forphone.adapter.ListRingtonesAdapter;
import com.brinerex.forphone.model.Ringtone;
import com.brinerex.forphone.request.DownService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class SearchFragment extends ListBaseFragment<MainActivity> {
    /**
     * Static, so the position is shared by every instance and survives recreating the fragment;
     * the first loadData restores it with setSelection, and each new search resets it to 0.
     */
    public static int currentScrollIndex = 0;
    private AbsListView.OnScrollListener scrollListenner = new AbsListView.OnScrollListener() {
        // Time of the last page request from scrolling, used to allow at most one request per
        // second.
        private long lastRun = 0;
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {
        }
        @Override
        public void onScroll(AbsListView absListView, int scrollY, int visibleItemCount, int totalItemCount) {
            // Here scrollY is the index of the first visible row, not a pixel offset.
            currentScrollIndex = scrollY;
            // load the next page once the end of the list is reached
            if(visibleItemCount < totalItemCount && totalItemCount != 0) {
                // The last row is visible: for example first row 15, 5 rows visible and 20 in
                // total gives 15 + 5 == 20.
                if (scrollY + visibleItemCount == totalItemCount) {
                    long current = System.currentTimeMillis();
                    if(!isLastPage && keepKeySearch != null && keepKeySearch.length() > 0 && current - lastRun > 1000) {
                        lastRun = current;
                        // Clearing isDoSearch means the queue starts this task only if the
                        // previous page has finished (isDone); otherwise it waits in the queue
                        // until onPostExecute runs it.
                        isDoSearch = false;
                        taskSearch.addTask(new SearchRingtoneTask()).run();
                    }
                }
            }
        }
    };

    private String keepKeySearch = "";
    /**
     * Set when a page comes back empty; it stops the scroll listener from asking for more pages
     * until the next search.
     */
    private boolean isLastPage = false;
    /**
     * Set false when a page task starts and true once its page has been applied; it lets
     * TaskSearch start a queued page.
     */
    private boolean isDone = false;
    /**
     * True right after a new search, so its first page may start at once even while an older page
     * is still loading.
     */
    private boolean isDoSearch = false;
    /**
     * Last page number handed to a task; pages start at 1 because onPreExecute pre-increments it.
     */
    private int lastPage = 0;

    private TaskSearch taskSearch = new TaskSearch();
    private SearchListener searchListener = new SearchListener() {
        @Override
        public void doSearch(String keySearch) {
            // Paging is reset first, so the offline filter and the first server page belong to the
            // new keyword.
            currentScrollIndex = 0;
            lastPage = 0;
            isLastPage = false;
            isDoSearch = true;
            keepKeySearch = keySearch.trim();
            if(keepKeySearch.length() == 0) {
                loadKeyword();
                return;
            }
            //show list offline search
            List<Ringtone> ringtones = Utils.dataOffline(getMainActivity());
            // A new list object rather than a cleared one, so tasks of an earlier search see
            // target != mList and drop their pages.
            mList = new ArrayList<>();
            for(Ringtone ringtone: ringtones) {
                // Case-insensitive substring match: "Love" matches a ringtone named "my love
                // song".
                if(ringtone.getName().toLowerCase().contains(keepKeySearch.toLowerCase())) {
                    mList.add(ringtone);
                }
            }
            loadData(mList);
            // Queued after the offline matches are shown, so server pages are appended below them.
            taskSearch.addTask(new SearchRingtoneTask()).run();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void afterCreateView() {
        MainActivity mainActivity = getMainActivity();
        String className = getClass().getName();
        // The listener is registered under the class name, then a search starts with the
        // activity's stored key, or with the keyword list when there is none.
        mainActivity.setSearchListener(className, searchListener);
        String keyword = mainActivity.getSetSearchKey();
        searchListener.doSearch(keyword ==  null ? "" : keyword);
    }

    @Override
    protected BroadcastReceiver getBroadcastReceiver() {
        if(update == null) {
            update = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extra names classes that should skip this broadcast. When it is missing
                    // or empty it defaults to this class, so only a non-empty list that leaves
                    // this class out reloads the list.
                    List<String> value  = intent.getStringArrayListExtra("keyNotGetBroadCast");
                    if (value == null || value.isEmpty()) {
                        value = Arrays.asList(SearchFragment.class.toString());
                    }
                    if (!value.contains(SearchFragment.class.toString())  && mList != null && mListView != null) {
                        loadData(mList);
                    }
                }
            };
        }
        return update;
    }

    /**
     * Holds pending page tasks and starts at most one per call to run.
     */
    private class TaskSearch {
        private Queue<SearchRingtoneTask> tasks = null;

        public TaskSearch addTask(SearchRingtoneTask task) {
            if(tasks == null) {
                // Created on demand because run hands off the whole queue and sets the field to
                // null.
                tasks = new LinkedBlockingQueue<>();
            }
            tasks.add(task);
            return this;
        }

        public TaskSearch addTasks(Collection<SearchRingtoneTask> intTasks) {
            for(SearchRingtoneTask task: intTasks) {
                addTask(task);
            }
            return this;
        }

        public synchronized void run() {
            // Starts a task only right after a search or once the previous page has finished;
            // otherwise tasks stay queued. When offline, the queue is kept and a toast is shown.
            if((isDoSearch || isDone) && tasks != null) {
                if (!CheckNet.isOnline(getContext())) {
                    showToast(R.string.internet_disconnected);
                    return;
                }
                // The queue is detached before the wait, so tasks added meanwhile land in a new
                // queue, and the rest of tmp is appended after them.
                Queue<SearchRingtoneTask> tmp = tasks;
                tasks = null;
                // Pages triggered by scrolling wait 200 ms on the calling thread before they
                // start.
                if(!isDoSearch) {
                    try {
                        Thread.sleep(200);
                    } catch(Exception e) {
                        Utils.LOG(e, "Error wait");
                    }
                }
                SearchRingtoneTask task = tmp.poll();
                if(task != null) {
                    // With an empty keyword the polled task is discarded rather than requeued.
                    if(keepKeySearch != null && keepKeySearch.length() > 0) {
                        task.execute(keepKeySearch);
                    }
                }
                addTasks(tmp);
            }
        }
    }

    /**
     * Loads one server page for the current keyword on a background thread and appends it to the
     * list on the UI thread.
     */
    private class SearchRingtoneTask extends AsyncTask<String, ProgressBar, List<Ringtone>> {
        /** The list of the search that started this task; a newer search replaces mList. */
        private List<Ringtone> target;
        private int page;

        @Override
        protected void onPreExecute() {
            isDone = false;
            target = mList;
            // Taken on the UI thread as the task starts, so pages start at 1 after doSearch resets
            // lastPage to 0, even while an earlier search's task still waits to run.
            page = ++lastPage;
            waitProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Ringtone> doInBackground(String... keySearch) {
            String key = "";
            // Uses an empty key when none is passed.
            if(keySearch.length > 0) {
                key = keySearch[0];
            }
            return DownService.searchRingtone(key, page);
        }

        @Override
        protected void onPostExecute(List<Ringtone> result) {
            // A page of an earlier search, or of a screen already left, is dropped.
            if(target != mList || getActivity() == null) {
                return;
            }
            // A null or empty page marks the end of results, so the scroll listener stops asking
            // for more.
            if(result != null && result.size() > 0) {
                mList.addAll(result);
                loadData(mList);
                isLastPage = false;
            } else {
                isLastPage = true;
                Toast.makeText(getActivity(), R.string.no_record, Toast.LENGTH_SHORT).show();
            }
            isDone = true;
            waitProgressBar.setVisibility(View.GONE);
            // Starts the next queued task, if any, now that isDone is true.
            taskSearch.run();
        }
    }

    /**
     * Shows the server's keyword list by passing it to the adapter directly, while mList is left
     * cleared; when offline it does nothing and the list keeps its contents.
     */
    private void loadKeyword() {
        if (!CheckNet.isOnline(getContext())) {
            return;
        }
        mList.clear();
        new AsyncTask<String, Void, List<Ringtone>>() {
            @Override
            protected List<Ringtone> doInBackground(String... keyword) {
                return DownService.getKeywords();
            }

            @Override
            protected void onPostExecute(List<Ringtone> result) {
                super.onPostExecute(result);
                if (getActivity() != null) {
                    loadData(result);
                }
            }
        }.execute("");
    }

    /**
     * The parameter shadows the field mList, so the adapter shows whatever list is passed in.
     */
    public void loadData(List<Ringtone> mList) {
        //set adapter
        if (mAdapter == null) {
            mAdapter = new ListRingtonesAdapter(getMainActivity(), mList);
            mAdapter.setList(mList);
            mAdapter.setLoadViewListener(loadListener);
            mListView.setOnItemClickListener(itemClick);
            mListView.setOnScrollListener(scrollListenner);
            mListView.setSelection(currentScrollIndex);
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.setList(mList);
            mAdapter.notifyDataSetChanged();
        }

        // An empty list shrinks to its content, and the no-internet panel appears only if the
        // device is also offline; a non-empty list fills the parent and hides the panel.
        if (mList.isEmpty()) {
            mListView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;


            if (!CheckNet.isOnline(getContext())) {
                getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.VISIBLE);
            }
        } else {
            mListView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getActivity().findViewById(R.id.layout_noInternet).setVisibility(View.GONE);
        }

    }

    @Override
    protected void doOnClickWithURLEmpty(Ringtone ringtone) {
        // Puts the clicked entry's name in the search box and starts a new search for it.
        super.doOnClickWithURLEmpty(ringtone);
        getMainActivity().setTextSearch(ringtone.getName(), false);
        getMainActivity().doFocusEditSearch(View.GONE);
        searchListener.doSearch(ringtone.getName());
    }
}
