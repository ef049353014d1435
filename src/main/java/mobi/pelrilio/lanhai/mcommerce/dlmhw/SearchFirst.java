/*
 * Lets the user pick a module type from a popup, then opens that module's page with the typed
 * search text. Tapping btnstype loads module rows through CustomFunction.getModuleData and builds
 * the popup from them. Picking an entry stores "title#link" in btnstype's tag and shows a short
 * label on the button. Tapping btnsearch splits that tag and starts the activity whose class name
 * is formatted from the link part, passing the search text and the title as extras.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.CustomFunction;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DbDataHandleCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.OperateMode;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;

/**
 * 搜索组件
 */
public class SearchFirst extends Activity implements View.OnClickListener
{
	private final static String TAG = "SearchFirst";
	
	private TextView showtitle = null;
	private Button btnstype = null;
	private EditText etsearch = null;
	private Button btnsearch = null;
	//弹出窗口PopWindow
	private PopupWindow pw = null;
	
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.btnstype:
				CustomFunction.getModuleData(
					getApplicationContext(), 
					OperateMode.getSqlDataOperator(), 
					new DbDataHandleCallBack()
					{
						public void handleData(List<HashMap<String, String>> result, int count)
						{
							try
							{
								showPopupWindow(SearchFirst.this, btnstype, result);
							}
							catch(Exception ex)
							{
								System.out.println(String.format("%s:%s---->%s", TAG, "onClick:getModuleData", ex.getMessage()));
							}
							finally
							{
								// showPopupWindow has already copied titles and tags into its own
								// views, so emptying the rows does not change the open popup.
								if(result != null && !result.isEmpty())
								{
									result.clear();
								}
							}
						}
					});
				break;
			
			case R.id.btnsearch:
				try
				{
					// The tag is set only once a popup entry has been picked, so searching without
					// a type shows just a toast.
					if(btnstype.getTag() == null)
					{
						CustomFunction.CustomToast(getApplicationContext(), getString(R.string.search_stype_noempty_msg), Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The tag holds "title#link"; with fewer than two parts nothing opens. For
					// "Abc#xyz", names is ["Abc", "xyz"].
					String[] names = btnstype.getTag().toString().split("#");
					if(names == null || names.length <= 1)
					{
						return;
					}
					
					// The exhibit module uses first_theme_named_format and every other module uses
					// list_page_named_format; either name then fills the component class name
					// format, and a class that cannot be found ends in the catch below.
					Intent intent = new Intent(
						getApplicationContext(), 
						Class.forName(String.format(
							getString(R.string.component_classname_format),
							/* 商展单独一个组件 */
							String.format(
								names[1].toLowerCase().equals(getString(R.string.modulelist_exhibit)) ? 
								getString(R.string.first_theme_named_format) : getString(R.string.list_page_named_format),
								names[1].toLowerCase()))));
					// The search text is passed as typed, including when it is empty.
					intent.putExtra("searchTitle", etsearch.getText().toString());
					intent.putExtra("title", names[0]);
					startActivity(intent);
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
		setContentView(R.layout.search_first);
		
		setUpViews();
	}
	
	/* 初始化资源 */
	private void setUpViews()
	{
		ScreenManager.getScreenManager().pushActivity(this);
		
		showtitle = (TextView) findViewById(R.id.showtitle);
		showtitle.setText(getString(R.string.main_first_secondtext));
		
		btnstype = (Button) findViewById(R.id.btnstype);
		btnstype.setText(getString(R.string.search_default));
		btnstype.setOnClickListener(this);
		
		etsearch = (EditText) findViewById(R.id.etsearch);
		
		btnsearch = (Button) findViewById(R.id.btnsearch);
		btnsearch.setOnClickListener(this);
	}
	
	/**
	 * 弹出窗口展示模块列表
	 * @param context 当前组件上下文
	 * @param anchor 浮动窗口锚点控件，即作用此对象上
	 * @param modules 模块列表
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(Context context, View anchor, List<HashMap<String, String>> modules)
	{
		Display display = null;
		LayoutInflater inflater = null;
		try 
		{
			// If either the display or the inflater is unavailable, no popup appears.
			display = CustomFunction.getDisplay(context);
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(display != null && inflater != null)
			{
				ScrollView vPopupWindow = (ScrollView) inflater.inflate(R.layout.popwindow_first, null, false);
				LinearLayout container = (LinearLayout) vPopupWindow.findViewById(R.id.container);
				
				String[] alinks = null;
				for(HashMap<String, String> map : modules)
				{
					// Only hyperlinks without a slash get an entry: "abc" splits into one part and
					// is kept, while "abc/def" splits into two and is skipped.
					alinks = map.get("hyperlink").split("/");
					if(alinks != null && 1 == alinks.length)
					{
						LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.pop_module_list_first_item, null);
						
						TextView showtitle = (TextView) itemView.findViewById(R.id.showtitle);
						showtitle.setText(map.get("title"));
						
						/* 保存模块标题和超链接名 */
						itemView.setTag(String.format("%s#%s", map.get("title"), alinks[0]));
						itemView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								try
								{
									if(view.getTag() != null)
									{
										String[] names = view.getTag().toString().split("#");
										if(names != null && names.length > 1)
										{
											// The button shows at most the first two characters of
											// the title; Math.min keeps shorter titles from
											// throwing, so "A" stays "A".
											btnstype.setText(names[0].substring(0, Math.min(2, names[0].length())));
											btnstype.setTag(String.format("%s#%s", names[0], names[1]));
										}
									}
									// pw is the field set below by this same call, so this
									// dismisses the window that holds the entry, whether or not
									// its tag was usable.
									pw.dismiss();
								}
								catch(Exception ex)
								{
									System.out.println(String.format("%s:%s---->%s", TAG, "showPopupWindow:onClick", ex.getMessage()));
								}
							}
						});
						container.addView(itemView);
					}
				}
				
				// Each call builds a new window and replaces pw; the true argument makes the
				// window focusable.
				pw = new PopupWindow(vPopupWindow,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setAnimationStyle(R.style.Animation_Popup);
				// A non-null background lets a touch outside the window or the Back key close it.
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.showAsDropDown(anchor, 0, 0);
			}
		}
		catch(Exception ex)
		{
			System.out.println(String.format("%s:%s---->%s", TAG, "showPopupWindow", ex.getMessage()));
		}
	}
}
