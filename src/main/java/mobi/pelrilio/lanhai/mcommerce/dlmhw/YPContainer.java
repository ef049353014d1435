/*
 * Hosts a member's yellow-page screen: a horizontal bar of module buttons on top and, below it,
 * the selected module's page running as a child activity. setUpViews reads the link and title
 * extras, keeps the link as tvtitle's tag and asks "/modulelist/member/<link>" for up to 100
 * modules. The request callbacks swap the bar and its loader, and handleData hands the rows to
 * addModuleToContainer. That method rebuilds the bar with an intro button followed by one button
 * per module, marks the tapped button as selected and calls switchActivity. switchActivity starts
 * the chosen class through the LocalActivityManager, with tvtitle's tag and text as extras, and
 * puts its window into contents.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

/**
 * 黄页界面容器
 */
@SuppressWarnings("deprecation")
public class YPContainer extends ActivityGroup implements View.OnClickListener
{
	private final static String TAG = "YPContainer";
	
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;

	private HorizontalScrollView scrollView = null;
	/**
	 * Row of module buttons inside scrollView; addModuleToContainer clears and refills it.
	 */
	private LinearLayout barcontainer = null;
	//内容加载中
	private LinearLayout bannerloading = null;
	//顶部条对应的内容容器
	private LinearLayout contents = null;
	
	/**
	 * The intent that started this screen; switchActivity builds its own intents instead of
	 * reusing this one.
	 */
	private Intent intent = null;
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.btnleft:
				// The left button only closes this screen.
				this.finish();
				break;
				
