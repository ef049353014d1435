/*
 * Lists news articles for one category, or the results of a title search, loading them page by
 * page and opening an article's details on tap. Nothing loads unless the launching intent carries
 * a title. The intent's link or searchTitle extra is stored as the title view's tag, which the
 * first request and every load-more both reuse. getAllNews picks the request path by whether a
 * search key was given, then hands a DataHandlerCallBack to AsyncHandleData. Its callbacks append
 * rows, advance pageindex and set the footer text that gates further loads. The right button
 * returns to MainFirst.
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
import mobi.pelrilio.lanhai.mcommerce.dlmhw.model.NewsListFirstAdapter;

/**
 * 新闻资讯列表活动类
 *
 */
public class newsListFirst extends Activity implements View.OnClickListener {
    /**TAG*/
    private static final String TAG = "newsListFirst";

    //定义控件，声明变量
    private Button btnleft = null;
    private TextView tvtitle = null;
    private Button btnright = null;
    ListView lvnews = null;
    /**
     * Rows behind the adapter. Each map may hold link, title, pubdate and ccontent, as built in
     * handleData.
     */
    List<HashMap<String,String>> list = null;
    NewsListFirstAdapter adapter = null;
    LinearLayout dataloading = null;
    TextView nodata = null;
    /**
     * Page number sent as the "page" parameter, starting at 1; each page that comes back moves it
     * to the next one.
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
    //搜索关键词
    private String searchkey = null;
    //当前活动的意图
    private Intent intent = null;

    @Override
    public void onClick(View v) {
        // Only the back and home buttons are handled; with no default branch, other ids do
        // nothing.
        switch(v.getId()){
            case R.id.btnleft://返回，销毁当前活动窗口
                this.finish();
                break;
            case R.id.btnright://首页按键控件
                try{
                    Intent intent = new Intent(newsListFirst.this.getApplicationContext(),MainFirst.class);
                    // CLEAR_TOP closes the activities stacked above a MainFirst that is already in
                    // the task, so the user returns to it instead of a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//退出当前活动窗口跳转到该窗口
                    startActivity(intent);
                    //销毁当前
                    this.finish();
                }catch (Exception ex){
                    System.out.println(String.format("%s:%s---->%s",TAG,"onClick",ex.getMessage()));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.news_list_first);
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
        btnleft = (Button) this.findViewById(R.id.btnleft);//初始化左边按键控件
        btnleft.setOnClickListener(this);//注册监听事件
        btnleft.setVisibility(View.VISIBLE);
        tvtitle = (TextView) this.findViewById(R.id.tvtitle);//初始化标题控件
        btnright = (Button) this.findViewById(R.id.btnright);//初始化右边按键控件
        btnright.setOnClickListener(this);//注册监听事件
        btnright.setVisibility(View.VISIBLE);//默认显示
        lvnews = (ListView) this.findViewById(R.id.lvnews);//初始化ListView
        //初始化列表数据
        list = new ArrayList<HashMap<String, String>>();
        dataloading = (LinearLayout) this.findViewById(R.id.dataloading);
        nodata = (TextView) this.findViewById(R.id.nodata);
        //底部加载更多布局及控件
        footer =  (LinearLayout) this.getLayoutInflater().inflate(R.layout.list_footer, null);
        showmore = (TextView) footer.findViewById(R.id.showmore);
        showmore.getPaint().setFakeBoldText(true);//设置字体加粗
        showmore.setText(this.getString(R.string.list_more));
        showmore.setVisibility(View.VISIBLE);
        // This is the footer's own progress layout, separate from the page-level dataloading view
        // found above under the same id.
        itemloading =  (LinearLayout) footer.findViewById(R.id.dataloading);
        itemloading.setVisibility(View.GONE);
        // Binding first gives handleData an adapter to notify and attaches the footer before any
        // rows arrive.
        this.bindDataToListView(this.getApplicationContext());
        intent = this.getIntent();//获取当前活动的意图
        // Without a title extra no request is made, even when a link or search term is present.
        if(intent != null && intent.getStringExtra("title") != null){//判断数据非空
            tvtitle.setText(intent.getStringExtra("title"));
            if(intent.getStringExtra("link") != null){//资讯类别链接
                // The tag holds the request key. It is the category link, unless searchTitle is
                // also given; that assignment comes second and overwrites it.
                tvtitle.setTag(intent.getStringExtra("link"));
            }
            if(intent.getStringExtra("searchTitle") != null){//搜索
                searchkey = intent.getStringExtra("searchTitle");
                tvtitle.setTag(searchkey);
            }
            if(tvtitle.getTag() != null){//加载所有
                // Loads page 1 with the page size parsed from a string resource, which must hold
                // an integer.
                getAllNews(this.getApplicationContext(), tvtitle.getTag().toString(), pageindex, Integer.parseInt(this.getString(R.string.text_list_pagesize)));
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
            adapter = new NewsListFirstAdapter(context,list,R.layout.news_list_first_item,new String[]{"title","pubdate","ccontent"},new int[]{R.id.showtitle,R.id.showuptime,R.id.customtag});//初始化适配器
            // The footer count check stops repeated binding from adding the footer twice, and the
            // footer goes in before setAdapter.
            if(lvnews.getFooterViewsCount() == 0){//添加底部布局
                lvnews.addFooterView(footer);//添加底部布局
                lvnews.setFooterDividersEnabled(false);//去除分割线
            }
            // A fully transparent drawable removes the default press highlight.
            lvnews.setSelector(new ColorDrawable(0));//去除点击背景
            /**
             * 设置适配器
             */
            lvnews.setAdapter(adapter);
            /**
             * 添加事件监听每一项
             */
            lvnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The footer row's taps land here too and are sent to the load-more branch.
                    if (!view.equals(footer)) {//判断底部是否为当前VIEW
                        try {
                            HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
                            if (map != null && !map.isEmpty()) {
                                Intent intent = new Intent(context, newsDetailsFirst.class);
                                // Only the link is passed to the details screen. A row without a
                                // link still opens it, with a null link extra.
                                intent.putExtra("link", map.get("link"));
                                startActivity(intent);
                            }
                        } catch (Exception ex) {
                            System.out.println(String.format("%s:%s---->%s", TAG, "bindDataToListView:onItemClick", ex.getMessage()));
                        }
                    } else {
                        // Load more reuses the tag, so it repeats the same search or category at
                        // the current pageindex, until the footer shows list_end.
                        if (!showmore.getText().toString().trim().equals("") && !showmore.getText().toString().equals(getString(R.string.list_end)) && tvtitle.getTag() != null) {//不为空
                            getAllNews(getApplicationContext(), newsListFirst.this.tvtitle.getTag().toString(), pageindex, Integer.parseInt(getString(R.string.text_list_pagesize)));
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取所有新闻
     * @param context
     * @param classId
     * @param pageindex
     * @param pagesize
     */
    private void getAllNews(Context context, String classId, int pageindex, int pagesize){
        // The whole request setup sits in a try, so a failure is printed instead of reaching the
        // caller.
        try {
            HashMap<String,String> map = new HashMap<String,String>();//初始化数据
            //预设参数值
            map.put("page", String.valueOf(pageindex));
            map.put("count", String.valueOf(pagesize));
            String weburl = null;
            // In search mode, classId carries the search term. It goes as the searchTitle
            // parameter, and the path gets no trailing segment. For example, "abc" gives
            // /itemlist/News/ with searchTitle=abc, while a category link x gives
            // /itemlist/News/x.
            if(this.searchkey != null){
                map.put("searchTitle",classId);
                weburl = "/itemlist/News/";
            }else{
                weburl = String.format("/itemlist/News/%s",classId);
            }
            if(weburl != null) {
                // Inside these callbacks, pageindex means the argument of getAllNews, while the
                // field is written through newsListFirst.this.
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
                                // Rows are copied key by key. visittitle is wrapped in the
                                // news_detailsfirst_ccontent_text format and stored as ccontent,
                                // and a row with none of the four keys is dropped.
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
                                        if (item.get("visittitle") != null) {
                                            map.put("ccontent", String.format(newsListFirst.this.getString(R.string.news_detailsfirst_ccontent_text), item.get("visittitle")));
                                        }
                                        if (item.get("pubdate") != null) {
                                            map.put("pubdate", item.get("pubdate"));
                                        }
                                        if (!map.isEmpty()) {
                                            list.add(map);
                                        }
                                    }
                                }
                                adapter.notifyDataSetChanged();//更新适配器数据
                                // Worked example with a page size of 20 and an allcount of 45:
                                // pages 1 and 2 leave 20 and then 40 rows, moving pageindex to 2
                                // and then 3. Page 3 brings the total to 45, which meets allcount.
                                newsListFirst.this.pageindex = nowpage + 1;
                                // Once every row is listed the footer shows list_end, which stops "more".
                                if (list.size() >= allcount) {
                                    showmore.setText(newsListFirst.this.getString(R.string.list_end));
                                }
                            }
                        } catch (Exception ex) {
                            System.out.println(String.format("%s:%s---->%s", TAG, "getAllNews", ex.getMessage()));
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
                        // An empty first page shows the no-data text. An empty later page ends
                        // paging by setting the footer to list_end.
                        if (pageindex == 1) {
                            dataloading.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        } else {
                            showmore.setText(newsListFirst.this.getString(R.string.list_end));
                        }
                    }

                    @Override
                    public void hideProgressBar() {
                        // Also the only call on a failed request; with no rows listed the no-data text shows.
                        dataloading.setVisibility(View.GONE);
                        nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                        // Unless list_end was set, the blanked footer text comes back for the next page.
                        if (showmore.getText().length() == 0) {
                            showmore.setText(newsListFirst.this.getString(R.string.list_more));
                        }
                    }
                };
                // Sends the request to the path chosen above, with the page map, and searchTitle
                // when searching, passed in through execute. The remaining arguments go to
                // AsyncHandleData as they stand.
                new AsyncHandleData(context, weburl, odh, "itemlist", new String[]{"link", "author", "category", "title", "visittitle", "pubdate"}, null, true).execute(map);
            }
        } catch (Exception ex) {
            System.out.println(String.format("%s:%s---->%s", TAG, "getAllNews", ex.getMessage()));
        }
    }
}
