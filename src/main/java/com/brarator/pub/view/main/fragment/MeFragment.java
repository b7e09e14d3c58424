/*
 * Shows the user's profile screen: avatar, name, a writer badge and eight counters, all read from
 * the shared CiticApplication.user, plus rows that open other activities. onCreateView inflates
 * the layout, and init looks up every view and sets its click listener; onResume then fills the
 * views through initData. After selected() has been called, that call and every later resume ask
 * putRequest to create a MeRequest, whose success callback fills the views again. Click handlers
 * read the user's type at the moment of the tap, so a type change after the views were filled
 * still routes the tap by the new type.
 */
package com.brarator.pub.view.main.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarator.pub.R;
import com.brarator.pub.common.CiticApplication;
import com.brarator.pub.view.main.fragment.me.ApplyActivity;
import com.brarator.pub.view.main.fragment.me.MeSetActivity;
import com.brarator.pub.view.main.fragment.me.MyArticleActivity;
import com.brarator.pub.view.main.fragment.me.MyCommentActivity;
import com.brarator.pub.view.main.fragment.me.MyDraftActivity;
import com.brarator.pub.view.main.fragment.me.MyFansActivity;
import com.brarator.pub.view.main.fragment.me.MyFollowActivity;
import com.brarator.pub.view.main.fragment.me.MyStoreActivity;
import com.brarator.pub.view.main.fragment.me.SetActivity;
import com.brarator.pub.view.main.fragment.me.SystemInfoActivity;
import com.brarator.pub.view.main.fragment.me.model.MyDraft;
import com.brarator.pub.view.main.fragment.me.request.MeRequest;
import com.brarator.pub.view.user.LoginActivity;
import com.brarator.pub.view.user.model.User;
import com.pg.db.crud.DataSupport;
import com.pg.net.okhttp.HttpCallBackInterface;
import com.umeng.analytics.MobclickAgent;

public class MeFragment extends Fragment {

    private ImageView mButtonSet;       //设置

    private ImageView      mImageViewHeader; //头像
    private ImageView      mImageViewWriter; //自媒体标志
    private TextView       mTextViewName;    //昵称
    /**
     * The counter views below are written only by initData, each as the decimal text of one of the
     * user's numbers.
     */
    private TextView       mTextViewNumArticle;
    private TextView       mTextViewNumReader;
    private TextView       mTextViewNumPraise;
    private TextView       mTextViewNumFollow;
    private TextView       mTextViewNumFans;
    private TextView       mTextViewNumStore;
    private TextView       mTextViewNumDraft;
    private TextView       mTextViewNumComment;
    private View           mViewAuthor;      //个人信息
    private View           mViewFollow;      //关注
    private View           mViewFans;        //粉丝
    private View           mViewStore;       //收藏
    private View           mViewMyArticle;   //我的文章
    private View           mViewMyDraft;     //我的草稿
    private View           mViewMyComment;   //我的评论
    private View           mViewSystemInfo;  //系统消息
    private View           mViewApply;       //申请成为自媒体

    /**
     * Outstanding profile request, or null when there is none; putRequest uses it as a guard
     * against creating a second request, and every callback clears it.
     */
    private MeRequest   mMeRequest;