			case R.id.btnright:
				try
				{
					// MainFirst is brought forward with every activity above it cleared, then this
					// screen finishes as well.
					Intent intent = new Intent(getApplicationContext(), MainFirst.class);
					
					/* 清除目标Activity之上的堆栈 */
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
					this.finish();
				}
				catch(Exception ex)
				{
					System.out.println(String.format("%s:%s---->%s", TAG, "onClick", ex.getMessage()));
				}
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yp_container);
		
		setUpViews();
	}
	
	/* 初始化控件 */
	private void setUpViews()
	{
		ScreenManager.getScreenManager().pushActivity(this);
		
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setOnClickListener(this);
		btnleft.setVisibility(View.VISIBLE);
		
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setOnClickListener(this);
		btnright.setVisibility(View.VISIBLE);
		
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		barcontainer = (LinearLayout) findViewById(R.id.barcontainer);
		bannerloading = (LinearLayout) findViewById(R.id.bannerloading);
		contents = (LinearLayout) findViewById(R.id.contents);
		// Both the link and title extras must be present; without them the title stays as laid out
		// and no modules are requested.
		intent = getIntent();
		/* 必须传递参数，而且参数值不能为空 */
		if(intent != null && intent.getStringExtra("link") != null && intent.getStringExtra("title") != null)
		{
			tvtitle.setText(intent.getStringExtra("title"));
			tvtitle.setTag(intent.getStringExtra("link"));
			
			/* 获取当前会员对应的模块项 */
			if(tvtitle.getTag() != null)
			{
				// The member link is read back from the tag, which switchActivity later passes to
				// each child page.
				getAllModule(getApplicationContext(), tvtitle.getTag().toString());
			}
		}
	}
	
	/**
	 * 获取当前会员对应的所有模块项
	 * @param context 当前组件上下文
	 * @param category 当前会员ID值
	 */
	@SuppressWarnings("unchecked")
	private void getAllModule(Context context, String category)
	{
		/* 参数top=100，表示最多100条 */
		HashMap<String, String> params = new HashMap<String, String>();
		// top caps the reply at 100 modules.
		params.put("top", "100");
		
		new AsyncHandleData(
				context, 
				String.format("/modulelist/member/%s", category), 
				new DataHandlerCallBack()
				{
					public void initProgressBar()
					{
						// The bar stays hidden behind its loader until hideProgressBar runs; each
						// visibility is set only when it differs from the target.
						if(scrollView != null)
						{
							if(scrollView.getVisibility() != View.GONE)
							{
								scrollView.setVisibility(View.GONE);
							}
						}
						
						if(bannerloading != null)
						{
							if(bannerloading.getVisibility() != View.VISIBLE)
							{
								bannerloading.setVisibility(View.VISIBLE);
							}
						}
					}
					
					public void handleData(String delete, int currentpage, int pagesize, int recordcount, List<HashMap<String, String>> result)
					{
						try
						{
							addModuleToContainer(context, barcontainer, result, recordcount);
						}
						catch(Exception ex)
						{
							System.out.println(String.format("%s:%s---->%s", TAG, "getAllModule:handleData", ex.getMessage()));
						}
					}
					
					public void handleEmptyData()
					{
						// With no modules, both the bar and its loader stay hidden, and no child
						// page is loaded.
						if(scrollView != null)
						{
							if(scrollView.getVisibility() != View.GONE)
							{
								scrollView.setVisibility(View.GONE);
							}
						}
						
						if(bannerloading != null)
						{
							if(bannerloading.getVisibility() != View.GONE)
							{
								bannerloading.setVisibility(View.GONE);
							}
						}
					}
					
					public void hideProgressBar()
					{
						if(scrollView != null)
						{
							if(scrollView.getVisibility() != View.VISIBLE)
							{
								scrollView.setVisibility(View.VISIBLE);
							}
						}
						
						if(bannerloading != null)
						{
							if(bannerloading.getVisibility() != View.GONE)
							{
								bannerloading.setVisibility(View.GONE);
							}
						}
					}
				}, 
				"membermodule", 
				new String[]{"link","author","title","visittitle"}, 
				null, 
				false)
			.execute(params);
	}
	
	/**
	 * 添加模块项及会员介绍项到顶部条
	 * @param context 当前组件上下文
	 * @param parent 依托的父容器
	 * @param modules 模块列表
	 */
	private void addModuleToContainer(Context context, LinearLayout parent, List<HashMap<String, String>> modules, int count)
	{
		try
		{
			if(parent != null)
			{
				// Clearing first lets a later reply rebuild the bar instead of adding to it.
				if(parent.getChildCount() > 0)
				{
					parent.removeAllViews();
				}
				
				/* 添加会员介绍项 */
				Button memberintro = (Button) getLayoutInflater().inflate(R.layout.member_first_banner_item, null);
				memberintro.setText(context.getString(R.string.member_intro_title));
				// The intro button's tag is the modulelist_memberintro string, the same name used
				// at the end to load the intro page by default, so it starts with the selected
				// look.
				memberintro.setTag(context.getString(R.string.modulelist_memberintro));
				
				/* 默认选中样式 */
				memberintro.setTextColor(Color.WHITE);
				memberintro.setBackgroundResource(R.drawable.member_first_banner_s);
				memberintro.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try
						{
							if(view.getTag() != null)
							{
								View child = null;
								// Every button in the bar is reset to the normal colour and
								// background, and then only the tapped one gets the selected look,
								// so one button is highlighted at a time.
								for(int i = 0; i < parent.getChildCount(); i++)
								{
									child = parent.getChildAt(i);
									if(child instanceof Button)
									{
										((Button) child).setTextColor(Color.parseColor("#994e24"));
										((Button) child).setBackgroundResource(R.drawable.member_first_banner_n);
									}
								}
								
								// The restyling runs before the class lookup, so a tag with no
								// matching class still moves the highlight.
								if(view instanceof Button)
								{
									/* 当前项样式 */
									((Button) view).setTextColor(Color.WHITE);
									((Button) view).setBackgroundResource(R.drawable.member_first_banner_s);
								}
								
								/* 切换内容页，即切换Activity组件 */
								switchActivity(Class.forName(String.format(
										context.getString(R.string.component_classname_format), 
										String.format(
											context.getString(R.string.first_yellow_page_theme_named_format), 
											view.getTag().toString()))));
							}
						}
						catch(Exception ex)
						{
							System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer:onClick", ex.getMessage()));
						}
					}
				});
				parent.addView(memberintro);
				
				Button mitem = null;
				for(int i = 0; i < modules.size(); i++)
				{
					mitem = (Button) getLayoutInflater().inflate(R.layout.member_first_banner_item, null);
					mitem.setText(modules.get(i).get("title"));
					// A module button's tag is its lowercased visittitle, which names the page
					// class it opens; if a row lacks visittitle, the exception here skips the rest
					// of the bar and the default page.
					mitem.setTag(modules.get(i).get("visittitle").toLowerCase());
					
					/* 正常状态样式 */
					mitem.setTextColor(Color.parseColor("#994e24"));
					mitem.setBackgroundResource(R.drawable.member_first_banner_n);
					mitem.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							try
							{
								if(view.getTag() != null)
								{
									View child = null;
									// Looping over the parent resets the intro button and every
									// module button alike.
									for(int i = 0; i < parent.getChildCount(); i++)
									{
										child = parent.getChildAt(i);
										if(child instanceof Button)
										{
											((Button) child).setTextColor(Color.parseColor("#994e24"));
											((Button) child).setBackgroundResource(R.drawable.member_first_banner_n);
										}
									}
									
									if(view instanceof Button)
									{
										/* 当前项样式 */
										((Button) view).setTextColor(Color.WHITE);
										((Button) view).setBackgroundResource(R.drawable.member_first_banner_s);
									}
									
									/* 切换内容页，即切换Activity组件 */
									switchActivity(Class.forName(String.format(
											context.getString(R.string.component_classname_format), 
											String.format(
												context.getString(R.string.first_yellow_page_theme_named_format), 
												view.getTag().toString()))));
								}
							}
							catch(Exception ex)
							{
								System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer:onClick", ex.getMessage()));
							}
						}
					});
					// Buttons are added in row order after the intro button; once all are added,
					// the intro page is loaded to match its selected look.
					parent.addView(mitem);
				}
				
				/* 默认加载介绍项 */
				switchActivity(Class.forName(String.format(
						context.getString(R.string.component_classname_format),
						String.format(
							context.getString(R.string.first_yellow_page_theme_named_format), 
							context.getString(R.string.modulelist_memberintro)))));
			}
		}
		catch(Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "addModuleToContainer", ex.getMessage()));
		}
	}
	
	/**
	 * 切换内容页
	 * @param component 组件名称
	 */
	private void switchActivity(Class<?> component)
	{
		try
		{
			// Without contents or the member link in tvtitle's tag, no child page is started.
			if(contents == null || tvtitle.getTag() == null || tvtitle.getText() == null)
			{
				return;
			}
			
			// contents holds only one child window at a time.
			if(contents.getChildCount() > 0)
			{
				contents.removeAllViews();
			}
			
			Intent intent = new Intent();
			intent.putExtra("link", tvtitle.getTag().toString());
			intent.putExtra("title", tvtitle.getText().toString());
			intent.setClass(getApplicationContext(), component);
			/* 清除目标之上的Activity */
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			/* 加载Activity组件，并放入Window中 */
			Window childActivity = getLocalActivityManager().startActivity(component.getSimpleName().toLowerCase(), intent);
			// The child's decor view fills contents in both directions.
			contents.addView(childActivity.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		catch(Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "switchActivity", ex.getMessage()));
		}
	}
}
