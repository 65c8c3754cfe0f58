/*
 * A paged, pull-to-refresh grid of source items for one theme id, where tapping an item opens a
 * video preview. initView reads the id and title from the arguments and finds the views. initData
 * sets up the adapter and loads page "1". setListener uses that adapter, so it needs initData to
 * have run first. The shared pageNumber field links the refresh and load-more listeners: refresh
 * puts it back to "1", and load-more moves it forward one page per request.
 */
package com.tm.face.ui.fragment;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tm.face.R;
import com.tm.face.adapter.mainTab.SourceAdapter;
import com.tm.face.adapter.mainTab.SourceModel;
import com.tm.face.http.Http;
import com.tm.face.http.base.HttpLibResult;
import com.tm.face.ui.activity.PreviewVideoActivity;
import com.tm.face.ui.fragment.base.BaseFragment;
import com.tm.face.utils.ToastUtils;

import java.util.List;

public class MainTabs extends BaseFragment {

    private SmartRefreshLayout refresh_layout;
    private ClassicsHeader refresh_header;
    private ClassicsFooter load_more;
    private RecyclerView source_list;
    /**
     * Page number kept as decimal text. A refresh that succeeds resets it to "1" and each load-more
     * parses and increments it, so "2" becomes "3"; a load-more that fails steps it back.
     */
    private String pageNumber = "1";
    private String id;
    private String themeTitle;
    SourceAdapter sourceAdapter;

    public MainTabs() {
    }

    /**
     * Only stores both values in the argument bundle; the fields stay null until initView reads
     * them back.
     */
    public MainTabs(String id, String themeTitle) {
        Bundle arguments = new Bundle();
        arguments.putString("id", id);
        arguments.putString("themeTitle", themeTitle);
        setArguments(arguments);
    }

    @Override
    protected void initView() {
        // Read from the arguments, which the system keeps when it makes this tab again.
        id = getArguments().getString("id");
        themeTitle = getArguments().getString("themeTitle");
        refresh_layout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_header = (ClassicsHeader) findViewById(R.id.refresh_header);
        load_more = (ClassicsFooter) findViewById(R.id.load_more);
        source_list = (RecyclerView) findViewById(R.id.source_list);
    }

    @Override
    protected void initData() {

        // Header and footer text and icons are set to size 14, and the header's last-refresh time
        // line is hidden.
        refresh_header.setTextSizeTime(14);
        refresh_header.setTextSizeTitle(14);
        refresh_header.setDrawableSize(14);
        refresh_header.setEnableLastTime(false);

        load_more.setTextSizeTitle(14);
        load_more.setDrawableSize(14);

        sourceAdapter = new SourceAdapter();
        source_list.setAdapter(sourceAdapter);
        // A span count of 2 lays the items out in two columns.
        source_list.setLayoutManager(new GridLayoutManager(getContext(), 2));

        // pageNumber is still "1" here, so this loads the first page. Its items replace the
        // adapter data, and on failure the server message is shown as a toast.
        Http.get().getSourceList(id, pageNumber, new HttpLibResult<List<SourceModel>>() {
            @Override
            public void success(List<SourceModel> sourceModels) {
                sourceAdapter.setNewData(sourceModels);
            }

            @Override
            public void err(String code, String msg) {
                ToastUtils.show(source_list.getContext(), msg);
            }

            @Override
            public void over() {

            }
        });

    }

    @Override
    protected void setListener() {

        // The position indexes the adapter's data, which holds every page appended so far in
        // request order, so the tapped cell maps to its own item.
        sourceAdapter.setOnItemClickListener((adapter, view, position) -> {
            SourceModel sourceModel = (SourceModel) adapter.getData().get(position);
            startActivity(new Intent(getActivity(), PreviewVideoActivity.class)
                    .putExtra("title", themeTitle)
                    .putExtra("video_url", sourceModel.getVideo_url())
                    .putExtra("theme_url", sourceModel.getMaterial_url())
                    .putExtra("userName", sourceModel.getNick_name())
                    .putExtra("active_id", sourceModel.getActive_id())
                    .putExtra("id", sourceModel.getId())
            );
        });

        refresh_layout.setOnRefreshListener(refreshLayout -> {
            // Refresh always asks for page "1" literally. pageNumber is reset only on success, so
            // after a failed refresh the next load-more carries on from the old page.
            Http.get().getSourceList(id, "1"
                    , new HttpLibResult<List<SourceModel>>() {
                        @Override
                        public void success(List<SourceModel> sourceModels) {
                            pageNumber = "1";
                            sourceAdapter.setNewData(sourceModels);
                            refreshLayout.finishRefresh();
                        }

                        @Override
                        public void err(String code, String msg) {
                            refreshLayout.finishRefresh();
                        }

                        @Override
                        public void over() {

                        }
                    });

        });

        refresh_layout.setOnLoadMoreListener(refreshLayout -> {

            // The counter is raised before the request, so the request carries the new page, for
            // example "2" becomes "3".
            pageNumber = (Integer.parseInt(pageNumber) + 1) + "";
            Http.get().getSourceList(id, pageNumber
                    , new HttpLibResult<List<SourceModel>>() {
                        @Override
                        public void success(List<SourceModel> sourceModels) {
                            // A null list is not passed to addData. A null or empty page marks
                            // that there is no more data, and pageNumber stays at the empty page's
                            // number.
                            if (sourceModels != null)
                                sourceAdapter.addData(sourceModels);
                            if (sourceModels == null || sourceModels.size() == 0) {
                                refreshLayout.setNoMoreData(true);
                            }
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void err(String code, String msg) {
                            // The failed page is asked for again by the next load-more.
                            pageNumber = (Integer.parseInt(pageNumber) - 1) + "";
                            refreshLayout.finishLoadMore();
                        }

                        @Override
                        public void over() {

                        }
                    });

        });

    }

    @Override
    protected int getLayout() {
        // The layout must contain the four view ids that initView looks up.
        return R.layout.fragment_main_tabs;
    }
}