    /**
     * Stays false until selected() is first called and is never reset; while it is false, onResume
     * fills the views from the locally held user and makes no request.
     */
    private boolean        selectFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the Fragment framework adds the returned view
        // to the container itself. init must run before any initData call, since initData writes
        // into the fields that init assigns.
        View view = inflater.inflate(R.layout.fragment_me, container, false);
        init(view);
        return view;
    }


    /**
     * Marks the fragment as selected and starts a refresh at once; because the flag stays set,
     * later resumes also refresh.
     */
    public void selected() {
        selectFlag = true;
        putRequest();
    }

    private void initData() {
        // Reads the shared user directly, so the application must always hold a User object here,
        // even for a visitor, or this line throws.
        User user = CiticApplication.user;
        // The same default drawable is used while loading and on error, so an empty or broken
        // header URL still shows an avatar. dontAnimate skips Glide's fade into the view.
        Glide.with(this).load(user.getHeader()).centerCrop()
                .placeholder(R.drawable.img_header_default)
                .error(R.drawable.img_header_default)
                .dontAnimate().into(mImageViewHeader);
        // Only types above 2 show the badge. INVISIBLE rather than GONE keeps its space in the
        // layout, so the surrounding views do not shift when the type changes.
        if(user.getType() > 2) {
            mImageViewWriter.setVisibility(View.VISIBLE);
        } else {
            mImageViewWriter.setVisibility(View.INVISIBLE);
        }
        // The fixed placeholder text appears only when the name is empty and the type is below 2;
        // a type of 2 or more with an empty name shows the empty name.
        if(TextUtils.isEmpty(user.getName()) && user.getType() < 2) {
            mTextViewName.setText("未登录");
        } else {
            mTextViewName.setText(user.getName());
        }
        // Concatenating with an empty string turns each number into text; passing an int straight
        // to setText would pick the resource-id overload instead.
        mTextViewNumReader.setText(""+user.getReaderNum());
        mTextViewNumPraise.setText(""+user.getPraiseNum());
        mTextViewNumFollow.setText(""+user.getFollowNum());
        mTextViewNumFans.setText("" + user.getFansNum());
        mTextViewNumStore.setText(""+user.getStoreNum());
        mTextViewNumArticle.setText(""+user.getArticleNum());
        // The draft total adds the count reported on the user to the number of MyDraft rows stored
        // locally. For example, 3 reported drafts and 2 saved rows show 5.
        mTextViewNumDraft.setText(""+(user.getDraftNum() + DataSupport.count(MyDraft.class)));
        mTextViewNumComment.setText(""+user.getCommentNum());
    }

    private void init(View view) {
        // The settings, draft, system-message and apply rows open their activities for any user;
        // every other row checks the user's type first.
        mButtonSet = (ImageView) view.findViewById(R.id.fragment_me_setting);
        mButtonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SetActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mViewAuthor = view.findViewById(R.id.fragment_me_author_layout);
        mViewAuthor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A type above 1 opens profile editing; any other type is sent to LoginActivity.
                if(CiticApplication.user.getType() > 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MeSetActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mImageViewHeader = (ImageView) view.findViewById(R.id.fragment_me_header);
        mImageViewWriter = (ImageView) view.findViewById(R.id.fragment_me_header_writer);
        mTextViewName = (TextView)view.findViewById(R.id.fragment_me_name);
        mTextViewNumReader = (TextView)view.findViewById(R.id.fragment_me_num_reader);
        mTextViewNumPraise = (TextView)view.findViewById(R.id.fragment_me_num_praise);
        mViewFollow = view.findViewById(R.id.fragment_me_follow_layout);
        mViewFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The follow list needs only a type above 0, a lower bar than the author, fans and
                // comment rows, which need a type above 1.
                if(CiticApplication.user.getType() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyFollowActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mTextViewNumFollow = (TextView)view.findViewById(R.id.fragment_me_num_follow);
        mViewFans = view.findViewById(R.id.fragment_me_fans_layout);
        mViewFans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CiticApplication.user.getType() > 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyFansActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mTextViewNumFans = (TextView)view.findViewById(R.id.fragment_me_num_fans);
        mViewStore = view.findViewById(R.id.fragment_me_store_layout);
        mViewStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The store row uses the same rule as follow: a type above 0, otherwise login.
                if(CiticApplication.user.getType() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyStoreActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mTextViewNumStore = (TextView)view.findViewById(R.id.fragment_me_num_store);
        mViewMyArticle = view.findViewById(R.id.fragment_me_my_aticle);
        mViewMyArticle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three-way route: above 2 opens the article list, exactly 2 opens the apply
                // screen, and anything lower goes to login. For example, type 3 lands on
                // MyArticleActivity and type 1 on LoginActivity.
                if(CiticApplication.user.getType() > 2) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyArticleActivity.class);
                    getActivity().startActivity(intent);
                } else if(2 == CiticApplication.user.getType()){
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ApplyActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mTextViewNumArticle = (TextView)view.findViewById(R.id.fragment_me_num_article);
        mViewMyDraft = view.findViewById(R.id.fragment_me_draft);
        // Drafts open without a type check, in line with the draft counter, which also counts
        // locally saved drafts.
        mViewMyDraft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyDraftActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mTextViewNumDraft = (TextView)view.findViewById(R.id.fragment_me_num_draft);
        mViewMyComment = view.findViewById(R.id.fragment_me_my_comment);
        mViewMyComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(CiticApplication.user.getType() > 1) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), MyCommentActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        mTextViewNumComment = (TextView)view.findViewById(R.id.fragment_me_num_comment);
        mViewSystemInfo = view.findViewById(R.id.fragment_me_system);
        mViewSystemInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SystemInfoActivity.class);
                getActivity().startActivity(intent);
            }
        });
        mViewApply = view.findViewById(R.id.fragment_me_apply);
        // The apply screen is reachable here for any type, while the article row leads to it only
        // for type 2.
        mViewApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ApplyActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Does nothing while a request is outstanding, so repeated selected() and onResume calls share
     * one request. Constructing MeRequest is the only action taken here, and each of the three
     * callbacks sets the field back to null so that a later call can create a new one.
     */
    public void putRequest() {
        if (mMeRequest == null) {
            mMeRequest = new MeRequest(getActivity(), new HttpCallBackInterface() {
                @Override
                public void onException(Exception exception) {
                    // The exception and failure paths only clear the guard; the views keep
                    // whatever initData last wrote.
                    mMeRequest = null;
                }

                @Override
                public void onSuccess(Object object) {
                    // Views are rebound before the request reference is released, so the refreshed
                    // user shows up even if another refresh follows; a fragment already gone from
                    // its activity has no views to rebind.
                    if (isAdded()) {
                        initData();
                    }
                    mMeRequest = null;
                }

                @Override
                public void onFaild(Object object) {
                    mMeRequest = null;
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Fills the views from the locally held user first, so the screen is populated at once,
        // and refreshes from the network only after the fragment has been selected.
        super.onResume();
        initData();
        if(selectFlag)  putRequest();
        // Page tracking is paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("me");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("me");
    }
}
