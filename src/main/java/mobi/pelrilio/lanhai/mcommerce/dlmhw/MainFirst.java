/*
 * Hosts five child activities under a bottom grid menu. setUpViews registers the group with
 * ScreenManager, fills the menu adapter, attaches a click listener and shows entry 0.
 * switchActivity is the path that swaps the content: it moves the menu focus, empties container
 * and inserts the chosen child's window. Any failure there is only printed.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.MainFirstMenuAdapter;

/**
 * 主界面容器：底部菜单切换首页、搜索、热门、推荐、更多
 */
@SuppressWarnings("deprecation")
public class MainFirst extends ActivityGroup
{
	private final static String TAG = "MainFirst";
	
	/**
	 * The index is the menu position. Each name is filled into the class-name format and is also
	 * used as the child's id in the local activity manager.
	 */
	private final static String[] COMPONENTS = { "IndexFirst", "SearchFirst", "HotFirst", "RecommendFirst", "MoreFirst" };
	
	/**
	 * This array runs parallel to COMPONENTS: the loop in setUpViews reads LABELS[i] for every
	 * component, so a shorter array throws there.
	 */
	private final static int[] LABELS = { R.string.main_first_firsttext, R.string.main_first_secondtext, R.string.main_first_thirdtext, R.string.main_first_fourthtext, R.string.main_first_fifthtext };
	
	//菜单对应的内容容器
	private LinearLayout container = null;
	
	private GridView gvmenu = null;
	
	private MainFirstMenuAdapter menuAdapter = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_first);
		
		setUpViews();
	}
	
	/* 初始化控件 */
	private void setUpViews()
	{
		ScreenManager.getScreenManager().pushActivity(this);
		
		container = (LinearLayout) findViewById(R.id.container);
		gvmenu = (GridView) findViewById(R.id.gvmenu);
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		for(int i = 0; i < COMPONENTS.length; i++)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("title", getString(LABELS[i]));
			// Resource ids are stored as strings because every map value is a String, and all
			// entries share the same pair of icons.
			map.put("icon", String.valueOf(R.drawable.main_first_menu_icon_n));
			map.put("selectedicon", String.valueOf(R.drawable.main_first_menu_icon_s));
			list.add(map);
		}
		
		menuAdapter = new MainFirstMenuAdapter(this, R.layout.main_first_menu_item, list, new String[] { "title", "icon", "selectedicon" }, new int[] { R.id.menutext, R.id.menuicon });
		gvmenu.setAdapter(menuAdapter);
		gvmenu.setOnItemClickListener(new MainFirstItemClickListener(this));
		
		// menuAdapter must already be set here, because switchActivity starts by calling setFocus
		// on it.
		switchActivity(0);
	}
	
	/**
	 * 切换菜单对应的内容页
	 * @param pos 菜单位置
	 */
	void switchActivity(int pos)
	{
		try
		{
			menuAdapter.setFocus(pos);
			
			if(container.getChildCount() > 0)
			{
				container.removeAllViews();
			}
			
			// For pos 1 the template receives SearchFirst. An unknown class or a pos outside
			// COMPONENTS lands in the catch block after the container has already been emptied.
			Intent intent = new Intent(getApplicationContext(), Class.forName(String.format(getString(R.string.component_classname_format), COMPONENTS[pos])));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			/* 加载Activity组件，并放入Window中 */
			Window childActivity = getLocalActivityManager().startActivity(COMPONENTS[pos], intent);
			container.addView(childActivity.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		catch(Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "switchActivity", ex.getMessage()));
		}
	}
}
