/*
 * Shows a pull-to-refresh feed of Dynamic items. It first lists rows read from the local database,
 * replaces them on a top refresh made with a DynamicRequest of mode 0, and appends pages from a
 * mode-1 request that carries the last item's id. If a top refresh returns a DynamicNoFollow while
 * the feed is empty, a panel is filled with up to eight author slots and four channel slots. Taps
 * on those slots toggle each item's select flag and keep selectNum in step, which enables the next
 * button; that button sends the chosen ids through FollowPeopleChannel and then starts another
 * refresh. Each request field is non-null from creation until one of its callbacks resets it, and
 * while it is set no second request of that kind is created. onResume calls selected for users
 * whose type is not 0, which starts the first refresh and restarts the feed after an account
 * change.
 */
package com.brarator.pub.view.main.fragment.homepage;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.common.CiticFragment;
import com.brarator.pub.view.main.fragment.homepage.adapter.DynamicAdapter;
import com.brarator.pub.view.main.fragment.homepage.model.Dynamic;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollow;
import com.brarator.pub.view.main.fragment.homepage.model.DynamicNoFollowItem;
import com.brarator.pub.view.main.fragment.homepage.request.DynamicRequest;
import com.brarator.pub.view.main.fragment.homepage.request.FollowPeopleChannel;
import com.brarator.pub.view.other.PullToRefreshLayout;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.pg.tools.T;
import com.pg.view.BottomAutoLoadListView;
import com.pg.view.pullrefreshview.PullToRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 动态
 *
 */
public class DynamicFragment extends CiticFragment implements PullToRefreshListener, BottomAutoLoadListView.BottomAutoLoadListListener {

    // view
    private PullToRefreshLayout mPullToRefreshView = null;
    private BottomAutoLoadListView mListView = null;
    /**
     * Placeholder the list layout shows when no items are held; its visibility is recomputed after
     * each top refresh.
     */
    private View mViewEmpty;
    /**
     * Shown only when a top refresh fails while the feed is empty; tapping it starts another
     * refresh.
     */
    private View mViewError;
    /**
     * Assigned at the end of initNoFollow, after the slot listeners that use it are built; those
     * listeners only read it on a tap, by which point it is set.
     */
    private ImageButton mImageButtonNext;
    /**
     * Follow-suggestion panel, shown when a top refresh returns a DynamicNoFollow to an empty feed
     * and hidden after any list result or a successful follow.
     */
    private View mViewNoFollow;
    private View mViewNoFollowAuthorTop;
    /**
     * Second author row, shown only when the suggestion holds more than four authors.
     */
    private View mViewNoFollowAuthorBottom;
    private View mViewNoFollowChannel;

    // param
    private List<Dynamic> mDynamicList = null;
    private DynamicAdapter mDynamicAdapter = null;
    /**
     * Non-null while a top refresh is in flight, so further onRefresh calls are ignored until a
     * callback clears it.
     */
    private DynamicRequest mDynamicRequestTop = null;
    /**
     * Same guard for bottom loads: load does nothing new until the running request reports back.
     */
    private DynamicRequest mDynamicRequestBottom = null;
    /**
     * Non-null while a follow request is in flight, which turns further taps on the next button
     * into no-ops.
     */
    private FollowPeopleChannel mFollowPeopleChannel = null;

    /**
     * The eight lists below run in parallel by slot index: index i of the item, photo, select and
     * name lists belong to one slot. Authors have eight slots and channels have four, in the order
     * initNoFollow adds them.
     */
    private List<View> mListAuthorItem = new ArrayList<View>();
    private List<ImageView> mListAuthorPhoto = new ArrayList<ImageView>();
    private List<ImageView> mListAuthorSelect = new ArrayList<ImageView>();
    private List<TextView> mListAuthorName = new ArrayList<TextView>();
    private List<View> mListChannelItem = new ArrayList<View>();
    private List<ImageView> mListChannelPhoto = new ArrayList<ImageView>();
    private List<ImageView> mListChannelSelect = new ArrayList<ImageView>();
    private List<TextView> mListChannelName = new ArrayList<TextView>();

