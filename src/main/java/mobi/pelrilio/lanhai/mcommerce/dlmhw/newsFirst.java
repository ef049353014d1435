/*
 * Shows one level of news categories fetched from the server page by page, and lets the user drill
 * down into them. The launching intent supplies a title and a category link. setUpViews builds the
 * list, its footer and the adapter, then getAllNewsCate requests page 1 through AsyncHandleData.
 * The callback appends rows to the list the adapter shows, advances pageindex and sets the footer
 * text, which decides whether more can be loaded. Tapping a row opens another instance of this
 * screen when the row has subchannels, or the article list otherwise; the header opens the article
 * list for the current category.
 */
package mobi.pelrilio.lanhai.mcommerce.dlmhw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.AsyncHandleData;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.DataHandlerCallBack;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.common.ScreenManager;
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsFirstAdapter;

/**
 * 新闻资讯活动类
 *
 */
public class newsFirst extends Activity implements View.OnClickListener {
    /**TAG*/
    private static final String TAG = "newsFirst";

    //定义控件，声明变量
    private Button btnleft = null;
    private TextView tvtitle = null;
    private LinearLayout layoutcurcate = null;
    private TextView showcurcate = null;
    ListView lvnewscategory = null;
    /**
     * Rows behind the adapter. Each map holds only link, title and channelcount, as copied in
     * handleData, and loading more appends to it.
     */
    List<HashMap<String,String>> list = null;
    NewsFirstAdapter adapter = null;
    LinearLayout dataloading = null;
    TextView nodata = null;
    /**
     * Page number sent as the "page" parameter. It starts at 1 and becomes the page after the one
     * that came back; the first-page checks in the response handler test the argument passed to
     * getAllNewsCate, not this field.
     */
    int pageindex = 1;
    //底部加载更多布局及控件
    LinearLayout footer = null;
    /**
     * Footer label that also holds the load-more state: list_more allows a request, empty text
     * means a request is in flight, and list_end means nothing is left.
     */
    TextView showmore = null;
    LinearLayout itemloading = null;
    /**
     * Holds the launching intent during setup, and later the intent built for a header tap, which
     * the finally block then resets to null.
     */
    private Intent intent = null;
    /**
     * Category link. It starts empty, so with no link extra the first request still goes out, to
     * the bare path /channelList/News/.
     */
    private String link = "";

