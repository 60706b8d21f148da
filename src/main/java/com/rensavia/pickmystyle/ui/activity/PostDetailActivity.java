/*
 * Shows one post and, when asked, its comments page by page. The post is read from the Realm cache
 * by id; if it is not there, an id-only placeholder is stored and the content stays hidden behind
 * a spinner. getPostInfo always requests the post from the network, and only on success does
 * getComments load comment page 1, build the adapter and reveal the screen. "View older" raises
 * pageNo and asks for the next page, and a failed later page rolls the number back. A Realm change
 * listener, added in onResume and removed in onDestroy, rebinds the post view whenever the stored
 * post changes.
 */
package com.rensavia.pickmystyle.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rensavia.pickmystyle.R;
import com.rensavia.pickmystyle.database.CommentDataManager;
import com.rensavia.pickmystyle.database.PostDataManager;
import com.rensavia.pickmystyle.helpers.GAHelper;
import com.rensavia.pickmystyle.helpers.QueryHelper;
import com.rensavia.pickmystyle.helpers.RetrofitErrorHelper;
import com.rensavia.pickmystyle.listener.DataRequestListener;
import com.rensavia.pickmystyle.models.Comment;
import com.rensavia.pickmystyle.models.Post;
import com.rensavia.pickmystyle.network.response.AllCommentsResponse;
import com.rensavia.pickmystyle.ui.adapter.CommentAdapter;
import com.rensavia.pickmystyle.ui.adapter.ViewHolder.PostsViewHolder;
import com.rensavia.pickmystyle.utils.GAConstants;
import com.rensavia.pickmystyle.utils.Utils;

