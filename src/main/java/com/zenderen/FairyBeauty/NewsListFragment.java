/*
 * Shows the news tab: a swipe-to-refresh list of posts fetched from ChopInkApi one page at a time,
 * using getPage() from BaseListFragment. The root view is built and the first page loaded only
 * once; later view creations reuse that view. Tapping a row, or starting with a news id from a
 * notification, pushes a NewsDetailFragment onto this fragment's child back stack, which
 * MainActivity pops on Back or when the current tab is touched.
 */
package com.zenderen.FairyBeauty;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenderen.FairyBeauty.adapter.PostAdapter;
import com.zenderen.FairyBeauty.model.Post;
import com.zenderen.FairyBeauty.shared.ChopInkApi;
import com.zenderen.FairyBeauty.shared.ChopInkJSON;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListFragment extends BaseListFragment {

    private static final String TAG = "FairyBeauty.fragment.news.list";
    private ListView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Mirrors what is added to mAdapter; a refresh replaces both.
     */
    private ArrayList<Post> mPosts;
    private PostAdapter mAdapter;
    private ViewGroup mRootView;
    /**
     * Id of a post to open on start; 0 opens none.
     */
    private int mPostID;

    public static NewsListFragment newInstance(int id) {
        NewsListFragment f = new NewsListFragment();
        Bundle args = new Bundle();
        args.putInt("news_id", id);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        try {
            // A missing key gives 0, and null arguments throw, so the catch also gives 0.
            mPostID = getArguments().getInt("news_id", 0);
        } catch (NullPointerException e) {
            mPostID = 0;
        }

        mPosts = new ArrayList<Post>();
        mAdapter = new PostAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built only on the first call; later calls reuse the same view, keeping the list contents
        // and skipping the reload.
        if ( mRootView == null) {
            mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_list_news, container, false);
            mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
            mListView = (ListView) mRootView.findViewById(R.id.swp_list);

            setSwipeRefreshLayout(mSwipeRefreshLayout);
            setListView(mListView);

            mListView.setAdapter(mAdapter);

            // The spinner shows before the first request, and both callbacks turn it off.
            mSwipeRefreshLayout.setRefreshing(true);
            loadListItem(true);
        }

        // A view can have only one parent, so the cached view is detached from its previous
        // container before it is returned again.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        Log.d(TAG, "onCreateView");
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so R.id.fragment_container is in the view hierarchy for the
        // child replace. The post opens once: a remade view finds the id cleared, and a recreated
        // activity restores the detail with its saved state.
        if (mPostID != 0 && savedInstanceState == null) {
            openNewsDetail(mPostID);
            mPostID = 0;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // Clearing first drops menu items added by other pages, leaving only the blank menu.
        menu.clear();
        inflater.inflate(R.menu.blank, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up acts like Back, which MainActivity uses to pop the open detail.
            getActivity().onBackPressed();
            return false;                
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row view's id is used as the post id, so this depends on the adapter giving each row
        // the id of its post.
        openNewsDetail(view.getId());
    }

    @Override
    public void loadListItem(final boolean refreshView) {
        ChopInkApi.init(getActivity()).getPosts(getPage()).call(
                new ChopInkApi.JsonResponseListener() {

                    @Override
                    public void onSuccess(JSONObject response) {
                        Log.i(TAG, "onSuccess");
                        if (refreshView) {
                            mPosts = new ArrayList<Post>();
                            mAdapter.clear();
                        }

                        try {
                            JSONArray jsonArray = response.getJSONArray("response");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                Post post = new Post(
                                        object.getInt("id"),
                                        object.getString("title"),
                                        object.getString("desc"),
                                        object.getString("published_on"),
                                        object.getString("pic"));
                                mPosts.add(post);
                                mAdapter.add(post);
                            }

                        } catch (Exception e) {
                            // Any exception stops parsing, but posts added before the bad entry
                            // stay in the list.
                            e.printStackTrace();
                        }
                        mSwipeRefreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onFailure(Throwable e, JSONObject response) {
                        Log.e(TAG, "onFailure");
                        new ChopInkJSON(getActivity()).get(response).showDialog();
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * Replaces the content of this fragment's container with the detail, tagged "news". Adding it
     * to the child back stack makes the count non-zero, which MainActivity reads to show Up and to
     * pop the detail on Back.
     */
    public void openNewsDetail(int id) {

        Fragment newFragment = NewsDetailFragment.newInstance(id);

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, newFragment, "news");
        ft.addToBackStack(null);
        ft.commit();

    }

}