    @Override
    public void onClick(View v) {
        // Only the back button and the current-category header are handled; any other id falls
        // through to default and does nothing.
        switch(v.getId()){
            case R.id.btnleft://返回，销毁当前活动窗口
                this.finish();
                break;
            case R.id.layoutcurcate:
                try{
                    // link is never null after setup, because it starts empty and is only replaced
                    // by a non-null extra, so in practice the title check decides. The header
                    // opens the article list for this same category.
                    if(link != null && tvtitle.getText() != null){//数据判断
                        intent = new Intent(this.getApplicationContext(),newsListFirst.class);//新闻资讯类别列表活动
                        intent.putExtra("link",this.link);
                        intent.putExtra("title",this.tvtitle.getText().toString());
                        this.startActivity(intent);//启动活动
                    }
                }catch (Exception ex){
                    // Failures are only printed, so a failed launch leaves the user on this
                    // screen.
                    System.out.println(String.format("%s:%s---->%s",TAG,"onClick",ex.getMessage()));
                }finally {
                    if(intent != null){//释放资源
                        intent = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news_first);
        // setUpViews looks up views, so it must run after setContentView has inflated the layout.
        this.setUpViews();
    }

    @Override
    protected void onDestroy() {
        // Empties the shared row list before the activity is torn down.
        if(list != null && !list.isEmpty()){
            list.clear();
        }
        super.onDestroy();
    }

    private void setUpViews() {
        ScreenManager.getScreenManager().pushActivity(this);//添加到活动堆栈
        //初始化控件
        tvtitle = (TextView) this.findViewById(R.id.tvtitle);//初始化标题控件
        btnleft = (Button) this.findViewById(R.id.btnleft);//初始化左边按键控件
        btnleft.setOnClickListener(this);//注册监听事件
        btnleft.setVisibility(View.VISIBLE);
        layoutcurcate = (LinearLayout) this.findViewById(R.id.layoutcurcate);
        layoutcurcate.setOnClickListener(this);//注册监听事件
        showcurcate = (TextView) this.findViewById(R.id.showcurcate);//初始化当前类别控件
        lvnewscategory = (ListView) this.findViewById(R.id.lvnewscategory);//初始化ListView
        //初始化列表数据
        list = new ArrayList<HashMap<String, String>>();
        dataloading = (LinearLayout) this.findViewById(R.id.dataloading);
        nodata = (TextView) this.findViewById(R.id.nodata);
        //底部加载更多布局及控件
        footer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_footer, null);
        showmore = (TextView) footer.findViewById(R.id.showmore);
        showmore.getPaint().setFakeBoldText(true);//设置字体加粗
        showmore.setText(this.getString(R.string.list_more));
        showmore.setVisibility(View.VISIBLE);
        // This is the footer's own progress layout, separate from the page-level dataloading view
        // found above under the same id.
        itemloading =  (LinearLayout) footer.findViewById(R.id.dataloading);
        itemloading.setVisibility(View.GONE);
        // Binding runs before the first request, so the adapter already exists when handleData
        // calls notifyDataSetChanged.
        this.bindDataToListView(this.getApplicationContext());
        intent = this.getIntent();
        if(intent != null){//判断数据非空
            if(intent.getStringExtra("title") != null){
                tvtitle.setText(intent.getStringExtra("title"));
                if(tvtitle.getText() != null){
                    // The header repeats the title inside the news_first_showcurcate_text format.
                    showcurcate.setText(String.format(this.getString(R.string.news_first_showcurcate_text),tvtitle.getText()));
                }
            }
            if(intent.getStringExtra("link") != null){
                this.link = intent.getStringExtra("link");//获取连接地址
            }
            if(this.link != null){
                // The page size comes from a string resource parsed with Integer.parseInt, so that
                // resource must hold an integer. The first request asks for page 1.
                this.getAllNewsCate(this.getApplicationContext(),this.link,this.pageindex,Integer.parseInt(this.getString(R.string.text_list_pagesize)));
            }
        }
    }

    /**
     * 绑定数据到活动ListView
     * @param context
     */
    private void bindDataToListView(final Context context){
        if(list != null){
            if(!list.isEmpty()){
                list.clear();
            }
            //设置适配器
            adapter = new NewsFirstAdapter(context,list,R.layout.news_first_item,new String[]{"title"},new int[]{R.id.showcate});//初始化适配器
            // The footer count check stops repeated binding from adding the footer twice. The
            // footer is added before setAdapter, which older Android releases require for footer
            // views.
            if(lvnewscategory.getFooterViewsCount() == 0){//添加底部布局
                lvnewscategory.addFooterView(footer);//添加底部布局
                lvnewscategory.setFooterDividersEnabled(false);//去除分割线
            }
            // A fully transparent drawable removes the default press highlight.
            lvnewscategory.setSelector(new ColorDrawable(0));//去除点击背景
            lvnewscategory.setAdapter(adapter);//设置适配器
            lvnewscategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer is also a list row, so its taps arrive here and are routed to the
                    // load-more branch.
                    if (!view.equals(footer)) {//判断底部是否为当前VIEW
                        try {
                            HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                            if (map != null && !map.isEmpty()) {//判断数据非空
                                Intent intent = null;
                                // A positive channelcount means the row has subcategories, so this
                                // same screen opens one level down. For example, "3" opens
                                // newsFirst and "0" opens newsListFirst. A row without
                                // channelcount makes parseInt throw; the catch below logs it and
                                // nothing opens.
                                if (Integer.parseInt(map.get("channelcount")) > 0) {
                                    intent = new Intent(context, newsFirst.class);
                                } else {
                                    intent = new Intent(context, newsListFirst.class);
                                }
                                intent.putExtra("link", map.get("link"));
                                intent.putExtra("title", map.get("title"));
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
                        }
                    } else {//加载更多
                        // Loading more needs a footer label that is neither blank nor list_end. It
                        // requests the current value of the pageindex field.
                        if (!showmore.getText().toString().trim().equals("") && !showmore.getText().toString().equals(getString(R.string.list_end)) && link != null) {
                            getAllNewsCate(getApplicationContext(),link, pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取所有新闻类别
     * @param context
     * @param classId
     * @param pageindex
     * @param pagesize
     */
    private void getAllNewsCate(Context context, String classId, int pageindex, int pagesize){
        // Request parameters: page is the 1-based page number and count is the page size.
        HashMap<String,String> map = new HashMap<String,String>();//初始化数据
        //预设参数值
        map.put("page", String.valueOf(pageindex));
        map.put("count", String.valueOf(pagesize));
        // AsyncHandleData drives these UI callbacks. Inside them, pageindex means this method's
        // argument, while the field is written through newsFirst.this.
        DataHandlerCallBack odh = new DataHandlerCallBack() {
            @Override
            public void initProgressBar() {
                // The footer text stays blank until the page comes back, so another tap on the
                // footer asks for nothing meanwhile.
                showmore.setText("");
            }

            @Override
            public void handleData(String delete, int nowpage, int singlepage, int allcount, List<HashMap<String, String>> rows) {
                try {
                    if (rows != null && rows.size() > 0) {
                        if (dataloading.getVisibility() == View.VISIBLE) {
                            dataloading.setVisibility(View.GONE);
                        }
                        // Each row keeps only link, title and channelcount. A row with none of
                        // these is dropped, so the list can end up shorter than allcount.
                        for (int i = 0; i < rows.size(); i++) {
                            HashMap<String, String> item = rows.get(i);
                            if (item != null) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                if (item.get("link") != null) {
                                    map.put("link", item.get("link"));
                                }
                                if (item.get("title") != null) {
                                    map.put("title", item.get("title"));
                                }
                                if (item.get("channelcount") != null) {
                                    map.put("channelcount", item.get("channelcount"));
                                }
                                if(!map.isEmpty()){
                                    list.add(map);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();//更新适配器数据
                        // Worked example with a page size of 10 and an allcount of 25: pages 1 and
                        // 2 leave 10 and then 20 rows, moving pageindex to 2 and then 3. Page 3
                        // brings the total to 25, which meets allcount.
                        newsFirst.this.pageindex = nowpage + 1;
                        // Once every row is listed the footer shows list_end, which stops "more".
                        if (list.size() >= allcount) {
                            showmore.setText(newsFirst.this.getString(R.string.list_end));
                        }
                    }
                } catch (Exception ex) {
                    System.out.println(String.format("%s:%s---->%s", TAG, "getAllNewsCate", ex.getMessage()));
                } finally {
                    //重置加载提示控件
                    if (pageindex == 1) {
                        if (nodata.getVisibility() == View.VISIBLE) {
                            dataloading.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                        }
                    } else {
                        if (itemloading.getVisibility() == View.VISIBLE) {
                            showmore.setVisibility(View.VISIBLE);
                            itemloading.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void handleEmptyData() {
                // An empty first page shows the no-data text. An empty later page ends paging by
                // setting the footer to list_end.
                if (pageindex == 1) {
                    dataloading.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    showmore.setText(newsFirst.this.getString(R.string.list_end));
                }
            }

            @Override
            public void hideProgressBar() {
                // Also the only call on a failed request; with no rows listed the no-data text shows.
                dataloading.setVisibility(View.GONE);
                nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                // Unless list_end was set, the blanked footer text comes back for the next page.
                if (showmore.getText().length() == 0) {
                    showmore.setText(newsFirst.this.getString(R.string.list_more));
                }
            }
        };
        // Requests /channelList/News/ followed by the category link, with the page map passed in
        // through execute. The remaining arguments go to AsyncHandleData as they stand.
        new AsyncHandleData(context,String.format("/channelList/News/%s",classId),odh,"channellist",new String[]{"link","category","title","channelcount","module"},null,true).execute(map);
    }
}