import io.realm.Realm;
import io.realm.RealmChangeListener;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class PostDetailActivity extends BaseActivity {

    /**
     * Values for the type argument of getIntent. TYPE_POST_ONLY hides the comment section, and
     * TYPE_OPEN_COMMENTS shows it and scrolls down; setupPageForType has no default branch, so any
     * other value leaves the layout as inflated.
     */
    public static final int TYPE_POST_ONLY = 1000;
    public static final int TYPE_OPEN_COMMENTS = 1001;

    private static String EXTRA_POST_ID = "extra_post_id";
    private static String EXTRA_TYPE = "extra_type";
    RecyclerView rvComments;
    ProgressBar pb,pbComment,pbLoading;
    ImageView ivSendComment;
    EditText etComment;
    FrameLayout loadMoreFrame;
    TextView tvViewOlder;
    NestedScrollView nsv;

    Toolbar toolbar;

    Post post;

    CommentAdapter mCommentsPageAdapter;
    PostsViewHolder viewHolder;
    Realm realm;
    Call<AllCommentsResponse> commentCall;

    boolean isLoadingNextPage = false;
    /**
     * Starts true so the "view older" row stays hidden until a comment response reports a next
     * page.
     */
    boolean isLastPage = true;
    /**
     * One-based number of the last comment page requested; getComments reads it when a response
     * arrives, not when the request is made.
     */
    int pageNo = 1;
    int mType;
    int postID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        realm = Realm.getDefaultInstance();
        // A missing extra gives -1, which is then looked up and fetched like any other id.
        postID = getIntent().getIntExtra(EXTRA_POST_ID, -1);
        mType = getIntent().getIntExtra(EXTRA_TYPE,TYPE_POST_ONLY);
        post = QueryHelper.getPostById(postID,realm);
        setupToolbar();
        initViews();
        if(post == null){ // Not in Disk cache, get from network
            pb.setVisibility(View.VISIBLE);
            nsv.setVisibility(View.GONE);
            toolbar.setVisibility(View.INVISIBLE);
            // A placeholder keeps post non-null, so onResume can add the change listener and the
            // callbacks can call isValid before the network fills it in.
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    post = realm.createObject(Post.class);
                    post.setId(postID);
                }
            });
        } else {  //Already in disk cache, show
            viewHolder.bindView(post);
        }
        // Runs for a cached post too, so cached content is refreshed and the comments are loaded
        // in both cases.
        getPostInfo();
        // Must follow initViews, since it uses the views found there.
        setupPageForType();
    }

    /**
     *    Init all the views.
     */
    void initViews(){
        // The holder binds the post into the activity's root view and is handed
        // mCommentClickListener, which switches between the two page types.
        viewHolder = new PostsViewHolder(findViewById(android.R.id.content), this);
        viewHolder.hijackClickListeners(mCommentClickListener);
        pb = (ProgressBar) findViewById(R.id.pb);
        pbComment = (ProgressBar) findViewById(R.id.pbComment);
        rvComments = (RecyclerView) findViewById(R.id.rvComments);
        rvComments.setLayoutManager(new LinearLayoutManager(this));
        // Turned off so the list scrolls with the surrounding NestedScrollView instead of on its
        // own.
        rvComments.setNestedScrollingEnabled(false);
        ivSendComment = (ImageView) findViewById(R.id.ivSendComment);
        ivSendComment.setOnClickListener(mSendCommentClickListener);

        etComment = (EditText) findViewById(R.id.etComment);
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The keyboard's send action does the same as tapping the send icon; other actions
                // return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    mSendCommentClickListener.onClick(etComment);
                    handled = true;
                }
                return handled;
            }
        });

        loadMoreFrame = (FrameLayout) findViewById(R.id.loadMoreFrame);
        nsv = (NestedScrollView) findViewById(R.id.nsv);
        tvViewOlder = (TextView) findViewById(R.id.tvViewOlder);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        tvViewOlder.setOnClickListener(mLoadMoreCLickListener);
    }

    void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just been called, so getSupportActionBar returns the toolbar's
        // bar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    void setupPageForType(){
        switch (mType){
            case TYPE_POST_ONLY:
                findViewById(R.id.bottomPostCommentSection).setVisibility(View.GONE);
                rvComments.setVisibility(View.GONE);
                loadMoreFrame.setVisibility(View.GONE);
                break;
            case TYPE_OPEN_COMMENTS:
                findViewById(R.id.bottomPostCommentSection).setVisibility(View.VISIBLE);
                rvComments.setVisibility(View.VISIBLE);
                // TYPE_POST_ONLY hid loadMoreFrame, so switching back lets the last-page state
                // show or hide it again.
                handleLastPageVisibility();
                scrollToBottom();
                break;
        }
    }



    private void getPostInfo(){
        PostDataManager.getPostDetail(postID, new DataRequestListener<Post>() {
            @Override
            public void onRequestCompleted(Post response) {
                // Comments are only requested once the post detail succeeds, since the adapter
                // needs the post author's user id.
                getComments();
            }

            @Override
            public void onRequestFailed(ResponseBody errorBody, Throwable t) {
                // The id-only placeholder of a post not cached is removed, so that a later open
                // fetches the post again instead of taking it for cached.
                if (!realm.isClosed() && post.isValid() && post.getProfile() == null) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            post.deleteFromRealm();
                        }
                    });
                }
                Toast.makeText(PostDetailActivity.this, R.string.error_issue, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void getComments(){
        // The call is kept so onDestroy can cancel it.
        commentCall = CommentDataManager.getCommentsForPost(postID, pageNo, new DataRequestListener<AllCommentsResponse>() {
            @Override
            public void onRequestCompleted(AllCommentsResponse response) {
                if(pageNo==1){
                    // The response can arrive after onDestroy has closed the Realm, and reading it
                    // would throw.
                    if(realm.isClosed()) return;
                    // A feed refresh deletes the cached posts and stores them anew, so the post
                    // object held here may be deleted meanwhile. The stored one is taken again, or
                    // fetched again if there is none.
                    if(!post.isValid()){
                        Post stored = QueryHelper.getPostById(postID, realm);
                        if(stored == null){
                            getPostInfo();
                            return;
                        }
                        post = stored;
                        post.addChangeListener(realmChangeListener);
                        viewHolder.bindView(post);
                    }
                    // Built only for page 1, with the post author's id and the stored comments of
                    // this post; responses for later pages do not touch the adapter here.
                    mCommentsPageAdapter = new CommentAdapter(post.getProfile().getUser().getId(),PostDetailActivity.this, QueryHelper.getCommentsForPost(postID,realm));
                    rvComments.setAdapter(mCommentsPageAdapter);

                    pb.setVisibility(View.GONE);
                    nsv.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                    scrollToBottom();
                }
                // A null or empty next link marks the last page. For example, next = null sets
                // isLastPage true and hides the load-more frame.
                isLastPage = Utils.isEmptyOrNull(response.getNext());
                handleLastPageVisibility();
            }

            @Override
            public void onRequestFailed(ResponseBody errorBody, Throwable t) {
                if(mCommentsPageAdapter!=null)mCommentsPageAdapter.notifyDataSetChanged();
                // Without a first page there is nothing to show, so the screen closes as when the
                // post fails. An older page can be asked for again.
                if(pageNo==1){
                    Toast.makeText(PostDetailActivity.this, R.string.error_issue, Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    RetrofitErrorHelper.handleError(errorBody, t, PostDetailActivity.this);
                    // Undoes the increment from the load-more click, so another tap asks for the
                    // same page. For example, page 3 fails, pageNo goes back to 2, and the next
                    // tap requests 3 again.
                    pageNo--;
                    handleLastPageVisibility();
                }
            }
        });
    }

    private View.OnClickListener mSendCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String comment = etComment.getText().toString();
            // Empty input is ignored, and no request is sent.
            if(!Utils.isEmptyOrNull(comment)){
                Utils.hideKeyboard(PostDetailActivity.this, v);
                pbComment.setVisibility(View.VISIBLE);
                ivSendComment.setVisibility(View.GONE);
                // The input stays disabled and the icon stays swapped for a spinner until a
                // callback arrives, so a second send cannot start meanwhile.
                etComment.setEnabled(false);
                CommentDataManager.postComment(postID , comment, new DataRequestListener<Comment>() {
                    @Override
                    public void onRequestCompleted(Comment response) {
                        pbComment.setVisibility(View.GONE);
                        ivSendComment.setVisibility(View.VISIBLE);
                        etComment.setEnabled(true);
                        // The text is cleared only on success, so a failed comment stays in the
                        // box to be sent again.
                        etComment.getText().clear();
                        scrollToBottom();
                    }

                    @Override
                    public void onRequestFailed(ResponseBody errorBody, Throwable t) {
                        pbComment.setVisibility(View.GONE);
                        ivSendComment.setVisibility(View.VISIBLE);
                        etComment.setEnabled(true);
                        RetrofitErrorHelper.handleError(errorBody, t, PostDetailActivity.this);
                    }
                });
            }
        }
    };

    private View.OnClickListener mLoadMoreCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isLoadingNextPage = true;
            // Raised before getComments, which reads pageNo to pick the page to request.
            pageNo++;
            getComments();
            // The spinner replaces the link until handleLastPageVisibility runs in either
            // callback.
            pbLoading.setVisibility(View.VISIBLE);
            tvViewOlder.setVisibility(View.GONE);
        }
    };


    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click flips between the two known types and then reapplies the layout; any
            // other value stays as it is.
            if(mType==TYPE_OPEN_COMMENTS){
                mType = TYPE_POST_ONLY;
            }else if(mType==TYPE_POST_ONLY){
                mType = TYPE_OPEN_COMMENTS;
            }
            setupPageForType();
        }
    };

    /**
     * type should be TYPE_POST_ONLY or TYPE_OPEN_COMMENTS; the post id is read back in onCreate
     * with -1 as default.
     */
    public static Intent getIntent(int postID,int type,Context context){
        Intent intent = new Intent(context,PostDetailActivity.class);
        intent.putExtra(EXTRA_POST_ID, postID);
        intent.putExtra(EXTRA_TYPE,type);
        return intent;
    }

    public static void startActivity(int postID, int type, Context context){
        context.startActivity(getIntent(postID,type,context));
    }

    private void handleLastPageVisibility(){
        // On the last page the whole frame is hidden; otherwise the link is shown and its spinner
        // hidden, which resets the state a load-more click left.
        if(isLastPage){
            loadMoreFrame.setVisibility(View.GONE);
        }else{
            loadMoreFrame.setVisibility(View.VISIBLE);
            tvViewOlder.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
        }
    }

    private void scrollToBottom(){
        // Comment-only screens scroll down; a post-only view stays at its top.
        if(mType!=TYPE_POST_ONLY){
            // The 500 ms delay lets newly shown comments lay out first. The target is the content
            // height plus the comment box height, so the scroll reaches the lowest point.
            nsv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nsv.smoothScrollTo(0, nsv.getChildAt(0).getHeight() + getResources().getDimensionPixelOffset(R.dimen.comment_box_height));
                }
            },500);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is handled as back, and only the home/up button is enabled here.
        onBackPressed();
        return true;
    }

    RealmChangeListener realmChangeListener = new RealmChangeListener() {
        @Override
        public void onChange(Object element) {
            // A placeholder post has no profile yet, and binding it then would fail, so it waits
            // for a change that brings the profile. A removed placeholder is not read.
            if(post.isValid() && post.getProfile()!=null){
                viewHolder.bindView(post);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the placeholder or cached post is set in onCreate, so post is never null
        // here.
        post.addChangeListener(realmChangeListener);
        GAHelper.trackScreenView(this, GAConstants.SCREEN_COMMENT);
    }

    @Override
    protected void onDestroy() {
        // Responses that still arrive are guarded by the realm.isClosed check in getComments.
        if(commentCall!=null)commentCall.cancel();
        // The listener is removed while the Realm is still open, before close releases this
        // activity's instance.
        post.removeChangeListener(realmChangeListener);
        realm.close();
        super.onDestroy();
    }
}