    /**
     * Latest suggestion set. Index j of its author or channel list matches slot j, and its items
     * carry the select flags that putFollowRequest reads.
     */
    private DynamicNoFollow mDynamicNoFollow = null;
    /**
     * Number of currently selected authors plus channels. Both slot kinds share this count, and it
     * alone decides whether the next button is enabled.
     */
    private int selectNum = 0;

    private final byte[] mLock = new byte[0];
    /**
     * Set true on the first selected call once the views exist. It is not cleared anywhere in this
     * class, so it also gates the account check in selected and the pull analytics event in
     * onRefresh.
     */
    private boolean isRefresh = false;
    private String userID = ""; // 用于判断用户是否切换

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives the list a non-null value before any view exists; init then replaces it with the
        // stored rows.
        mDynamicList = new ArrayList<Dynamic>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        init(view);

        return view;
    }

    /**
     * Called from onResume. On the first call after the view is built it starts the initial top
     * refresh; after that it only looks for an account change.
     */
    public void selected() {
        // The user id is captured the first time and then on each account change, so it serves
        // as the baseline for spotting an account change later.
        if (TextUtils.isEmpty(userID)) {
            userID = CiticApplication.user.getUserID();
        }

        // Before onCreateView the layout is still null, so nothing starts and isRefresh stays
        // false; a later call can still trigger the first refresh.
        if (!isRefresh && null != mPullToRefreshView) {
            isRefresh = true;
            mPullToRefreshView.onRefreshStart();
        }

        // When the stored user id differs from the current user, the new id is stored, the shown
        // list is dropped and a fresh top refresh starts. This keeps one account's feed from being
        // shown to another.
        if (isRefresh && !userID.equals(CiticApplication.user.getUserID())) {
            userID = CiticApplication.user.getUserID();
            mDynamicList = new ArrayList<Dynamic>();
            // The adapter and views are used without checks here, which holds because isRefresh
            // only turns true once mPullToRefreshView, and with it the rest of init, is set.
            mDynamicAdapter.setModelList(mDynamicList);
            mViewEmpty.setVisibility(View.VISIBLE);
            mPullToRefreshView.onRefreshStart();
        }
    }

    private void init(View view) {
        mPullToRefreshView = (PullToRefreshLayout) view.findViewById(R.id.fragment_dynamic_pulltorefreshlistview);
        mPullToRefreshView.setPullToRefreshListener(this);

        // The list comes from the pull-to-refresh layout, so that layout owns both its default and
        // error views as well.
        mListView = mPullToRefreshView.getListView();
        mListView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mListView.showViewNull();

        mViewEmpty = mPullToRefreshView.getLinearLayoutDefault();
        // Setting a listener makes the placeholder clickable, so taps on it are consumed and do
        // nothing.
        mViewEmpty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        mViewError = mPullToRefreshView.getLinearLayoutError();
        mViewError.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mPullToRefreshView.onRefreshStart();
            }
        });

        // Rows stored in the local database are shown before any network call; onRefresh later
        // sends their count.
        mDynamicList = DataSupport.findAll(Dynamic.class);
        mDynamicAdapter = new DynamicAdapter(this, mDynamicList);
        mListView.setAdapter(mDynamicAdapter);
        mListView.setListener(this);

        // The empty view is shown when the lookup returns null or no rows.
        if (null != mDynamicList && mDynamicList.size() != 0) {
            mViewEmpty.setVisibility(View.GONE);
        } else {
            mViewEmpty.setVisibility(View.VISIBLE);
        }

        initNoFollow(view);
    }

    /**
     * Looks up every slot view and attaches the toggle listeners. It has to run before any
     * suggestion arrives, because onSuccess indexes these lists directly.
     */
    private void initNoFollow(View view) {
        mViewNoFollow = view.findViewById(R.id.fragment_dynamic_no_follow);

        mViewNoFollowAuthorTop = view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_top);
        mViewNoFollowAuthorBottom = view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_bottom);

        // The order of these adds sets the slot index: the views numbered 1 become index 0, those
        // numbered 8 become index 7.
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item1));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo1));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select1));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name1));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item2));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo2));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select2));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name2));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item3));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo3));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select3));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name3));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item4));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo4));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select4));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name4));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item5));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo5));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select5));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name5));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item6));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo6));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select6));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name6));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item7));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo7));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select7));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name7));
        mListAuthorItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_author_layout_item8));
        mListAuthorPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_photo8));
        mListAuthorSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_author_select8));
        mListAuthorName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_author_name8));

        mViewNoFollowChannel = view.findViewById(R.id.fragment_dynamic_nofollow_channel_layout);

        // Channel slots follow the same pattern, with four entries.
        mListChannelItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item1));
        mListChannelPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_photo1));
        mListChannelSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_select1));
        mListChannelName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_name1));
        mListChannelItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item2));
        mListChannelPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_photo2));
        mListChannelSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_select2));
        mListChannelName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_name2));
        mListChannelItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item3));
        mListChannelPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_photo3));
        mListChannelSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_select3));
        mListChannelName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_name3));
        mListChannelItem.add(view.findViewById(R.id.fragment_dynamic_nofollow_channel_layout_item4));
        mListChannelPhoto.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_photo4));
        mListChannelSelect.add((ImageView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_select4));
        mListChannelName.add((TextView) view.findViewById(R.id.adapter_dynamic_no_follow_channel_name4));

        int i;
        // Each listener captures its own slot index j. A tap toggles the item at that index only
        // when the current suggestion has that many authors; taps on slots past the list size,
        // which are hidden anyway, change nothing.
        for (i = 0; i < mListAuthorItem.size(); i++) {
            final int j = i;
            mListAuthorItem.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mDynamicNoFollow && null != mDynamicNoFollow.getListAuthor()) {
                        if (j < mDynamicNoFollow.getListAuthor().size()) {
                            DynamicNoFollowItem item = mDynamicNoFollow.getListAuthor().get(j);
                            // The select icon comes from the same slot index, so the icon always
                            // matches the item just toggled.
                            ImageView imageView = mListAuthorSelect.get(j);

                            if (item.isSelect()) {
                                item.setSelect(false);
                                imageView.setImageResource(R.drawable.icon_unselect);
                                // Here and in its channel counterpart selectNum follows each tap;
                                // a refill of the slots sets it back to 0. It must rise and fall in
                                // step with each item's select flag, or the next button state
                                // drifts from the real selection.
                                selectNum -= 1;
                            } else {
                                item.setSelect(true);
                                imageView.setImageResource(R.drawable.icon_select);
                                selectNum += 1;
                            }

                            // Example: select author slot 0 and channel slot 1, and selectNum
                            // becomes 2, so the button is enabled with the next image. Deselect
                            // both, and it falls to 0 and the button goes back to disabled with
                            // the select image.
                            if (selectNum > 0) {
                                mImageButtonNext.setEnabled(true);
                                mImageButtonNext.setBackgroundResource(R.drawable.selector_login_button);
                                mImageButtonNext.setImageResource(R.drawable.text_dynamic_next);
                            } else {
                                mImageButtonNext.setEnabled(false);
                                mImageButtonNext.setBackgroundResource(R.drawable.button_login_enable);
                                mImageButtonNext.setImageResource(R.drawable.text_dynamic_select);
                            }
                        }
                    }
                }
            });
        }

        // Channel taps change the same selectNum as author taps, so one author and one channel
        // together count as two.
        for (i = 0; i < mListChannelItem.size(); i++) {
            final int j = i;
            mListChannelItem.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mDynamicNoFollow && null != mDynamicNoFollow.getListChannel()) {
                        if (j < mDynamicNoFollow.getListChannel().size()) {
                            DynamicNoFollowItem item = mDynamicNoFollow.getListChannel().get(j);
                            ImageView imageView = mListChannelSelect.get(j);

                            if (item.isSelect()) {
                                item.setSelect(false);
                                imageView.setImageResource(R.drawable.icon_unselect);
                                selectNum -= 1;
                            } else {
                                item.setSelect(true);
                                imageView.setImageResource(R.drawable.icon_select);
                                selectNum += 1;
                            }

                            if (selectNum > 0) {
                                mImageButtonNext.setEnabled(true);
                                mImageButtonNext.setBackgroundResource(R.drawable.selector_login_button);
                                mImageButtonNext.setImageResource(R.drawable.text_dynamic_next);
                            } else {
                                mImageButtonNext.setEnabled(false);
                                mImageButtonNext.setBackgroundResource(R.drawable.button_login_enable);
                                mImageButtonNext.setImageResource(R.drawable.text_dynamic_select);
                            }
                        }
                    }
                }
            });
        }

        mImageButtonNext = (ImageButton)view.findViewById(R.id.fragment_dynamic_no_follow_button);
        // The button starts disabled and only turns on after a slot tap raises selectNum above
        // zero.
        mImageButtonNext.setEnabled(false);
        mImageButtonNext.setBackgroundResource(R.drawable.button_login_enable);
        mImageButtonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                putFollowRequest();
            }
        });
    }

    /**
     * Joins the ids of selected items into comma-separated strings, one for authors and one for
     * channels, and sends them in one follow request. Example: if the authors with ids "7" and "9"
     * are selected and no channel is, people becomes "7,9" and channel stays null. A tap while a
     * request is in flight does nothing.
     */
    private void putFollowRequest() {
        if (null == mFollowPeopleChannel) {
            String people = null, channel = null;
            DynamicNoFollowItem item;

            int i;
            // Only the first eight authors can be selected through the slots, so any beyond that
            // keep their flag unset and are never sent.
            for (i = 0; i < mDynamicNoFollow.getListAuthor().size(); i++) {
                item = mDynamicNoFollow.getListAuthor().get(i);

                if (item.isSelect()) {
                    if (null == people) {
                        people = item.getId();
                    } else {
                        people += ","+item.getId();
                    }
                }
            }

            for (i = 0; i < mDynamicNoFollow.getListChannel().size(); i++) {
                item = mDynamicNoFollow.getListChannel().get(i);

                if (item.isSelect()) {
                    if (null == channel) {
                        channel = item.getId();
                    } else {
                        channel += ","+item.getId();
                    }
                }
            }

            // Each callback clears the field, so the button works again after the request ends,
            // whether it succeeded or not.
            mFollowPeopleChannel = new FollowPeopleChannel(getActivity(), people, channel, new HttpCallBackInterface() {
                @Override
                public void onException(Exception ex) {
                    T.showShort(getActivity(), "出错了!!!");

                    mFollowPeopleChannel = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // Once the follows are saved, the panel is hidden and a top refresh loads the
                    // feed for the new follows.
                    mViewNoFollow.setVisibility(View.GONE);
                    mPullToRefreshView.onRefreshStart();

                    T.showShort(getActivity(), "关注成功!!!");

                    mFollowPeopleChannel = null;
                }

                @Override
                public void onFaild(Object object) {
                    T.showShort(getActivity(), "出错了!!!");

                    mFollowPeopleChannel = null;
                }
            });
        }
    }

    /**
     * Top refresh: sends mode 0, the number of items held now and a null dynamicId. A list result
     * replaces the whole feed.
     */
    @Override
    public void onRefresh() {
        // The pull event is only logged once selected has set isRefresh.
        if (isRefresh) {
            HashMap<String,String> map = new HashMap<String,String>();
            map.put("type","dynamic");
            MobclickAgent.onEvent(getActivity(), "pull", map); // 列表的向下拉动
        }

        if (null == mDynamicRequestTop) {
            int count = 0;
            String dynamicId = null;

            if (null != mDynamicList && mDynamicList.size() > 0) {
                count = mDynamicList.size();
            }

            // Mode 0 is the value used for the top refresh; load sends 1 together with the last
            // item's id.
            mDynamicRequestTop = new DynamicRequest(getActivity(), 0,
                    count, dynamicId, false, new HttpCallBackInterface() {
                @Override
                public void onException(Exception ex) {
                    T.showShort(getActivity(), "出错了!!!");

                    // The error view appears only when there is nothing to show; existing items
                    // stay visible after a failure.
                    if (null == mDynamicList || mDynamicList.size() == 0) {
                        mViewError.setVisibility(View.VISIBLE);
                        mViewEmpty.setVisibility(View.GONE);
                    }
                    mPullToRefreshView.onRefreshComplete();

                    mDynamicRequestTop = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // A list result always wins. A DynamicNoFollow is taken only when the feed is
                    // empty, so feed items already on screen are never replaced by the suggestion
                    // panel.
                    if (null != object && object instanceof ArrayList) {
                        // The received list becomes the new backing list, so items appended by
                        // earlier bottom loads are dropped unless the server returns them again.
                        mDynamicList = (ArrayList<Dynamic>) object;
                        mDynamicAdapter.setModelList(mDynamicList);

                        mViewNoFollow.setVisibility(View.GONE);
                    } else if ((null == mDynamicList || mDynamicList.size() == 0)
                            && null != object && object instanceof DynamicNoFollow) {
                        mDynamicNoFollow = (DynamicNoFollow) object;

                        mViewNoFollow.setVisibility(View.VISIBLE);
                        mViewNoFollowAuthorTop.setVisibility(View.VISIBLE);
                        mViewNoFollowAuthorBottom.setVisibility(View.VISIBLE);
                        mViewNoFollowChannel.setVisibility(View.VISIBLE);

                        int i;
                        // Every slot is hidden and unchecked first, so a smaller suggestion set
                        // cannot leave entries from the previous one on screen.
                        for (i = 0; i < mListAuthorItem.size(); i++) {
                            mListAuthorItem.get(i).setVisibility(View.INVISIBLE);
                            mListAuthorSelect.get(i).setImageResource(R.drawable.icon_unselect);
                        }

                        for (i = 0; i < mListChannelItem.size(); i++) {
                            mListChannelItem.get(i).setVisibility(View.INVISIBLE);
                            mListChannelSelect.get(i).setImageResource(R.drawable.icon_unselect);
                        }
                        // The new items start unselected, so the count and the next button start over too.
                        selectNum = 0;
                        mImageButtonNext.setEnabled(false);
                        mImageButtonNext.setBackgroundResource(R.drawable.button_login_enable);
                        mImageButtonNext.setImageResource(R.drawable.text_dynamic_select);

                        // Example: with five authors, slots 0 to 4 are filled and the bottom row
                        // shows; with three, slots 0 to 2 are filled and the bottom row is hidden.
                        if (mDynamicNoFollow.getListAuthor().size() > 4) {
                            mViewNoFollowAuthorBottom.setVisibility(View.VISIBLE);
                        } else {
                            mViewNoFollowAuthorBottom.setVisibility(View.GONE);
                        }

                        for (i = 0; i < mDynamicNoFollow.getListAuthor().size(); i++) {
                            // Authors past the eighth have no slot and are skipped.
                            if (i < 8) {
                                DynamicNoFollowItem item = mDynamicNoFollow.getListAuthor().get(i);

                                mListAuthorItem.get(i).setVisibility(View.VISIBLE);
                                mListAuthorName.get(i).setText(item.getName());
                                mListAuthorSelect.get(i).setImageResource(R.drawable.icon_unselect);
                                // 显示图片
                                Glide.with(DynamicFragment.this)
                                        .load(item.getImg())
                                        .centerCrop()
                                        .placeholder(R.drawable.img_header_default)
                                        .dontAnimate()
                                        .into(mListAuthorPhoto.get(i));
                            }
                        }

                        for (i = 0; i < mDynamicNoFollow.getListChannel().size(); i++) {
                            // Channels past the fourth have no slot and are skipped.
                            if (i < 4) {
                                DynamicNoFollowItem item = mDynamicNoFollow.getListChannel().get(i);

                                mListChannelItem.get(i).setVisibility(View.VISIBLE);
                                mListChannelName.get(i).setText(item.getName());
                                mListChannelSelect.get(i).setImageResource(R.drawable.icon_unselect);
                                // 显示图片
                                Glide.with(DynamicFragment.this)
                                        .load(item.getImg())
                                        .centerCrop()
                                        .placeholder(R.drawable.img_header_default)
                                        .dontAnimate()
                                        .into(mListChannelPhoto.get(i));
                            }
                        }
                    }

                    // Both status views are reset first, then the empty view comes back if the
                    // feed still holds no items. This includes the case where the suggestion panel
                    // was just filled.
                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.GONE);

                    if (null == mDynamicList || mDynamicList.size() == 0) {
                        mViewEmpty.setVisibility(View.VISIBLE);
                    }

                    // Ends the refresh animation on every success path, and the guard is cleared
                    // right after.
                    mPullToRefreshView.onRefreshComplete();

                    mDynamicRequestTop = null;
                }

                @Override
                public void onFaild(Object object) {
                    // Unlike onException, a failed result shows the no-data string. The error view
                    // still appears only when the feed is empty.
                    T.showShort(getActivity(), R.string.net_nodata);

                    mViewError.setVisibility(View.GONE);
                    mViewEmpty.setVisibility(View.GONE);

                    if (null == mDynamicList || mDynamicList.size() == 0) {
                        mViewError.setVisibility(View.VISIBLE);
                    }

                    mPullToRefreshView.onRefreshComplete();

                    mDynamicRequestTop = null;
                }
            });
        }
    }

    /**
     * No action is taken while the user drags; only onRefresh does work.
     */
    @Override
    public void onPull() {

    }

    /**
     * Bottom load, triggered by the list reaching its end. The up event is logged on every call,
     * even when a load is already in flight and no request is made.
     */
    @Override
    public void load() {
        HashMap<String,String> map = new HashMap<String,String>();
        map.put("type","dynamic");
        MobclickAgent.onEvent(getActivity(), "up", map); // 列表的向上上拉动

        if (null == mDynamicRequestBottom) {
            int count = 0;
            String dynamicId = null; // 本地最后一条的dynamicId

            // Example: with 20 items held, count is 20 and dynamicId is the id of the item at
            // index 19, so the next page starts after it. With an empty feed, 0 and null are sent.
            if (null != mDynamicList && mDynamicList.size() > 0) {
                count = mDynamicList.size();
                dynamicId = mDynamicList.get(count-1).getDynamicID();
            }

            mDynamicRequestBottom = new DynamicRequest(getActivity(), 1,
                    count, dynamicId, false, new HttpCallBackInterface() {
                @Override
                public void onException(Exception ex) {
                    T.showShort(getActivity(), "出错了!!!");

                    // completeLoad ends the footer's loading state so another load can be
                    // triggered later.
                    mListView.completeLoad();

                    mDynamicRequestBottom = null;
                }

                @Override
                public void onSuccess(Object object) {
                    boolean isEmpty = false;
                    // A list result is appended to the feed, and the adapter gets the same list
                    // again so it redraws. A non-list result leaves the feed untouched.
                    if (null != object && object instanceof ArrayList) {
                        List<Dynamic> tempList = (ArrayList<Dynamic>) object;

                        if (null == mDynamicList) {
                            mDynamicList = (ArrayList<Dynamic>) object;
                        }

                        // An empty page sets isEmpty, which ends the footer with
                        // completeLoadNoRefresh instead of completeLoad.
                        if (tempList.size() > 0) {
                            mDynamicList.addAll((ArrayList<Dynamic>) object);
                        } else {
                            isEmpty = true;
                        }

                        // 刷新
                        mDynamicAdapter.setModelList(mDynamicList);
                    }

                    if (isEmpty) {
                        mListView.completeLoadNoRefresh();
                    } else {
                        mListView.completeLoad();
                    }

                    // The guard is cleared last, after the footer state is settled.
                    mDynamicRequestBottom = null;
                }

                @Override
                public void onFaild(Object object) {
                    T.showShort(getActivity(), R.string.net_nodata);

                    mListView.completeLoad();

                    mDynamicRequestBottom = null;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // selected, and with it the automatic refresh and the account check, runs only when the
        // user type is non-zero.
        if (CiticApplication.user.getType() != 0) {
            selected();
        }
        MobclickAgent.onPageStart("dynamic"); // 统计页面("dynamic"为页面名称)
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume started, so every onPageStart has a matching
        // onPageEnd.
        MobclickAgent.onPageEnd("dynamic");
    }
}
