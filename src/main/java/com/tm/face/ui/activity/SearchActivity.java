/*
 * Searching fetches the theme list, then for each theme whose target_name contains the word
 * (case-sensitive), its first page of materials. Each page is appended to the grid as its reply
 * arrives, so the order follows reply order. themeTitles grows in step with the adapter, so a
 * clicked position can find its theme's name.
 */
package com.tm.face.ui.activity;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tm.face.R;
import com.tm.face.adapter.mainTab.SourceAdapter;
import com.tm.face.adapter.mainTab.SourceModel;
import com.tm.face.http.Http;
import com.tm.face.http.base.ToastResult;
import com.tm.face.http.model.MainTabModel;
import com.tm.face.ui.activity.base.BaseActivity;
import com.tm.face.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search: the first page of materials of every theme whose name contains the word.
 */
public class SearchActivity extends BaseActivity {
    private EditText word;
    private RecyclerView result_list;
    private final SourceAdapter sourceAdapter = new SourceAdapter();
    // The theme name of each result, in the adapter's order.
    private final List<String> themeTitles = new ArrayList<>();
    // Counts the searches; answers to any but the latest are dropped.
    private int searches;

    @Override
    protected int getLayout() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView() {
        word = findViewById(R.id.word);
        result_list = findViewById(R.id.result_list);
    }

    @Override
    protected void initData() {
        result_list.setAdapter(sourceAdapter);
        result_list.setLayoutManager(new GridLayoutManager(this, 2));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.return_btn).setOnClickListener(v -> finish());
        findViewById(R.id.search_btn).setOnClickListener(v -> search(word.getText().toString().trim()));
        sourceAdapter.setOnItemClickListener((adapter, view, position) -> {
            SourceModel sourceModel = sourceAdapter.getData().get(position);
            // position indexes both the adapter's data and themeTitles, which stay the same length
            // because both are appended in the same callback.
            startActivity(new Intent(this, PreviewVideoActivity.class)
                    .putExtra("title", themeTitles.get(position))
                    .putExtra("video_url", sourceModel.getVideo_url())
                    .putExtra("theme_url", sourceModel.getMaterial_url())
                    .putExtra("userName", sourceModel.getNick_name())
                    .putExtra("active_id", sourceModel.getActive_id())
                    .putExtra("id", sourceModel.getId()));
        });
    }

    private void search(String key) {
        if (key.isEmpty()) {
            ToastUtils.show(this, "请输入要搜索的内容");
            return;
        }
        // Both lists are cleared together so their indexes stay aligned for the new search.
        sourceAdapter.setNewData(new ArrayList<>());
        themeTitles.clear();
        // Each answer carries the number of the search that started it. A search started later
        // changes searches, so answers from older searches fail the checks below.
        int search = ++searches;
        Http.get().getMainList(new ToastResult<List<MainTabModel>>(this) {
            @Override
            public void success(List<MainTabModel> mainTabModels) {
                // The theme list of an older search is dropped, so it cannot start page requests
                // for a word no longer shown.
                if (search != searches) return;
                for (MainTabModel theme : mainTabModels) {
                    // contains(key) is a plain substring test. For example, the word "cat" matches
                    // the themes "cat" and "cats" but not "Cat".
                    if (theme.getTarget_name().contains(key)) {
                        addThemePage(theme, search);
                    }
                }
            }
        });
    }

    private void addThemePage(MainTabModel theme, int search) {
        Http.get().getSourceList(theme.getId(), "1", new ToastResult<List<SourceModel>>(this) {
            @Override
            public void success(List<SourceModel> sourceModels) {
                // A null page adds nothing, and a page from an older search would mix stale
                // materials into the new results.
                if (sourceModels == null || search != searches) return;
                // One title for each material of this page, added before the materials themselves,
                // so both lists keep the same length and order.
                for (int i = 0; i < sourceModels.size(); i++) themeTitles.add(theme.getTarget_name());
                sourceAdapter.addData(sourceModels);
            }
        });
    }
}
