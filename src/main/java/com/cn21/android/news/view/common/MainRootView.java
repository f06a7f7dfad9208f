package com.cn21.android.news.view.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn21.android.news.R;
import com.cn21.android.news.activity.MainActivity;
import com.cn21.android.news.activity.PublishDetailActivity;
import com.cn21.android.news.fragment.MainFragment;
import com.cn21.android.news.fragment.MessageFragment;
import com.cn21.android.news.ui.discovery.fragment.DiscoveryFragment;
import com.cn21.android.news.ui.mine.profit.MineFragment;
import com.cn21.android.news.manage.RedPointManager;
import com.cn21.android.news.utils.LogUtils;
import com.cn21.android.news.utils.LoginUtils;
import com.cn21.ued.apm.util.UEDAgent;

/**
 * 主界面根视图
 */
public class MainRootView extends RelativeLayout implements View.OnClickListener{
    /**
     * fragmentTags and fragmentClasses are parallel arrays. Tab index i uses tag i and class i, so
     * both must keep the same order and length. The indices 0–3 used in onClick and updateTabIcons
     * follow this order.
     */
    private static final String[] fragmentTags = {"MainFragment", "BlackBoardFragment", "MessageFragment", "MyFragment"};
    private static final Class[] fragmentClasses={MainFragment.class, DiscoveryFragment.class, MessageFragment.class, MineFragment.class};
    private FrameLayout fragmentContainer;
    private ImageView mainTab;
    private ImageView blackBoardTab;
    private ImageView publishTab;
    private ImageView messageTab;
    private ImageView myTab;
    private ImageView messageRedpoint;
    private ImageView myRedpoint;
	private ImageView blackBoardRedpoint;

    private int tabPosition = 0;
    private Context context;
    private MainActivity mainActivity;
    /**
     * Refreshed from the FragmentManager on every showTab; an entry stays null until its tab is
     * first shown.
     */
    private Fragment[] fragments = new Fragment[fragmentTags.length];

    public MainRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * All four icons are reset to idle first, then only the selected one is lit. Any index other
     * than 0, 1 or 2 lights the "my" tab.
     */
    private void updateTabIcons(int index){
        mainTab.setImageResource(R.drawable.ic_tab_main);
        blackBoardTab.setImageResource(R.drawable.ic_tab_home);
        messageTab.setImageResource(R.drawable.ic_tab_message);
        myTab.setImageResource(R.drawable.ic_tab_my);
        if(index==0){
            mainTab.setImageResource(R.mipmap.ic_tab_main_on);
        }else if(index==1){
            blackBoardTab.setImageResource(R.mipmap.ic_tab_home_hover);
        }else if(index==2){
            messageTab.setImageResource(R.mipmap.ic_tab_message_on);
        }else{
            myTab.setImageResource(R.mipmap.ic_tab_my_on);
        }
    }

    /**
     * Must run after inflation and before showTab or any red point setter, since they use the
     * views found here.
     */
    public void initViews() {
        fragmentContainer = (FrameLayout)MainRootView.this.findViewById(R.id.container);
        mainTab = (ImageView)MainRootView.this.findViewById(R.id.tab_bottom_main);
        blackBoardTab = (ImageView)MainRootView.this.findViewById(R.id.tab_bottom_discovery);
        publishTab = (ImageView)findViewById(R.id.tab_publish);
        messageTab = (ImageView)MainRootView.this.findViewById(R.id.tab_bottom_message);
        myTab = (ImageView)MainRootView.this.findViewById(R.id.tab_bottom_my);
        messageRedpoint = (ImageView)MainRootView.this.findViewById(R.id.redpoint_message);
        myRedpoint = (ImageView)MainRootView.this.findViewById(R.id.redpoint_my);
		blackBoardRedpoint = (ImageView)MainRootView.this.findViewById(R.id.redpoint_discovery);
        // The "my" red point starts from the state held by RedPointManager, not the layout
        // default.
        setMyRedpoint(RedPointManager.getInstance().isMyRedpointVisible()?View.VISIBLE:View.GONE);
        mainTab.setOnClickListener(this);
        blackBoardTab.setOnClickListener(this);
        publishTab.setOnClickListener(this);
        messageTab.setOnClickListener(this);
        myTab.setOnClickListener(this);
    }

    public void selectTab(int index){
        showTab(index, null);
    }

    /**
     * index must be 0..3. Every existing tab fragment is hidden, then the chosen one is shown, or
     * created if it doesn't exist. args only reach a fragment created by this call; an existing
     * fragment keeps its old arguments.
     */
    public void showTab(int index, Bundle args){
        updateTabIcons(index);
        // The view's context must be a MainActivity; any other context throws ClassCastException
        // here.
        FragmentManager fragmentManager = ((MainActivity)context).getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for(int i=0; i<fragmentTags.length; i++){
            // Fragments are looked up by tag instead of read from the array. This reuses fragments
            // the system restored after the activity was recreated, rather than adding a second
            // copy.
            fragments[i] = fragmentManager.findFragmentByTag(fragmentTags[i]);
            if(fragments[i]!=null){
                transaction.hide(fragments[i]);
            }
        }
        if(fragments[index] == null){
            fragments[index] = Fragment.instantiate(context, fragmentClasses[index].getName(), args);
            transaction.add(R.id.container, fragments[index], fragmentTags[index]);
        }else{
            transaction.show(fragments[index]);
        }
        tabPosition = index;
        // Commits even after state was saved, so this switch can be lost if the activity is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    public Fragment getFragment(int index){
        return fragments[index];
    }

    /**
     * Returns null while the current tab's fragment has not been created.
     */
    public Fragment getCurrtFragment(){
        return fragments[tabPosition];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tab_bottom_main:
                selectTab(0);
                break;
            case R.id.tab_bottom_discovery:
            	//UED点击打点
            	UEDAgent.trackCustomKVEvent(context, "blackboard_click", null);
				LogUtils.log("MainRootView", "--UED : blackboard_click");
                selectTab(1);
                break;
            // Publish opens an activity instead of switching tabs. Without login, the login flow
            // starts with request code 1.
            case R.id.tab_publish:
            	if(LoginUtils.isLogin()){
            		PublishDetailActivity.startWithView(context, 1);
            	}else{
            		LoginUtils.toLogin(context, 1);
            	}
                break;
            case R.id.tab_bottom_message:
                // The message tab requires login; otherwise the login flow starts with request
                // code 2 and the tab stays unchanged.
                if(LoginUtils.isLogin()){
                    selectTab(2);
                }else{
                    LoginUtils.toLogin(context, 2);
                }
                break;
            case R.id.tab_bottom_my:
                selectTab(3);
                break;
            default:
                break;
        }
    }

    /**
     * Only records the index; the shown fragment and the icons do not change.
     */
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }
    
	/**
	 * show takes View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setBlackBoardRedpoint(int show) {
		blackBoardRedpoint.setVisibility(show);
	}

    public void setMyRedpoint(int show){
        myRedpoint.setVisibility(show);
    }

    public void setMessageRedpoint(int show){
        this.messageRedpoint.setVisibility(show);
    }

    public void setMainActivity(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }
}
